package tw.com.BelteTia.Adapters;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import tw.com.BelteTia.Fragments.MyAccount.BonusRecordFragment;
import tw.com.BelteTia.Fragments.MyAccount.DownloadsFragment;
import tw.com.BelteTia.Fragments.MyAccount.MyAccountInfoFragment;
import tw.com.BelteTia.Fragments.MyAccount.OrderFragment;
import tw.com.BelteTia.Fragments.MyAccount.PointsRecordFragment;
import tw.com.BelteTia.Interfaces.MainView;

public class MyAccountPagerAdapter extends FragmentStatePagerAdapter
{
	private static String logTag = "ViewPagerAdapter";
	private List<String> titles = new ArrayList<>();
	private MyAccountInfoFragment infoFragment = null;
	private PointsRecordFragment cardsFragment = null;
	private BonusRecordFragment ordersFragment = null;
	private OrderFragment settingsFragment = null;
	private DownloadsFragment notificationsFragment = null;
	private int pageCount = 2;


	public MyAccountPagerAdapter(Context context, FragmentManager fm, MainView listener)
	{
		super(fm);
	}
	
	public void addTitle(String title)
	{
		this.titles.add(title);
	}
	
	@Override
	public int getCount()
	{
		return this.pageCount;
	}
	
	@Override
	public Fragment getItem(int position)
	{
		Log.i(logTag, "ViewPager position:" + position);

		switch (position)
		{
			case 0:
				if (infoFragment == null)
		    	{
					infoFragment = new MyAccountInfoFragment();
		    	}
				return infoFragment;

			case 1:
				if (cardsFragment == null)
		    	{
					cardsFragment = new PointsRecordFragment();
		    	}
				return cardsFragment;

			case 2:
				if (ordersFragment == null)
		    	{
					ordersFragment = new BonusRecordFragment();
		    	}
				return ordersFragment;

			case 3:
				if (settingsFragment == null)
		    	{
					settingsFragment = new OrderFragment();
		    	}
				return settingsFragment;

			case 4:
				if (notificationsFragment == null)
		       	{
					notificationsFragment = new DownloadsFragment();
		       	}
				return notificationsFragment;


			default:
				throw new IllegalArgumentException("The item position should be less or equal to:" + this.pageCount);
		}
	}
	
	@Override
	public CharSequence getPageTitle(int position)
	{
		return this.titles.get(position);
	}
}
