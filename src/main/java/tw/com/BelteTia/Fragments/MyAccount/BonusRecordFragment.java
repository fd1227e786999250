/*
 * Shows the profit-record screen and turns each button tap into a BonusWebDialog that POSTs an
 * encrypted request to the member redirect page. onCreateView inflates the layout, captures the
 * hosting activity as MainView, stores rootView and then calls bindButtons. Each record button
 * asks buildRedirectBundle for the dialog arguments, reading the stored token and the host's base
 * URL at tap time. A null bundle means the payload could not be built, and an error dialog is
 * shown instead. The hidden exchange button switches the host tab and pops the back stack.
 */
package tw.com.BelteTia.Fragments.MyAccount;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MainActivity;

import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.MainView;

public class BonusRecordFragment extends Fragment {
    /**
     * Hosting activity cast to MainView in onCreateView; used for tab switching and for the base
     * URL, so the activity must implement that interface or the cast throws ClassCastException.
     */
    private MainView host;

    private TextView
            exchangePageView,
            getRecordView,
            exchangeRecordView;

    private View rootView = null;

    private void bindButtons() {
        exchangePageView = rootView.findViewById(R.id.exchange_page);
        // Hidden as soon as it is bound, so its listener only runs if something else makes the
        // view visible again.
        exchangePageView.setVisibility(View.GONE);
        exchangePageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.setTabIndex(MainActivity.missionTabIndex);
                DebugLog.info("MyBonuses", "clear_BackStack");
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // popBackStack only queues the pop, so the count does not shrink during the loop
                // and one pop is queued for each entry present when the tap happened.
                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    fm.popBackStack();
                }
            }
        });
        getRecordView = rootView.findViewById(R.id.getrecord);
        getRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BonusWebDialog dialog = new BonusWebDialog();

                Bundle bundle = null;

                // The path is relative; it travels inside the encrypted payload as RewardURL,
                // while the dialog actually loads the redirect page.
                bundle = buildRedirectBundle("/nMyProfit/Record/Profit-Accumlate.aspx");

                if (bundle != null) {
                    dialog.setArguments(bundle);

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    // Adding to the back stack lets the Back key remove the dialog through the
                    // fragment manager.
                    ft.addToBackStack(null);

                    // The tag tells this dialog apart from the exchange-record one in the fragment
                    // manager.
                    dialog.show(ft, "PointGetRecord");
                } else {
                    showErrorDialog(getString(R.string.SystemError));
                }
            }
        });
        exchangeRecordView = rootView.findViewById(R.id.exchange_record);
        exchangeRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BonusWebDialog dialog = new BonusWebDialog();

                Bundle bundle = null;

                bundle = buildRedirectBundle("/nMyProfit/Record/Profit-Exchange.aspx");

                if (bundle != null) {
                    dialog.setArguments(bundle);

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.addToBackStack(null);

                    dialog.show(ft, "PointExchangeRecord");
                } else {
                    showErrorDialog(getString(R.string.SystemError));
                }
            }
        });
    }

    /**
     * Builds the arguments BonusWebDialog reads: "url" is the redirect page, "data" is the POST
     * body, and "isSecondPage" false marks a top-level dialog that may still open nested record
     * dialogs. For example, "/nMyProfit/Record/Profit-Exchange.aspx" becomes JSON with MyToken and
     * RewardURL set to that path, which is encrypted, URL-encoded and prefixed "p=" to form the
     * body. Returns null when any step throws.
     */
    private Bundle buildRedirectBundle(String url) {
        SharedPreferences prefs = getActivity().getSharedPreferences("DalveVio_Token", Activity.MODE_PRIVATE);

        String baseUrl = host.getBaseUrl();

        String URL_RECORDMEMBER_REDIRECT = utils.ServerSetting.apply(baseUrl + "Yak/MyMember/Redirect.aspx");

        JSONObject json = new JSONObject();
        try {
            // An absent token is sent as an empty string rather than failing here.
            json.put("MyToken", prefs.getString("MyToken", ""));
            json.put("RewardURL", url);

            // URL-encoding keeps any +, / or = in the encrypted text from being read as form
            // syntax inside the "p=" body.
            String p = "p=" + URLEncoder.encode(SdkUtils.DesCipher.encrypt(json.toString(), "KEY_HERE", "IV__HERE"), "utf8");
            byte[] data = EncodingUtils.getBytes(p, "UTF-8");

            Bundle b = new Bundle();
            b.putString("url", URL_RECORDMEMBER_REDIRECT);
            b.putByteArray("data", data);
            b.putBoolean("isSecondPage", false);

            return b;
        } catch (Exception e) {
            // Only logged; the caller sees the null return and shows the system error dialog.
            DebugLog.error("MyBonuses", e.toString());
        }

        return null;
    }

    /**
     * Cancelable, and the OK button does nothing beyond closing it.
     */
    public void showErrorDialog(String message) {
        MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
        dialog.setTitle(getResources().getString(R.string.dialog_title))
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setCancelable(true);

        dialog.showDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_bonuses, container, false);
        host = (MainView) getActivity();

        rootView = view;
        // Must follow the assignment of rootView, because bindButtons looks up every button
        // through it.
        bindButtons();

        return view;
    }
}
