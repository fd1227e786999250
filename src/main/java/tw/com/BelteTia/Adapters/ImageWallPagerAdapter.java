package tw.com.BelteTia.Adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.Fragments.GameCenter.ImageWallItemFragment;

public class ImageWallPagerAdapter extends FragmentStatePagerAdapter
{
	private List<String> urls;
	private ImageWallItemFragment[] fragments;
	
	public ImageWallPagerAdapter(FragmentManager fm, List<String> urls)
	{
		super(fm);
		this.urls = urls;
		this.fragments = new ImageWallItemFragment[urls.size()];
		
		DebugLog.debug("Adapter_viewPater_images_wall", "init");
	}
	
	@Override
	public int getCount()
	{
		return urls.size();
	}
	
	@Override
	public Fragment getItem(int position)
	{
		DebugLog.debug("Adapter_viewPater_images_wall", "getItem:" + position);
		if (fragments[position] == null)
		{
			fragments[position] = new ImageWallItemFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", this.urls.get(position));
			fragments[position].setArguments(bundle);
		}
		return fragments[position];
	}

}
