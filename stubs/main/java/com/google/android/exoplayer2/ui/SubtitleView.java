// Stand-in for ExoPlayer 2.8's SubtitleView: shows the current cues' text at the bottom, in the
// caption style's colours, its size a fraction of the view's height.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;

import java.util.List;

/**
 * Unlike ExoPlayer's SubtitleView, which is a plain View drawing each cue at its own line and
 * position, this stub joins all cue texts into one bottom-centred TextView text.
 */
public final class SubtitleView extends TextView implements TextOutput {
    public static final float DEFAULT_TEXT_SIZE_FRACTION = 0.0533f;

    private CaptionStyleCompat style = CaptionStyleCompat.DEFAULT;
    private float textSizeFraction = DEFAULT_TEXT_SIZE_FRACTION;

    public SubtitleView(Context context) {
        super(context);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        setTextColor(style.foregroundColor);
    }

    public void setFractionalTextSize(float fractionOfHeight) {
        textSizeFraction = fractionOfHeight;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFraction * getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFraction * h);
    }

    @Override
    public void onCues(List<Cue> cues) {
        StringBuilder text = new StringBuilder();
        for (Cue cue : cues) {
            text.append(text.length() > 0 ? "\n" : "").append(cue.text);
        }
        SpannableString shown = new SpannableString(text);
        shown.setSpan(new BackgroundColorSpan(style.backgroundColor), 0, shown.length(), 0);
        setText(shown);
    }
}
