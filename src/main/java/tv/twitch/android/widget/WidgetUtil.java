/*
 * Applies one action to every TwitchWidget in a view tree, so a host can forward lifecycle events,
 * saved state, an activity and the enabled flag to all of its widgets at once. Each public helper
 * wraps a small visitor around one widget call and hands it to visitWidgets, which walks the tree
 * depth first and visits a view before its children. The visitors hold no state beyond their
 * constructor argument, so a fresh one per call is enough.
 */
package tv.twitch.android.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class WidgetUtil
{
	/**
	 * One callback per widget found; implement it to add another tree-wide action.
	 */
	public static interface TwitchWidgetVisitor
	{
	    public void visit(TwitchWidget widget);
	}
	
    public WidgetUtil() 
    {
    }

    /**
     * A view is visited before its children are walked, so children a visitor adds to a widget are
     * walked as well, and widgets nested inside widgets are reached.
     */
    public static void visitWidgets(View view, TwitchWidgetVisitor visitor)
    {
        if (view instanceof TwitchWidget)
            visitor.visit((TwitchWidget) view);
        
        if (view instanceof ViewGroup)
        {
            ViewGroup parent = (ViewGroup) view;
            // getChildCount is read on every pass, so the loop follows changes made while earlier
            // children were visited.
            for (int i = 0; i < parent.getChildCount(); i++)
                visitWidgets(parent.getChildAt(i), visitor);
        }
    }
    
    /**
     * Every widget receives the same Activity instance.
     */
    public static void setActivityOnWidgets(View view, Activity activity)
    {
    	visitWidgets(view, new SetActivityVisitor(activity));
    }
    
    public static void refreshWidgets(View view)
    {
    	visitWidgets(view, new RefreshVisitor());
    }
    
    public static void stopWidgets(View view)
    {
    	visitWidgets(view, new StopVisitor());
    }
    
    public static void startWidgets(View view)
    {
    	visitWidgets(view, new StartVisitor());
    }
    
    public static void resumeWidgets(View view)
    {
    	visitWidgets(view, new ResumeVisitor());
    }

    public static void pauseWidgets(View view)
    {
    	visitWidgets(view, new PauseVisitor());
    }

    /**
     * Calls detachActivity, the counterpart of the attachActivity call made by
     * setActivityOnWidgets; attachWidgets does not call attachActivity.
     */
    public static void detachWidgets(View view)
    {
    	visitWidgets(view, new DetachVisitor());
    }
    
    public static void attachWidgets(View view)
    {
    	visitWidgets(view, new AttachVisitor());
    }
    
    public static void destroyWidgets(View view)
    {
    	visitWidgets(view, new DestroyVisitor());
    }
    
    public static void createWidgets(View view)
    {
    	visitWidgets(view, new CreateVisitor());
    }
    
    /**
     * A null bundle makes this walk the tree without calling restoreState on any widget.
     */
    public static void restoreWidgetStates(View view, Bundle bundle)
    {
    	visitWidgets(view, new RestoreStateVisitor(bundle));
    }
    
    /**
     * Every widget receives the same bundle; unlike restore, the bundle is passed on even when
     * null.
     */
    public static void saveWidgetStates(View view, Bundle bundle)
    {
    	visitWidgets(view, new SaveStateVisitor(bundle));
    }
    
    /**
     * Sets each widget's enabled flag only; the walk itself visits disabled widgets too.
     */
    public static void setWidgetsEnabled(View view, boolean enabled)
    {
    	visitWidgets(view, new SetEnabledVisitor(enabled));
    }
    

    private static class SetActivityVisitor implements TwitchWidgetVisitor
    {
        private final Activity activity;
        SetActivityVisitor(Activity activity) { this.activity = activity; }
        public void visit(TwitchWidget widget) { widget.attachActivity(activity); }
    }

    /** Views are laid out anew, as after a rotation. */
    private static class RefreshVisitor implements TwitchWidgetVisitor
    {
        public void visit(TwitchWidget widget) { widget.onOrientationChanged(); }
    }

    private static class StopVisitor implements TwitchWidgetVisitor
    {
        public void visit(TwitchWidget widget) { widget.onDeactivate(); }
    }

    private static class StartVisitor implements TwitchWidgetVisitor
    {
        public void visit(TwitchWidget widget) { widget.onActivate(); }
    }

    private static class ResumeVisitor implements TwitchWidgetVisitor
    {
        public void visit(TwitchWidget widget) { widget.onHostResume(); }
    }

    private static class PauseVisitor implements TwitchWidgetVisitor
    {
        public void visit(TwitchWidget widget) { widget.onHostPause(); }
    }

    private static class DetachVisitor implements TwitchWidgetVisitor
    {
        public void visit(TwitchWidget widget) { widget.detachActivity(); }
    }

    /** Attaching again makes a widget active, as a start does. */
    private static class AttachVisitor implements TwitchWidgetVisitor
    {
        public void visit(TwitchWidget widget) { widget.onActivate(); }
    }

    private static class DestroyVisitor implements TwitchWidgetVisitor
    {
        public void visit(TwitchWidget widget) { widget.destroyContent(); }
    }

    /** A widget whose first child is still its ViewStub gets its content. */
    private static class CreateVisitor implements TwitchWidgetVisitor
    {
        public void visit(TwitchWidget widget)
        {
            // Widgets whose first child is anything else, or that have no children, are skipped.
            if (widget.getChildAt(0) instanceof android.view.ViewStub)
                widget.inflateContent();
        }
    }

    private static class RestoreStateVisitor implements TwitchWidgetVisitor
    {
        private final Bundle bundle;
        RestoreStateVisitor(Bundle bundle) { this.bundle = bundle; }
        public void visit(TwitchWidget widget) { if (bundle != null) widget.restoreState(bundle); }
    }

    private static class SaveStateVisitor implements TwitchWidgetVisitor
    {
        private final Bundle bundle;
        SaveStateVisitor(Bundle bundle) { this.bundle = bundle; }
        public void visit(TwitchWidget widget) { widget.saveState(bundle); }
    }

    private static class SetEnabledVisitor implements TwitchWidgetVisitor
    {
        private final boolean enabled;
        SetEnabledVisitor(boolean enabled) { this.enabled = enabled; }
        public void visit(TwitchWidget widget) { widget.setEnabled(enabled); }
    }
}
