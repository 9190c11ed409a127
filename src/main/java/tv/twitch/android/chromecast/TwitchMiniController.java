/*
 * A cast mini controller view that shows a network-loaded icon, a title and a subtitle through the
 * library's IMiniController callbacks. The two-argument constructor inflates the layout into this
 * view, finds the children and sends clicks on the container to MiniControllerClickListener. The
 * visible flag gates setVisibility, so the host can freeze the view's current visibility.
 * setIcon(Uri) remembers the last URI so repeated calls with the same address start only one
 * download.
 */
package tv.twitch.android.chromecast;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.sample.castcompanionlibrary.widgets.IMiniController;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.NetworkImageWidget;

public class TwitchMiniController extends RelativeLayout implements IMiniController {
    protected NetworkImageWidget icon;
    MiniController.OnMiniControllerChangedListener miniControllerListener;
    private View container;
    /**
     * When false, setVisibility calls are ignored; the two-argument constructor sets it to true.
     */
    private boolean visible;
    protected TextView titleView;
    protected TextView subTitleView;
    private int streamType = 1;
    private Uri iconUri;

    public TwitchMiniController(Context context) {
        super(context);
        findViews();
    }

    public TwitchMiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this layout itself, so the findViewById calls in findViews see the
        // children.
        LayoutInflater.from(context).inflate(R.layout.mini_controller, this);
        findViews();
        setupListeners();
        this.visible = true;
    }

    private void setupListeners() {
        this.container.setOnClickListener(new MiniControllerClickListener(this));
    }

    private void findViews() {
        this.icon = (NetworkImageWidget)findViewById(R.id.iconView);
        this.titleView = (TextView)findViewById(R.id.titleView);
        this.subTitleView = (TextView)findViewById(R.id.subTitleView);
        this.container = findViewById(R.id.bigContainer);
    }

    @Override
    public void setPlaybackStatus(int playerState, int idleReason) {
    }

    /**
     * Clears the listener only when the same instance is passed; null or a different listener
     * changes nothing.
     */
    public void removeOnMiniControllerChangedListener(MiniController.OnMiniControllerChangedListener listener) {
        if((listener != null) && (this.miniControllerListener == listener)) {
            this.miniControllerListener = null;
        }
    }

    public void setVisibilityAllowed(boolean visible) {
        this.visible = visible;
    }

    public final void setIcon(Bitmap bitmap) {
        this.icon.setImageBitmap(bitmap);
    }

    @Override
    public void setIcon(Uri uri) {
        // Loads only when the URI differs from the last one, so passing the same URI twice starts
        // one download.
        if(this.iconUri == null || !this.iconUri.equals(uri)) {
            this.iconUri = uri;
            this.icon.setImageURL(this.iconUri.toString());
        }
    }

    @Override
    public void setOnMiniControllerChangedListener(MiniController.OnMiniControllerChangedListener listener) {
        // A null listener is ignored rather than clearing the field; clearing is done in
        // removeOnMiniControllerChangedListener.
        if(listener != null) {
            this.miniControllerListener = listener;
        }
    }

    @Override
    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    @Override
    public void setSubTitle(String subTitle) {
        this.subTitleView.setText(subTitle);
    }

    @Override
    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    @Override
    public void setVisibility(int visibility) {
        if(this.visible) {
        	super.setVisibility(visibility);
        }
    }
}
