/*
 * Offers two text entries, each opening a BonusWebDialog aimed at the redirect page with an
 * encrypted body naming a different target: Feedback.aspx to ask a question and Collect.aspx for
 * the question record. onCreateView inflates the layout and sets host before setupClickListeners
 * runs. buildRequestBundle is called on each tap, so the saved token is read at click time. If the
 * bundle cannot be built, showErrorDialog shows a system error instead of opening the dialog.
 */
package tw.com.BelteTia.Fragments.IssueReporting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalvevio.solvalix.R;

import java.net.URLEncoder;

import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Fragments.MyAccount.BonusWebDialog;
import tw.com.BelteTia.Interfaces.MainView;

public class CustomerServiceFragment extends Fragment{

    private View rootView = null;
    private TextView askQuestionView, askRecordView;
    private MainView host;

    /**
     * Must run after rootView is inflated; each listener builds a fresh bundle and dialog per
     * click.
     */
    private void setupClickListeners(){
        askQuestionView = (TextView) rootView.findViewById(R.id.CustomerService_AskQuestion);
        askQuestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BonusWebDialog webDialog = new BonusWebDialog();
                Bundle bundle = buildRequestBundle("/nMyFAQ/Feedback.aspx");
                // A null bundle means building or encrypting the request threw; no dialog is
                // opened in that case.
                if(bundle == null){
                    showErrorDialog(getString(R.string.SystemError));
                    return;
                }
                webDialog.setArguments(bundle);

                // Putting the transaction on the back stack lets the Back key remove the dialog;
                // show() commits it under the tag "AskQuestion" here and "AskRecord" below.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.addToBackStack(null);
                webDialog.show(ft, "AskQuestion");
            }
        });

        askRecordView = (TextView) rootView.findViewById(R.id.CustomerService_AskRecord);
        askRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BonusWebDialog webDialog = new BonusWebDialog();
                Bundle bundle = buildRequestBundle("/nMyFAQ/Collect.aspx");
                if(bundle == null){
                    showErrorDialog(getString(R.string.SystemError));
                    return;
                }
                webDialog.setArguments(bundle);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.addToBackStack(null);
                webDialog.show(ft, "AskRecord");
            }
        });
    }

    /**
     * Builds the same request as the other issue fragments, but also passes isSecondPage=false.
     * The dialog receives the values under the keys "url", "data" and "isSecondPage". It logs and
     * returns null if any step throws.
     */
    private Bundle buildRequestBundle(String url){
        Bundle returnBundle = null;
        String redirectUrl = "";
        SharedPreferences mPreferences = this.getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
        // The target path is not in this address; it is carried inside the encrypted body as
        // RewardURL.
        redirectUrl = utils.ServerSetting.apply(host.getBaseUrl() + "Yak/MyMember/Redirect.aspx");
        JSONObject postDataJson = new JSONObject();

        try {
            // A missing token is sent as "" so the key is always present in the JSON.
            postDataJson.put("MyToken", mPreferences.getString("MyToken", ""));
            postDataJson.put("RewardURL", url);
            String packedParams = SdkUtils.DesCipher.encrypt(postDataJson.toString(), "KEY_HERE", "IV__HERE");
            // URL-encoding keeps reserved characters in the encrypted text from splitting the p
            // form field.
            byte[] post = org.apache.http.util.EncodingUtils.getBytes("p=" + URLEncoder.encode(packedParams, "utf8"), "UTF-8");

            Bundle bundle = new Bundle();
            bundle.putString("url", redirectUrl);
            bundle.putByteArray("data", post);
            bundle.putBoolean("isSecondPage", false);

            returnBundle = bundle;
        }
        catch (Exception e){
            DebugLog.error("Customer_Service", e.toString());
            returnBundle = null;
        }

        return returnBundle;
    }

    /**
     * The positive button's listener is empty, and the dialog is marked cancelable, so the user
     * only has to acknowledge the message.
     */
    public void showErrorDialog(String message){
        MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
        dialog.setTitle(getResources().getString(R.string.dialog_title))
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.confirm_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                        }
                }).setCancelable(true);
        dialog.showDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_service, container, false);
        // The activity must implement MainView; host is read later, inside buildRequestBundle on
        // each click.
        host = (MainView) getActivity();
        setupClickListeners();

        return rootView;
    }
}
