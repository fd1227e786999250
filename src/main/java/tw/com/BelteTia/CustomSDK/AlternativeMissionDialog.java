/*
 * Shows a title-less dialog with two offer images and a close image, and turns a tap on an offer
 * into a follow-up prompt shown through one shared MaterialDialogWrapper. Which prompt appears
 * depends on the status string of the matching task settings held statically on MainActivity. A
 * status of "1" gives a third-party reward disclaimer whose two button handlers are empty. Any
 * other status asks the user to log in, and its confirm button asks the host MainView to start the
 * account login. Every click also ends by dismissing this dialog.
 */
package tw.com.BelteTia.CustomSDK;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MainActivity;

import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.Interfaces.MainView;

/*
**  option dialog class
*/

public class AlternativeMissionDialog extends Dialog implements View.OnClickListener
{
    /**
     * Used for string lookups in each prompt and to build the wrapper in onCreate.
     */
    private Context context;

    /**
     * Created in onCreate and reconfigured on every offer click, so it is null until the dialog
     * has been shown once.
     */
    private MaterialDialogWrapper dialogBuilder;

    /**
     * Public, but assigned only in onCreate, so all three stay null until the dialog is first
     * shown.
     */
    public ImageView tapjoyView , metapsView , closeView;

    private MainView listener;

    /**
     * The context is cast to MainView here, so a context that does not implement it fails with
     * ClassCastException at construction rather than later at the login button.
     */
    public AlternativeMissionDialog(Context context) {
        super(context);
        this.listener = (MainView)context;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tapjoy:
                // The comparison calls equals on the stored status, so the prompt choice rests on
                // an exact "1"; values such as "01" or " 1" take the login branch.
                if (MainActivity.firstTaskSettings.status.equals("1")) {
                    dialogBuilder.setTitle(context.getResources().getString(R.string.dialog_title_hint))
                            .setMessage(context.getResources().getString(R.string.third_party_reward_disclaimer))
                            .setPositiveButton(context.getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setNegativeButton(context.getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setCancelable(false);
                    // The same wrapper is given a new title, message and buttons on each tap and
                    // then displayed through reshowDialog.
                    dialogBuilder.reshowDialog();
                } else {
                    dialogBuilder.setTitle(context.getResources().getString(R.string.dialog_title_hint))
                            .setMessage(context.getResources().getString(R.string.please_login))
                            .setPositiveButton(context.getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only this confirm button does anything: it hands control to
                                    // the host with the account-login target, while the negative
                                    // handler is empty.
                                    listener.setClickCallback(MainActivity.LoginTarget.US_Login_Account);
                                }
                            })
                            .setNegativeButton(context.getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setCancelable(false);
                    dialogBuilder.reshowDialog();
                }
                break;
            case R.id.metaps:
                // Mirrors the first offer exactly but reads secondTaskSettings, so the two offers
                // can be enabled independently.
                if (MainActivity.secondTaskSettings.status.equals("1")) {
                    dialogBuilder.setTitle(context.getResources().getString(R.string.dialog_title_hint))
                            .setMessage(context.getResources().getString(R.string.third_party_reward_disclaimer))
                            .setPositiveButton(context.getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setNegativeButton(context.getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setCancelable(false);
                    dialogBuilder.reshowDialog();
                } else {
                    dialogBuilder.setTitle(context.getResources().getString(R.string.dialog_title_hint))
                            .setMessage(context.getResources().getString(R.string.please_login))
                            .setPositiveButton(context.getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    listener.setClickCallback(MainActivity.LoginTarget.US_Login_Account);
                                }
                            })
                            .setNegativeButton(context.getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setCancelable(false);
                    dialogBuilder.reshowDialog();
                }
                break;
            case R.id.xbutton:
                dismiss();
                break;
        }
        // Runs after every case, including the close image, so this dialog goes away whichever
        // view was tapped; the follow-up prompt belongs to the separate wrapper.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws when
        // content already exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alternative_missions);
        tapjoyView = (ImageView)findViewById(R.id.tapjoy);
        metapsView = (ImageView)findViewById(R.id.metaps);
        closeView = (ImageView)findViewById(R.id.xbutton);
        tapjoyView.setOnClickListener(this);
        metapsView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // Built at the end of onCreate; since the click listeners only fire once the dialog is
        // visible, the wrapper exists before onClick can use it.
        dialogBuilder = new MaterialDialogWrapper(context);
    }
}
