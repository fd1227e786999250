/*
 * Shows a five-page swipeable tutorial of full-screen images with a row of position dots, and
 * moves on to SplashScreen once the user swipes past the last page. onCreate sets the image list
 * and page count before init builds the pager, adapter, page listener and dots, all of which read
 * those values. Reaching the end stores a "tutorial" flag in the default shared preferences and
 * starts SplashScreen. Leaving the screen any other way goes through onPause, which only finishes
 * it without setting the flag. Each page is a TutorialPageFragment that gets its number and the
 * image array as arguments.
 */
package com.dalvevio.solvalix.test;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvevio.solvalix.R;

import java.util.ArrayList;

import tw.com.BelteTia.CustomSDK.DebugLog;

/**
 * 教學頁面
 *
 */
public class TutorialActivity extends FragmentActivity
{
    /**
     * Number of pages, taken from tutorialImages.length in onCreate; the adapter and the
     * end-of-tutorial check both use it.
     */
    private int pageCount = 0;
    private int[] tutorialImages;
    private ViewPager viewPager = null;
    private TutorialPagerAdapter pagerAdapter = null;
    /**
     * Holds the five visible dots in page order, so index i matches page i; dots 6 to 8 are hidden
     * and left out of the list.
     */
    private ArrayList<ImageView> dots = null;
    private ImageView dot1,dot2,dot3,dot4,dot5,dot6,dot7,dot8;
    private int currentPage = 0;
    private RelativeLayout contentLayout = null;
    /**
     * Set once the end is reached, so later scroll callbacks do not save the flag or start
     * SplashScreen a second time.
     */
    private boolean tutorialFinished = false;
    private SharedPreferences preferences;

    /**
     * Resets every dot to dot_w and then marks only iDotIndex with dot_o; the index must be below
     * 5, which holds while there are five pages.
     */
    private void highlightDot(int iDotIndex)
    {

        for (ImageView iv : dots)
        {
            iv.setImageResource(R.drawable.dot_w);
        }

        ImageView iv = dots.get(iDotIndex);
        iv.setImageResource(R.drawable.dot_o);

    }

    private void openSplash()
    {
        DebugLog.error("TutorialActivity", "openSplash");
        Intent intent = new Intent();
        // SINGLE_TOP together with CLEAR_TOP reuses a SplashScreen already in the task and removes
        // the activities above it; this activity then finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, SplashScreen.class);
        startActivity(intent);
        this.finish();
    }

    private void init()
    {
        FrameLayout defaultLayout = (FrameLayout)findViewById(R.id.defaultFrame);
        defaultLayout.setVisibility(View.GONE);

        contentLayout = (RelativeLayout)findViewById(R.id.contentLayout);
        contentLayout.setVisibility(View.VISIBLE);



        viewPager = (ViewPager)findViewById(R.id.viewpage);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new TutorialPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Remember the page index and pixel offset from the previous callback, so the end
            // check can compare two calls in a row.
            private int iLastIndex = 0;
            private int iLastPixelOffset = 0;

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int pageIndex, float arg1, int positionOffsetPixels) {

                // The end is detected when two callbacks in a row both report the last page (index
                // 4 for five pages) at offset 0. Example: settling on page 4 gives (3, …) then (4,
                // 0, 0), which only records index 4; a following (4, 0, 0) triggers the end. Index
                // 0 never triggers.
                if (pageIndex != 0)
                {
                    if (pageIndex == pageCount-1)
                    {
                        if ((pageIndex == iLastIndex)&&(positionOffsetPixels == 0))
                        {
                            if (positionOffsetPixels == iLastPixelOffset)
                            {
                                {
                                    DebugLog.info("TutorialActivity", "end page");
                                    if (tutorialFinished)
                                    {
                                        return;
                                    }
                                    tutorialFinished = true;
                                    // apply() writes the flag in the background, and the splash
                                    // starts right after without waiting for the write.
                                    preferences.edit().putBoolean("tutorial", true).apply();
                                    openSplash();
                                    return;
                                }
                            }

                        }
                    }

                }

                iLastIndex = pageIndex;
                iLastPixelOffset = positionOffsetPixels;

            }

            @Override
            public void onPageSelected(int currentIndex) {
                // Keeps currentPage and the highlighted dot matched to the selected page.
                currentPage = currentIndex;
                highlightDot(currentPage);

            }
        });

        dots = new ArrayList<ImageView>();
        dot1 = (ImageView)findViewById(R.id.advDot1);
        // The first dot starts highlighted for page 0, which is shown before any page selection
        // callback arrives.
        dot1.setImageResource(R.drawable.dot_o);
        dots.add(dot1);
        dot2 = (ImageView)findViewById(R.id.advDot2);
        dots.add(dot2);
        dot3 = (ImageView)findViewById(R.id.advDot3);
        dots.add(dot3);
        dot4 = (ImageView)findViewById(R.id.advDot4);
        dots.add(dot4);
        dot5 = (ImageView)findViewById(R.id.advDot5);
        dots.add(dot5);
        dot6 = (ImageView)findViewById(R.id.advDot6);
        // There are only five tutorial images, so the remaining dots are hidden.
        dot6.setVisibility(View.GONE);
        dot7 = (ImageView)findViewById(R.id.advDot7);
        dot7.setVisibility(View.GONE);
        dot8 = (ImageView)findViewById(R.id.advDot8);
        dot8.setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);
        DebugLog.error("TutorialActivity", "onCreate");

        tutorialImages = new int[] {R.drawable.tutorial_1,
                R.drawable.tutorial_2,
                R.drawable.tutorial_3,
                R.drawable.tutorial_4,
                R.drawable.tutorial_5,};

        pageCount = tutorialImages.length;

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the back key so it cannot leave the tutorial; other keys return false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any pause, such as switching apps, ends the tutorial without saving the flag.
        finish();
        DebugLog.info("TutorialActivity", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.info("TutorialActivity", "onStop");
    }


    /**
     * Builds each page when it is needed; FragmentStatePagerAdapter may destroy pages outside the
     * kept range and rebuild them later through getItem.
     */
    private class TutorialPagerAdapter extends FragmentStatePagerAdapter {
        public TutorialPagerAdapter(){
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int iPosition) {
            // Page numbers start at 1: position 0 becomes page 1, which the fragment maps back to
            // images[0].
            return TutorialPageFragment.newInstance(iPosition + 1, tutorialImages);
        }

    }


    /**
     * Keeps the page number and the image array in its arguments so the framework can rebuild it;
     * it sets itself up in onCreate, onCreateView and then onActivityCreated, in that order.
     */
    public static class TutorialPageFragment extends Fragment {

        private int[] images;
        private ImageView imageView = null;
        private int pageNumber;
        public static TutorialPageFragment newInstance(int page, int[] images) {
            Bundle args = new Bundle();
            args.putInt("ARG_PAGE", page);
            args.putIntArray("images", images);
            TutorialPageFragment pageFragment = new TutorialPageFragment();
            pageFragment.setArguments(args);

            return pageFragment;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Runs after onCreateView, so imageView is already set; pageNumber - 1 turns the
            // 1-based page into an array index.
            imageView.setBackgroundResource(images[pageNumber-1]);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pageNumber = getArguments().getInt("ARG_PAGE");
            images = getArguments().getIntArray("images");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The root of the tutorial_frag layout must be an ImageView, because it is cast
            // directly.
            ImageView i =  (ImageView) inflater.inflate(R.layout.tutorial_frag, container, false);
            imageView = i;
            return i;
        }

        @Override
        public void onDestroy()
        {
            DebugLog.error("TutorialActivity", "PageFragment onDestroy "+(pageNumber-1));

            // Clearing the background's callback and the background drops the image's link to the
            // view.
            if (imageView!=null) {
                if(imageView.getBackground() !=null)
                    imageView.getBackground().setCallback(null);
                imageView.setBackgroundResource(0);
            }
            super.onDestroy();
        }
    }
}
