package tv.twitch.android.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * Walks a view tree and applies one lifecycle or state action to every TwitchWidget in it.
 */
public class WidgetUtil
{
	public static interface TwitchWidgetVisitor
	{
	    public void visit(TwitchWidget widget);
	}
	
    public WidgetUtil() 
    {
    }

    /**
     * Depth first, parent before children; a widget that is also a ViewGroup is visited and then
     * its children are walked.
     */
    public static void visitWidgets(View view, TwitchWidgetVisitor visitor)
    {
        if (view instanceof TwitchWidget)
            visitor.visit((TwitchWidget) view);
        
        if (view instanceof ViewGroup)
        {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++)
                visitWidgets(parent.getChildAt(i), visitor);
        }
    }
    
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
    
    public static void restoreWidgetStates(View view, Bundle bundle)
    {
    	visitWidgets(view, new RestoreStateVisitor(bundle));
    }
    
    public static void saveWidgetStates(View view, Bundle bundle)
    {
    	visitWidgets(view, new SaveStateVisitor(bundle));
    }
    
    public static void setWidgetsEnabled(View view, boolean enabled)
    {
    	visitWidgets(view, new SetEnabledVisitor(enabled));
    }
    
}
