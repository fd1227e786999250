package tw.com.BelteTia.Fragments.MyAccount;

import androidx.fragment.app.Fragment;

/**
 * First page of MyAccountPagerAdapter (account info). Like OrderFragment and DownloadsFragment it
 * has no content of its own yet, so the page stays empty.
 */
public class MyAccountInfoFragment extends Fragment {
}
