package tw.com.BelteTia.CustomSDK.ParallaxViewPagerHeader;

import android.widget.AbsListView;

/**
 * Scroll events of a page's list, passed on with the page position; adjustScroll lines a page's
 * list up with the header.
 */
public interface ParallaxScrollListener {
    void adjustScroll(int scrollHeight);
    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
