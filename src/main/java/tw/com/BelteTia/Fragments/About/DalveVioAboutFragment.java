/*
 * Shows an About dialog with a version label and three touch targets. The terms row opens a
 * WebViewFragment3 dialog, the question row opens a BonusWebDialog fed with an encrypted POST
 * body, and the close icon dismisses this dialog. onCreateView wires all three listeners and
 * stores the host activity as a MainView, which buildFeedbackBundle later needs for the server
 * base URL. If the feedback body cannot be built, showErrorDialog shows a one-button notice
 * instead of the web dialog.
 */
package tw.com.BelteTia.Fragments.About;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dalvevio.solvalix.R;

import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.BaseDialogFragment;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Fragments.MyAccount.BonusWebDialog;
import tw.com.BelteTia.Fragments.WebViewFragment3;
import tw.com.BelteTia.Interfaces.MainView;

public class DalveVioAboutFragment extends BaseDialogFragment {

	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View root = inflater.inflate(R.layout.fragment_about__free_my_card, container, false);
		// The cast throws ClassCastException when the host activity does not implement MainView;
		// the question row's handler relies on mainCallback being set here.
		mainCallback = (MainView) getActivity();
		
		RelativeLayout termsOfServiceLayout = (RelativeLayout) root.findViewById(R.id.TermsOfServiceLayout);
		RelativeLayout askQuestionLayout = (RelativeLayout) root.findViewById(R.id.AskQuestionLayout);
		ImageView closeButton = (ImageView) root.findViewById(R.id.CloseButton);
		
		/**
		 * 服務條款
		 */
		termsOfServiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewFragment3 tos = new WebViewFragment3() ;
				FragmentTransaction fragmentManager = getActivity().getSupportFragmentManager().beginTransaction();
				Bundle bundle = new Bundle() ;
				// WebViewFragment3 gets a key name under "URL" rather than an address, plus a flag
				// asking it to show its own close control.
				bundle.putString("URL", "TermsOfService");
				bundle.putBoolean("ShowX", true);
				tos.setArguments(bundle);
				// Adding the transaction to the back stack lets Back pop the opened dialog and
				// return to this About dialog; the question row does the same.
				fragmentManager.addToBackStack(null);
				tos.show(fragmentManager, "fragment_nm_about");
			}
		});
		
		/**
		 * 問題
		 */
		askQuestionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BonusWebDialog mWeb = new BonusWebDialog();
				Bundle bundle = buildFeedbackBundle("/nMyFAQ/Feedback.aspx");
				// A null bundle means building the token payload threw, so the user sees the
				// system-error text and no web dialog opens.
				if (bundle == null) {
					showErrorDialog(getString(R.string.SystemError)) ;
					return ;
				}				
				mWeb.setArguments(bundle);
				FragmentTransaction fragmentManager = getActivity().getSupportFragmentManager().beginTransaction();
				fragmentManager.addToBackStack(null);
				mWeb.show(fragmentManager, "AskQuestion");				
			}
		});
		
		/**
		 * 叉子
		 */
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		
		versionText = (TextView) root.findViewById(R.id.VersionNumber);
		// The label is the localized prefix plus a fixed version string written here, separated by
		// three spaces.
		versionText.setText(getString(R.string.About_Version) + "   15.12.52");
		
		return root;
	}

	/**
	 * Builds the arguments BonusWebDialog needs to POST to the member redirect page. "url" is the
	 * redirect endpoint passed through utils.ServerSetting.apply, "data" is the UTF-8 bytes of p=
	 * followed by the URL-encoded ciphertext, and "isSecondPage" is false. The ciphertext wraps a
	 * JSON object holding the saved MyToken (empty string when none is stored) and the target
	 * path, for example RewardURL "/nMyFAQ/Feedback.aspx". Any exception is logged and turns into
	 * a null return.
	 */
	private Bundle buildFeedbackBundle(String path) {
		Bundle post ;
		SharedPreferences myTokenSp = getActivity().getSharedPreferences("DalveVio_Token", 0);
		String url = utils.ServerSetting.apply(mainCallback.getBaseUrl() + "Yak/MyMember/Redirect.aspx");
		try {
			JSONObject jData = new JSONObject();
			jData.put("MyToken", myTokenSp.getString("MyToken", ""));
			jData.put("RewardURL", path);
			// URL-encoding keeps any +, & or = in the encrypted text from breaking the form-style
			// p= field.
			String postData = URLEncoder.encode(SdkUtils.DesCipher.encrypt(jData.toString(), "KEY_HERE", "IV__HERE"), "utf8");
			byte[] msg = EncodingUtils.getBytes("p=" + postData, "UTF-8");

			post = new Bundle() ;
			post.putString("url", url);
			post.putByteArray("data", msg);
			post.putBoolean("isSecondPage", false);
			
		} catch (Exception ex) {
			DebugLog.warning("About_DalveVio", ex.toString());
			return null ;
		}
		
		return post ;
	}
	
	/**
	 * Shows a cancelable dialog with the app's dialog title, the given message and a confirm
	 * button whose handler does nothing, so confirming or cancelling just closes it.
	 */
	public void showErrorDialog(String errorMessage) {
		MaterialDialogWrapper builder = new MaterialDialogWrapper(getActivity());
		builder
			.setTitle(getResources().getString(R.string.dialog_title))
			.setMessage(errorMessage)
			.setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() { 
                @Override  
                public void onClick(DialogInterface dialog, int which) {
                }  
            })
            .setCancelable(true);
		builder.showDialog();
	}
	
	private TextView versionText;
	
	private MainView mainCallback ;	
}
