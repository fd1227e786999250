/*
 * Provides four issue-reporting pages to a ViewPager and, as a PagerTabProvider, hands the tab
 * strip the tab views added through addPageView. Positions 0 to 3 map to the mission, points,
 * customer service and IssueReportingFifthFragment pages; each is built on first request and
 * cached in a field.
 */
package tw.com.BelteTia.Adapters;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import tw.com.BelteTia.CustomSDK.ViewPager.PagerSlidingTabStrip;
import tw.com.BelteTia.Fragments.IssueReporting.BonusIssuesFragment;
import tw.com.BelteTia.Fragments.IssueReporting.CustomerServiceFragment;
import tw.com.BelteTia.Fragments.IssueReporting.IssueReportingFifthFragment;
import tw.com.BelteTia.Fragments.IssueReporting.MissionIssuesFragment;
import tw.com.BelteTia.Fragments.IssueReporting.PointsIssuesFragment;

public class IssueReportingPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.PagerTabProvider {

    private static String logTag = "ViewPagerAdapter";

    /**
     * Fixed at 4, matching the four switch cases in getItem.
     */
    private int pageCount = 4;
    /**
     * Filled only by addPageView, in call order; index i is the tab view for page i.
     */
    private List<View> views = new ArrayList<>();

    private MissionIssuesFragment firstPage = null;
    private PointsIssuesFragment secondPage = null;
    private BonusIssuesFragment alternatePage = null;
    private CustomerServiceFragment thirdPage = null;
    private IssueReportingFifthFragment fourthPage = null;

    public IssueReportingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * addPageView must have been called once per page, in position order, before the tab strip
     * asks; otherwise this throws IndexOutOfBoundsException.
     */
    @Override
    public View getPageView(int position) {
        return this.views.get(position);
    }

    public void addPageView(View v) {
        this.views.add(v);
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
                // Built once; later calls for this position return the same fragment instance.
                if (this.firstPage == null) {
                    this.firstPage = new MissionIssuesFragment();
                }
                return this.firstPage;
            case 1:
                if (this.secondPage == null) {
                    this.secondPage = new PointsIssuesFragment();
                }
                return this.secondPage;
            case 2:
                if (this.thirdPage == null) {
                    this.thirdPage = new CustomerServiceFragment();
                }
                return this.thirdPage;
            case 3:
                if (this.fourthPage == null) {
                    this.fourthPage = new IssueReportingFifthFragment();
                }
                return this.fourthPage;
            default:
                // Any position other than 0 to 3 reaches here.
                throw new IllegalArgumentException(
                        "The item position should be less or equal to:" + getCount());
        }
    }

}
