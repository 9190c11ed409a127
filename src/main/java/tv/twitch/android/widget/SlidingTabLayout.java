/*
 * Draws a horizontally scrolling row of tab titles with a colored indicator under the selected
 * tab. Titles come either from a ViewPager's adapter or, with no pager, from a plain list.
 * populateTabStrip builds one view per title into the inner TabStrip, and the setters that change
 * sizing or padding rebuild it. With a pager, TabPageChangeListener feeds page scrolls into the
 * strip's indicator and scrolls this view to follow. Without one, TabClickListener selects tabs
 * directly and reports them to the TabListener.
 */
package tv.twitch.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The only child of this scroll view, added in the constructor; a tab's index among its
     * children is its position.
     */
    final TabStrip tabStrip;
    TabListener tabListener;
    ViewPager viewPager;
    ViewPager.OnPageChangeListener pageChangeListener;
    private int defaultTabWidth;
    private boolean shouldDrawAsFixedTabs;
    private boolean shouldFitTabs;
    private int defaultTitleColor;
    private ColorStateList titleColors;
    /**
     * Index last set by setSelectedTab, markSelected or a page change; the strip keeps its own
     * indicator position separately.
     */
    int selectedTab;
    private int verticalTitlePadding;
    private int horizontalTitlePadding;
    private int titleOffset;
    private int tabTitleId;
    private int tabLayoutResId;
    /**
     * Used only when no pager is set; each element is cast to CharSequence for the title.
     */
    private List items;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // Filling the viewport lets the strip stretch to this view's width when the tabs are
        // narrower, which weighted fitted tabs rely on.
        setFillViewport(true);

        // Widths, paddings and the title offset are in dp and are multiplied by display density
        // where used; the offset is converted here, e.g. 24 dp at density 3 is 72 px.
        defaultTabWidth = 108;
        shouldDrawAsFixedTabs = false;
        shouldFitTabs = false;
        defaultTitleColor = Color.TRANSPARENT;
        selectedTab = 0;
        verticalTitlePadding = 16;
        horizontalTitlePadding = 16;
        titleOffset = (int) (24 * getResources().getDisplayMetrics().density);

        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * A set pager takes precedence even when a list is also set; an index past the list's end
     * yields a null title.
     */
    private CharSequence getTabTitle(int index) {
        if (viewPager != null) {
            return viewPager.getAdapter().getPageTitle(index);
        } else if (items != null && items.size() > index) {
            return (CharSequence)items.get(index);
        }        
        return null;
    }

    /**
     * Appends without clearing, so every caller removes the strip's children first; with zero tabs
     * the strip stays empty.
     */
    private void populateTabStrip() {
        int tabCount = 0;
        if (viewPager != null) {
            tabCount = viewPager.getAdapter().getCount();
        } else if (items != null) {
            tabCount = items.size();
        }

        if (tabCount != 0) {
            int tabWidth = -1;
            boolean widthSet = false;
            // Fitted tabs share the strip equally through zero width and weight 1. Fixed tabs get
            // defaultTabWidth dp only if that many fit across the shorter screen side. Otherwise
            // tabs keep their natural width.
            if (shouldDrawAsFixedTabs) {
                if (shouldFitTabs) {
                    tabWidth = 0;
                    widthSet = true;
                } else {
                    final int DEFAULT_MARGIN = 16;
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    // The width each tab would get: the shorter screen side minus 16 dp at both
                    // edges, divided by the tab count. At 1080x1920, density 3
                    // and 3 tabs: (1080 - 96) / 3 = 328 px. That is at least 108 * 3 = 324 px, so
                    // the fixed width applies.
                    int availableTabWidth = (((metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels)
                            - (int) (metrics.density * DEFAULT_MARGIN * 2)) / tabCount);
                    tabWidth = (int)(defaultTabWidth * metrics.density);
                    // e.g. four tabs on that screen give (1080 - 96) / 4 = 246 px, under 324, so
                    // widthSet stays false and the tabs wrap their titles.
                    widthSet = availableTabWidth >= tabWidth;
                }
            }
            TabClickListener clickListener = new TabClickListener(this);
            for (int i = 0; i < tabCount; i++) {
                View tabView = null;
                TextView tabTitleView = null;
                if (tabLayoutResId != 0) {
                    // If there is a custom tab view layout id set, try and inflate it
                    tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip, false);
                    tabTitleView = (TextView)tabView.findViewById(tabTitleId);
                }
                if (tabView == null) {
                    tabView = createDefaultTabView(getContext());
                }
                // Sizing applies only when the tab view is itself the title, as with the default
                // TextView or a custom TextView root whose title id is not found.
                if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                    tabTitleView = (TextView) tabView;
                    if (widthSet) {
                        if (shouldFitTabs) {
                            tabTitleView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                        } else {
                            tabTitleView.setWidth(tabWidth);
                        }
                    }
                }
                tabTitleView.setText(getTabTitle(i));
                tabView.setOnClickListener(clickListener);

                // Only the first tab starts selected, whatever selectedTab holds.
                tabView.setSelected((i == 0));
                tabStrip.addView(tabView);
            }
        }
    }

    /**
     * Scrolls so that the tab at the passed index, shifted by the given pixel offset,
     * is positioned near the left of this view.
     *
     * @param tabIndex  the index of the target tab to scroll to
     */
    final void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();

        // Out-of-range indexes, and an empty strip, leave the scroll position unchanged.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // positionOffset is in pixels; the page listener passes the part of the tab's width
            // already scrolled past.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // Unless at the very start, keep the title offset from the left edge
                targetScrollX -= titleOffset;
            }

            // e.g. a tab whose left is 400 px, with offset 0 and a 72 px title offset, scrolls to
            // 328; HorizontalScrollView clamps the value to its range.
            scrollTo(targetScrollX, 0);
        }
    }

    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // A ColorStateList set through the second setDefaultTitleColor takes precedence over the
        // plain color.
        if (titleColors != null) {
            textView.setTextColor(titleColors);
        } else {
            textView.setTextColor(defaultTitleColor);
        }

        // If we're running on Honeycomb or newer, then we can use the Theme's
        // selectableItemBackground to ensure that the View has a pressed state
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        // Padding is read when each tab is created, which is why the padding setters rebuild the
        // tabs.
        int verticalPadding = (int)(verticalTitlePadding * getResources().getDisplayMetrics().density);
        int horizontalPadding = (int)(horizontalTitlePadding * getResources().getDisplayMetrics().density);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        return textView;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Aligns the row with the pager's current page each time the view is attached.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Takes dp and does not rebuild, so it only affects tabs built by a later populate.
     */
    public void setDefaultTabWidth(int tabWidth) {
        defaultTabWidth = tabWidth;
    }

    /**
     * Clears any ColorStateList so the plain color wins; like the overload below, it only reaches
     * tabs created afterwards.
     */
    public void setDefaultTitleColor(int titleColor) {
        titleColors = null;
        defaultTitleColor = titleColor;
    }

    public void setDefaultTitleColor(ColorStateList titleColors) {
        this.titleColors = titleColors;
    }

    public void setDividerColors(int... dividerColors) {
        tabStrip.setDividerColors(dividerColors);
    }

    public void setDrawsBottomSeparator(boolean drawSeparator) {
        tabStrip.setDrawsBottomSeparator(drawSeparator);
    }

    public void setHorizontalTitlePadding(int horizontalTitlePadding) {
        this.horizontalTitlePadding = horizontalTitlePadding;
        // Refresh tabs with new padding
        tabStrip.removeAllViews();
        populateTabStrip();
    }

    /**
     * Clears the current tabs even when null is passed; if a pager is set, titles and count still
     * come from the pager.
     */
    public void setItems(List itemList) {
        tabStrip.removeAllViews();

        items = itemList;
        if (items != null) {
            populateTabStrip();
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageListener) {
        pageChangeListener = pageListener;
    }

    public void setSelectedIndicatorColors(int... selectedIndicatorColors) {
        tabStrip.setSelectedIndicatorColors(selectedIndicatorColors);
    }

    /**
     * Moves the indicator and the scroll position but leaves each tab's selected flag alone;
     * markSelected handles the flags.
     */
    public void setSelectedTab(int tabIndex) {
        selectedTab = tabIndex;
        tabStrip.onViewPagerPageChanged(selectedTab, 0f);
        scrollToTab(selectedTab, 0);
    }

    public void setShouldDrawAsFixedTabs(boolean shouldDrawAsFixedTabs) {
        this.shouldDrawAsFixedTabs = shouldDrawAsFixedTabs;
        // Refresh tabs
        tabStrip.removeAllViews();
        populateTabStrip();
    }

    public void setShouldFitTabs(boolean shouldFitTabs) {
        this.shouldFitTabs = shouldFitTabs;
        // Refresh tabs
        tabStrip.removeAllViews();
        populateTabStrip();
    }
    
    public void setTabListener(TabListener listener) {
        tabListener = listener;
    }

    public void setTabStripGravity(int gravity) {
        tabStrip.setGravity(gravity);
    }

    public void setVerticalTitlePadding(int verticalTitlePadding) {
        this.verticalTitlePadding = verticalTitlePadding;
        // Refresh tabs with new padding
        tabStrip.removeAllViews();
        populateTabStrip();
    }

    /**
     * Installs its own listener through setOnPageChangeListener, which replaces the pager's
     * previous one. A caller's listener must go through this class's setOnPageChangeListener to
     * receive the forwarded events.
     */
    public void setViewPager(ViewPager pager) {
        tabStrip.removeAllViews();

        viewPager = pager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
            populateTabStrip();
        }
    }

    /** Colors of the indicator under a tab and of the divider after it. */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /** Marks the tab at the index as the only selected one. */
    final void markSelected(int index) {
        selectedTab = index;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * A tapped tab turns the pager to its page; with no pager it becomes the selected tab and the
     * tab listener is told.
     */
    static class TabClickListener implements View.OnClickListener {
        private final SlidingTabLayout layout;

        TabClickListener(SlidingTabLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            // Finds the index by child position, so one listener can serve every tab; a view not
            // in the strip is ignored.
            int index = layout.tabStrip.indexOfChild(v);
            if (index < 0) {
                return;
            }
            if (layout.viewPager != null) {
                // The pager then calls onPageSelected, which updates the selection, so nothing
                // more happens here.
                layout.viewPager.setCurrentItem(index);
            } else {
                layout.markSelected(index);
                // Flags, indicator and scroll are all updated before the tab listener is told.
                layout.setSelectedTab(index);
                if (layout.tabListener != null) {
                    layout.tabListener.onTabSelected(index);
                }
            }
        }
    }

    /**
     * Moves the indicator and the scroll position with the pager, and hands every pager event on
     * to the listener given by setOnPageChangeListener.
     */
    static class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        private final SlidingTabLayout layout;
        /**
         * Last state reported by the pager; it starts at 0, which equals SCROLL_STATE_IDLE.
         */
        private int scrollState;

        TabPageChangeListener(SlidingTabLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int count = layout.tabStrip.getChildCount();
            if (count > 0 && position >= 0 && position < count) {
                layout.tabStrip.onViewPagerPageChanged(position, positionOffset);
                View tab = layout.tabStrip.getChildAt(position);
                // Converts the pager's fraction to pixels of the current tab, e.g. halfway past a
                // 200 px tab gives 100 px, so the row scrolls smoothly between tabs.
                int extraOffset = tab != null ? (int) (positionOffset * tab.getWidth()) : 0;
                layout.scrollToTab(position, extraOffset);
            }
            if (layout.pageChangeListener != null) {
                layout.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Jumps the indicator straight to the page only when no scroll is in progress;
            // otherwise onPageScrolled is already moving it.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                layout.tabStrip.onViewPagerPageChanged(position, 0f);
                layout.scrollToTab(position, 0);
            }
            layout.markSelected(position);
            if (layout.pageChangeListener != null) {
                layout.pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (layout.pageChangeListener != null) {
                layout.pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row holding the tab views. It draws a bottom separator (optional), a divider between
     * tabs and the selected tab's indicator, which slides between two tabs while the pager moves.
     */
    static class TabStrip extends LinearLayout {
        /**
         * The first two heights are in dp and are multiplied by density when drawn; DIVIDER_HEIGHT
         * is instead a fraction of the strip's height.
         */
        private static final int INDICATOR_HEIGHT_DP = 3;
        private static final int SEPARATOR_HEIGHT_DP = 1;
        private static final float DIVIDER_HEIGHT = 0.5f;

        private final Paint paint = new Paint();
        private final float density;
        private TabColorizer customColorizer;
        /**
         * Single-entry arrays, so every position uses the same color until they are replaced.
         */
        private int[] indicatorColors = {0xff6441a5};
        private int[] dividerColors = {0x20000000};
        private boolean drawsBottomSeparator = true;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this, the indicator, dividers and
            // separator are never drawn.
            setWillNotDraw(false);
            density = getResources().getDisplayMetrics().density;
        }

        void setCustomTabColorizer(TabColorizer colorizer) {
            customColorizer = colorizer;
            invalidate();
        }

        /**
         * Explicit arrays replace any colorizer, and both are indexed modulo their length, so
         * colors repeat across tabs.
         */
        void setSelectedIndicatorColors(int... colors) {
            customColorizer = null;
            indicatorColors = colors;
            invalidate();
        }

        void setDividerColors(int... colors) {
            customColorizer = null;
            dividerColors = colors;
            invalidate();
        }

        void setDrawsBottomSeparator(boolean draws) {
            drawsBottomSeparator = draws;
            invalidate();
        }

        /**
         * positionOffset is the fraction, from 0 up to but not including 1, of the way from
         * position toward the next tab.
         */
        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        private int indicatorColor(int position) {
            return customColorizer != null ? customColorizer.getIndicatorColor(position)
                    : indicatorColors[position % indicatorColors.length];
        }

        private int dividerColor(int position) {
            return customColorizer != null ? customColorizer.getDividerColor(position)
                    : dividerColors[position % dividerColors.length];
        }

        /**
         * Mixes each RGB channel linearly and returns a fully opaque color, since Color.rgb sets
         * alpha to 255; e.g. red 255 to 0 at ratio 0.25 gives 191.
         */
        private static int blend(int from, int to, float ratio) {
            float inverse = 1f - ratio;
            return Color.rgb((int) (Color.red(from) * inverse + Color.red(to) * ratio),
                    (int) (Color.green(from) * inverse + Color.green(to) * ratio),
                    (int) (Color.blue(from) * inverse + Color.blue(to) * ratio));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws in order: the bottom separator, then the indicator over it, then the dividers.
            int height = getHeight();
            int childCount = getChildCount();
            if (drawsBottomSeparator) {
                // The separator uses divider color 0 across the full width and is one dp tall at
                // the bottom.
                paint.setColor(dividerColor(0));
                canvas.drawRect(0, height - SEPARATOR_HEIGHT_DP * density, getWidth(), height, paint);
            }
            if (childCount > 0 && selectedPosition < childCount) {
                View selected = getChildAt(selectedPosition);
                int left = selected.getLeft();
                int right = selected.getRight();
                int color = indicatorColor(selectedPosition);
                // Between two tabs, the indicator's edges and color move toward the next tab, e.g.
                // lefts of 0 and 200 px at offset 0.25 give a left of 50 px. The last tab has no
                // next tab, so its indicator stays put.
                if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                    View next = getChildAt(selectedPosition + 1);
                    color = blend(color, indicatorColor(selectedPosition + 1), selectionOffset);
                    left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                    right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
                }
                paint.setColor(color);
                canvas.drawRect(left, height - INDICATOR_HEIGHT_DP * density, right, height, paint);
            }
            // The clamp keeps the fraction between 0 and 1; at 0.5 on a 48 px strip, each divider
            // is 24 px tall and starts 12 px from the top.
            int dividerHeight = (int) (Math.min(Math.max(0f, DIVIDER_HEIGHT), 1f) * height);
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(dividerColor(i));
                // Each divider is one dp wide, drawn at the right edge of every tab except the
                // last.
                canvas.drawRect(child.getRight(), (height - dividerHeight) / 2, child.getRight() + density,
                        (height - dividerHeight) / 2 + dividerHeight, paint);
            }
        }
    }
}
