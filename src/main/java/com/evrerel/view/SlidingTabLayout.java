/*
 * Keeps a horizontal row of tabs in step with a ViewPager. setViewPager builds one tab per adapter
 * page inside the inner TabStrip and listens for page changes. Both a tab tap and a page change
 * end in select, which records the position in the strip's selected field. That one field drives
 * updateTextColors, which recolours every title, and TabStrip.onDraw, which paints the dividers
 * and the indicator. tabViewLayoutId and tabViewTextViewId must be set before setViewPager,
 * because tabs are only built there.
 */
package com.evrerel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs for a ViewPager: one tab per page with the page title, the selected one marked by
 * an indicator line and its text colour. Tapping a tab selects its page. Tabs are inflated from
 * tabViewLayoutId (with the title in tabViewTextViewId) when set, else plain text views.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Colours of the indicator line and the dividers for each position. */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /** Text colours of selected and unselected tabs for each position. */
    public interface TabTextColorizer {
        int getTabTextSelectedColor(int position);

        int getTabTextUnselectedColor(int position);
    }

    public int tabViewLayoutId;
    public int tabViewTextViewId;

    private final TabStrip strip;
    private ViewPager viewPager;
    private TabColorizer tabColorizer;
    private TabTextColorizer textColorizer;
    private boolean nightMode;
    /**
     * One listener instance is kept so that setViewPager can remove exactly the one it added to
     * the previous pager; it routes every page change into select.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the visible width, so the equally weighted
        // tabs divide that width between them.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        this.tabColorizer = colorizer;
        // Only the strip draws with tabColorizer, so a redraw is enough and text colours stay as
        // they are.
        strip.invalidate();
    }

    public void setTabTextColorizer(TabTextColorizer colorizer) {
        this.textColorizer = colorizer;
        updateTextColors();
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        updateTextColors();
    }

    /** Shows one tab per page of the pager's adapter; null removes all tabs. */
    public void setViewPager(ViewPager pager) {
        // Detaching from the previous pager first keeps its page changes from moving this strip's
        // selection.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        strip.removeAllViews();
        viewPager = pager;
        // With no pager or no adapter the strip stays empty and no listener is added.
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        pager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = createTab();
            title.setText(adapter.getPageTitle(i));
            // The final copy of i gives each click lambda its own page; with three pages the tabs
            // call setCurrentItem(0), (1) and (2).
            final int position = i;
            // With a custom layout, createTab returns the inner TextView and keeps the inflated
            // root in its tag, so the root is what gets the click and goes into the strip.
            View tab = tabViewLayoutId != 0 ? (View) title.getTag() : title;
            // The tap goes through the pager, whose page-change listener then calls select, so
            // taps and swipes share one path.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Marks the pager's current page at once, since no page-change event arrives for it.
        select(pager.getCurrentItem());
    }

    private TextView createTab() {
        if (tabViewLayoutId != 0) {
            View view = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, strip, false);
            TextView title = view.findViewById(tabViewTextViewId);
            title.setTag(view);
            return title;
        }
        TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        // 12dp in pixels for the screen density: at density 2.0 that gives 24px of side padding
        // and 12px top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        title.setPadding(padding, padding / 2, padding, padding / 2);
        return title;
    }

    private void select(int position) {
        // The single value that both updateTextColors and onDraw read.
        strip.selected = position;
        updateTextColors();
        strip.invalidate();
    }

    private TextView titleAt(int index) {
        View tab = strip.getChildAt(index);
        return tab instanceof TextView ? (TextView) tab : (TextView) tab.findViewById(tabViewTextViewId);
    }

    private void updateTextColors() {
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Without a text colorizer, the selected title is white in night mode and black
            // otherwise, and every other title is gray.
            int selectedColor = textColorizer != null ? textColorizer.getTabTextSelectedColor(i) : (nightMode ? Color.WHITE : Color.BLACK);
            int unselectedColor = textColorizer != null ? textColorizer.getTabTextUnselectedColor(i) : Color.GRAY;
            titleAt(i).setTextColor(i == strip.selected ? selectedColor : unselectedColor);
        }
    }

    /** The tabs' row; draws the indicator under the selected tab. */
    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int indicatorHeight;
        int selected;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this flag no indicator or divider
            // would appear.
            setWillNotDraw(false);
            indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Starts at 1: a divider goes at the left edge of each tab after the first and takes
            // the colour of the tab before it, so three tabs give two dividers.
            for (int i = 1; i < getChildCount(); i++) {
                paint.setColor(tabColorizer != null ? tabColorizer.getDividerColor(i - 1) : Color.LTGRAY);
                int x = getChildAt(i).getLeft();
                // A 1px line over the middle half of the strip's height.
                canvas.drawRect(x, getHeight() / 4, x + 1, getHeight() * 3 / 4, paint);
            }
            View tab = getChildAt(selected);
            // selected can point past the last tab, for example before any tab exists; then only
            // the dividers are drawn.
            if (tab == null) {
                return;
            }
            paint.setColor(tabColorizer != null ? tabColorizer.getIndicatorColor(selected) : (nightMode ? Color.WHITE : Color.BLACK));
            // The indicator spans the tab's full width across the bottom indicatorHeight pixels.
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), paint);
        }
    }
}
