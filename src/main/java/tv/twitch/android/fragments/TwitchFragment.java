/*
 * Base for this app's fragments: like the dialog base, it passes the root view to WidgetUtil at
 * each view stage and runs initViews after the widgets are created. It also exposes the "content"
 * and "medium" arguments as contentType and medium. Those are read in onAttach and cleared in
 * onPause, so they hold values only from attachment until the first pause; SearchFragment reads
 * them in onCreateView for campaign tracking.
 */
package tv.twitch.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.twitch.android.widget.WidgetUtil;

public class TwitchFragment extends Fragment {

    /** Read from the fragment arguments in onAttach and cleared in onPause */
    public String contentType = null;
    /**
     * Read from the "medium" argument, with the same lifetime as contentType.
     */
    public String medium = null;

    protected void refreshViewState() {
        WidgetUtil.refreshWidgets(getView());
    }

    /** Lays the fragment's widgets out again (the player calls it when its size or mode changes). */
    protected void updateLayout() {
        refreshViewState();
    }

    /**
     * Called at the end of onActivityCreated; subclasses may override it.
     */
    protected void initViews() {}

    /**
     * Does nothing by default; SearchFragment overrides it to show or hide its search widget.
     */
    public void onPlayerEvent(PlayerEvent playerEvent) {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        WidgetUtil.setActivityOnWidgets(view, getActivity());
        WidgetUtil.createWidgets(view);
        initViews();
    }

    /**
     * Both fields are reset before reading, so a reattach without arguments, or without one of the
     * keys, leaves null rather than an earlier value.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        contentType = null;
        medium = null;
        if (getArguments() != null) {
            contentType = getArguments().getString("content");
            medium = getArguments().getString("medium");
        }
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
        // Clear these values
        contentType = null;
        // A view rebuilt after a pause without a new attach therefore sees null for both.
        medium = null;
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
        // Widget state goes into the same bundle after the fragment's own state.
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
        WidgetUtil.restoreWidgetStates(getView(), bundle);
    }
}
