/*
 * Shows a daily lottery screen: on creation it checks the host's gambling serial, then queries the
 * lottery setup over a secure service task and fills up to four slot buttons, a five-number result
 * row, the winning serial and a sent count. Each slot's label is either the value the server
 * returned or a relative-day phrase from formatRelativeDate, and updateButton picks its colour and
 * whether it is clickable. Only a slot dated today with no value gets a click listener, which
 * calls requestDraw; that response goes through showResult, which marks the slot as drawn. The
 * response handlers check isActive before touching views, because results arrive asynchronously.
 */
package tw.com.BelteTia.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyCardApi.GamblingApi;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;

/**
 * Expects its activity to implement MainView, because onCreateView casts the activity to it
 * without a check.
 */
public class LotteryFragment extends Fragment {

    /**
     * Set in onCreateView only when the activity is alive; the network callbacks and dialog
     * buttons call back into it.
     */
    private MainView host;

    private final String TAG = "P2G_17_Lottery";

    private View rootView;
    /**
     * Filled by bindViews in layout order, so list index i is the slot with view ids
     * button(i+1)Image and button(i+1)Text, and it matches both the SendNumList index and the
     * index passed to requestDraw.
     */
    private List<ButtonHolder> buttons;
    private TextView firstNumText, secondNumText, thirdNumText, fourthNumText, fifthNumText, winSnText, sentCountText;

    /**
     * Guards view and resource access in the async callbacks, since a response can arrive after
     * the activity is gone or finishing.
     */
    private boolean isActive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Compares the first space-separated token of raw, read as slash-separated fields in the same
     * order as the yyyy/MM/dd string for today, and returns a localized phrase. Checks run in a
     * fixed order: first-field difference, then second-field difference, then third-field
     * difference.
     */
    private String formatRelativeDate(String raw) {
        String[] today = new SimpleDateFormat("yyyy/MM/dd")
                .format(Calendar.getInstance().getTime()).split(" ");
        String[] dateParts = raw.split(" ")[0].split("/");
        String[] todayParts = today[0].split("/");
        // With today laid out as yyyy/MM/dd, diffYear holds the difference of the third fields and
        // diffDay the difference of the first fields, so the final ladder keys on the third field.
        int diffYear = Integer.parseInt(todayParts[2]) - Integer.parseInt(dateParts[2]);
        int diffMonth = Integer.parseInt(todayParts[1]) - Integer.parseInt(dateParts[1]);
        int diffDay = Integer.parseInt(todayParts[0]) - Integer.parseInt(dateParts[0]);
        // A second-field difference of exactly one adds the length of the raw date's month to the
        // third-field difference. Example: raw day field 30 in a 30-day month, today's day field 1
        // one month later: 1 - 30 + 30 = 1, which picks the yesterday message.
        if (diffMonth == 1) {
            GregorianCalendar cal = new GregorianCalendar(
                    Integer.parseInt(dateParts[0]),
                    Integer.parseInt(dateParts[1]) - 1,
                    Integer.parseInt(dateParts[2]));
            diffYear = diffYear + cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            diffMonth = 0;
        }

        // The ago and future messages are filled with the second and third fields of raw. The
        // yesterday, today and tomorrow messages take no arguments.
        if (diffDay > 0)
            return String.format(getString(R.string.lottery_ago_message), dateParts[1], dateParts[2]);
        else if (diffDay < 0)
            return String.format(getString(R.string.lottery_future_message), dateParts[1], dateParts[2]);
        else if (diffMonth > 0)
            return String.format(getString(R.string.lottery_ago_message), dateParts[1], dateParts[2]);
        else if (diffMonth < 0)
            return String.format(getString(R.string.lottery_future_message), dateParts[1], dateParts[2]);
        else if (diffYear > 1)
            return String.format(getString(R.string.lottery_ago_message), dateParts[1], dateParts[2]);
        else if (diffYear == 1)
            return String.format(getString(R.string.lottery_yesterday_message));
        else if (diffYear == 0)
            return String.format(getString(R.string.lottery_today_message));
        else if (diffYear == -1)
            return String.format(getString(R.string.lottery_tomorrow_message));
        else
            return String.format(getString(R.string.lottery_future_message), dateParts[1], dateParts[2]);
    }

    /**
     * Must run after rootView is inflated and before any response handler, since those index into
     * buttons and write to these text views.
     */
    private void bindViews() {
        buttons = new ArrayList<>();
        buttons.add(new ButtonHolder((ImageView) rootView.findViewById(R.id.button1Image),
                (TextView) rootView.findViewById(R.id.button1Text)));
        buttons.add(new ButtonHolder((ImageView) rootView.findViewById(R.id.button2Image),
                (TextView) rootView.findViewById(R.id.button2Text)));
        buttons.add(new ButtonHolder((ImageView) rootView.findViewById(R.id.button3Image),
                (TextView) rootView.findViewById(R.id.button3Text)));
        buttons.add(new ButtonHolder((ImageView) rootView.findViewById(R.id.button4Image),
                (TextView) rootView.findViewById(R.id.button4Text)));
        firstNumText = (TextView) rootView.findViewById(R.id.lottery_num1);
        secondNumText = (TextView) rootView.findViewById(R.id.lottery_num2);
        thirdNumText = (TextView) rootView.findViewById(R.id.lottery_num3);
        fourthNumText = (TextView) rootView.findViewById(R.id.lottery_num4);
        fifthNumText = (TextView) rootView.findViewById(R.id.lottery_num5);
        winSnText = (TextView) rootView.findViewById(R.id.lottery_win_sn);
        sentCountText = (TextView) rootView.findViewById(R.id.lottery_sent_count);
    }

    /**
     * selectedDate is the date string stored in the slot's tag, and index is the slot to update
     * once the draw answers.
     */
    public void requestDraw(String selectedDate, final int index) {
        DebugLog.verbose(TAG, "Getting Date: " + selectedDate);
        if (!isActive()) return;
        // An absent token falls back to the empty string and is sent as-is in the request.
        String token = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE)
                .getString("MyToken", "");
        String inputVal = GamblingApi.buildLotteryRequest(getActivity(), selectedDate, token);

        SecureServiceConfig config = GamblingApi.createGamblingService(getActivity(), false);
        // The task hands the server's response body to onError, so parsing happens there. onResult
        // only logs and asks the host to check the network.
        SecureServiceTask securePostTask = new SecureServiceTask(getActivity(), config, inputVal, new SecureCallback() {
            @Override
            public void onResult(String s, Boolean hasShowException) {
                DebugLog.error(TAG, "callButton result=>" + s + ", hasException=" + hasShowException);
                host.scanNetworkAbnormalities();
            }

            @Override
            public void onError(String data) {
                DebugLog.verbose(TAG, "callButton Response: " + data);
                // Forwards the same index to showResult. An index outside 0 to 3 falls through and
                // the response is dropped.
                switch (index) {
                    case 0:
                        showResult(0, data);
                        break;
                    case 1:
                        showResult(1, data);
                        break;
                    case 2:
                        showResult(2, data);
                        break;
                    case 3:
                        showResult(3, data);
                        break;
                }
            }
        });
        SdkUtils.executeTask(securePostTask);
    }

    /**
     * Loads the lottery state for the screen. onCreateView calls it only when the host's gambling
     * serial is neither 0 nor -1.
     */
    public void loadSetup() {
        if (!isActive()) return;
        String token = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE)
                .getString("MyToken", "");
        String inputVal = GamblingApi.buildQueryLotteryRequest(getActivity(), token);

        SecureServiceConfig config = GamblingApi.createGamblingService(getActivity(), false);
        SecureServiceTask securePostTask = new SecureServiceTask(getActivity(), config, inputVal, new SecureCallback() {
            @Override
            public void onResult(String s, Boolean hasShowException) {
                DebugLog.error(TAG, "callSetup result=>" + s + ", hasException=" + hasShowException);
                host.scanNetworkAbnormalities();
            }

            @Override
            public void onError(String data) {
                DebugLog.verbose(TAG, "callSetup Response: " + data);
                // A missing ReturnNo key throws JSONException, which is caught below, and no
                // dialog is shown in that case.
                if (!isActive()) return;
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    String returnNo = jsonObject.getString("ReturnNo");
                    // ReturnNo "1" means success. Any other value shows the server's message,
                    // localized by SdkUtils, in a dialog.
                    if (returnNo.equals("1")) {
                        String sendNumWin = jsonObject.optString("SendNumWin");
                        String sendNum = jsonObject.optString("SendNum");
                        JSONArray sendNumResult = jsonObject.optJSONArray("SendNumResult");
                        winSnText.setText(sendNumWin);
                        sentCountText.setText(sendNum);
                        if (sendNumResult != null) {
                            // The five result views are filled only when the array has exactly
                            // five entries. Otherwise they keep their current text.
                            if (sendNumResult.length() == 5) {
                                firstNumText.setText(sendNumResult.optString(0));
                                secondNumText.setText(sendNumResult.optString(1));
                                thirdNumText.setText(sendNumResult.optString(2));
                                fourthNumText.setText(sendNumResult.optString(3));
                                fifthNumText.setText(sendNumResult.optString(4));
                            }
                        }
                        JSONArray nums = jsonObject.optJSONArray("SendNumList");
                        // A missing or empty list is reported as an error
                        if (nums != null) {
                            if (nums.length() > 0) {
                                // Each entry drives the slot with the same index through
                                // updateButton, so the list order sets the button order.
                                for (int i = 0; i < nums.length(); i++) {
                                    JSONObject obj = nums.optJSONObject(i);
                                    String date = obj.optString("date");
                                    String value = obj.optString("value");
                                    String message;
                                    // An empty value means the slot has not been drawn yet, so the
                                    // label becomes a relative-day phrase built from its date.
                                    if (value.equals(""))
                                        message = formatRelativeDate(date);
                                    else
                                        message = value;
                                    // Today's date is formatted as yyyy/MM/dd, and updateButton
                                    // compares it with the entry's date by exact string match, so
                                    // a date in any other form never becomes clickable.
                                    String today = new SimpleDateFormat("yyyy/MM/dd")
                                            .format(new Date());
                                    updateButton(i, message, today, date, value, jsonObject.optString("SendNumWin"));
                                }
                            } else {
                                // Confirming this dialog pops the fragment off the back stack, so
                                // an empty list returns the user to the previous screen.
                                final MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                                dialog.setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle(getResources().getString(R.string.dialog_title_hint))
                                        .setMessage(getString(R.string.json_exception_dialog_err))
                                        .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                host.popBack();
                                            }
                                        })
                                        .setCancelable(false);
                                dialog.showDialog();
                            }
                        } else {
                            final MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                            dialog.setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(getResources().getString(R.string.dialog_title_hint))
                                    .setMessage(getString(R.string.json_exception_dialog_err))
                                    .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            host.popBack();
                                        }
                                    })
                                    .setCancelable(false);
                            dialog.showDialog();
                        }
                    } else {
                        // A server-side failure message is shown in a dialog marked non-cancelable
                        // by the wrapper.
                        String localizedReturnMsg = SdkUtils.getInstance().getLocalizedReturnMsg(jsonObject);
                        showMessage(localizedReturnMsg, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        SdkUtils.executeTask(securePostTask);
    }

    /**
     * Builds the dialog only while the activity is alive. The confirm button evaluates forceExit
     * and does nothing else with it.
     */
    public void showMessage(final String msg, final Boolean forceExit) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            final MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
            dialog.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getResources().getString(R.string.dialog_title_hint))
                    .setMessage(msg)
                    .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            forceExit.booleanValue();
                        }
                    })
                    .setCancelable(false);
            dialog.showDialog();
        }
    }

    /**
     * Parses a draw response for slot index. On success it shows the winner message and turns the
     * slot into a drawn, disabled button that displays SendNum.
     */
    public void showResult(int index, String data) {
        if (!isActive()) return;
        try {
            JSONObject jsonObject = new JSONObject(data);
            String returnNo = jsonObject.getString("ReturnNo");
            if (returnNo.equals("1")) {
                showMessage(getResources().getString(R.string.lottery_winner_message), false);
                buttons.get(index).image.setImageResource(R.drawable.button_white);
                buttons.get(index).text.setTextColor(Color.parseColor("#000000"));
                // SendNum is read with getString, so if it is missing a JSONException is thrown
                // after the image and colour have already changed, and the label keeps its old
                // text.
                buttons.get(index).text.setText(jsonObject.getString("SendNum"));
                // Disabling the image stops it from handling further clicks, so the slot can be
                // drawn once per screen load.
                buttons.get(index).image.setEnabled(false);
            } else {
                String localizedReturnMsg = SdkUtils.getInstance().getLocalizedReturnMsg(jsonObject);
                showMessage(localizedReturnMsg, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.info(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.p2g_17_lottery, container, false);
        // When the activity is already finishing, the view is returned without binding or loading,
        // and host stays unset.
        if (!isActive()) return rootView;
        host = (MainView) getActivity();

        bindViews();
        DebugLog.info(TAG, "getGamblingSN:" + host.getGamblingSn());
        // A serial of 0 or -1 leaves the screen at once instead of querying the server.
        if (host.getGamblingSn() == 0 || host.getGamblingSn() == -1) {
            host.popBack();
        } else {
            loadSetup();
        }

        // Reports page 16 to the host unless the host's current page is -999.
        if (host.getCurrentPage() != -999)
            host.setCurrentPage(16, "");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.info(TAG, "onResume");
        // Dereferences host, which onCreateView sets only when the activity was alive at
        // inflation.
        DebugLog.info(TAG, "getGamblingSN:" + host.getGamblingSn());
    }

    /**
     * Picks one of four looks for a slot. Yellow and clickable: dated today with no value. Red:
     * value equals the winning serial. Grey: label contains one of three marker strings. White
     * with black text: anything else.
     */
    public void updateButton(final int index, String message, String today, String date, String value, String win) {
        if (!isActive()) return;
        buttons.get(index).text.setText(message);
        buttons.get(index).text.setVisibility(View.VISIBLE);
        buttons.get(index).image.setVisibility(View.VISIBLE);
        // The date is stored as the image tag so that the click handler sends the same date string
        // that qualified the slot.
        if (date.equals(today) && value.equals("")) {
            buttons.get(index).image.setImageResource(R.drawable.button_yellow_selector);
            buttons.get(index).image.setTag(date);
            buttons.get(index).text.setTextColor(Color.parseColor("#FFFFFF"));
            // The listener reads the tag at click time and passes this slot's index, which
            // requestDraw then hands back to showResult.
            buttons.get(index).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.verbose(TAG, "Index: " + index);
                    DebugLog.verbose(TAG, "Tag: " + buttons.get(index).image.getTag().toString());
                    requestDraw(buttons.get(index).image.getTag().toString(), index);
                }
            });
        } else {
            // Uses a non-short-circuit and, so both comparisons are always evaluated. An empty
            // value never counts as a win, even when the winning serial is empty too.
            if (value.equals(win)& !value.equals("")) {
                buttons.get(index).image.setImageResource(R.drawable.button_red_selector);
                buttons.get(index).text.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                // Grey marks labels containing the obtain-button text, the today phrase or the
                // future-message fragment. Other labels, such as past dates or plain values, fall
                // through to white.
                if (message.contains(getResources().getString(R.string.lottery_obtain_button)) || message.contains(getResources().getString(R.string.lottery_today_message)) || message.contains(getResources().getString(R.string.lottery_future_message_split))) {
                    buttons.get(index).image.setImageResource(R.drawable.button_grey_selector);
                    buttons.get(index).text.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    buttons.get(index).image.setImageResource(R.drawable.button_white);
                    buttons.get(index).text.setTextColor(Color.parseColor("#000000"));
                }
            }
        }
    }

    /**
     * Pairs one slot's image, which takes the click listener and the enabled state, with its
     * label, which shows the message and colour.
     */
    public class ButtonHolder {
        ImageView image;
        TextView text;

        public ButtonHolder(ImageView image, TextView text) {
            this.image = image;
            this.text = text;
        }
    }
}
