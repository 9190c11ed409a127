/*
 * Widget with no behavior of its own beyond starting hidden: initViews only sets it to GONE, so it
 * appears only when a caller changes its visibility.
 */
package tv.twitch.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BroadcastEndedWidget extends TwitchWidget {
    public BroadcastEndedWidget(Context context) {
        super(context);
    }

    public BroadcastEndedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BroadcastEndedWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        setVisibility(View.GONE);
    }
}
