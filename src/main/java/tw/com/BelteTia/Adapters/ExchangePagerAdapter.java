/*
 * Supplies three ExchangeDetailFragment2 pages to a ViewPager, with tab titles from string
 * resources. Each fragment is built on first request with an int "type" argument equal to position
 * + 1 (1, 2 or 3) and the FragmentHost as its data source, then cached in a field and returned on
 * later calls. Positions outside 0 to 2 throw.
 */
package tw.com.BelteTia.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dalvevio.solvalix.R;

import java.util.ArrayList;
import java.util.List;

import tw.com.BelteTia.Fragments.Exchange.ExchangeDetailFragment2;
import tw.com.BelteTia.Interfaces.FragmentHost;

public class ExchangePagerAdapter extends FragmentStatePagerAdapter {

    private static String logTag = "Adapter_ViewPager_ExchangePager";
    private Context ctx;

    /**
     * Fixed at 3; it must match the three switch cases in getItem and the three entries in
     * titleResIds.
     */
    private int pageCount = 3;
    private List<View> views = new ArrayList<>();
    private List<Integer> pageIds = new ArrayList<>();

    private ExchangeDetailFragment2 typeOneFragment = null;
    private ExchangeDetailFragment2 typeTwoFragment = null;
    private ExchangeDetailFragment2 typeThreeFragment = null;

    private FragmentHost listener;

    /**
     * Indexed by position: page 0 uses exchange_item1, page 1 exchange_item2, page 2
     * exchange_item3.
     */
    private int[] titleResIds = {R.string.exchange_item1, R.string.exchange_item2, R.string.exchange_item3};

    public ExchangePagerAdapter(FragmentManager fm, Context ctx, FragmentHost listener) {
        super(fm);
        this.ctx = ctx;
        pageCount = 3;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Log.i(logTag, "ViewPager position:" + position);
        switch (position) {
            case 0:
                // The fragment and its arguments are built once; later calls return the cached
                // instance unchanged.
                if (typeOneFragment == null) {
                    typeOneFragment = new ExchangeDetailFragment2();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    typeOneFragment.setArguments(bundle);
                    typeOneFragment.setDataSource(listener);
                }
                return typeOneFragment;
            case 1:
                if (typeTwoFragment == null) {
                    typeTwoFragment = new ExchangeDetailFragment2();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    typeTwoFragment.setArguments(bundle);
                    typeTwoFragment.setDataSource(listener);
                }
                return typeTwoFragment;
            case 2:
                if (typeThreeFragment == null) {
                    typeThreeFragment = new ExchangeDetailFragment2();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 3);
                    typeThreeFragment.setArguments(bundle);
                    typeThreeFragment.setDataSource(listener);
                }
                return typeThreeFragment;
            default:
                // Any position other than 0, 1 or 2 reaches here, negatives included.
                throw new IllegalArgumentException("The item position should be less or equal to:" + pageCount);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException from the array lookup.
        return ctx.getString(titleResIds[position]);
    }

}
