/*
 * A base fragment that is itself a parallax scroll listener and also stores another listener,
 * which subclasses can reach through the protected field.
 */
package tw.com.BelteTia.CustomSDK.ParallaxViewPagerHeader;

import androidx.fragment.app.Fragment;

public abstract class ParallaxFragment extends Fragment implements ParallaxScrollListener {
    protected ParallaxScrollListener scrollListener;

    public void setScrollListener(ParallaxScrollListener sl) {
        this.scrollListener = sl;
    }
}
