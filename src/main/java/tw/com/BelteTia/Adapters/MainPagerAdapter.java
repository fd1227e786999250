package tw.com.BelteTia.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MyApplication;

import java.util.ArrayList;
import java.util.List;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.ViewPager.PagerSlidingTabStrip;
import tw.com.BelteTia.Fragments.WebViewFragment2;
import tw.com.BelteTia.Fragments.EntertainmentCapital.EntertainmentCapitalFragment;
import tw.com.BelteTia.Fragments.GameCenter.GameCenterFragment;
import tw.com.BelteTia.Fragments.MissionCatalogFragment;
import tw.com.BelteTia.Fragments.ExchangeFragment;
import utils.AppLogger;

public class MainPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.d
{
	private static String logTag = "Adapter_ViewPager_MainPager";
	private FragmentManager fragmentManager;
	private int tabCount = 0;
	private List<View> pageViews = new ArrayList<>();
	private List<Integer> tabIds = new ArrayList<>();
	private String country = "";
	
	public MainPagerAdapter(FragmentManager fm)
	{
		super(fm);
		this.fragmentManager = fm;
		this.country =
				MyApplication.getInstance().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE).getString("MyCountry", "TAIWAN");
		// one page per tab id that MyApplication.loadTabIds chose
		this.tabCount = MyApplication.getInstance().getTabIds().length;
	}

	@Override
	public int a(int position)
	{
		try
		{
			return tabIds.get(position);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	
	public void addTabId(int tabId)
	{
		this.tabIds.add(tabId);
	}
	
	public Fragment getFragmentByPosition(int position)
	{
		AppLogger.logApp("getFragmentByPosition >> " + position);
		
		try
		{
			List<Fragment> fragments = fragmentManager.getFragments();
			switch (MyApplication.getInstance().getTabIds()[position])
			{
				case R.string.tab_entertainment_index:
					for(Fragment x : fragments)
					{
						if (x instanceof EntertainmentCapitalFragment)
						{
							return x;
						}
					}
					break;
					
				case R.string.game_center_title:
					for(Fragment x : fragments)
					{
						if (x instanceof GameCenterFragment)
						{
							return x;
						}
					}
					break;
				
				case R.string.main_tab_pre_register:
					for(Fragment x : fragments)
					{
						if (x instanceof WebViewFragment2)
						{
							return x;
						}
					}
					break;
					
				case R.string.problemTypes_earnPoints:
					for(Fragment x : fragments)
					{
						if (x instanceof MissionCatalogFragment)
						{
							return x;
						}
					}
					break;
					
				case R.string.problemTypes_bonusExchange:
					for(Fragment x : fragments)
					{
						if (x instanceof ExchangeFragment)
						{
							return x;
						}
					}
					return ExchangeFragment.newInstance(true);
						
				default:
					break;
			}
			throw new IllegalArgumentException("The item position should be less or equal to:" + tabCount);
		}
		
		catch (Exception e)
		{
			DebugLog.error(logTag, "getItem error: " + e.toString());
		}
		return null;
	}
	
	@Override
	public int getCount()
	{
		return this.tabCount;
	}
	
	@Override
	public Fragment getItem(int position)
	{
		DebugLog.info(logTag, "ViewPager position:" + position);

		try {
			switch (MyApplication.getInstance().getTabIds()[position])
			{
				case R.string.tab_entertainment_index:
					return EntertainmentCapitalFragment.newInstance(true);

				case R.string.main_tab_pre_register:
					return WebViewFragment2.getInstance();

				case R.string.game_center_title:
					Fragment fragment = GameCenterFragment.newInstance(true);
					Bundle bundle = new Bundle();
					bundle.putString("ui_type", "GameCenter");
					fragment.setArguments(bundle);
					return fragment;

				case R.string.problemTypes_earnPoints:
					return MissionCatalogFragment.newInstance(true);

				case R.string.problemTypes_bonusExchange:
					return ExchangeFragment.newInstance(true);

				default:
					throw new IllegalArgumentException("The item position should be less or equal to:" + tabCount);
			}
		}
		catch (Exception e)
		{
			DebugLog.error(logTag, "getItem error: " + e.toString());
			throw new IllegalStateException("getItem error at position " + position, e);
		}
	}
}
