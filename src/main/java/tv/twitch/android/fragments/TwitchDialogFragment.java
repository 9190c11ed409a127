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

import tv.twitch.android.widget.FragmentLifecycleHelper;

/**
 * Base dialog fragment that forwards each lifecycle callback for its root view to
 * FragmentLifecycleHelper.
 */
public class TwitchDialogFragment extends DialogFragment {

    protected void refreshViewState() {
        FragmentLifecycleHelper.refresh(getView());
    }

    /**
     * Fits the window to the content but never past the screen minus margin on each side. All
     * values are pixels, and nothing happens before the dialog window exists. Example: density 2,
     * a 1080x1920 screen and margin 32 give width min(content, 1016) and height min(content,
     * 1920-50-64 = 1806).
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
    protected void onContentReady() {}

    public void onPlayerStateChanged(PlayerEvent playerEvent) {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity is attached before the created event is dispatched, and onContentReady runs
        // last so subclasses see both.
        View view = getView();
        FragmentLifecycleHelper.attachActivity(view, getActivity());
        FragmentLifecycleHelper.dispatchActivityCreated(view);
        onContentReady();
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
        // Pause, stop, destroy-view and detach reach the helper before super. Start, resume, save
        // and restore reach it after super, so the helper's calls nest inside the fragment's own.
        FragmentLifecycleHelper.dispatchDestroyView(getView());
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        FragmentLifecycleHelper.dispatchDetach(getView());
        super.onDetach();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        FragmentLifecycleHelper.dispatchPause(getView());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentLifecycleHelper.dispatchResume(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentLifecycleHelper.dispatchSaveInstanceState(getView(), outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentLifecycleHelper.dispatchStart(getView());
    }

    @Override
    public void onStop() {
        FragmentLifecycleHelper.dispatchStop(getView());
        super.onStop();
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        FragmentLifecycleHelper.dispatchViewStateRestored(getView(), bundle);
    }

}
