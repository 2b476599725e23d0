/*
 * Shows a ViewPager's page titles as a row of tabs that select their page when tapped, with a
 * coloured bar drawn under the current tab. setViewPager builds one TextView per adapter page
 * inside an inner LinearLayout and registers one page-change listener on the pager. As the pager
 * scrolls, that listener passes the page and its fraction to the strip, which stores them and
 * redraws, sliding the bar between the current tab and the next. When a page is selected, the
 * titles are recoloured so only the current page's title has the selected colour. A colorizer has
 * to be set before any tab is drawn, because onDraw calls it directly.
 */
package cl.dorravio.paradero;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal strip with one tab per page title of a ViewPager's adapter. Tapping a tab selects
 * its page; an indicator under the selected tab follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator's colour for the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The only child of the scroll view; its children are the tabs, and each child's index is its
     * adapter position.
     */
    private final TabStrip strip;
    /**
     * Read only while setViewPager builds the tabs, so changing it afterwards takes effect only on
     * the next setViewPager call.
     */
    private boolean distributeEvenly;
    private TabColorizer colorizer;
    private ViewPager viewPager;
    /**
     * Packed colour ints parsed from the strings given to setViewPager.
     */
    private int selectedTextColor, otherTextColor;

    /**
     * Kept as one instance so it can be removed from the old pager when setViewPager is called
     * again.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset is the fraction of the way toward page position + 1; halfway from
            // page 0 to page 1 gives moveTo(0, 0.5).
            strip.moveTo(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the offset so the bar sits exactly under the selected tab.
            strip.moveTo(position, 0);
            colorTitles();
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the scroll view's width, which the weighted layout of even
        // distribution needs when the tabs are narrower than the screen.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        this.colorizer = colorizer;
        strip.invalidate();
    }

    /**
     * Rebuilds the tabs from the pager's adapter; the colours are "#RRGGBB" style strings for the
     * selected tab's title and the others'. Calling it again replaces the tabs and the listener.
     */
    public void setViewPager(ViewPager pager, String selectedTextColor, String otherTextColor) {
        // Unhooks the previous pager so its scrolling no longer moves this strip.
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(pageListener);
        viewPager = pager;
        // Color.parseColor throws IllegalArgumentException on an unknown colour string, which
        // happens here before any tab is removed.
        this.selectedTextColor = Color.parseColor(selectedTextColor);
        this.otherTextColor = Color.parseColor(otherTextColor);

        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // 16 dp on each side; at density 2.0 that is 32 px.
            tab.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
            // Each click listener captures its own copy of the index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing the item makes the pager call onPageSelected, which moves the bar
                    // and recolours the titles.
                    viewPager.setCurrentItem(position);
                }
            });
            // Even distribution gives every tab width 0 and weight 1, so they share the strip's
            // width equally; otherwise each tab is as wide as its title plus padding.
            strip.addView(tab, distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(pageListener);
        // The listener fires only on later changes, so the bar and colours are set here for the
        // pager's current page.
        strip.moveTo(pager.getCurrentItem(), 0);
        colorTitles();
    }

    private void colorTitles() {
        for (int i = 0; i < strip.getChildCount(); i++)
            ((TextView) strip.getChildAt(i)).setTextColor(
                    i == viewPager.getCurrentItem() ? selectedTextColor : otherTextColor);
    }

    /**
     * Holds the tabs and draws the indicator under the tab at position + offset.
     */
    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout, as a ViewGroup, skips onDraw by default; without this the bar would
            // never be drawn.
            setWillNotDraw(false);
        }

        void moveTo(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(position);
            // No tab at that position, as with an empty adapter, so nothing is drawn.
            if (tab == null)
                return;
            float left = tab.getLeft(), right = tab.getRight();
            View next = getChildAt(position + 1);
            // With tab 0 at 0..100 px, tab 1 at 100..260 px and offset 0.5, the bar spans 50..180
            // px; on the last tab or at offset 0 it keeps the tab's own edges.
            if (next != null && offset > 0) {
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            paint.setColor(colorizer.getIndicatorColor(position));
            // The bar is 3 dp tall along the bottom edge; at density 2.0 it covers the last 6 px.
            canvas.drawRect(left, getHeight() - 3 * getResources().getDisplayMetrics().density, right, getHeight(), paint);
        }
    }
}
