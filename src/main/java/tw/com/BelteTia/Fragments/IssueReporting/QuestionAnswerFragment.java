/*
 * Builds a four-tab pager. Each tab view is inflated from a label layout and added to an
 * IssueReportingPagerAdapter that uses the child fragment manager, and PagerSlidingTabStrip is
 * bound to the ViewPager to draw and switch the tabs. onCreateView inflates the layout and passes
 * it, together with the inflater, to setupViewPager.
 */
package tw.com.BelteTia.Fragments.IssueReporting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalvevio.solvalix.R;

import tw.com.BelteTia.Adapters.IssueReportingPagerAdapter;
import tw.com.BelteTia.CustomSDK.ViewPager.PagerSlidingTabStrip;

public class QuestionAnswerFragment extends Fragment{

    private PagerSlidingTabStrip tabStrip;
    private IssueReportingPagerAdapter adapter = null;
    private ViewPager viewPager;

    // 建立顯示指定文字的分頁標籤View
    private View createTabView(LayoutInflater inflater, String text) {
        // Inflated with no parent, so the layout params of the XML root are not applied at this
        // point.
        View view = inflater.inflate(R.layout.frag_tabwidgettext, null);
        TextView tv = (TextView) view.findViewById(R.id.tab_textView);
        tv.setText(text);
        return view;
    }

    /**
     * Tab order is mission, bonuses, customer service, then rules. The adapter is set on the
     * ViewPager before the strip is bound to it, so the strip can read the pages.
     */
    public void setupViewPager(LayoutInflater inflater, View view) {
        viewPager = (ViewPager) view.findViewById(R.id.nm_pager);
        // With four pages, a limit of 4 keeps every page within range, so no page is destroyed
        // when the user switches tabs.
        viewPager.setOffscreenPageLimit(4);//預留4頁

        // Using the child fragment manager ties the page fragments to this fragment's lifecycle.
        adapter=new IssueReportingPagerAdapter(getChildFragmentManager());
        adapter.addPageView(createTabView(inflater, getResources().getString(R.string.nm_issueReporting_missionIssue)));
        adapter.addPageView(createTabView(inflater, getResources().getString(R.string.nm_issueReporting_bonusesIssue)));
        adapter.addPageView(createTabView(inflater, getResources().getString(R.string.nm_issueReporting_customerService)));
        adapter.addPageView(createTabView(inflater, getResources().getString(R.string.nm_issueReporting_rulesRegulation)));
        viewPager.setAdapter(adapter);

        //之後部分的寫法，採用PagerSlidingTabStrip包裝起來的方式
        tabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.nm_pagertabs);
        tabStrip.setViewPager(viewPager);

        // The listener is registered through the strip; all three callbacks are empty.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int i) {}

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_question_answer, container, false);
        setupViewPager(inflater, view);

        return view;
    }
}
