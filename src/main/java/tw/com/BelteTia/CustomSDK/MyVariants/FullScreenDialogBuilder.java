/*
 * An AlertDialog builder themed with the full-screen dialog style that keeps the dialog it last
 * showed. showDialog replaces any earlier dialog instead of stacking a second one, and
 * dismissDialog closes the stored dialog.
 */
package tw.com.BelteTia.CustomSDK.MyVariants;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dalvevio.solvalix.R;

import java.io.PrintWriter;
import java.io.StringWriter;

public class FullScreenDialogBuilder extends AlertDialog.Builder{

    private AlertDialog dialog;

    public FullScreenDialogBuilder(Context context) {
        super(context, R.style.FullScreenDialog);
    }
    
    public void dismissDialog() {
        try {
            if(dialog != null)
            dialog.dismiss();
            }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void showDialog() {
        try
        {
            // Closing and dropping the previous dialog first keeps at most one dialog from this
            // builder on screen.
            dismissDialog();
            dialog = null;
            dialog = create();
            dialog.show();
            // The title area is looked up after show, once the dialog's layout has been installed;
            // a null result skips the tint.
            View v = dialog.findViewById(androidx.appcompat.R.id.title_template);
            if(v != null)
            {
                ((View) v).setBackgroundColor(Color.parseColor("#eb5e4f"));
            }
        }
        catch(Exception e)
        {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Log.e("FullScreenDialogBuilder", writer.toString());
        }
    }
}
