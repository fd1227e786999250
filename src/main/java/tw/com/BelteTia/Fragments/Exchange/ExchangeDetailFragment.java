/*
 * Shows one exchangeable gift in a dialog, in either a before-exchange or an after-exchange state,
 * and runs the exchange itself. onCreateView reads convertId and binds the views. onViewCreated
 * then picks the state from the arguments. Without the success keys it calls loadGiftDetail, which
 * fills the page from the server, stores pendingBundle and enables the confirm button. Confirming
 * leads through a guest check, a confirm dialog and ConfirmPasswordFragment to
 * passwordCallback.onSubmitted, which sends the exchange. On success it opens a second instance of
 * this class, with pendingBundle plus successRawData, and that instance renders the result through
 * bindSuccessView.
 */
package tw.com.BelteTia.Fragments.Exchange;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.FullScreenActivity;
import com.dalvevio.solvalix.test.ImagesWallActivity;
import com.dalvevio.solvalix.test.MyApplication;
import com.dalvevio.solvalix.test.consts.AppKeys;
import com.dalvevio.solvalix.test.manager.AdManager;
import com.dalvevio.solvalix.test.manager.PreferenceStore;
import com.dalvevio.solvalix.test.manager.SysManager;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.unity3d.mediation.IInterstitialAdLoadListener;
import com.unity3d.mediation.InterstitialAd;
import com.unity3d.mediation.errors.LoadError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.AbstractListener;
import tw.com.BelteTia.CustomSDK.DataStructures.GiftItem;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.ImageManager;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.ParallaxedView.ParallaxScrollView;
import tw.com.BelteTia.CustomSDK.RecyclerView.ListDividerDecoration;
import tw.com.BelteTia.CustomSDK.RecyclerView.ProductAdapter;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.CustomSDK.MyCardApi.GiftApi;
import tw.com.BelteTia.Fragments.UserSettings.ConfirmPasswordFragment;
import tw.com.BelteTia.Fragments.UserSettings.LoginAccountFragment;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import tw.com.solvalix.messagescenter.FailureCallback;
import tw.com.solvalix.messagescenter.MessageCenter2;
import utils.AppLogger;

/**
 * The same class serves as both the detail page and the success page; which one it becomes depends
 * only on its arguments. The two interstitial load callbacks at the end of the class only log.
 */
public class ExchangeDetailFragment extends DialogFragment implements IInterstitialAdLoadListener {

    /**
     * Set by casting getActivity() in onCreateView, so the hosting activity has to implement
     * MainView or that cast throws. It is used for popBack, isGuest, showForgotPassword and
     * scanNetworkAbnormalities.
     */
    private MainView host;
    private View rootView = null;
    /**
     * Taken from MyApplication and used for string resources and shared preferences throughout,
     * including inside network callbacks.
     */
    private Context appContext = null;
    /**
     * Supplied by whoever creates the success page. The close button calls its onResult(null)
     * right after dismissing; if it is null, closing only dismisses.
     */
    private MaterialDialogWrapper.DialogCallback dialogCallback = null;

    private ParallaxScrollView scrollView = null;
    private LinearLayout beforeInfoLayout;
    private LinearLayout afterInfoLayout;
    private ImageView iconView;
    private TextView titleView;
    private TextView pointView;
    private ImageView pointTypeView;
    private TextView deadlineView;
    private TextView descriptionView;
    private TextView confirmButton;
    private LinearLayout pointLayout;
    private ImageView characterView;

    private RecyclerView recyclerView;
    private ProductAdapter screenshotAdapter;
    /**
     * Backing list handed to screenshotAdapter, so it is cleared and refilled in place, never
     * replaced, followed by notifyDataSetChanged. The click handler reads each item's title field
     * back as an image URL.
     */
    private List<GiftItem> screenshots = new ArrayList<GiftItem>();
    /**
     * Stays empty unless the arguments carry "convertId". The success page is built from
     * pendingBundle, which never holds that key, so its convertId remains "".
     */
    private String convertId = "";

    //exchange after layout
    private TextView convertSnView;
    private TextView minusPointView;
    private TextView convertDateView;
    private TextView descriptionTitleView;
    private TextView serialContentView;
    private TextView expirationDateView;

    private ImageView closeButton;

    //711 view group
    private LinearLayout layout711;
    private TextView event711NameView, item711NameView, amount711View, price711View, pincode711View, barcode1TextView;
    private ImageView barcode1ImageView, barcode2ImageView;

    //end exchange after

    private ImageManager imageLoader = null;
    /**
     * Null until loadGiftDetail succeeds; it then holds iconURL, Screenshots, imgOrientation and
     * title. An exchange success adds successRawData and passes it as the success page's
     * arguments, so no success page can open before the detail has loaded.
     */
    private Bundle pendingBundle = null;    //cache for the success page

    /**
     * -99 until the detail response sets "APIFactoryID". The value 4 turns on the P2G text box in
     * the password dialog, and 1, 3, 5 and 6 make the exchange save the current screen brightness.
     */
    private int apiFactoryId = -99;
    /**
     * Only true once onCreateDialog has run, that is, when the fragment is shown as a dialog;
     * onResume checks it before it touches the dialog window.
     */
    private boolean dialogCreated = false;
    /**
     * Cleared by bindSuccessView when SerialContent is empty. Together with a hidden screenshot
     * list, this makes onResume shrink the dialog.
     */
    private boolean descriptionVisible = true;
    private SharedPreferences brightnessPrefs;
    /**
     * Marks that this instance registered an interstitial listener on AdManager, so that
     * onDestroyView removes only a listener it set itself.
     */
    private boolean interstitialListenerSet = false;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature has to be called before the window receives content, which is why the
        // title is removed here on the freshly created dialog.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        DebugLog.info("Exchange_Detail_Page", "onCreateDialog");
        dialogCreated = true;
        if (dialog.getWindow() != null) {
            //hide title of the dialog
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.info("Exchange_Detail_Page", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_exchange_item_detail, container, false);
        // The remaining view code depends on bindViews, which only runs when arguments exist.
        this.host = (MainView) getActivity();
        this.rootView = view;

        this.appContext = MyApplication.getInstance().getApplicationContext();

        beforeInfoLayout = (LinearLayout) view.findViewById(R.id.exchange_detail_before_info);
        afterInfoLayout = (LinearLayout) view.findViewById(R.id.exchange_detail_after_info);

        imageLoader = ImageManager.getInstance();

        // With no arguments the method returns before bindViews, so every view field stays null.
        // onViewCreated checks the same null bundle and takes its own error branch rather than
        // using those fields.
        Bundle bundle = getArguments();
        if (bundle == null) {
            showDialog(appContext.getResources().getString(R.string.Information_Missing_Retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    host.popBack();
                }
            });
            return view;
        }

        //load convertid from bundle
        if ( bundle.containsKey("convertId") )
            this.convertId = bundle.getString("convertId", "");

        // This has to run here, before onViewCreated, because onViewCreated and loadGiftDetail
        // write to titleView, iconView, recyclerView and screenshotAdapter.
        bindViews();

        return view;
    }

    @Override
    public void onDestroyView() {
        // AdManager.getInstance needs an activity, so the clearing is skipped once the fragment is
        // detached; the flag is reset so that a second destroy does not clear again.
        if (interstitialListenerSet && getActivity() != null) {
            AdManager.getInstance(getActivity()).setInterstitialListener(null);
            interstitialListenerSet = false;
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AppLogger.logApp("onDismiss");

        super.onDismiss(dialog);
        DebugLog.info("Exchange_Detail_Page", "onDismiss");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.info("Exchange_Detail_Page", "onResume");
        // Only the success page can match this: descriptionVisible starts true and is only cleared
        // by bindSuccessView. For example, a result with empty SerialContent and no screenshots
        // gets a full-width dialog that is only R.dimen.y270 tall.
        if (dialogCreated && !descriptionVisible && recyclerView.getVisibility() == View.GONE) {
            if (getDialog().getWindow() != null)
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, appContext.getResources().getDimensionPixelSize(R.dimen.y270));

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Chooses the page from its arguments. The first instance carries only convertId, lacks
        // the four keys, and goes to the before state. The success instance gets pendingBundle
        // plus successRawData, so all four keys are present and it renders the after state.
        final Bundle bundle = getArguments();
        DebugLog.info("Exchange_Detail_Page", "onViewCreated");
        if (bundle != null) {

            if (!bundle.containsKey("successRawData")
                    || !bundle.containsKey("iconURL")
                    || !bundle.containsKey("Screenshots")
                    || !bundle.containsKey("imgOrientation")) {
                DebugLog.info("Exchange_Detail_Page", "onViewCreated data mission");
                //request gift detail
                setPageState(ViewState.EXCHANGE_BEFORE);
                loadGiftDetail();
                return;
            }

            String successRawData = bundle.getString("successRawData", "");
            String iconURL = bundle.getString("iconURL", "");
            String Screenshots = bundle.getString("Screenshots", "");
            // A missing orientation gives -99, which, like every value other than 2, maps to a
            // height of 113; orientation 2 gives 355. The width passed to GiftItem is always 200.
            int imgOrientation = bundle.getInt("imgOrientation", -99);
            String title = bundle.getString("title", "");

            int imgHeight = imgOrientation == 2 ? 355 : 113;

            titleView.setText(title);

            DebugLog.info("Exchange_Detail_Page", "successRawData: " + successRawData);
            DebugLog.info("Exchange_Detail_Page", "iconURL: " + iconURL);
            DebugLog.info("Exchange_Detail_Page", "Screenshots: " + Screenshots);


            imageLoader.showImage(iconURL, iconView);
            // loadGiftDetail stores "" when the server sent no or an empty screenshot array, so an
            // empty string here means the list should be hidden.
            if (Screenshots == null || Screenshots.equals("")) {
                recyclerView.setVisibility(View.GONE);
            }
            else {
                try {
                    // The string is the text of a JSONArray produced by toString in
                    // loadGiftDetail, parsed back into URLs; the list is cleared first so that a
                    // repeated call does not duplicate items.
                    JSONArray screenshotArray = new JSONArray(Screenshots);
                    screenshots.clear();
                    for (int i = 0; i < screenshotArray.length(); i++) {
                        DebugLog.info("Exchange_Detail_Page", "onViewCreated screenshots: " + screenshotArray.getString(i));
                        screenshots.add(new GiftItem(screenshotArray.getString(i), imgOrientation, imgHeight, 200));
                    }
                    screenshotAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A malformed screenshot string only hides the list; the rest of the success
                    // page is still shown.
                    DebugLog.error("Exchange_Detail_Page", "onViewCreated JSONException: " + e.toString());
                    recyclerView.setVisibility(View.GONE);
                }
            }

            // The after-state layout is switched on before parsing, so it shows even when
            // successRawData is not valid JSON. In that case the error dialog's button dismisses
            // this dialog instead of popping back.
            setPageState(ViewState.EXCHANGE_AFTER);
            try {
                JSONObject successJson = new JSONObject(successRawData);
                bindSuccessView(successJson);
            } catch (JSONException e) {
                showDialog(appContext.getResources().getString(R.string.json_exception_dialog_err), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getDialog().dismiss();
                    }
                });
            }

        } else {
            showDialog(appContext.getResources().getString(R.string.Information_Missing_Retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    host.popBack();
                }
            });
        }
    }

    /**
     * Looks up the detail-page views and wires the screenshot list. It must run before any data
     * arrives, because both data paths write to these fields.
     */
    private void bindViews() {

        scrollView = (ParallaxScrollView) rootView.findViewById(R.id.exchange_detail_scrollview);
        iconView = (ImageView) rootView.findViewById(R.id.exchange_detailpage_icon);
        titleView = (TextView) rootView.findViewById(R.id.exchange_detailpage_title);
        pointView = (TextView) rootView.findViewById(R.id.exchange_detailpage_point);
        pointTypeView = (ImageView) rootView.findViewById(R.id.exchange_detailpage_point_type);
        descriptionView = (TextView) rootView.findViewById(R.id.exchange_detail_discription);
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        deadlineView = (TextView) rootView.findViewById(R.id.exchange_detail_deadline);
        confirmButton = (TextView) rootView.findViewById(R.id.exchange_detail_confirm);
        // Stays disabled until loadGiftDetail gets ReturnNo 1, which guarantees that pendingBundle
        // and apiFactoryId are set before an exchange can start.
        confirmButton.setEnabled(false);
        characterView = (ImageView) rootView.findViewById(R.id.exchange_detailpage_charactor);
        pointLayout = (LinearLayout) rootView.findViewById(R.id.exchange_detailpage_pointlayout);


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExchange();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.exchange_detail_recyclerView);
        // One span laid out horizontally, which gives a single row of screenshots that scrolls
        // sideways.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        ListDividerDecoration decor = new ListDividerDecoration(getActivity(), 0);
        recyclerView.addItemDecoration(decor);
        screenshotAdapter = new ProductAdapter(getActivity(), screenshots, false, new ProductAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The URL list is rebuilt from the current screenshots at click time, and the
                // clicked position is passed as "pager" so that ImagesWallActivity can start at
                // that image.
                ArrayList<String> urls = new ArrayList<String>();
                for (GiftItem item : screenshots) {
                    urls.add(item.title);
                }

                Intent intent = new Intent();
                intent.setClass(getActivity(), ImagesWallActivity.class);
                intent.putExtra("pager", position);
                intent.putStringArrayListExtra("url", urls);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(screenshotAdapter);
    }

    /**
     * Fills the after-exchange layout from the decoded exchange result. A Template of "1" adds the
     * layout711 barcode block and "2" adds the redirect button. Any other value, including a
     * missing one (optString gives ""), shows only the common fields: convert number, deducted
     * points, convert date, serial content and due date.
     */
    private void bindSuccessView(JSONObject successResp) {
        convertSnView = (TextView) rootView.findViewById(R.id.exchange_detail_after_convertsn);
        minusPointView = (TextView) rootView.findViewById(R.id.exchange_detail_after_minus);
        convertDateView = (TextView) rootView.findViewById(R.id.exchange_detail_after_convertdate);
        descriptionTitleView = (TextView) rootView.findViewById(R.id.exchange_detail_after_descTxt);
        serialContentView = (TextView) rootView.findViewById(R.id.exchange_detail_after_description);
        expirationDateView = (TextView) rootView.findViewById(R.id.exchange_detail_after_expirationDate);

        closeButton = (ImageView) rootView.findViewById(R.id.exchange_CloseButton);
        // The close button exists only on the success page; it dismisses first and then notifies
        // dialogCallback.
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                if (dialogCallback != null)
                    dialogCallback.onResult(null);
            }
        });

        layout711 = (LinearLayout) rootView.findViewById(R.id.exchange_detail_after_711layout);
        // Hidden by default, so only Template "1" ever shows it.
        layout711.setVisibility(View.GONE);

        String template = successResp.optString("Template");
        brightnessPrefs = appContext.getSharedPreferences("Brightness", Context.MODE_PRIVATE);
        brightnessPrefs.getInt("defaultBrightnessMode", -99);

        if (template.equals("1")) {
            layout711.setVisibility(View.VISIBLE);

            JSONObject barcodeData = successResp.optJSONObject("BarcodeData");

            event711NameView = (TextView) rootView.findViewById(R.id.exchange_detail_711_event_name);
            String event711Name = appContext.getResources().getString(R.string.exchange_event_name) + barcodeData.optString("EventName");
            event711NameView.setText(event711Name);

            item711NameView = (TextView) rootView.findViewById(R.id.exchange_detail_711_item_name);
            String item711Name = appContext.getResources().getString(R.string.exchange_item_name) + barcodeData.optString("ItemName");
            item711NameView.setText(item711Name);

            amount711View = (TextView) rootView.findViewById(R.id.exchange_detail_711_amount);
            String amount711 = appContext.getResources().getString(R.string.exchange_amount) + barcodeData.optString("ExchangeAmount");
            amount711View.setText(amount711);

            price711View = (TextView) rootView.findViewById(R.id.exchange_detail_711_price);
            String price711 = appContext.getResources().getString(R.string.exchange_price) + barcodeData.optString("Price");
            price711View.setText(price711);

            pincode711View = (TextView) rootView.findViewById(R.id.exchange_detail_711_pincode);
            String pincode711 = appContext.getResources().getString(R.string.exchange_711_pincode) + barcodeData.optString("CouponSn");
            pincode711View.setText(pincode711);

            barcode1ImageView = (ImageView) rootView.findViewById(R.id.exchange_detail_711_barcode1);
            // Both barcodes are drawn with the same size arguments, and the first one's value is
            // also shown as text below.
            barcode1ImageView.setImageBitmap(SdkUtils.getInstance().createBarcodeBitmap(barcodeData.optString("Barcode1"), 550, 100, 90));

            barcode2ImageView = (ImageView) rootView.findViewById(R.id.exchange_detail_711_barcode2);
            barcode2ImageView.setImageBitmap(SdkUtils.getInstance().createBarcodeBitmap(barcodeData.optString("Barcode2"), 550, 100, 90));

            barcode1TextView = (TextView) rootView.findViewById(R.id.exchange_detail_711_barcode1_txt);
            barcode1TextView.setText(barcodeData.optString("Barcode1"));
            // Duration 0 with fillAfter applies a 90 degree rotation around the view's centre
            // (pivot 0.5 of its own size) at once and keeps it. Being a view animation, it changes
            // only how the text is drawn, not its layout bounds.
            Animation animation = new RotateAnimation( 0.0f, +90.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            animation.setDuration(0);
            animation.setFillAfter(true);
            barcode1TextView.startAnimation(animation);
        }

        if (template.equals("2")) {
            Button redirectButton = (Button) rootView.findViewById(R.id.exchange_detail_redirect);
            redirectButton.setVisibility(View.VISIBLE);
            redirectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ConvertUrl is read and validated at click time. An invalid URL shows a
                    // dialog whose button does nothing further; a valid one opens
                    // FullScreenActivity with the URL and lightUp set to true.
                    String uri = successResp.optString("ConvertUrl");
                    if (!URLUtil.isValidUrl(uri)) {
                        showDialog(getResources().getString(R.string.invalid_url), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                    else {

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), FullScreenActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("url", uri);
                        intent.putExtra("lightUp", true);
                        getActivity().startActivity(intent);
                    }
                }
            });
        }

        // optString returns "" for a missing field, so a missing value leaves only the localized
        // label visible.
        String convertSnContent = appContext.getResources().getString(R.string.exchange_convertsn) + successResp.optString("ConvertSn");
        convertSnView.setText(convertSnContent);

        String minusPointContent = appContext.getResources().getString(R.string.exchange_minuspoint) + successResp.optString("MinusPoint");
        minusPointView.setText(minusPointContent);

        String convertDateContent = appContext.getResources().getString(R.string.exchange_convertdate) + successResp.optString("ConvertDate");
        convertDateView.setText(convertDateContent);

        // An empty or missing SerialContent hides both the title and the body and records that for
        // onResume.
        if (successResp.optString("SerialContent").equals("")) {
            descriptionTitleView.setVisibility(View.GONE);
            serialContentView.setVisibility(View.GONE);
            descriptionVisible = false;
        }
        else {
            descriptionTitleView.setVisibility(View.VISIBLE);
            serialContentView.setVisibility(View.VISIBLE);
            // The HTML is parsed twice: the first pass turns it into plain text and decodes
            // entities, and the second pass parses that text again. For example,
            // "&lt;b&gt;X&lt;/b&gt;" becomes "<b>X</b>" and then a bold X, while tags that were
            // literal in the first pass are dropped.
            String contentHtml = Html.fromHtml(successResp.optString("SerialContent")).toString();

            serialContentView.setText(Html.fromHtml("<html><body>" + contentHtml +"</body></html>"));
            descriptionVisible = true;
        }

        String expirationDateContent = appContext.getResources().getString(R.string.exchange_expiration_date) + successResp.optString("DueDate");
        expirationDateView.setText(expirationDateContent);
    }

    /**
     * Requests the gift's details for convertId and fills the before-exchange page. The token
     * comes from the "DalveVio_Token" preferences (an empty string when missing) and the timestamp
     * is in seconds. GiftApi builds both the payload and the service config for "Detail".
     */
    private void loadGiftDetail() {
        SharedPreferences myTokenPref = appContext.getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
        // Integer division by 1000 turns epoch milliseconds into whole seconds; for example,
        // 12,345 ms becomes 12.
        long timestamp = new Date().getTime()/1000;
        String payload = GiftApi.buildGiftDetailRequest(convertId, myTokenPref.getString("MyToken", ""), timestamp);
        // Kept final because the callback needs the same config's decrypt key and IV to read the
        // response.
        final SecureServiceConfig serviceConfig = GiftApi.createGiftService(appContext, "Detail");

        DebugLog.verbose("Exchange_Detail_Page", "url: " + serviceConfig.getKey());
        DebugLog.verbose("Exchange_Detail_Page", "getGiftDetail  Sending: " + payload);

        SdkUtils.executeTask(new SecureServiceTask(getActivity(), serviceConfig, payload, SecureServiceTask.RequestMode.BY_NAME_WITH_DES, "Data", new SecureCallback() {

            @Override
            public void onResult(String response, Boolean hasException) {
                DebugLog.error("Exchange_Detail_Page", "getGiftDetail result=>" + response + ", hasException=" + hasException);
                host.scanNetworkAbnormalities();
            }

            @Override
            public void onError(String response) {
                DebugLog.verbose("Exchange_Detail_Page", "getGiftDetail result= " + response);
                try {
                    String iconURL = "";
                    JSONObject result = new JSONObject(response);
                    // A missing ReturnNo becomes -99 and falls into the error branch, which shows
                    // the localized message and pops back.
                    int returnNo = result.optInt("ReturnNo", -99);
                    String returnMsg = SdkUtils.getInstance().getLocalizedReturnMsg(result);
                    if (returnNo == 1) {
                        String encrypted = result.optString("Data");
                        // The "Data" field is decrypted with the decrypt key and IV of the config
                        // that sent the request; the plain text is the gift's JSON.
                        String giftDetail = SdkUtils.DesCipher.decrypt(encrypted, serviceConfig.getHandler().getDecryptKey(), serviceConfig.getHandler().getDecryptIv());
                        DebugLog.info("Exchange_Detail_Page", "getGiftDetail: " + giftDetail);


                        JSONObject giftDetailJson = new JSONObject(giftDetail);

                        iconURL = giftDetailJson.optString("Photo");
                        apiFactoryId = giftDetailJson.optInt("APIFactoryID", -99);
                        imageLoader.showImage(iconURL, iconView);

                        titleView.setText(giftDetailJson.optString("Item_Name"));

                        // Only Title_Type 3 shows the bpoint icon; every other value, including a
                        // missing field (optInt gives 0), shows mpoint.
                        int pointTypeNo = giftDetailJson.optInt("Title_Type");
                        if (pointTypeNo == 3)
                            pointTypeView.setImageResource(R.drawable.bpoint);
                        else
                            pointTypeView.setImageResource(R.drawable.mpoint);

                        // Label 1 is green and 2 is red; any other value leaves the character
                        // image from the layout unchanged.
                        int characterNo = giftDetailJson.optInt("Label");
                        if (characterNo == 1) {
                            characterView.setImageResource(R.drawable.exchange_char_green);
                        } else if (characterNo == 2) {
                            characterView.setImageResource(R.drawable.exchange_char_red);
                        }

                        String point = giftDetailJson.optString("Need_Bonus");
                        pointView.setText(point);

                        // The due date is only shown when present; every "T" is replaced by a
                        // space, so text such as "yyyy-MM-ddTHH:mm" reads "yyyy-MM-dd HH:mm".
                        if (!giftDetailJson.optString("DueDate").equals("")) {
                            String deadLineText = appContext.getString(R.string.exchange_detailpage_due_date) + giftDetailJson.optString("DueDate");
                            deadlineView.setText(deadLineText.replace("T", " "));
                        }

                        // The same two-pass HTML handling as the serial content; descriptionView
                        // has LinkMovementMethod, so links in the result can be tapped.
                        String htmlContent = Html.fromHtml(giftDetailJson.optString("Rule_Description")).toString();

                        descriptionView.setText(Html.fromHtml("<html><body>" + htmlContent+"</body></html>"));
                        JSONArray screenshotsArray = null;
                        // A missing orientation gives 0, which means a height of 113. Both
                        // branches below fill the list in the same way and differ only through
                        // imgHeight.
                        int orientation = giftDetailJson.optInt("Screenshots_Orientation");
                        int imgHeight = orientation == 2 ? 355 : 113;
                        // Stays "" when there are no screenshots, and the success page reads "" as
                        // an instruction to hide its list.
                        String Screenshots = "";
                        if (orientation == 2) {
                            screenshotsArray = giftDetailJson.optJSONArray("Screenshots");
                            if (screenshotsArray != null && screenshotsArray.length() != 0) {

                                Screenshots = screenshotsArray.toString();
                                screenshots.clear();
                                for (int i = 0; i < screenshotsArray.length(); i++) {
                                    DebugLog.info("Exchange_Detail_Page", "screenshots: " + screenshotsArray.getString(i));
                                    screenshots.add(new GiftItem(screenshotsArray.getString(i), orientation, imgHeight, 200));
                                }

                                screenshotAdapter.notifyDataSetChanged();
                            } else
                                recyclerView.setVisibility(View.GONE);
                        } else {
                            screenshotsArray = giftDetailJson.optJSONArray("Screenshots");
                            if (screenshotsArray != null && screenshotsArray.length() != 0) {


                                Screenshots = screenshotsArray.toString();
                                screenshots.clear();
                                for (int i = 0; i < screenshotsArray.length(); i++) {
                                    DebugLog.info("Exchange_Detail_Page", "screenshots: " + screenshotsArray.getString(i));
                                    screenshots.add(new GiftItem(screenshotsArray.getString(i), orientation, imgHeight, 200));
                                }
                                screenshotAdapter.notifyDataSetChanged();
                            } else {
                                //no screenshots, hide the list
                                recyclerView.setVisibility(View.GONE);
                            }
                        }

                        // Cached for the success page, so that it can show icon, title and
                        // screenshots without another request; successRawData is only added after
                        // a successful exchange.
                        Bundle bundle = new Bundle();
                        bundle.putString("iconURL", iconURL);
                        bundle.putString("Screenshots", Screenshots);
                        bundle.putInt("imgOrientation", orientation);
                        bundle.putString("title", giftDetailJson.optString("Item_Name"));

                        pendingBundle = bundle;

                        confirmButton.setEnabled(true);

                    } else {
                        // Any ReturnNo other than 1 shows the server's localized message and
                        // leaves the page when it is acknowledged.
                        showDialog(returnMsg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                host.popBack();
                            }
                        });
                    }
                } catch (Exception e) {
                    DebugLog.error("Exchange_Detail_Page", "getGiftDetail" + e.toString());
                    showDialog(appContext.getResources().getString(R.string.json_exception_dialog_err), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            host.popBack();
                        }
                    });
                }

            }
        }));
    }

    /**
     * Starts the exchange. Guests are told to log in and are given LoginAccountFragment. Other
     * users confirm a dialog and then get ConfirmPasswordFragment, wired to passwordCallback,
     * which performs the request.
     */
    private void confirmExchange() {

        appContext.getSharedPreferences("isFirstTime", Context.MODE_PRIVATE);
        if (host.isGuest()) {
            showDialog(appContext.getResources().getString(R.string.exchange_guess_login_error), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    LoginAccountFragment d = new LoginAccountFragment();
                    d.show(getActivity().getSupportFragmentManager().beginTransaction(), "US_Login_Account");
                }
            });
            return;
        }

        MaterialDialogWrapper confirmDialog = new MaterialDialogWrapper(getActivity());
        confirmDialog.setTitle(appContext.getResources().getString(R.string.dialog_title_hint))
                .setMessage(appContext.getResources().getString(R.string.exchange_detailpage_confirm_dialog))
                .setPositiveButton(appContext.getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ConfirmPasswordFragment d = new ConfirmPasswordFragment();
                        d.setCallback(passwordCallback);

                        //P2G gifts show the extra text box
                        Bundle bundle = new Bundle();
                        // True only for apiFactoryId 4; the default of -99 and every other factory
                        // give false.
                        bundle.putBoolean("showP2GTextBox", apiFactoryId == 4);
                        d.setArguments(bundle);


                        DebugLog.info("Exchange_Detail_Page", "show confirm exchange");
                        d.show(getActivity().getSupportFragmentManager().beginTransaction(), "US_Confirm_Password");
                    }
                })
                .setNegativeButton(appContext.getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        confirmDialog.showDialog();
    }

    /**
     * Receives the password dialog's events and sends the exchange request. It answers that dialog
     * by sending CONFIRM_PASSWORD_MSG through messageCenter: status 1 with errMsg when the
     * password may be retried, and status 0 otherwise.
     */
    private AbstractListener passwordCallback = new AbstractListener() {
        // Blocks a second submit while a request is pending; it is reset in both network
        // callbacks.
        boolean submitting = false;

        @Override
        public DismissMode getDismissMode() { return DismissMode.BY_CALLER; }

        @Override
        public void onForgotPassword() { host.showForgotPassword(); }

        // Uses serialNo and memberAccount as last set by onEvent; both start as empty strings.
        @Override
        public void onSubmitted() { DebugLog.info("Exchange_Detail_Page", "pwd ok");

            if (submitting) return;
            submitting = true;

            SharedPreferences sharedPreferences = appContext.getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
            long timestamp = new Date().getTime()/1000;
            String encryptedUserInfo = "";

            final SecureServiceConfig serviceConfig = GiftApi.createGiftService(appContext, "Exchange");

            //the searched member account is sent encrypted when given
            if (memberAccount != null && !memberAccount.equals("")) {

                JSONObject searchMemAccount = new JSONObject();
                try {
                    searchMemAccount.put("SearchMemAcc", memberAccount);
                    DebugLog.info("Exchange_Detail_Page", "param = " + searchMemAccount.toString());
                    encryptedUserInfo = SdkUtils.DesCipher.encrypt(searchMemAccount.toString(), serviceConfig.getHandler().getEncryptKey(), serviceConfig.getHandler().getEncryptIv());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // convertId, token, serial, encrypted account and seconds timestamp all go into one
            // request built by GiftApi.
            String payload = GiftApi.buildExchangeRequest(convertId, sharedPreferences.getString("MyToken", ""), serialNo, encryptedUserInfo, timestamp);
            DebugLog.info("Exchange_Detail_Page", " exchange sent: " + payload);

            SdkUtils.executeTask(new SecureServiceTask(getActivity(), serviceConfig, payload, SecureServiceTask.RequestMode.BY_NAME_WITH_DES, "Data", new SecureCallback() {

                @Override
                public void onResult(String response, Boolean hasException) {
                    DebugLog.error("Exchange_Detail_Page", "Exchange result=>" + response + ", hasException=" + hasException);
                    // Resets the guard and sends status 0 before the network check, so the
                    // password dialog is answered on this path too.
                    submitting = false;
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", 0);
                    messageCenter.sendMessage("CONFIRM_PASSWORD_MSG", bundle);
                    host.scanNetworkAbnormalities();
                }

                @Override
                public void onError(String response) {
                    DebugLog.verbose("Exchange_Detail_Page", "Exchange result= " + response);
                    try {
                        JSONObject result = new JSONObject(response);
                        int returnNo = result.optInt("ReturnNo", -99);
                        String returnMsg = SdkUtils.getInstance().getLocalizedReturnMsg(result);
                        // On success status 0 is sent first. The success page only opens when
                        // pendingBundle exists, which is always the case because the confirm
                        // button is only enabled after the detail has loaded.
                        if (returnNo == 1) {

                            String encrypted = result.optString("Data");
                            String exchangeJsonStr = SdkUtils.DesCipher.decrypt(encrypted, serviceConfig.getHandler().getDecryptKey(), serviceConfig.getHandler().getDecryptIv());
                            DebugLog.verbose("Exchange_Detail_Page", "Exchange decrypted Data: " + exchangeJsonStr);

                            Bundle bundle = new Bundle();
                            bundle.putInt("status", 0);
                            messageCenter.sendMessage("CONFIRM_PASSWORD_MSG", bundle);

                            if (pendingBundle != null) {

                                AppLogger.logApp("APIFactoryID >> " + apiFactoryId);
                                // For factories 1, 3, 5 and 6 the activity window's current
                                // screenBrightness is stored as "screenBrightness" before the
                                // success page opens. It is -1 (BRIGHTNESS_OVERRIDE_NONE) when the
                                // window does not override the system level.
                                if (apiFactoryId == 1 || apiFactoryId == 3 || apiFactoryId == 5 || apiFactoryId == 6) {
                                    AppLogger.logApp("save screen brightnes");
                                    Window screenWin = getActivity().getWindow();
                                    float oldBrightness = screenWin.getAttributes().screenBrightness;
                                    AppLogger.logApp("oldBrightness > " + oldBrightness);

                                    PreferenceStore.getDefaultStore(getActivity()).putFloat("screenBrightness", oldBrightness);

                                }

                                // Every event is only logged. The listener is registered on
                                // AdManager and the flag is set, so that onDestroyView of this
                                // fragment removes it again.
                                LevelPlayInterstitialListener mImpressionListener = new LevelPlayInterstitialListener() {
                                    @Override
                                    public void onAdReady(AdInfo adInfo) {
                                        AppLogger.logApp("exchange onAdReady");
                                    }

                                    @Override
                                    public void onAdLoadFailed(IronSourceError ironSourceError) {
                                        AppLogger.logApp("exchange onAdLoadFailed");
                                        AppLogger.logApp(ironSourceError.getErrorMessage());
                                    }

                                    @Override
                                    public void onAdOpened(AdInfo adInfo) {
                                        AppLogger.logApp("exchange onAdOpened");
                                    }

                                    @Override
                                    public void onAdShowSucceeded(AdInfo adInfo) {
                                        AppLogger.logApp("exchange onAdShowSucceeded");
                                    }

                                    @Override
                                    public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                                        AppLogger.logApp("exchange onAdShowFailed");
                                    }

                                    @Override
                                    public void onAdClicked(AdInfo adInfo) {
                                        AppLogger.logApp("exchange onAdClicked");
                                    }

                                    @Override
                                    public void onAdClosed(AdInfo adInfo) {
                                        AppLogger.logApp("exchange onAdClosed");

                                    }
                                };
                                AdManager.getInstance(getActivity()).setInterstitialListener(mImpressionListener);
                                interstitialListenerSet = true;


                                // The success page is a new instance of this class. Its close
                                // button triggers onResult, which shows AdManager's interstitial
                                // under "Redeem_Interstitial" when one is ready and otherwise
                                // calls SysManager.startVponInterstitialAd with
                                // AppKeys.eleventhId. The callback uses this fragment's
                                // getActivity(), not the success page's.
                                ExchangeDetailFragment d = new ExchangeDetailFragment();
                                d.setDialogCallback(new MaterialDialogWrapper.DialogCallback() {
                                    @Override
                                    public void onAccept(Object result) {

                                    }

                                    @Override
                                    public void onCancel(Object result) {

                                    }

                                    @Override
                                    public void onResult(Object result) {
                                        //for unity ads
                                        AppLogger.logApp("onCancel");
                                        if (AdManager.getInstance(getActivity()).isInterstitialReady()) {
                                            AppLogger.logApp("Redeem unity ads is ready");
                                            AdManager.getInstance(getActivity()).showInterstitial(getActivity(), "Redeem_Interstitial");

                                        } else {
                                            AppLogger.logApp("Redeem unity ads not ready");
                                            SysManager.startVponInterstitialAd(getActivity(), AppKeys.eleventhId);

                                        }
                                    }
                                });
                                // Back and outside taps cannot dismiss the success page, so a user
                                // can only leave through the close button, which also fires the ad
                                // callback.
                                d.setCancelable(false);

                                // The decrypted exchange JSON travels as text and is parsed again
                                // by the success page's onViewCreated.
                                pendingBundle.putString("successRawData", exchangeJsonStr);
                                d.setArguments(pendingBundle);
                                d.show(getActivity().getSupportFragmentManager().beginTransaction(), "Exchange_SuccessPage");
                            }

                        } else if (returnNo <= -601 && returnNo >= -620) {

                            //password can be retried
                            Bundle bundle = new Bundle();
                            bundle.putInt("status", 1);
                            bundle.putString("errMsg", returnMsg);
                            messageCenter.sendMessage("CONFIRM_PASSWORD_MSG", bundle);
                        } else {
                            // Any other code closes the password flow with status 0, shows the
                            // message and pops back once it is acknowledged.
                            Bundle bundle = new Bundle();
                            bundle.putInt("status", 0);
                            messageCenter.sendMessage("CONFIRM_PASSWORD_MSG", bundle);

                            showDialog(returnMsg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    host.popBack();
                                }
                            });
                        }
                    } catch (Exception e) {
                        DebugLog.error("Exchange_Detail_Page", "Exchange" + e.toString());
                        showDialog(appContext.getResources().getString(R.string.json_exception_dialog_err), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("status", 0);
                                messageCenter.sendMessage("CONFIRM_PASSWORD_MSG", bundle);

                                host.popBack();
                            }
                        });
                    }
                    // Every exception above is caught, so this reset is always reached once the
                    // response has been handled.
                    submitting = false;
                }
            }));


        }

        @Override
        public void onVerifyFailed() {  DebugLog.info("Exchange_Detail_Page", "pwd fail");}

        // Filled by onEvent; they are fields of the anonymous listener, so each value persists
        // across submits until overwritten.
        private String serialNo = "";
        private String memberAccount = "";
        // Its failure callback only logs codes 100 and 101 under the labels shown; other codes are
        // ignored.
        final MessageCenter2 messageCenter = new MessageCenter2(MyApplication.getInstance(), new FailureCallback() {
            @Override
            public void onFailure(int errorType) {
                switch (errorType) {
                    case 100:
                        DebugLog.error("Exchange_Detail_Page", "MULTIPLE_VALUE");
                        break;
                    case 101:
                        DebugLog.error("Exchange_Detail_Page", "NULL_POINTER");
                        break;
                }
            }
        });

        @Override
        public void onEvent(String serial, @Nullable String MemberAccount) {
            serialNo = serial;
            memberAccount = MemberAccount;
        }
    };

    /**
     * EXCHANGE_AFTER hides the before layout, the confirm button and the points row and shows the
     * after layout; any other state does the reverse.
     */
    private void setPageState(ViewState state) {
        if (state == ViewState.EXCHANGE_AFTER) {
            beforeInfoLayout.setVisibility(View.GONE);
            afterInfoLayout.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            pointLayout.setVisibility(View.GONE);
        } else {
            beforeInfoLayout.setVisibility(View.VISIBLE);
            afterInfoLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            pointLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog cannot be cancelled, so leaving it always goes through the confirm button and
     * runs the given listener.
     */
    private void showDialog(String message, DialogInterface.OnClickListener listener) {
        MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
        dialog.setTitle(appContext.getResources().getString(R.string.dialog_title_hint))
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(appContext.getResources().getString(R.string.confirm_button), listener);
        dialog.showDialog();
    }

    //unity ads load listener
    @Override
    public void onInterstitialFailedLoad(InterstitialAd interstitialAd, LoadError loadError, String error) {
        AppLogger.logApp("exchange onInterstitialFailedLoad >> "+error);
    }

    @Override
    public void onInterstitialLoaded(InterstitialAd interstitialAd) {
        AppLogger.logApp("exchange onInterstitialLoaded");
    }

    /**
     * Has to be set before the success page's close button is pressed; if none is set, closing
     * only dismisses.
     */
    public void setDialogCallback(MaterialDialogWrapper.DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    /**
     * Selects which set of views setPageState shows.
     */
    private enum ViewState {
        EXCHANGE_BEFORE,
        EXCHANGE_AFTER
    }
}
