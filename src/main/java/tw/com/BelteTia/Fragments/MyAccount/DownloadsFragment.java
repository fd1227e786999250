/*
 * Inflates the downloads layout and returns it as the fragment's view, with no listeners or state
 * of its own.
 */
package tw.com.BelteTia.Fragments.MyAccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;

/**
 * Silences the warning about returning a local variable unchanged.
 */
@SuppressWarnings("UnnecessaryLocalVariable")
public class DownloadsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_downloads, container, false);

        return view;
    }
}
