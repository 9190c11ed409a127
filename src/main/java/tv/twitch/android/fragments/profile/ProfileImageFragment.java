/*
 * The URL is always kept, but it is pushed to the widget only while the view exists, and
 * onCreateView applies the kept URL. Because of this, setImageUrl works whether it comes before or
 * after the view is created.
 */
package tv.twitch.android.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.twitch.android.fragments.TwitchFragment;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.NetworkImageWidget;

/**
 * First page of the profile's pager: the channel's logo. A URL set before the view exists is
 * shown once it does.
 */
public class ProfileImageFragment extends TwitchFragment {
    private NetworkImageWidget imageView;
    private String imageUrl;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        if (imageView != null) {
            imageView.setImageURL(imageUrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_image_fragment, container, false);
        imageView = (NetworkImageWidget) v.findViewById(R.id.profile_image);
        // This runs even when no URL was set yet, and then passes null to the widget.
        imageView.setImageURL(imageUrl);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference keeps a later setImageUrl from touching a widget that is gone;
        // the next onCreateView shows the kept URL again.
        imageView = null;
    }
}
