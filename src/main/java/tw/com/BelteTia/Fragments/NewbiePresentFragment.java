/*
 * Shows a newcomer present: channel, title, dates, price, status and a card serial, shown both as
 * text and as a QR code. On view creation it reads the exchanged flag in the ReferrerData
 * preferences. When the flag is unset it sends a claim request with the stored token and the
 * referrer values a and s; when it is set it sends an info query with the token alone. Both
 * requests run through SecureServiceTask: onError receives the server's JSON reply and fills the
 * views, and onResult offers a retry-or-close dialog. Navigation and retries go through the host
 * activity cast to MainView.
 */
package tw.com.BelteTia.Fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.ImageManager;
import tw.com.BelteTia.CustomSDK.MyCardApi;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.Interfaces.CommandReceiver;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;

/************************************
 *                                  *
 *  新手禮專用                     						*
 *                                  *
 ************************************/

public class NewbiePresentFragment extends Fragment
{
    /**
     * The host activity cast to MainView in onCreateView. It receives popBack, setCommandHandler
     * and setCurrentPage.
     */
    private MainView listener = null;
    /**
     * Loads the channel icon from the URL given in the reply.
     */
    private ImageManager iconLoader = null;
    private ImageView qrCodeView, channelIcon;
    private LinearLayout statusLayout;
    /**
     * Only one of these is shown: contentLayout by default, noDataLayout when the query returns
     * 101.
     */
    private RelativeLayout contentLayout, noDataLayout;
    private TextView nameView, dueDateView, priceView, statusView, getDateView, titleView, serialNumView;
    private View rootView;


    /*
     *  產生QR Code
     */
    private void generateQrCode(String strCode) {

        // Encodes the serial into a BitMatrix and copies it one pixel at a time into an RGB_565
        // bitmap, black for set modules and white otherwise.
        QRCodeWriter cdWriter = new QRCodeWriter();
        try {
            int width = 512;
            int height = 512;

            // The bitmap is sized from the matrix dimensions rather than the requested 512 by 512.
            BitMatrix bMatrix = cdWriter.encode(strCode, BarcodeFormat.QR_CODE, width, height);
            int matrixWidth = bMatrix.getWidth();
            int matrixHeight = bMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.RGB_565);
            for (int i = 0; i < matrixWidth; i++) {
                for (int j = 0; j < matrixHeight; j++) {
                    bmp.setPixel(i, j, bMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            qrCodeView.setImageBitmap(bmp);
        } catch (WriterException e) {
            // On an encoding failure only the stack trace is printed, and the view keeps whatever
            // image it had.
            e.printStackTrace();
        }

    } //generateQrCode()


   /*
    *  get iamge & information
    */
    private void fetchPresentInfo() {

        // A missing token is sent as an empty string.
        SharedPreferences tokenPref = getActivity().getSharedPreferences("DalveVio_Token" , 0);    //取出token
        String myToken = tokenPref.getString("MyToken", "");

        SharedPreferences referrerPref = getActivity().getSharedPreferences("ReferrerData" , 0);
        // Missing referrer values are sent as empty strings.
        String strA = referrerPref.contains("a") ? referrerPref.getString("a", "") : "";
        String strS = referrerPref.contains("s") ? referrerPref.getString("s", "") : "";

        //產生request json
        String requestJson = MyCardApi.PromotionApi.buildChannelPromotionRequest(myToken, strA, strS);
        SecureServiceConfig cfg = MyCardApi.PromotionApi.createPromotionService(getActivity(), false);
        DebugLog.verbose("Frag_Newbie_Present", "getAllInfo  Sending: " + requestJson);

        //非同步傳送
        SdkUtils.executeTask(new SecureServiceTask(getActivity(), cfg, requestJson, new SecureCallback() {
            @Override
            public void onResult(String s, Boolean hasException) {
                DebugLog.error("Frag_Newbie_Present", "getAllInfo result=>" + s + ", hasException=" + hasException);
                // The reply can arrive after the fragment is detached. getResources would then
                // throw, so nothing more is done.
                if (!isAdded()) return;

                // Confirm does not resend at once: it installs a CommandReceiver that calls
                // fetchPresentInfo again when the activity delivers STOP. Cancel pops back.
                showDialog(getResources().getString(R.string.RetryOrClose), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.setCommandHandler(new CommandReceiver() {
                            @Override
                            public void setCommand(PlayCommand cmd) {
                                if (cmd == PlayCommand.STOP) {
                                    fetchPresentInfo();
                                }
                            }
                        });
                    }
                }, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.popBack();
                    }
                });
            }

            @Override
            public void onError(String s) {
                DebugLog.verbose("Frag_Newbie_Present", "getAllInfo result= " + s);
                // The flag is written before the isAdded check and before the reply is parsed. Any
                // reply to the claim, including an error code or invalid JSON, therefore switches
                // later openings to queryPresentInfo.
                referrerPref.edit().putBoolean("exchanged", true).apply();
                if (!isAdded()) return;
                try {
                    JSONObject rootObj = new JSONObject(s);
                    // A reply without ReturnNo gets -99 and takes the error branch.
                    int returnNo = rootObj.optInt("ReturnNo", -99);
                    // The message comes from the reply, with the JSON error text as fallback; it
                    // is shown only when ReturnNo is not 1.
                    String msgString = SdkUtils.getInstance().getReturnMsg(rootObj, getResources().getString(R.string.json_exception_dialog_err));
                    if (returnNo == 1) {

                        nameView.setText(rootObj.optString("Channel_Name", ""));
                        titleView.setText(rootObj.optString("Active_Name", ""));
                        getDateView.setText(rootObj.optString("Get_Date", ""));
                        dueDateView.setText(rootObj.optString("Effect_Date", ""));

                        //載入圖示
                        if (rootObj.optString("Channel_Icon", "").equals("")) {
                            channelIcon.setImageResource(R.drawable.ic_launcher);
                        } else {
                            iconLoader.showImage(rootObj.optString("Channel_Icon", ""), channelIcon);
                        }

                        //顯示
                        priceView.setText(rootObj.optString("Active_Price", "") + getResources().getString(R.string.Newbie_Present_price_unit));
                        String cardSn = rootObj.optString("Card_Sn", "");
                        serialNumView.setText(cardSn);

                        // optString without a default returns an empty string for a missing key,
                        // so a reply without Get_Flag hides the status row.
                        String flag = rootObj.optString("Get_Flag");
                        if (flag.equals("")) {
                            statusLayout.setVisibility(View.GONE); //不顯示
                        } else {
                            statusView.setText(flag);
                            statusLayout.setVisibility(View.VISIBLE);

                        }
                        // The QR code is drawn only when a serial exists.
                        if (!cardSn.equals("")) {
                            generateQrCode(cardSn);
                        }

                    } else {
                        // Any ReturnNo other than 1 shows the message and pops back on confirm.
                        showAlert(msgString, true);
                    }
                } catch (JSONException e) {
                    DebugLog.error("Frag_Newbie_Present", "getAllINFO " + e.toString());
                    // Invalid JSON also pops back after the alert.
                    showAlert(getResources().getString(R.string.json_exception_dialog_err), true);
                }
            }
        }));

    }

    /***
     *
     * 查詢新手禮資訊用
     */
    private void queryPresentInfo() {

        // Works like fetchPresentInfo but sends only the token, never writes the exchanged flag,
        // and handles 101 separately.
        SharedPreferences tokenPref = getActivity().getSharedPreferences("DalveVio_Token" , 0);    //取出token
        String myToken = tokenPref.getString("MyToken", "");

        //產生request json
        String requestJson = MyCardApi.PromotionApi.buildPromotionInfoRequest(myToken);
        SecureServiceConfig cfg = MyCardApi.PromotionApi.createPromotionService(getActivity(), false);
        DebugLog.verbose("Frag_Newbie_Present", "queryInfo  Sending: " + requestJson);

        //非同步傳送
        SdkUtils.executeTask(new SecureServiceTask(getActivity(), cfg, requestJson, new SecureCallback() {
            @Override
            public void onResult(String s, Boolean hasException) {
                DebugLog.error("Frag_Newbie_Present", "queryInfo result=>" + s + ", hasException=" + hasException);
                // Same detached-fragment guard as in fetchPresentInfo.
                if (!isAdded()) return;

                // Confirm arranges a new query on the next STOP command; cancel pops back.
                showDialog(getResources().getString(R.string.RetryOrClose), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.setCommandHandler(new CommandReceiver() {
                            @Override
                            public void setCommand(PlayCommand cmd) {
                                if (cmd == PlayCommand.STOP) {
                                    queryPresentInfo();
                                }
                            }
                        });
                    }
                }, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.popBack();
                    }
                });
            }

            @Override
            public void onError(String s) {
                DebugLog.verbose("Frag_Newbie_Present", "queryInfo result= " + s);
                // The reply is parsed only while the fragment is attached.
                if (!isAdded()) return;
                try {
                    JSONObject rootObj = new JSONObject(s);
                    // Missing ReturnNo becomes -99, which reaches the final else.
                    int returnNo = rootObj.optInt("ReturnNo", -99);
                    String msgString = SdkUtils.getInstance().getReturnMsg(rootObj, getResources().getString(R.string.json_exception_dialog_err));
                    if (returnNo == 1) {

                        nameView.setText(rootObj.optString("Channel_Name", ""));
                        titleView.setText(rootObj.optString("Active_Name", ""));
                        getDateView.setText(rootObj.optString("Get_Date", ""));
                        dueDateView.setText(rootObj.optString("Effect_Date", ""));

                        //載入圖示
                        if (rootObj.optString("Channel_Icon", "").equals("")) {
                            channelIcon.setImageResource(R.drawable.ic_launcher);
                        } else {
                            iconLoader.showImage(rootObj.optString("Channel_Icon", ""), channelIcon);
                        }

                        //顯示
                        priceView.setText(rootObj.optString("Active_Price", "") + getResources().getString(R.string.Newbie_Present_price_unit));
                        String cardSn = rootObj.optString("Card_Sn", "");
                        serialNumView.setText(cardSn);

                        String flag = rootObj.optString("Get_Flag");
                        if (flag.equals("")) {
                            statusLayout.setVisibility(View.GONE); //不顯示
                        } else {
                            statusView.setText(flag);
                            statusLayout.setVisibility(View.VISIBLE);
                        }
                        if (!cardSn.equals("")) {
                            generateQrCode(cardSn);
                        }

                    } else if (returnNo == 101) {
                        // 查無新手禮資訊
                        noDataLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);

                    } else {
                        // Other codes show the server message with a single button that pops back.
                        showDialog(msgString, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.popBack();
                            }
                        }, false, null);
                    }
                } catch (JSONException e) {
                    DebugLog.error("Frag_Newbie_Present", "queryInfo " + e.toString());
                    // Invalid JSON shows the generic error and pops back on confirm.
                    showDialog(getResources().getString(R.string.json_exception_dialog_err), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.popBack();
                        }
                    }, false, null);
                }
            }
        }));

    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so one of its buttons must be
     * pressed. The listener parameter here hides the MainView field.
     */
    private void showDialog(String msg, DialogInterface.OnClickListener listener, boolean addCancelBtn, DialogInterface.OnClickListener listener2){
        MaterialDialogWrapper b = new MaterialDialogWrapper(getActivity());
        b.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.dialog_title_hint))
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.confirm_button), listener)
                .setCancelable(false);

        // The negative button is added only on request; listener2 is ignored otherwise.
        if (addCancelBtn) {
            b.setNegativeButton(getResources().getString(R.string.cancel_button), listener2);
        }
        b.showDialog();
    }
    /**
     * With leaveApp false the confirm button only closes the dialog.
     */
    private void showAlert(String msg, final boolean leaveApp) {
        showDialog(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (leaveApp) {
                    listener.popBack();
                }
            }
        }, false, null);
    }
    private void initViews() {
        //init views
        contentLayout = ((RelativeLayout) rootView.findViewById(R.id.present_content));
        // Starts with the content shown, no-data hidden and the status row hidden until a reply
        // carries Get_Flag.
        contentLayout.setVisibility(View.VISIBLE);

        noDataLayout = ((RelativeLayout) rootView.findViewById(R.id.present_nodata));
        noDataLayout.setVisibility(View.GONE);

        statusLayout = (LinearLayout) rootView.findViewById(R.id.present_status_layout);
        statusLayout.setVisibility(View.GONE);

        channelIcon = (ImageView) rootView.findViewById(R.id.present_img);
        qrCodeView = (ImageView) rootView.findViewById(R.id.present_qrcode);

        titleView = (TextView) rootView.findViewById(R.id.present_title);
        nameView = (TextView) rootView.findViewById(R.id.present_name);
        getDateView = (TextView) rootView.findViewById(R.id.present_getdate);
        dueDateView = (TextView) rootView.findViewById(R.id.present_duedate);
        priceView = (TextView) rootView.findViewById(R.id.present_price);
        statusView = (TextView) rootView.findViewById(R.id.present_status);
        serialNumView = (TextView) rootView.findViewById(R.id.present_serialnum);

        // exchanged is stored once the server answers the first request, so an opening after a
        // failed one sends the claim again; later openings use queryPresentInfo.
        SharedPreferences referrerPref = getActivity().getSharedPreferences("ReferrerData", 0);
        // Defaults to false, so the first opening sends the claim.
        boolean isExchanged = referrerPref.getBoolean("exchanged", false);
        if (!isExchanged) { // 未按過領取
            fetchPresentInfo();

        } else { // 已領取
            queryPresentInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_newbie_present, container, false);
        iconLoader = ImageManager.getInstance();
        // The host activity must implement MainView, or this cast throws ClassCastException.
        listener = (MainView) getActivity();
        // initViews sends a request whose callbacks use iconLoader and listener, so both are set
        // first.
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.info("Frag_Newbie_Present", "onResume");
        // Reports page 22 to the activity on every resume.
        listener.setCurrentPage(22, "");
    }
}
