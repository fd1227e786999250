/*
 * Supplies a two-page tabbed pager. Position 0 is SharingLinksMissionDetailFragment and position 1
 * is SharingLinksMissionReportFragment, and the tab titles come from string resources. Both
 * fragments are created once together with the adapter, and getItem hands back those same
 * instances on every request. getCount, getItem and getPageTitle stay aligned because both arrays
 * are built in the same order.
 */
package tw.com.BelteTia.Adapters

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dalvevio.solvalix.R
import tw.com.BelteTia.Fragments.SharingLinks.SharingLinksMissionDetailFragment
import tw.com.BelteTia.Fragments.SharingLinks.SharingLinksMissionReportFragment

class SharingLinksPagerAdapter(fm: FragmentManager, ctx: Context) : FragmentStatePagerAdapter(fm) {
    private var fragmentManager : FragmentManager = fm
    private var context : Context = ctx
    /**
     * Titles are read once at construction. Index 0 labels the detail page and index 1 labels the
     * report page.
     */
    private val tabTitles = arrayOf(context.getString(R.string.sharing_links_mission_tab1), context.getString(R.string.sharing_links_mission_tab2))

    private val missionFragment : SharingLinksMissionDetailFragment = SharingLinksMissionDetailFragment()
    private val missionDetailFragment : SharingLinksMissionReportFragment = SharingLinksMissionReportFragment()
    private val fragments : Array<Fragment> = arrayOf(missionFragment, missionDetailFragment)

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        // A position at or beyond the two pages raises IllegalArgumentException rather than an
        // array index error.
        if (position >= fragments.size)
            throw IllegalArgumentException("The item position should be less or equal to:" + fragments)
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        if (position >= tabTitles.size)
            throw IllegalArgumentException("The item position should be less or equal to:" + fragments)
        return tabTitles[position]
    }
}
