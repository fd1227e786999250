/*
 * Keeps one tab view per page of the attached ViewPager's adapter, inside a horizontal
 * LinearLayout where every tab gets an equal share of the width. setViewPager must come before
 * notifyDataSetChanged, which uses pager. setViewPager registers a page listener that moves the
 * selection and forwards each event to the listener given through setOnPageChangeListener, then
 * builds the tabs. Nothing here observes the adapter, so the owner calls notifyDataSetChanged
 * again when pages change. Calling setViewPager a second time adds a second page listener to the
 * pager.
 */
package tw.com.BelteTia.CustomSDK.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs for a ViewPager, one a page. A tab is the adapter's own view (PagerTabProvider), or
 * the string or icon whose resource id the adapter gives (d), or the page title. Clicking a tab
 * opens its page; the tab of the current page is selected.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface PagerTabProvider {
        View getPageView(int position);
    }

    /** Gives the resource id of a tab's label (string) or icon. */
    public interface d {
        int a(int position);
    }

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets the weighted tabs stretch across the full width when they fit.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // delegatePageListener is read on each event, so setOnPageChangeListener works whether it
        // is called before or after setViewPager.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegatePageListener != null)
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // The strip updates its own selection before the delegate hears of the change.
                selectTab(position);
                if (delegatePageListener != null)
                    delegatePageListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null)
                    delegatePageListener.onPageScrollStateChanged(state);
            }
        });
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch on each call. A null adapter leaves the strip empty.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null)
            return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof PagerTabProvider) {
                tab = ((PagerTabProvider) adapter).getPageView(i);
                // A view from the provider may still be attached from the previous build. It is
                // detached first because addView throws for a view that already has a parent.
                if (tab.getParent() != null)
                    ((ViewGroup) tab.getParent()).removeView(tab);
            } else {
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                // resId 0 means no resource, so an adapter that does not implement d always takes
                // the page-title branch.
                int resId = adapter instanceof d ? ((d) adapter).a(i) : 0;
                // A string resource becomes the tab's text. Any other resource type is drawn as an
                // icon above the page title; a drawable id, for example, gives the title with that
                // drawable on top.
                if (resId != 0 && "string".equals(getResources().getResourceTypeName(resId))) {
                    text.setText(resId);
                } else {
                    text.setText(adapter.getPageTitle(i));
                    if (resId != 0)
                        text.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
                }
                tab = text;
            }
            // The index is copied into a final local so each click listener captures its own tab's
            // page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the width equally: three tabs in a 900-pixel strip each
            // get 300.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Marks the pager's current page as soon as the tabs exist, without waiting for a page
        // change.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Exactly one child is selected when position is in range. An out-of-range position
            // clears them all.
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
    }
}
