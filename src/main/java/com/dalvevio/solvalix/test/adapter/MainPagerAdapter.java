/*
 * Pager adapter with a fixed four pages: the first is a MissionWallFragment and the other three
 * are empty Fragment instances. FragmentStatePagerAdapter creates pages on demand through getItem
 * and keeps saved state for pages it releases.
 */
package com.dalvevio.solvalix.test.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dalvevio.solvalix.test.fragment.MissionWallFragment;

import utils.AppLogger;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private int pageCount;

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        // The page count is fixed here, and getItem has a case for each position from 0 to 3.
        this.pageCount = 4;
    }

    @Override
    public int getCount() {
        AppLogger.logApp("MainPageAdapter >> " + pageCount);
        AppLogger.logApp("MainPageAdapter >> " + pageCount);
        AppLogger.logApp("MainPageAdapter >> " + pageCount);
        AppLogger.logApp("MainPageAdapter >> " + pageCount);
        AppLogger.logApp("MainPageAdapter >> " + pageCount);
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            switch (position) {
                case 0:
                    return new MissionWallFragment();
                case 1:
                    return new Fragment();
                case 2:
                    return new Fragment();
                case 3:
                    return new Fragment();
                default:
                    // Any other position throws; the exception is caught and logged, and getItem
                    // then returns null.
                    throw new IllegalArgumentException("The item position should be less or equal to:" + position);
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return null;
    }
}
