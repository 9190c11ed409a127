/*
 * Checks browse building blocks under Robolectric: the grid adapter over an ItemCollection, the
 * paging scroll listener, the column count a layout gives its grid, the sliding tab strip with and
 * without a ViewPager, and network images. setUp only starts the host servers and takes the
 * application context; every test builds its own objects, and the image test fetches its pictures
 * from those servers. Row is a minimal AdapterItem whose view type is its row type's ordinal and
 * whose view is a TextView showing the type's name, so the grid test can read what the adapter
 * rendered.
 */
package tv.twitch.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import host.Servers;
import tv.twitch.android.adapters.GridAdapter;
import tv.twitch.android.adapters.core.AdapterItem;
import tv.twitch.android.adapters.core.AdapterRowType;
import tv.twitch.android.adapters.items.ItemCollection;
import tv.twitch.android.viewer.R;

/** The browse screens' building blocks that are in the build: grid adapter and its collection, paging, tabs, images. */
@RunWith(RobolectricTestRunner.class)
public class BrowseWidgetsTest {
    /**
     * The image test expects the first picture to load 300 px wide and the second 120 px wide.
     */
    private static final String PICTURE = "https://static-cdn.jtvnw.net/browse/row-a-300x300.png";
    private static final String OTHER_PICTURE = "https://static-cdn.jtvnw.net/browse/row-b-120x120.png";
    private Context context;

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        context = RuntimeEnvironment.getApplication();
    }

    private static class Row extends AdapterItem {
        final AdapterRowType type;

        Row(Context context, AdapterRowType type) {
            super(context);
            this.type = type;
        }

        /**
         * Ordinals differ for each AdapterRowType, so rows of different types never share a view
         * type.
         */
        public int getViewType() {
            return type.ordinal();
        }

        public View getView(LayoutInflater inflater, View convertView) {
            TextView v = new TextView(getContext());
            v.setText(type.name());
            return v;
        }
    }

    @Test
    public void gridShowsOneRowPerKeyAndDisablesHeaders() {
        ItemCollection items = new ItemCollection();
        GridAdapter adapter = new GridAdapter(context, items);
        assertTrue(items.addItem(new Row(context, AdapterRowType.GAME_ITEM), "a"));
        // A second item with key "a" is refused, which is why the count below is 2 and not 3.
        assertFalse(items.addItem(new Row(context, AdapterRowType.GAME_ITEM), "a"));
        items.addItem(new Row(context, AdapterRowType.HEADER_ITEM), "h");
        adapter.notifyDataSetChanged();
        assertEquals(2, adapter.getCount());
        assertEquals("GAME_ITEM", ((TextView) adapter.getView(0, null, new FrameLayout(context))).getText().toString());
        assertTrue(adapter.isEnabled(0));
        // The second row is the HEADER_ITEM row, and the adapter disables it.
        assertFalse(adapter.isEnabled(1));
        // Clearing the collection also drops its keys, so "a" can be added again.
        items.clear();
        assertTrue(items.addItem(new Row(context, AdapterRowType.GAME_ITEM), "a"));
    }

    @Test
    public void pagingAsksForAPageOnFirstLayoutAndNearTheEndOnly() {
        // A one-element array serves as a counter, because the lambda cannot assign a local
        // variable.
        int[] pages = {0};
        PagingScrollListener listener = new PagingScrollListener(() -> pages[0]++);
        // The arguments follow AbsListView's onScroll: first visible item, visible count, total
        // count. The first all-zero call asks for a page, and repeating it does not ask again.
        listener.onScroll(null, 0, 0, 0);
        listener.onScroll(null, 0, 0, 0); // a layout that changed nothing, as after an empty last page
        assertEquals(1, pages[0]);
        // 0 + 10 of 50 is far from the end, so no page is asked for; 35 + 10 = 45 of 50 is near
        // the end and asks for the second page.
        listener.onScroll(null, 0, 10, 50);
        assertEquals(1, pages[0]);
        listener.onScroll(null, 35, 10, 50);
        assertEquals(2, pages[0]);
    }

    @Test
    public void gridColumnsComeFromTheLayoutAttributes() {
        View root = LayoutInflater.from(context).inflate(R.layout.games_list_fragment, null);
        AdjustingGridView grid = (AdjustingGridView) root.findViewById(R.id.games_gridview);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Measures the inflated layout at exactly the screen width in both directions, so the
        // grid's column count comes from that width.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY));
        // 320dp wide, columns of at most 200dp with 10dp between them: two columns
        assertEquals(2, grid.getNumColumns());
    }

    @Test
    public void tabsFollowThePagerAndTellTapsWithoutOne() {
        SlidingTabLayout tabs = new SlidingTabLayout(context);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(context);
                container.addView(v);
                return v;
            }
            public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
            public CharSequence getPageTitle(int position) { return "page " + position; }
        });
        // Holds the last page passed to the tabs' listener; -1 means none yet.
        int[] selected = {-1};
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) { selected[0] = position; }
        });
        // Connecting the pager builds one tab for each page, titled from getPageTitle, so the
        // strip has three children.
        tabs.setViewPager(pager);
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("page 2", ((TextView) strip.getChildAt(2)).getText().toString());
        // Tapping the third tab must move the pager, reach the listener set on the tabs, and mark
        // only that tab as selected.
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, selected[0]);
        assertTrue(strip.getChildAt(2).isSelected() && !strip.getChildAt(0).isSelected());

        // A strip with no pager: setItems builds the tabs, taps go to the tab listener, and the
        // strip tracks the selected index itself.
        SlidingTabLayout plain = new SlidingTabLayout(context);
        int[] tapped = {-1};
        plain.setTabListener(index -> tapped[0] = index);
        plain.setItems(Arrays.asList("Info", "Chat"));
        ((ViewGroup) plain.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, tapped[0]);
        assertEquals(1, plain.getSelectedTab());
    }

    /**
     * Up to 200 rounds of 100 ms of looper time plus a 50 ms sleep. It does not assert; the caller
     * checks the result afterwards.
     */
    private void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // ImageLoader batches for 100 ms
            Thread.sleep(50);
        }
    }

    @Test
    public void imageWidgetShowsItsPictureButNotOneItHasMovedOnFrom() throws Exception {
        NetworkImageWidget image = new NetworkImageWidget(context);
        image.setImageURL(PICTURE);
        idleUntil(() -> image.getDrawable() != null);
        Drawable shown = image.getDrawable();
        assertNotNull(shown);
        assertEquals(300, shown.getIntrinsicWidth());

        // Two widgets ask for the same URL. The first is cleared before the download lands and
        // must not show the picture when it arrives.
        NetworkImageWidget recycled = new NetworkImageWidget(context);
        NetworkImageWidget next = new NetworkImageWidget(context);
        recycled.setImageURL(OTHER_PICTURE);
        recycled.setImageURL(null); // the row was recycled before the picture came
        next.setImageURL(OTHER_PICTURE); // shares the same download
        idleUntil(() -> next.getDrawable() != null);
        assertEquals(120, next.getDrawable().getIntrinsicWidth());
        assertTrue(recycled.getDrawable().getIntrinsicWidth() <= 0); // still the cleared image
    }
}
