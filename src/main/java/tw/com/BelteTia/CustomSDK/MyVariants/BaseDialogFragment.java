package tw.com.BelteTia.CustomSDK.MyVariants;

import androidx.fragment.app.DialogFragment;

/**
 * Common base of the app's dialog fragments.
 */
public class BaseDialogFragment extends DialogFragment {
}
