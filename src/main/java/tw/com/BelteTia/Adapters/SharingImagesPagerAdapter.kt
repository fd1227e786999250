/*
 * Pages through a list of image URLs with one SharingImagesWallFragment per URL. Each fragment
 * receives its URL in its arguments under the key "url".
 */
package tw.com.BelteTia.Adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import tw.com.BelteTia.Fragments.SharingLinks.SharingImagesWallFragment

class SharingImagesPagerAdapter(fm: FragmentManager, viewResource: List<String>) : FragmentStatePagerAdapter(fm) {
    /**
     * Creates a page's fragment on its first request and caches it in its slot, so later calls for
     * the same position return that same instance.
     */
    override fun getItem(position: Int): Fragment {
        if (fragments[position] == null) {
            fragments[position] = SharingImagesWallFragment()
            val bundle = Bundle()
            bundle.putString("url", urls[position])
            fragments[position]?.arguments = bundle
        }

        return fragments[position] ?: throw NullPointerException("Fail to create Frag_sharing_images_wall")
    }

    override fun getCount(): Int {
        return urls.size
    }

    private val urls: List<String> = viewResource
    /**
     * One slot per URL, all null until getItem fills them.
     */
    private var fragments: Array<SharingImagesWallFragment?> = arrayOfNulls(viewResource.size)
}
