/*
 * Drives one reservation-mission screen: it fetches the mission's detail from the reservation
 * service, then colors and fills the layout from that JSON. It builds one labelled text input per
 * returned item and, once the captcha matches, submits those inputs as a reservation. onCreateView
 * binds the views and the "sn" argument, onResume runs loadMissionDetail whenever a serial number
 * is present, and the done-button listener installed by that load leads to submitReservation. Both
 * requests read the stored token and parse their reply in onError, where TaskStatus picks one of
 * three stage layouts. Every message appears through showDialog, which reuses one dialog instance.
 */
package tw.com.BelteTia.Fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MyApplication;
import com.dalvevio.solvalix.test.manager.SysManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.ImageManager;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.RandomCaptcha;
import tw.com.BelteTia.CustomSDK.Display.DisplayUtils;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.CustomSDK.MyCardApi.ReservationApi;
import tw.com.BelteTia.Interfaces.CommandReceiver;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;

import utils.AppLogger;
import utils.StringUtil;

/**
 * Shows the details of a reservation mission and lets the user submit the reservation form.
 */
public class ReservationMissionFragment extends Fragment {
    /**
     * Gets its background from BgColor and is scrolled back to the top whenever a stage layout
     * replaces the form.
     */
    private ScrollView scrollView;

    private TextView titleView;
    private TextView ruleView;
    private TextView giftDescTitleView;
    private TextView giftDescView;
    private TextView captchaTitleView;
    private TextView memoTitleView;
    private TextView memoView;
    /**
     * Acts as the submit button, but its click listener is attached only after a detail response
     * parses, so before that tapping it does nothing.
     */
    private TextView doneButton;

    private TextView line1View;
    private TextView line2View;
    private TextView codeTitleView;
    private TextView codeView;
    private TextView sessionTitleView;
    private TextView reservationDaysView;
    private TextView redemptionDaysView;
    /**
     * Tapping it regenerates the captcha code; its text takes the mission's font color.
     */
    private TextView captchaRefreshView;

    /**
     * Holds the generated label and input pairs; each detail load with a non-empty ItemsList
     * clears and refills it.
     */
    private LinearLayout formLayout;
    private LinearLayout inputsLayout;
    /**
     * stage1 is shown when a banner or rule is present, stage2 when TaskStatus is 1 and stage3
     * when TaskStatus is 2; statuses 1 and 2 also hide inputsLayout.
     */
    private LinearLayout stage1Layout;
    private LinearLayout stage2Layout;
    private LinearLayout stage3Layout;

    private EditText captchaInput;
    /**
     * Its code is compared against the uppercased captcha input when the done button is tapped.
     */
    private RandomCaptcha captcha;
    private Button downloadButton;
    private ImageView bannerView;
    private ImageView giftPhotoView;

    /**
     * The host activity, cast in onCreateView; it is used to pop this screen and to register the
     * retry command handlers.
     */
    private MainView missionCallback;
    /**
     * Created lazily by showDialog and reused for every later message.
     */
    private MaterialDialogWrapper messageDialog;
    private ImageManager imageLoader;

    /**
     * Taken from the "sn" argument and sent as the task UUID in both the detail and the insert
     * request.
     */
    private String serialNumber;
    /**
     * Maps each ItemID to its current non-empty text. It stays null until a detail response
     * carries a non-empty ItemsList and is replaced by a new map on each such response.
     */
    private Map<Integer, String> itemValues;

    /**
     * Raw date strings stored by the detail load and reused in the status-1 memo text of both
     * response handlers; they keep their earlier value, or null on the first load, when the detail
     * lacks either date.
     */
    private String receiveStartDate;
    private String receiveEndDate;
    /**
     * Computed during the detail load and reused by submitReservation for the stage border and the
     * code text.
     */
    private int fontColor;
    private int titleColor;

    /**
     * Returns the parsed color for the lengths 4, 7 and 9; any other length, such as an empty
     * string or "#12345", falls back to defaultColor.
     */
    private int parseHexColor(String colorString, String defaultColor) {
        int color = Color.parseColor(defaultColor);
        switch (colorString.length()) {
            case 4:
                // Allow setting a color #C00 which is equivalent to #CC0000
                StringBuilder expandedDefaultColor =
                        new StringBuilder("#");
                // The loop starts at index 1 to skip the leading '#', then doubles each digit.
                for (int i = 1; i < colorString.length(); i++) {
                    char ch = colorString.charAt(i);
                    expandedDefaultColor.append(ch).append(ch);
                }
                color = Color.parseColor(expandedDefaultColor.toString());
                break;
            case 7:
                // Six-digit form like #CCC000
                color = Color.parseColor(colorString);
                break;
            // Color.parseColor reads the nine-character form as #AARRGGBB, alpha first.
            case 9:
                // with alpha
                color = Color.parseColor(colorString);
                break;
        }
        return color;
    }

    /**
     * Matching is exact and case-sensitive: "left" and "right" pin the text to that side, while
     * anything else, including "center" or "Left", centers it on both axes.
     */
    private int parseAlignment(String gravityString) {
        if (gravityString.equals("left")) {
            return Gravity.LEFT | Gravity.CENTER_VERTICAL;
        } else if (gravityString.equals("right")) {
            return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        return Gravity.CENTER;
    }

    /**
     * Needs an attached activity; the drawable is loaded with no theme.
     */
    private Drawable loadDrawable(int drawableId) {
        return getActivity().getResources().getDrawable(drawableId, null);
    }

    /**
     * Picks the key used to read the localized text from ReturnMsgs. Any language containing "zh"
     * maps to zh_TW whatever the region, "in" maps to id_ID, and every other language, for example
     * French, maps to en_US.
     */
    private String getLanguageCode() {
        String languageCode = "en_US";
        if (Locale.getDefault().getLanguage().contains("zh")) {
            languageCode = "zh_TW";
        } else if (Locale.getDefault().getLanguage().equals("in")){
            languageCode = "id_ID";
        }
        return languageCode;
    }

    /**
     * Sends the detail request for taskUUID, then builds the whole screen from the reply. The
     * reply may be rejected by ReturnNo, in which case the user is sent back. Otherwise it colors
     * and fills the views, builds the item form, installs the done-button listener and finally
     * applies the TaskStatus stage.
     */
    private void loadMissionDetail(String taskUUID) {
        // Shown again at the start of every load; statuses 1 and 2 hide it once the reply is
        // parsed.
        doneButton.setVisibility(View.VISIBLE);
        // Mode 0 is private preferences; a missing token is sent as an empty string.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("DalveVio_Token", 0);
        String TaskUUID = taskUUID;
        // Produces a 14-digit timestamp in the device's default time zone and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = dateFormat.format(new Date());
        String MyToken = sharedPreferences.getString("MyToken", "");
        String json = ReservationApi.buildTaskDetailRequest(MyToken, dateString, TaskUUID);
        // The flag is false here and true in submitReservation.
        SecureServiceConfig secureConfig = ReservationApi.createReservationService(getActivity(), false);
        DebugLog.verbose("P2G_22_Reservation_Mission", "getDetail  Sending: " + json);
        // onResult shows a retry-or-close dialog, while onError receives the response text and
        // parses it below.
        SecureServiceTask postTask = new SecureServiceTask(getActivity(), secureConfig, json, new SecureCallback() {
            @Override
            public void onResult(String message, Boolean success) {
                DebugLog.error("P2G_22_Reservation_Mission", "connectFailure：" + message + success);
                // The retry button does not reload at once. It registers a CommandReceiver so the
                // load repeats only when the host delivers STOP. The close listener is empty but
                // non-null, so showDialog shows two buttons.
                showDialog(message + " " + MyApplication.getInstance().getResources().getString(R.string.RetryOrClose),
                        MyApplication.getInstance().getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                missionCallback.setCommandHandler(new CommandReceiver() {
                                    @Override
                                    public void setCommand(PlayCommand command) {
                                        if (command == PlayCommand.STOP) loadMissionDetail(taskUUID);
                                    }
                                });
                            }
                        }, MyApplication.getInstance().getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }, false);
            }

            @Override
            public void onError(String errorResp) {
                DebugLog.debug("P2G_22_Reservation_Mission", "取得：" + errorResp);
                try {
                    // Non-JSON text or any missing required key throws JSONException, which ends
                    // in the generic error dialog and a pop back.
                    JSONObject json = new JSONObject(errorResp);
                    JSONObject message = json.getJSONObject("ReturnMsgs");
                    // The localized message is read before ReturnNo is checked, so a reply lacking
                    // the current language key fails even when ReturnNo is 1.
                    String localizedErrorMessage = message.getString(getLanguageCode());

                    int ReturnNo = json.getInt("ReturnNo");
                    // Any ReturnNo other than 1 shows the server's message, and confirming it
                    // leaves the screen.
                    if (ReturnNo != 1) {
                        showDialog(localizedErrorMessage, MyApplication.getInstance().getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                missionCallback.popBack();
                            }
                        }, null, null, false);
                        return;
                    }

                    JSONObject details = json.getJSONObject("Detail");
                    // Read here but only acted on at the end, after every section has been filled.
                    int TaskStatus = details.getInt("TaskStatus");
                    String bgColor = details.getString("BgColor");
                    // Only the background color is guarded: a bad value is printed and the
                    // background stays as it was.
                    if (!TextUtils.isEmpty(bgColor)) {
                        try {
                            scrollView.setBackgroundColor(parseHexColor(details.getString("BgColor"), "#333333"));
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Unsupported lengths fall back to the given default, so "" or "#12" yields a
                    // white font and a green title color.
                    fontColor = parseHexColor(details.getString("FontColor"), "#ffffff");
                    captchaRefreshView.setTextColor(fontColor);
                    titleColor = parseHexColor(details.getString("TitleColor"), "#66CC00");

                    // title
                    if (!TextUtils.isEmpty(details.getString("Task_Desc"))
                            && !TextUtils.isEmpty(details.getString("TitleColor"))) {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(details.getString("Task_Desc"));
                        titleView.setTextColor(fontColor);
                    }

                    // Task_Banner
                    if (!TextUtils.isEmpty(details.getString("Task_Banner"))) {
                        stage1Layout.setVisibility(View.VISIBLE);
                        imageLoader.showImage(details.getString("Task_Banner"), bannerView);
                    }

                    // ruleView
                    String Rule_Desc = details.getString("Rule_Desc");
                    if (!TextUtils.isEmpty(Rule_Desc)) {
                        stage1Layout.setVisibility(View.VISIBLE);
                        ruleView.setTextColor(fontColor);
                        ruleView.setMovementMethod(LinkMovementMethod.getInstance());
                        // The text is converted by StringUtil.toHtml and rendered with
                        // Html.fromHtml; LinkMovementMethod makes any links tappable.
                        ruleView.setText(Html.fromHtml(StringUtil.toHtml(details.getString("Rule_Desc"))));
                        ruleView.setGravity(parseAlignment(details.getString("Rule_DescAlign")));
                    }

                    // giftDescTitleView
                    giftDescTitleView.setTextColor(titleColor);
                    giftDescTitleView.setVisibility(View.VISIBLE);

                    // giftDescView
                    String giftDesc = details.getString("Gift_Name");
                    if (!TextUtils.isEmpty(giftDesc)) {
                        giftDescView.setVisibility(View.VISIBLE);
                        giftDescView.setTextColor(fontColor);
                        giftDescView.setText(Html.fromHtml(StringUtil.toHtml(details.getString("Gift_Name"))));
                    }

                    // giftPhotoView
                    if (!TextUtils.isEmpty(details.getString("Gift_Icon"))) {
                        giftPhotoView.setVisibility(View.VISIBLE);
                        imageLoader.showImage(details.getString("Gift_Icon"), giftPhotoView);
                    }

                    // ItemsList is optional; any failure while building the form is ignored
                    try {
                        JSONArray serialNumberArray = json.getJSONArray("ItemsList");
                        // An empty array leaves both the form and itemValues untouched.
                        if (serialNumberArray.length() != 0) {
                            // Clearing first keeps the inputs from piling up when onResume reloads
                            // the mission, and the new map drops values typed before the reload.
                            formLayout.removeAllViews();
                            itemValues = new HashMap<>();

                            // Each pair of layout params is shared by every label or every input
                            // created in the loop.
                            RelativeLayout.LayoutParams linearLayoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            RelativeLayout.LayoutParams linearLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            for (int i = 0; i < serialNumberArray.length(); i++) {
                                JSONObject serialNumberObject = serialNumberArray.getJSONObject(i);

                                // item label
                                final int ItemID = serialNumberObject.getInt("ItemID");
                                final TextView newLine = new TextView(getActivity());
                                newLine.setLayoutParams(linearLayoutParams1);
                                newLine.setTextSize(18);
                                newLine.setTextColor(titleColor);
                                newLine.setTypeface(Typeface.DEFAULT_BOLD);

                                // item input, tagged with its ItemID
                                final EditText newText = new EditText(getActivity());
                                newText.setLayoutParams(linearLayoutParams2);
                                newText.setTextSize(25);
                                // The ItemID tag is the key that the watcher writes under; item 1
                                // is later checked as an e-mail address by submitReservation.
                                newText.setTag(ItemID);
                                newText.setSingleLine();
                                // IME_ACTION_NEXT moves focus to the following field instead of
                                // closing the keyboard.
                                newText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                                newText.setPadding(DisplayUtils.dpToPx(5, getActivity()), 0, 0, 0);
                                newText.setBackground(loadDrawable(R.drawable.text_field_white));
                                String columnText = serialNumberObject.getString("ItemColumn");
                                // Items with an empty ItemColumn get no view and no watcher, so
                                // they are never added to the form.
                                if (!TextUtils.isEmpty(columnText)) {
                                    newLine.setText(columnText);

                                    newText.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            // Each change stores the whole text and removes the
                                            // key when the text becomes empty, so the map holds
                                            // only non-empty fields. For example, typing "a"
                                            // stores it, and deleting it removes the key. Two
                                            // items with the same ItemID write to the same key.
                                            itemValues.put((Integer) newText.getTag(), s.toString());
                                            if (s.toString().equals("")) {
                                                itemValues.remove(((Integer) newText.getTag()));
                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                        }
                                    });

                                    // The label is added before its input, so each label sits
                                    // directly above its field.
                                    formLayout.addView(newLine);
                                    formLayout.addView(newText);
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    } // ItemsList

                    // captchaTitleView
                    captchaTitleView.setTextColor(titleColor);

                    // memoTitleView
                    if (!TextUtils.isEmpty(details.getString("Task_Memo"))) {
                        memoView.setVisibility(View.VISIBLE);
                        memoTitleView.setVisibility(View.VISIBLE);
                        memoTitleView.setTextColor(titleColor);
                        memoView.setTextColor(fontColor);
                        memoView.setGravity(parseAlignment(details.getString("Task_MemoAlign")));
                        memoView.setMovementMethod(LinkMovementMethod.getInstance());
                        String memo = details.getString("Task_Memo");
                        memoView.setText(Html.fromHtml(StringUtil.toHtml(memo)));
                    }

                    // sessionTitleView
                    sessionTitleView.setTextColor(titleColor);
                    // The reservation period line needs both active dates and is formatted through
                    // a string resource.
                    if (!TextUtils.isEmpty(details.getString("Active_Start_Date")) && !TextUtils.isEmpty(details.getString("Active_End_Date"))) {
                        sessionTitleView.setVisibility(View.VISIBLE);
                        reservationDaysView.setVisibility(View.VISIBLE);
                        reservationDaysView.setText(String.format(getString(R.string.reservation_mission_reservation_days), details.getString("Active_Start_Date"), details.getString("Active_End_Date")));
                    }

                    // Besides showing the redemption period, this stores both dates for the
                    // status-1 memo line.
                    if (!TextUtils.isEmpty(details.getString("Receive_Start_Date")) && !TextUtils.isEmpty(details.getString("Receive_End_Date"))) {
                        sessionTitleView.setVisibility(View.VISIBLE);
                        redemptionDaysView.setVisibility(View.VISIBLE);
                        receiveStartDate = details.getString("Receive_Start_Date");
                        receiveEndDate =details.getString("Receive_End_Date");
                        redemptionDaysView.setText(String.format(getString(R.string.reservation_mission_redemption_days), receiveStartDate, receiveEndDate));
                    }

                    // Each load replaces the previous listener, so the latest reply decides what a
                    // tap does.
                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // captcha
                            if (!TextUtils.isEmpty(captchaInput.getText())) {
                                // The input is uppercased before comparing, so lowercase typing
                                // passes when the code is held in uppercase.
                                if (captchaInput.getText().toString().toUpperCase().equals(captcha.getCode())) {
                                        // A null map means no item form was built, so the
                                        // reservation is submitted without item values. A non-null
                                        // but empty map means every field is blank and raises
                                        // BlankError.
                                        if (itemValues != null) {
                                            if (itemValues.size() == 0) {
                                                showDialog(MyApplication.getInstance().getResources().getString(R.string.BlankError), MyApplication.getInstance().getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                }, null, null, false);
                                            } else {
                                                // submit reservation
                                                submitReservation();
                                            }
                                        } else {
                                            // submit reservation
                                            submitReservation();
                                        }
                                } else {
                                    showDialog(MyApplication.getInstance().getResources().getString(R.string.captchaerror), MyApplication.getInstance().getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    }, null, null, false);
                                }
                            } else {
                                showDialog(MyApplication.getInstance().getResources().getString(R.string.input_captcha), MyApplication.getInstance().getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }, null, null, false);
                            }
                        }
                    });

                    //If IsShowLink is true，this button will be shown. If IsShowLink is false，this button will be hidden.
                    boolean showDwnloadButton = details.optBoolean("IsShowLink", false);
                    String downloadLink = details.optString("DownLink", null);
                    // An empty or missing link hides the button whatever IsShowLink says.
                    if (TextUtils.isEmpty(downloadLink)) {
                        showDwnloadButton = false;
                    }
                    // The tag is stored even when it is null; the download click opens whatever
                    // the tag holds.
                    downloadButton.setTag(downloadLink);
                    // the button is only shown within the redemption period
                    Date now = new Date();
                    String startDate = details.optString("Receive_Start_Date", null);
                    // Without a redemption start date the button is hidden.
                    if(!StringUtil.isEmpty(startDate)) {
                        try {
                            // Dates are parsed in the default time zone as "yyyy-MM-dd HH:mm". A
                            // string in another form throws ParseException, which is only logged,
                            // and the flag keeps the value reached before the throw.
                            SimpleDateFormat msdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            long millionSeconds = msdf.parse(startDate).getTime();
                            String endDate = details.optString("Receive_End_Date", null);
                            AppLogger.logApp("start time "+millionSeconds);
                            // The window is inclusive. If the start parses to instant T, the
                            // button is hidden at T minus 1 ms and can be shown at T. The same
                            // holds at the end.
                            if(System.currentTimeMillis() < millionSeconds) {
                                showDwnloadButton = false;
                            }
                            // Without an end date the window stays open after the start.
                            if(!StringUtil.isEmpty(endDate)) {
                                long millionSeconds1 =  msdf.parse(endDate).getTime();
                                if(System.currentTimeMillis() > millionSeconds1)
                                    showDwnloadButton = false;
                            }
                        } catch(ParseException ex) {
                            AppLogger.printException(ex);
                        }
                    } else {
                        showDwnloadButton = false;
                    }

                    // 未登錄
                    if (TaskStatus == 0) {
                        downloadButton.setVisibility(View.GONE);
                    }
                    // 已登錄
                    else if  (TaskStatus == 1) {
                        stage1Layout.setVisibility(View.GONE);
                        stage2Layout.setVisibility(View.VISIBLE);
                        stage3Layout.setVisibility(View.GONE);
                        inputsLayout.setVisibility(View.GONE);
                        ((GradientDrawable)stage2Layout.getBackground()).setStroke(DisplayUtils.dpToPx(2, getActivity()), fontColor);

                        line1View.setTextColor(fontColor);
                        line2View.setTextColor(fontColor);
                        // Uses the redemption dates stored earlier in this same parse.
                        line2View.setText(String.format(getString(R.string.reservation_mission_memo), receiveStartDate, receiveEndDate));

                        // Scrolls back to the top after the form is hidden.
                        scrollView.fullScroll(View.FOCUS_UP);
                        doneButton.setVisibility(View.GONE);
                        downloadButton.setVisibility((showDwnloadButton) ? View.VISIBLE: View.GONE);
                    }
                    // 完成贈品領取
                    else if (TaskStatus == 2) {
                        stage1Layout.setVisibility(View.GONE);
                        stage2Layout.setVisibility(View.GONE);
                        stage3Layout.setVisibility(View.VISIBLE);
                        inputsLayout.setVisibility(View.GONE);
                        ((GradientDrawable)stage3Layout.getBackground()).setStroke(DisplayUtils.dpToPx(2, getActivity()), fontColor);
                        codeTitleView.setTextColor(fontColor);
                        codeView.setTextColor(fontColor);

                        // A missing Reward key throws JSONException and is handled by the catch
                        // below, even though the stage has already switched.
                        if (!TextUtils.isEmpty(details.getString("Reward"))) {
                            codeView.setText(details.getString("Reward"));
                        }
                        scrollView.fullScroll(View.FOCUS_UP);
                        doneButton.setVisibility(View.GONE);
                        downloadButton.setVisibility((showDwnloadButton) ? View.VISIBLE: View.GONE);

                    } else {
                        // unknown status
                        return;
                    }

                } catch (JSONException e) {
                    DebugLog.error("P2G_22_Reservation_Mission", "JSONException fail: " + e.toString());
                    showDialog(MyApplication.getInstance().getResources().getString(R.string.json_exception_dialog_err), MyApplication.getInstance().getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            missionCallback.popBack();
                        }
                    }, null, null, false);
                }
            }
        });
        // The task runs asynchronously, and one of the callbacks above handles the result later.
        SdkUtils.executeTask(postTask);
    }

    /**
     * Validates item 1, then posts the collected item values for the current serial number and
     * applies the returned TaskStatus in the same way the detail load does.
     */
    private void submitReservation() {
        // item 1 must be a valid e-mail address
        if (itemValues != null && itemValues.containsKey(1) && !StringUtil.isValidEmail(itemValues.get(1))) {
            showDialog(MyApplication.getInstance().getResources().getString(R.string.reservation_invalid_email), MyApplication.getInstance().getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            }, null, null, false);
            return;
        }

        // Scrolls to the top before sending, so the stage shown by the reply is in view.
        scrollView.fullScroll(View.FOCUS_UP);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("DalveVio_Token", 0);
        String TaskUUID = serialNumber;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = dateFormat.format(new Date());
        String MyToken = sharedPreferences.getString("MyToken", "");
        // itemValues is passed as is and may be null when no item form was built.
        String json = ReservationApi.buildInsertReservationRequest(MyToken, dateString, TaskUUID, itemValues);
        // true here, where the detail load passes false.
        SecureServiceConfig secureConfig = ReservationApi.createReservationService(getActivity(), true);
        DebugLog.debug("P2G_22_Reservation_Mission", "getDetail  Sending: " + json);
        SecureServiceTask postTask = new SecureServiceTask(getActivity(), secureConfig, json, new SecureCallback() {
            @Override
            public void onResult(String message, Boolean success) {
                // Same retry pattern as the detail load: a STOP after Retry runs submitReservation
                // again, including the e-mail check.
                DebugLog.debug("P2G_22_Reservation_Mission", "connectFailure：" + message + success);
                    showDialog(message + " " + MyApplication.getInstance().getResources().getString(R.string.RetryOrClose),
                            MyApplication.getInstance().getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    missionCallback.setCommandHandler(new CommandReceiver() {
                                        @Override
                                        public void setCommand(PlayCommand command) {
                                            if (command == PlayCommand.STOP) submitReservation();
                                        }
                                    });
                                }
                            }, MyApplication.getInstance().getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }, false);
            }

            @Override
            public void onError(String errorResp) {
                DebugLog.verbose("P2G_22_Reservation_Mission", "Response: " + errorResp);
                try {
                    JSONObject json = new JSONObject(errorResp);
                    JSONObject message = json.getJSONObject("ReturnMsgs");

                    // Read here for the status-0 dialog; a reply lacking the current language key
                    // throws before ReturnNo is checked.
                    String localizedErrorMessage = message.getString(getLanguageCode());

                    int ReturnNo = json.getInt("ReturnNo");
                    // 成功或是失敗
                    // When success
                    if (ReturnNo == 1) {
                        // Unlike the detail load, there is no redemption-window check here: the
                        // button depends only on the top-level IsShowLink and DownLink.
                        boolean showDwnloadButton = json.optBoolean("IsShowLink", false);
                        String downloadLink = json.optString("DownLink", null);
                        if (TextUtils.isEmpty(downloadLink)) {
                            showDwnloadButton = false;
                        }
                        downloadButton.setTag(downloadLink);
                        int TaskStatus = json.getInt("TaskStatus");
                        // Status 0 after a successful call returns to stage1 with the form kept
                        // and shows the server's message.
                        if (TaskStatus == 0) {
                            stage1Layout.setVisibility(View.VISIBLE);
                            stage2Layout.setVisibility(View.GONE);
                            stage3Layout.setVisibility(View.GONE);
                            showDialog(localizedErrorMessage, MyApplication.getInstance().getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }, null, null, false);
                        } else if (TaskStatus == 1) {
                            stage1Layout.setVisibility(View.GONE);
                            stage2Layout.setVisibility(View.VISIBLE);
                            stage3Layout.setVisibility(View.GONE);
                            inputsLayout.setVisibility(View.GONE);
                            ((GradientDrawable) stage2Layout.getBackground()).setStroke(DisplayUtils.dpToPx(2, getActivity()), fontColor);

                            line1View.setTextColor(fontColor);
                            line2View.setTextColor(fontColor);
                            line2View.setText(String.format(getString(R.string.reservation_mission_memo), receiveStartDate, receiveEndDate));

                            doneButton.setVisibility(View.GONE);
                            downloadButton.setVisibility((showDwnloadButton) ? View.VISIBLE : View.GONE);

                        } else if (TaskStatus == 2) {
                            stage1Layout.setVisibility(View.GONE);
                            stage2Layout.setVisibility(View.GONE);
                            stage3Layout.setVisibility(View.VISIBLE);
                            inputsLayout.setVisibility(View.GONE);
                            ((GradientDrawable) stage3Layout.getBackground()).setStroke(DisplayUtils.dpToPx(2, getActivity()), fontColor);
                            codeTitleView.setTextColor(fontColor);
                            codeView.setTextColor(fontColor);

                            // A missing Reward throws JSONException, handled by the catch below.
                            if (!TextUtils.isEmpty(json.getString("Reward"))) {
                                codeView.setText(json.getString("Reward"));
                            }
                            doneButton.setVisibility(View.GONE);
                            downloadButton.setVisibility((showDwnloadButton) ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        // When failed.
                        showDialog(SdkUtils.getInstance().getLocalizedReturnMsg(json), MyApplication.getInstance().getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                missionCallback.popBack();
                            }
                        }, null, null, false);
                    }
                } catch (JSONException e) {
                    // Any parse failure shows the generic message and pops back.
                    DebugLog.error("P2G_22_Reservation_Mission", "JSONException fail: " + e.toString());
                    showDialog(MyApplication.getInstance().getResources().getString(R.string.json_exception_dialog_err), MyApplication.getInstance().getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            missionCallback.popBack();
                        }
                    }, null, null, false);
                }
            }
        });
        // Runs the insert request asynchronously.
        SdkUtils.executeTask(postTask);
    }

    /**
     * Does nothing when detached from an activity. Otherwise it reuses the single dialog,
     * dismissing what it showed before and refilling it. A non-null NegativeButtonListener gives
     * positive and negative buttons; a null one gives a single neutral button with the positive
     * caption. For example, confirm messages pass null and get one button, while retry messages
     * pass an empty listener and get two.
     */
    private void showDialog(String message, String PositiveButtonCaption, DialogInterface.OnClickListener PositiveButtonListener, String NegativeButtonCaption, DialogInterface.OnClickListener NegativeButtonListener, boolean cancelable) {
        if (getActivity() == null)
            return;
        if (messageDialog == null)
            messageDialog = new MaterialDialogWrapper(getActivity());
        if (messageDialog != null)
            messageDialog.dismissDialog();

        // Every message, including the status-0 message after a successful submit, gets the error
        // icon and error title.
        messageDialog.setIcon(R.drawable.error_red);
        messageDialog.setTitle(MyApplication.getInstance().getResources().getString(R.string.ErrorTitle));
        messageDialog.setMessage(message);

        if (NegativeButtonListener != null) {
            messageDialog.setPositiveButton(PositiveButtonCaption, PositiveButtonListener);
            messageDialog.setNegativeButton(NegativeButtonCaption, NegativeButtonListener);
        } else {
            messageDialog.setNeutralButton(PositiveButtonCaption, PositiveButtonListener);
        }
        // Every caller in this class passes false, so these dialogs close only through their
        // buttons.
        messageDialog.setCancelable(cancelable);
        messageDialog.showDialog();
    }

    /**
     * Inflates the layout and binds every view field. It reads the serial number, casts the host
     * activity, and wires the captcha refresh and download buttons. Loading waits for onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.p2g_22_reservation_mission, container, false);
        // The host activity must implement MainView, or this cast throws ClassCastException.
        missionCallback = (MainView) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments or a missing "sn" leave serialNumber null, which onResume treats
            // as an error.
            serialNumber = bundle.getString("sn");
        }
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_bg);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        ruleView = (TextView) rootView.findViewById(R.id.tv_rule);
        giftDescTitleView = (TextView) rootView.findViewById(R.id.tv_gift_desc_title);
        giftDescView = (TextView) rootView.findViewById(R.id.tv_gift_desc);
        captchaTitleView = (TextView) rootView.findViewById(R.id.tv_captcha_title);
        captcha = (RandomCaptcha) rootView.findViewById(R.id.rc_captcha);
        memoTitleView = (TextView) rootView.findViewById(R.id.tv_memo_title);
        memoView = (TextView) rootView.findViewById(R.id.tv_memo);
        doneButton = (TextView) rootView.findViewById(R.id.bt_done);
        line1View = (TextView) rootView.findViewById(R.id.tv_line1);
        line2View = (TextView) rootView.findViewById(R.id.tv_line2);
        codeTitleView = (TextView) rootView.findViewById(R.id.tv_code_title);
        codeView = (TextView) rootView.findViewById(R.id.tv_code);
        sessionTitleView = (TextView) rootView.findViewById(R.id.tv_session_title);
        reservationDaysView = (TextView) rootView.findViewById(R.id.tv_reservation_days);
        redemptionDaysView = (TextView) rootView.findViewById(R.id.tv_redemption_days);
        formLayout = (LinearLayout) rootView.findViewById(R.id.ll_form);
        inputsLayout = (LinearLayout) rootView.findViewById(R.id.ll_inputs);
        stage1Layout = (LinearLayout)rootView.findViewById(R.id.ll_stage1);
        stage2Layout = (LinearLayout)rootView.findViewById(R.id.ll_stage2);
        stage3Layout = (LinearLayout)rootView.findViewById(R.id.ll_stage3);
        captchaInput = (EditText) rootView.findViewById(R.id.et_captcha);
        captchaInput.setSingleLine();
        bannerView = (ImageView)rootView.findViewById(R.id.iv_banner);
        giftPhotoView = (ImageView)rootView.findViewById(R.id.iv_gift_photo);
        captchaRefreshView = (TextView) rootView.findViewById(R.id.rc_captcha_refresh);
        captchaRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captcha.refreshCode();
            }
        });
        imageLoader = ImageManager.getInstance();

        // Generates the first captcha code each time the view is created.
        captcha.refreshCode();

        downloadButton = (Button) rootView.findViewById(R.id.btnDownload);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the DownLink string stored by the last response, or null before any
                // response has set it.
                String tag = (String)v.getTag();
                SysManager.openBrowser(getActivity(), tag );
            }
        });
        return rootView;
    }

    /**
     * Reloads the mission on every resume, which rebuilds the item form when the reply carries
     * items.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(serialNumber)) {
            loadMissionDetail(serialNumber);
        } else {
            // With no serial number there is nothing to load, so a generic error is shown and
            // confirming leaves the screen.
            showDialog(MyApplication.getInstance().getResources().getString(R.string.json_exception_dialog_err), MyApplication.getInstance().getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    missionCallback.popBack();
                }
            }, null, null, false);
        }
    }

}
