/*
 * Serves up to four GameCenterDetailFragment pages to a ViewPager, with as many pages as titles
 * added through addTitle. Each page is cached in a field, registered in pageRegistry under its
 * position and given the shared header as scroll listener. Each request gets a string "type"
 * argument equal to position + 1 and an int "position". instantiateItem captures fragments that
 * the base class restores or reuses, so the fields, registry and listener refer to the live
 * instances. destroyPages calls onDestroyView on the cached pages and clears the fields, so the
 * next getItem builds fresh fragments.
 */
package tw.com.BelteTia.Adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.ParallaxViewPagerHeader.ParallaxFragment;
import tw.com.BelteTia.CustomSDK.ParallaxViewPagerHeader.ParallaxScrollListener;
import tw.com.BelteTia.Fragments.GameCenter.GameCenterDetailFragment;
import tw.com.BelteTia.Fragments.GameCenter.GameCenterFragment;
import tw.com.BelteTia.Interfaces.Marker;

public class GameUIPagerAdapter extends FragmentStatePagerAdapter {

    private static String logTag = "Adapter_GameUIPager";
    /**
     * Its size is the page count, so addTitle must be called for each page before the pager reads
     * getCount; at most four pages are supported by getItem.
     */
    private List<String> titles;
    /**
     * May be null; pages are then created without a scroll listener.
     */
    private ParallaxScrollListener header;
    private ParallaxFragment hotPage = null;
    private ParallaxFragment allPage = null;
    private ParallaxFragment newPage = null;
    private ParallaxFragment categoryPage = null;
    private GameCenterFragment.ScreenType pageType;
    private Marker listener;

    /**
     * Keyed by page position, so callers can find the page currently showing a position.
     */
    private SparseArrayCompat<ParallaxScrollListener> pageRegistry;

    public GameUIPagerAdapter(FragmentManager fm, ParallaxScrollListener header,Marker listener,GameCenterFragment.ScreenType pageType) {
        super(fm);
        titles = new ArrayList<>();
        this.header = header;
        this.pageRegistry = new SparseArrayCompat<>();
        this.pageType = pageType;
        this.listener = listener;
    }

    public void addTitle(String title) {
        this.titles.add(title);
    }

    /**
     * Returns the live registry, not a copy, so later puts by this adapter are visible to the
     * caller.
     */
    public SparseArrayCompat<ParallaxScrollListener> getPageRegistry() {
        return this.pageRegistry;
    }

    /**
     * pageRegistry is left as is here; its entries are replaced when getItem or instantiateItem
     * registers a page for the same position.
     */
    public void destroyPages(){
        DebugLog.error(logTag, "removeAll");
        if(hotPage != null){
            hotPage.onDestroyView();
        }
        hotPage = null;
        if(allPage != null){
            allPage.onDestroyView();
        }
        allPage = null;
        if(newPage != null){
            newPage.onDestroyView();
        }
        newPage = null;
        if(categoryPage != null){
            categoryPage.onDestroyView();
        }
        categoryPage = null;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        DebugLog.info(logTag, "ViewPager position:" + position);
        switch (position) {
            case 0:
                if (hotPage == null) {
                    hotPage = new GameCenterDetailFragment();
                    DebugLog.error(logTag, "New hot");
                    pageRegistry.put(position, hotPage);

                    if (header != null) {
                        hotPage.setScrollListener(header);
                    }
                }
                // Arguments are set on every request, including for a cached fragment, so the type
                // and position always match the slot: position 0 gets type "1".
                Bundle bundle = new Bundle();
                bundle.putString("type","1");
                bundle.putInt("position",position);
                hotPage.setArguments(bundle);
                return hotPage;
            case 1:
                if (allPage == null) {
                    allPage = new GameCenterDetailFragment();
                    DebugLog.error(logTag, "New all");
                    pageRegistry.put(position, allPage);
                    if (header != null) {
                        allPage.setScrollListener(header);
                    }
                }
                Bundle bundle2 = new Bundle();
                bundle2.putString("type","2");
                bundle2.putInt("position",position);
                allPage.setArguments(bundle2);
                return allPage;
            case 2:
                if (newPage == null) {
                    newPage = new GameCenterDetailFragment();
                    DebugLog.error(logTag, "New record");
                    pageRegistry.put(position, newPage);

                    if (header != null) {
                        newPage.setScrollListener(header);
                    }
                }
                Bundle bundle3 = new Bundle();
                bundle3.putString("type","3");
                bundle3.putInt("position",position);
                newPage.setArguments(bundle3);
                return newPage;
            case 3:
                if (categoryPage == null) {
                    categoryPage = new GameCenterDetailFragment();
                    DebugLog.error(logTag, "Category");
                    pageRegistry.put(position, categoryPage);

                    if (header != null) {
                        categoryPage.setScrollListener(header);
                    }
                }
                Bundle bundle4 = new Bundle();
                bundle4.putString("type","4");
                bundle4.putInt("position",position);
                categoryPage.setArguments(bundle4);
                return categoryPage;
            default:
                // Reached for any position outside 0 to 3.
                throw new IllegalArgumentException(
                        "The item position should be less or equal to:" + getCount());
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws IndexOutOfBoundsException for a position with no added title.
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment it already holds or one restored from saved state
        // without calling getItem, so the fields would otherwise stay null or stale.
        Object item = super.instantiateItem(container, position);
        // getItem only ever builds GameCenterDetailFragment pages, which are stored as
        // ParallaxFragment, so this check passes for pages this adapter made.
        if (item instanceof ParallaxFragment) {
            ParallaxFragment page = (ParallaxFragment) item;
            switch (position) {
                case 0: hotPage = page; break;
                case 1: allPage = page; break;
                case 2: newPage = page; break;
                case 3: categoryPage = page; break;
            }
            // Overwrites the registry entry for this position so it points to the restored
            // instance and not a dropped one.
            pageRegistry.put(position, page);
            if (header != null) {
                page.setScrollListener(header);
            }
        }
        return item;
    }

    /**
     * Logs and lets the base class rebuild saved fragment state. Restored pages are tracked
     * in instantiateItem.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        DebugLog.debug(logTag, "restoreState");
        super.restoreState(state, loader);
    }
}
