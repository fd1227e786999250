package tw.com.BelteTia.CustomSDK.MyVariants;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Loading indicator. Callers show it and then set R.layout.loading as its content.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public void closeDialog() {
        dismiss();
    }

    public void close() {
        dismiss();
    }

    public void dismissLoading() {
        dismiss();
    }
}
