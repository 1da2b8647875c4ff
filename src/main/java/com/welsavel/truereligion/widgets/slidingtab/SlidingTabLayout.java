/*
 * Keeps a strip of tab views in step with a ViewPager. setViewPager hooks page, adapter and
 * data-set listeners; every adapter or data change ends in populateTabs, which rebuilds all tabs
 * from the current adapter. Page scroll events move the strip's underline and this view's scroll
 * position, and page selection updates the selected state and colors. The colorizer and indicator
 * settings are shared fields read at draw time, so their setters only redraw. Tab indices and the
 * underline both rely on one tab per adapter position, in order.
 */
package com.welsavel.truereligion.widgets.slidingtab;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsavel.truereligion.base.NavigableView;

/**
 * A row of tabs for a ViewPager, one tab for each page, that follows the pager as it pages and
 * scrolls sideways when the tabs are wider than the view. Tapping a tab shows its page.
 *
 * Each tab is the custom tab layout when one is set, with the page's text and icon put into the
 * given views. An adapter that is a NavigableView gives every tab its title and icon (a title-less
 * one gives icon-only tabs, e.g. page dots); other adapters give the page titles. The colorizer
 * colors the selected tab and the underline drawn under it, on the side set with
 * setIndicatorPosition, and the other tabs in the inactive color.
 */
public class SlidingTabLayout extends HorizontalScrollView implements SlidingTabAPI {

  /**
   * Colors for the tab at a position: the indicator color while it is selected, the inactive
   * color otherwise.
   */
  public interface TabColorizer {
    int getIndicatorColor(int position);

    int getInactiveColor(int position);
  }

  /**
   * Turned into pixels with the display density in TabStrip, e.g. 3 dp at density 2 gives 6 px.
   */
  private static final int UNDERLINE_THICKNESS_DIPS = 3;
  private static final int DEFAULT_INDICATOR_COLOR = Color.DKGRAY;

  private final TabStrip tabStrip;

  /**
   * Stays 0 until setCustomTabView is called, which means plain centred TextView tabs.
   */
  private int tabViewLayoutId;
  private int tabViewTextViewId;
  private int tabViewIconViewId;
  private int indicatorPosition = TAP_POSITION_BOTTOM;
  private boolean selectedUnderlineEnabled = true;
  private TabColorizer tabColorizer;

  private ViewPager viewPager;
  /**
   * Kept apart from the pager's adapter so the observer can still be unregistered from the old
   * adapter after the pager swaps it.
   */
  private PagerAdapter observedAdapter;
  /**
   * Updated from the pager; onPageSelected reads it to tell a drag from a jump.
   */
  private int scrollState = ViewPager.SCROLL_STATE_IDLE;

  public SlidingTabLayout(Context context) {
    this(context, null);
  }

  public SlidingTabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    setHorizontalScrollBarEnabled(false);
    // The strip is at least as wide as this view, with the tabs centred in it.
    setFillViewport(true);

    tabStrip = new TabStrip(context);
    addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
  }

  /**
   * Sets the layout each tab is inflated from and the ids of its text view and icon view in it;
   * an id of 0 means the tab has no such view. Applies to tabs made after this call.
   */
  public void setCustomTabView(int layoutResId, int textViewId, int iconViewId) {
    tabViewLayoutId = layoutResId;
    tabViewTextViewId = textViewId;
    tabViewIconViewId = iconViewId;
  }

  /**
   * Draws the selected tab's underline at the bottom (TAP_POSITION_BOTTOM) or top
   * (TAP_POSITION_TOP) of the tabs.
   */
  public void setIndicatorPosition(int position) {
    indicatorPosition = position;
    // Only the strip draws the underline, so only it is redrawn.
    tabStrip.invalidate();
  }

  public void enableSelectedUnderline(boolean enable) {
    selectedUnderlineEnabled = enable;
    tabStrip.invalidate();
  }

  public void setCustomTabColorizer(TabColorizer colorizer) {
    tabColorizer = colorizer;
    if (viewPager != null) {
      // Text and icon colors are set on the tab views rather than drawn, so they are applied again
      // now; the underline color is read when drawing.
      updateTabColors(viewPager.getCurrentItem());
    }
    tabStrip.invalidate();
  }

  /**
   * Makes the tabs for the pager's pages and follows the pager from now on, also when its adapter
   * or the adapter's data change. Replaces any pager set before.
   */
  public void setViewPager(ViewPager pager) {
    // Listeners come off the old pager so it no longer drives these tabs.
    if (viewPager != null) {
      viewPager.removeOnPageChangeListener(pageChangeListener);
      viewPager.removeOnAdapterChangeListener(adapterChangeListener);
    }

    viewPager = pager;
    if (pager != null) {
      pager.addOnPageChangeListener(pageChangeListener);
      pager.addOnAdapterChangeListener(adapterChangeListener);
    }

    // Data-set observation follows the pager; passing null unregisters from the previous adapter.
    observeAdapter(pager != null ? pager.getAdapter() : null);
    populateTabs();
  }

  private void observeAdapter(PagerAdapter adapter) {
    if (observedAdapter != null) {
      observedAdapter.unregisterDataSetObserver(dataSetObserver);
    }
    observedAdapter = adapter;
    if (adapter != null) {
      adapter.registerDataSetObserver(dataSetObserver);
    }
  }

  private void populateTabs() {
    // Tabs are always rebuilt from scratch, which also drops their old click listeners.
    tabStrip.removeAllViews();

    PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
    if (adapter == null) {
      return;
    }

    for (int i = 0; i < adapter.getCount(); i++) {
      // Each listener captures its own position, so tapping tab 2 calls setCurrentItem(2).
      final int position = i;
      View tabView = createTabView(adapter, position);
      tabView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (viewPager != null) {
            viewPager.setCurrentItem(position);
          }
        }
      });
      tabStrip.addView(tabView);
    }

    // The underline and colors start on the pager's current page with no offset, because no scroll
    // event may arrive before the user pages.
    int current = viewPager.getCurrentItem();
    tabStrip.onPageScrolled(current, 0f);
    updateTabColors(current);
  }

  private View createTabView(PagerAdapter adapter, int position) {
    View tabView;
    if (tabViewLayoutId != 0) {
      // Inflated against the strip for its layout params but not attached; addView in populateTabs
      // attaches it.
      tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
    } else {
      TextView textView = new TextView(getContext());
      textView.setGravity(Gravity.CENTER);
      tabView = textView;
    }

    CharSequence title;
    int iconId = 0;
    // A NavigableView adapter gives one title and icon for the whole adapter, not per position, so
    // all its tabs look alike; other adapters give per-page titles and never an icon.
    if (adapter instanceof NavigableView) {
      title = ((NavigableView) adapter).getTitle();
      iconId = ((NavigableView) adapter).getIconId();
    } else {
      title = adapter.getPageTitle(position);
    }

    TextView textView = findTabText(tabView);
    if (textView != null) {
      textView.setText(title);
      // A null or empty title hides the text view, leaving an icon-only tab.
      textView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    ImageView iconView = findTabIcon(tabView);
    if (iconView != null) {
      if (iconId != 0) {
        iconView.setImageResource(iconId);
        iconView.setVisibility(VISIBLE);
      } else {
        iconView.setVisibility(GONE);
      }
    }

    return tabView;
  }

  @Nullable
  private TextView findTabText(View tabView) {
    // With no text id the tab view itself is the text view, which holds for the default TextView
    // tabs; a custom layout whose root is not a TextView then has no text.
    View view = tabViewTextViewId != 0 ? tabView.findViewById(tabViewTextViewId) : tabView;
    return view instanceof TextView ? (TextView) view : null;
  }

  @Nullable
  private ImageView findTabIcon(View tabView) {
    // With no icon id there is no icon, even in a custom layout.
    View view = tabViewIconViewId != 0 ? tabView.findViewById(tabViewIconViewId) : null;
    return view instanceof ImageView ? (ImageView) view : null;
  }

  private void updateTabColors(int selectedPosition) {
    for (int i = 0; i < tabStrip.getChildCount(); i++) {
      View tabView = tabStrip.getChildAt(i);
      // The selected state is set even without a colorizer, so state-based resources in a tab view
      // can follow the selection.
      tabView.setSelected(i == selectedPosition);

      if (tabColorizer == null) {
        continue;
      }
      int color = i == selectedPosition ? tabColorizer.getIndicatorColor(i) : tabColorizer.getInactiveColor(i);

      TextView textView = findTabText(tabView);
      if (textView != null) {
        textView.setTextColor(color);
      }
      ImageView iconView = findTabIcon(tabView);
      if (iconView != null) {
        // SRC_IN replaces the icon's colors with the given one while keeping its alpha.
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }
    }
  }

  /**
   * Scrolls so that the tab at the position, moved on by the offset towards the next one, is in
   * the middle of this view where possible.
   */
  private void scrollToTab(int position, float offset) {
    View tabView = tabStrip.getChildAt(position);
    if (tabView == null) {
      return;
    }

    // The tab's left edge is moved on by the offset as a fraction of this tab's width, then half
    // the spare width is taken off: a tab at 500, 100 wide, offset 0.5, in a 400 wide view gives
    // 550 − 150 = 400.
    int x = tabView.getLeft() + Math.round(offset * tabView.getWidth());
    x -= (getWidth() - tabView.getWidth()) / 2;
    // HorizontalScrollView clamps scrollTo to its scroll range, so tabs near either end cannot be
    // centred.
    scrollTo(x, 0);
  }

  private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // position is the page at the left of the visible area and the offset the fraction of the
      // way to the next one, so the underline slides from tab to tab as the page is dragged.
      tabStrip.onPageScrolled(position, positionOffset);
      scrollToTab(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
      // Without a drag (a tap on a tab, setCurrentItem) no scroll offsets arrive in between.
      if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
        tabStrip.onPageScrolled(position, 0f);
        scrollToTab(position, 0f);
      }
      // Colors change only on selection, not continuously while dragging.
      updateTabColors(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      scrollState = state;
    }
  };

  private final ViewPager.OnAdapterChangeListener adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
    @Override
    public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
      // The new adapter is null when the pager's adapter is cleared, and populateTabs then leaves
      // no tabs.
      observeAdapter(newAdapter);
      populateTabs();
    }
  };

  private final DataSetObserver dataSetObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      // Any change, including a different page count, rebuilds every tab.
      populateTabs();
    }

    @Override
    public void onInvalidated() {
      populateTabs();
    }
  };

  /**
   * The row holding the tabs; it draws the underline of the selected tab, sliding it towards the
   * next tab while the pager is between pages.
   */
  private class TabStrip extends LinearLayout {
    private final Paint underlinePaint = new Paint();
    private final int underlineThickness;

    private int selectedPosition;
    private float selectionOffset;

    TabStrip(Context context) {
      super(context);
      // LinearLayout skips onDraw by default when it has no background, so drawing is turned on
      // for the underline.
      setWillNotDraw(false);
      setOrientation(HORIZONTAL);
      // Centre gravity keeps the tabs centred when the strip, stretched to the viewport, is wider
      // than they are.
      setGravity(Gravity.CENTER);

      underlineThickness = Math.round(UNDERLINE_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
    }

    void onPageScrolled(int position, float positionOffset) {
      selectedPosition = position;
      selectionOffset = positionOffset;
      invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      // A position that has no tab, such as before any tabs are made, draws nothing.
      if (!selectedUnderlineEnabled || selectedPosition < 0 || selectedPosition >= getChildCount()) {
        return;
      }

      View selectedTab = getChildAt(selectedPosition);
      float left = selectedTab.getLeft();
      float right = selectedTab.getRight();
      // Between pages both edges move linearly: at offset 0.25 from a tab spanning 0–100 towards
      // one spanning 100–250, left becomes 25 and right 137.5.
      if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
        View nextTab = getChildAt(selectedPosition + 1);
        left += selectionOffset * (nextTab.getLeft() - left);
        right += selectionOffset * (nextTab.getRight() - right);
      }

      underlinePaint.setColor(tabColorizer != null ? tabColorizer.getIndicatorColor(selectedPosition) : DEFAULT_INDICATOR_COLOR);

      // Any value other than TAP_POSITION_TOP draws at the bottom.
      float top = indicatorPosition == TAP_POSITION_TOP ? 0 : getHeight() - underlineThickness;
      canvas.drawRect(left, top, right, top + underlineThickness, underlinePaint);
    }
  }
}
