package tw.com.BelteTia.CustomSDK.ParallaxViewPagerHeader;

import android.widget.AbsListView;

/**
 * Scroll state and scroll position of a list, passed along with header heights.
 */
public interface ParallaxScrollListener {
    void onScrollStateChanged2(int newState);
    void onScroll2(AbsListView view, int scrollX, int scrollY, int pastHeaderHeight, int headerHeight);
}
