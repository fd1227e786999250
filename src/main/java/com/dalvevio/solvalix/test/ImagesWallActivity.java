/*
 * Shows a swipeable wall of images. onCreate reads the image URL list and the starting page from
 * the launching intent's extras, hands the list to an ImageWallPagerAdapter on the vp_wall pager,
 * and moves the pager to that page.
 */
package com.dalvevio.solvalix.test;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalvevio.solvalix.R;

import java.util.List;

import tw.com.BelteTia.Adapters.ImageWallPagerAdapter;

public class ImagesWallActivity extends FragmentActivity
{
    private List<String> imageUrls;
    private int startPage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_wall);

        // The intent must carry extras, since b is used without a null check; the "pager" extra
        // defaults to page 0 when absent.
        Bundle b = getIntent().getExtras();
        imageUrls = b.getStringArrayList("url");
        startPage = b.getInt("pager", 0);

        setupViewPager();
    }

    private void setupViewPager()
    {
        ImageWallPagerAdapter adapter = new ImageWallPagerAdapter(getSupportFragmentManager(), imageUrls);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_wall);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startPage);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
