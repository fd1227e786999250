/*
 * A Material-styled dialog builder that remembers the dialog it last created. showDialog builds
 * and shows a new dialog without closing the previous one, while reshowDialog closes the previous
 * dialog first. dismissDialog closes whichever dialog was stored last. DialogCallback declares
 * accept, result and cancel hooks that each pass a single untyped value.
 */
package tw.com.BelteTia.CustomSDK.MyVariants;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.dalvevio.solvalix.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MaterialDialogWrapper extends MaterialAlertDialogBuilder {
  
  private AlertDialog dialog;
  
  public MaterialDialogWrapper(Context context){
    super(context, R.style.MaterialThemeDialog);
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
      try {
        // Each call replaces the stored reference, so after two calls dismissDialog reaches only
        // the second dialog.
        dialog = create();
          dialog.show();
      }catch (Exception e) {
      // Failures are logged, but the caller gets no signal.
      StringWriter errors = new StringWriter();
      e.printStackTrace(new PrintWriter(errors));
      e.printStackTrace();
      }
  }
  
  public void reshowDialog() {
      try {
        dismissDialog();
        dialog = null;
        dialog = create();
          dialog.show();
      }catch (Exception e) {
      StringWriter errors = new StringWriter();
      e.printStackTrace(new PrintWriter(errors));
      e.printStackTrace();
      }
  }
  
  public interface DialogCallback {
      void onAccept(Object obj);
      void onResult(Object obj);
      void onCancel(Object obj);
  }
}
