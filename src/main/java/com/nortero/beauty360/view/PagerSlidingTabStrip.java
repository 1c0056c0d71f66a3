/*
 * A horizontal tab strip bound to a ViewPager. setViewPager builds one TextView tab per adapter
 * page and registers an internal page listener. During scrolling, the listener stores the page
 * position and scroll fraction that onDraw uses to slide the indicator between two tabs. It also
 * scrolls the strip to keep that tab centred and forwards every callback to an optional delegate.
 * Colours, backgrounds and icons come from the adapter when it implements TabColorProvider,
 * otherwise from the strip's defaults. Before setViewPager there are no tabs, and style setters
 * only store values.
 */
package com.nortero.beauty360.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.DisplayUtils;

/**
 * 与ViewPager联动的标签栏，当前页下面画一条指示线
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * 由ViewPager的adapter实现，按位置给出标签的颜色、背景和图标，返回0表示用默认值
     */
    public interface TabColorProvider {
        /**
         * Returning 0 means "no override". getTextColor falls back to the indicator colour, so a
         * provider that overrides only getIndicatorColor gets matching text.
         */
        default int getIndicatorColor(int position) {
            return 0;
        }

        default int getTextColor(int position) {
            return getIndicatorColor(position);
        }

        default int getTabBackground(int position) {
            return 0;
        }

        default int getPageIcon(int position) {
            return 0;
        }
    }

    /**
     * The scroll view's only child. Tabs are added in page order, so child index equals page
     * position.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * Index of the left-hand page while a scroll is in progress.
     */
    private int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way toward the page after currentPosition.
     */
    private float currentPositionOffset = 0f;
    private int indicatorColor = 0xFFF94E7B;
    private int tabTextColor = 0xFF666666;
    private int textSize = 14;
    private final int indicatorHeight = DisplayUtils.dpToPx(2);
    private final int tabPadding = DisplayUtils.dpToPx(12);

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport lets the weight-1 tabs stretch across the strip when they are narrower
        // than it.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default. This turns it back on so the indicator line is
        // drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Removing first keeps repeated setViewPager calls on the same pager from registering the
        // listener twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        // Starts the indicator under the pager's current page instead of at tab 0.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager with no adapter yields an empty strip.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A final copy for the click listener to capture.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing the page triggers pageListener, which restyles the tabs and moves
                    // the indicator.
                    pager.setCurrentItem(position);
                }
            });
            // Weight 1 with wrap_content shares any spare width equally. When the tabs are too
            // wide they keep their natural width and the strip scrolls.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
        }
        updateTabStyles();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * The indicator colour is also the selected tab's default text colour, so both the tabs and
     * the line are refreshed.
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        updateTabStyles();
        invalidate();
    }

    // 字号单位为sp
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        updateTabStyles();
    }

    private void updateTabStyles() {
        // Without a pager there are no tabs to style, so only the stored value changes.
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        TabColorProvider provider = adapter instanceof TabColorProvider ? (TabColorProvider) adapter : null;
        int selected = pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            int color = provider == null ? 0 : provider.getTextColor(i);
            // A non-zero provider colour wins whether the tab is selected or not. Otherwise the
            // selected tab uses indicatorColor and the rest use tabTextColor.
            tab.setTextColor(color != 0 ? color : (i == selected ? indicatorColor : tabTextColor));
            // A background is set only when the provider returns non-zero, so tabs otherwise keep
            // whatever background they already have.
            if (provider != null && provider.getTabBackground(i) != 0) {
                tab.setBackgroundResource(provider.getTabBackground(i));
            }
            int icon = provider == null ? 0 : provider.getPageIcon(i);
            // An icon of 0 clears any left drawable set on an earlier update.
            tab.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
    }

    private void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab, shifted by offset. Example: a 400-wide strip and a 100-wide tab at
            // left 500 give scrollTo(500 - 150) = 350, which puts the tab at 150–250 on screen.
            // HorizontalScrollView clamps the value at both ends.
            scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabsContainer.getChildAt(currentPosition);
        // In the layout editor, or before any tab exists at currentPosition, no line is drawn.
        if (isInEditMode() || current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentPositionOffset > 0f && next != null) {
            // Linear blend toward the next tab. Example: offset 0.25 with the current tab at 0–100
            // and the next at 100–200 gives a line from 25 to 125.
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        paint.setColor(indicatorColor);
        // The line is drawn indicatorHeight tall along the bottom edge of the strip.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // The scroll follows the page: the fraction times the current tab's width is added
                // so the strip moves smoothly between two centred positions.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only selection changes the text colours; scrolling alone does not.
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling settles, snaps to the pager's final item and clears the fraction, so
            // the line sits exactly under one tab.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                scrollToChild(currentPosition, 0);
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };
}
