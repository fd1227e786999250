package tw.com.BelteTia.CustomSDK.RecyclerView;

import android.content.Context;

/**
 * Divider between RecyclerView items; orientation as androidx's (0 horizontal, 1 vertical).
 */
public class ListDividerDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
