// Stands in for the cast companion library's cast control fragment (no view): made with the
// media, start point and whether to start it, it sends the media to the connected device when
// created, and while attached gives the device's state to its screen when that is a cast
// controller.
package com.google.sample.castcompanionlibrary.cast.player;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.utils.Utils;

public class VideoCastControllerFragment extends Fragment {
    private IVideoCastController controller;

    public static VideoCastControllerFragment newInstance(Bundle extras) {
        VideoCastControllerFragment fragment = new VideoCastControllerFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IVideoCastController) {
            controller = (IVideoCastController) activity;
            VideoCastManager.getInstance().addController(controller);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && getArguments().getBoolean("shouldStart")) {
            a();
        }
    }

    /** Sends the fragment's media to the device from its start point. */
    public void a() {
        Bundle args = getArguments();
        VideoCastManager.getInstance().loadMedia(Utils.toMediaInfo(args.getBundle("media")), true, args.getInt("startPoint"));
    }

    @Override
    public void onDetach() {
        if (controller != null) {
            VideoCastManager.getInstance().b(controller);
            controller = null;
        }
        super.onDetach();
    }
}
