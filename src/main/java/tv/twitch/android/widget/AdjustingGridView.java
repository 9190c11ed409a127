package tv.twitch.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.GridView;

import tv.twitch.android.res.StyleableAttrs;
import tv.twitch.android.viewer.R;

/**
 * Responsible for setting its number of columns based on window/column size.
 * Does not support changing the number of columns based on adapter size.
 */
public class AdjustingGridView extends GridView {

    /**
     * All three values are kept in dp, converted from pixels in readAttributes.
     */
    private float columnSpacing, rowSpacing, maxColumnWidth;

    /**
     * Gets window size in dp.
     */
    private float getScreenWidthDp(Context c) {
        WindowManager mgr = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);

        Display display = mgr.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float scaleFactor = getResources().getDisplayMetrics().density;
        // Worked example: a 1080 px wide screen at density 3.0 is 360 dp wide.
        float widthDp = metrics.widthPixels / scaleFactor;
        return widthDp;
    }


    /**
     * Calculates columns
     * @param windowWidth Current window width.
     * @param columnMargin Left/Right margin of column.
     * @param rowMargin Top/Bottom margin of row.
     * @return Number of columns.
     */
    private int calculateColumns(float windowWidth, float columnMargin, float rowMargin){
        // Finds how many columns of maxColumnWidth plus spacing fit in the width, after taking off
        // the side margins.
        double availableWidth = (windowWidth - 2 * rowMargin + columnMargin);
        double columns = availableWidth / (maxColumnWidth + columnMargin);

        double ceil = Math.ceil(columns);
        // Rounds up unless the fraction is under 0.1. Worked example: 2.05 becomes 2, while 2.3
        // becomes 3, which makes columns narrower than the maximum.
        if ((ceil - columns) > 0.9) {
            columns = Math.floor(columns);
        }else{
            columns = ceil;
        }

        int ret = (int) columns;
        // Always returns at least one column, even when the screen is narrower than a column.
        if(ret <= 0){
            ret = 1;
        }

        return ret;
    }


    /**
     * This constructor reads no attributes, so the column count is not computed and the spacing
     * fields stay 0.
     */
    public AdjustingGridView(Context c) {
        super(c);
    }


    public AdjustingGridView(Context c, AttributeSet attrs) {
        super(c, attrs);
        readAttributes(c, attrs);
    }


    public AdjustingGridView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        readAttributes(c, attrs);
    }


    /**
     * Applies the passed number of columns.
     */
    void applyColumns(int columns, float windowWidth, float columnMargin, float rowMargin){
        // The width left after all gaps and both side margins, split evenly, is then converted
        // back to pixels. Worked example: 360 dp, 2 columns, 10 dp gaps and 0 margin give (360 -
        // 30) / 2 = 165 dp.
        float columnWidth = (windowWidth - (columns+1) * columnMargin - 2 * rowMargin) / columns;
        int actualColumnSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, columnWidth, getResources().getDisplayMetrics());

        setColumnWidth(actualColumnSizePx);
        setNumColumns(columns);
    }


    /**
     * Gets attributes as set in the XML view. Stores them and immediately
     * uses them to calculate the number of columns, then applies it.
     */
    private void readAttributes(Context c, AttributeSet attrs){
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.AdjustingGridView);
        DisplayMetrics displayMetrics = a.getResources().getDisplayMetrics();

        // These defaults are in pixels, because getDimension returns pixels. They are divided by
        // density below.
        float defColumnSpacing = 10;
        float defRowSpacing = 0;
        float defMaxColumnWidth = 200;

        float cSpacing = a.getDimension(R.styleable.AdjustingGridView_columnSpacing, defColumnSpacing);
        float rSpacing = a.getDimension(R.styleable.AdjustingGridView_rowSpacing, defRowSpacing);
        float maxWidth = a.getDimension(R.styleable.AdjustingGridView_maxColumnWidth, defMaxColumnWidth);
        a.recycle();

        columnSpacing = cSpacing / displayMetrics.density;
        rowSpacing = rSpacing / displayMetrics.density;
        maxColumnWidth = maxWidth / displayMetrics.density;

        setStretchMode(STRETCH_COLUMN_WIDTH);
        setClipToPadding(false);

        // Do our number of column calculations.
        float windowWidth = getScreenWidthDp(c);
        int calculatedColumns = calculateColumns(windowWidth, columnSpacing, rowSpacing);
        applyColumns(calculatedColumns, windowWidth, columnSpacing, rowSpacing);
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the columns when the screen width changes, for example on rotation.
        float windowWidth = getScreenWidthDp(getContext());
        int calculatedColumns = calculateColumns(windowWidth, columnSpacing, rowSpacing);
        applyColumns(calculatedColumns, windowWidth, columnSpacing, rowSpacing);
    }


    /**
     * In order to allow our GridView to be embedded in a scroll viewer,
     * we have to forcibly override the MeasureSpec the scroll view passes in.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under WRAP_CONTENT, an AT_MOST spec with a very large size lets the grid measure every
        // row, so a scroll parent shows the full height.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(10000000, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
