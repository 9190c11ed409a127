/*
 * Base for this app's dialogs: it passes the root view to WidgetUtil at the view stages and offers
 * setDialogSize to fit the window to the screen. Once the activity is created, widgets receive the
 * activity and are created, then initViews runs. Start, resume, state restore and state save call
 * WidgetUtil after super, while pause, stop, view destruction and detach call it before super. The
 * remaining overrides only call super.
 */
package tv.twitch.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import tv.twitch.android.widget.WidgetUtil;

/**
 * Base dialog fragment that forwards each lifecycle callback for its root view to
 * WidgetUtil.
 */
public class TwitchDialogFragment extends DialogFragment {

    /**
     * Refreshes the widgets under the root view on demand, outside the lifecycle calls.
     */
    protected void refreshViewState() {
        WidgetUtil.refreshWidgets(getView());
    }

    /** Subclasses that pad their content for the system navigation bar do it here. */
    public void adjustForNavigationBar() {}

    /**
     * Caps each requested size by the screen less the margin on both sides, with the height also
     * reduced by 25dp. On a 1920x1080 screen at density 2 with margin 32 and content 800x1200, the
     * usable height is 1080 - 50 = 1030, so width = min(800, 1856) = 800 and height = min(1200,
     * 966) = 966. Without a dialog or window nothing changes; getActivity() must be attached here.
     */
    protected void setDialogSize(int contentWidth, int contentHeight, int margin) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            float density = getResources().getDisplayMetrics().density;
            int screenWidth = displayMetrics.widthPixels;
            // Subtract 25dp from the available height
            int screenHeight = displayMetrics.heightPixels - (int)(25.0f * density);

            int width = Math.min(contentWidth, screenWidth - margin * 2);
            int height = Math.min(contentHeight, screenHeight - margin * 2);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    /**
     * Called at the end of onActivityCreated; subclasses may override it.
     */
    protected void initViews() {}

    /**
     * Does nothing by default; subclasses that react to player changes override it.
     */
    public void onPlayerEvent(PlayerEvent playerEvent) {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity is attached before the created event is dispatched, and initViews runs
        // last so subclasses see both.
        View view = getView();
        WidgetUtil.setActivityOnWidgets(view, getActivity());
        WidgetUtil.createWidgets(view);
        initViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        WidgetUtil.destroyWidgets(getView());
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        WidgetUtil.detachWidgets(getView());
        super.onDetach();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        WidgetUtil.pauseWidgets(getView());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        WidgetUtil.resumeWidgets(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Widget state is written into the same bundle after the fragment's own state.
        WidgetUtil.saveWidgetStates(getView(), outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        WidgetUtil.startWidgets(getView());
    }

    @Override
    public void onStop() {
        WidgetUtil.stopWidgets(getView());
        super.onStop();
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        // Reads from the bundle that saveWidgetStates wrote to; the bundle is null when there is
        // no saved state.
        WidgetUtil.restoreWidgetStates(getView(), bundle);
    }

}
