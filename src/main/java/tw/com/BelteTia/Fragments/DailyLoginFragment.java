/*
 * Drives a daily check-in screen: it asks the server for the user's sign-up status, draws up to
 * seven day slots from the reply, and lets the user claim the current day. onCreateView starts
 * fetchLoginStatus, whose reply is passed to populateViews. populateViews colours the slots and
 * arms the confirm button, which calls submitDailyLogin. A successful submit loops back into
 * fetchLoginStatus so the slots and button are rebuilt from fresh server data. State is shared
 * between these steps: the "seq" value saved by a fetch is sent by the next submit,
 * currencyMultiplier feeds the slot amounts, and dataLoaded tells onResume whether a completed
 * load should be redone.
 */
package tw.com.BelteTia.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.AppConfig;
import com.dalvevio.solvalix.test.MainActivity;
import com.dalvevio.solvalix.test.MyApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.CustomSDK.MyCardApi.GamblingApi;
import tw.com.BelteTia.Interfaces.CommandReceiver;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import utils.AppLogger;

/**
 * Shows up to seven daily login slots for the host's gambling SN, loads their state from the
 * server and lets the user submit today's login. A gambling SN of 0 or -1 is treated as absent
 * throughout and closes the screen through host.popBack().
 */
public class DailyLoginFragment extends Fragment
{
    //Vars
    private static final String _ClassName_ = "P2G_19_Daily_Login"; //Log tag

    /**
     * Inflated in onCreateView and also passed to populateViews; onResume treats null as a view
     * that was never created.
     */
    private View root;            //ViewObject of this Fragment

    /**
     * Container that becomes visible only after populateViews parsed the whole reply without an
     * exception.
     */
    private RelativeLayout completeScreen;

    private RelativeLayout bottomDateBar,          //For Static Dates View
            progressLayout;         //Spinner Progress

    /**
     * Filled by populateViews: seven day layouts, and seven icons optionally followed by seven
     * text views, so text index i + 7 pairs with icon i.
     */
    private List<Object> iconViews, dayLayouts;

    private ImageView bonusTypeIcon, secondLayer;       //Currency icon and second layer

    private TextView confirmButton;           //Prominent CheckIn Button

    private final int stateNone = 0, stateFirst = 1, stateSecond = 2, modeOne = 1, modeTwo = 2;
    /**
     * Chooses between numeric amounts on shape backgrounds and per-amount drawables; it is reset
     * to false in onCreateView and onResume.
     */
    private boolean showTextViews = false; //Use text views or icon views

    /**
     * Server CurrencyValue truncated to int, applied only to text-mode amounts.
     */
    private int currencyMultiplier = 1;     //Multiplier

    /**
     * Set true at the end of a successful populateViews; onResume refetches only when this is
     * true.
     */
    private Boolean dataLoaded = false;

    /**
     * The "seq" value from the last successful status fetch, sent back by submitDailyLogin; it
     * stays empty until a fetch succeeds.
     */
    private String sequence = "";

    /**
     * Loads the daily login status for the given gambling SN
     */
    public void fetchLoginStatus(int sn) {
        //Read token from shared preferences
        SharedPreferences prefs = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);

        // Uses the default locale and time zone to turn the server-adjusted calendar into a
        // 14-digit year-to-second stamp for the request.
        DateFormat DataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Calendar mCal = SdkUtils.getServerCalendar(getActivity());
        // The stored token defaults to an empty string when absent and is passed on unchanged.
        String strDate = prefs.getString("MyToken", "");

        //Get Data for Query
        String data = GamblingApi.buildAddSignupRequest(strDate, sn + "", DataFormat.format(mCal.getTime()));
        DebugLog.debug(_ClassName_, "initData data: " + data);

        //Create Config for Query
        SecureServiceConfig myConfig = GamblingApi.createGamblingService(getActivity(), false);
        // The task runs asynchronously and reports through one of the two callbacks. Both of them
        // hide the spinner that onCreateView showed.
        SdkUtils.executeTask(new SecureServiceTask(getActivity(), myConfig, data, new SecureCallback()
        {
            @Override
            public void onError(String result)
            {
                // This callback receives the server's JSON reply and branches on ReturnNo, which
                // is 1 on success.
                DebugLog.error(_ClassName_, "result: " + result);

                //Stop Spinner
                progressLayout.setVisibility(View.GONE);

                try {
                    final JSONObject jsonObject = new JSONObject(result);

                    //Init Variables for Dialog
                    final int returnNo = jsonObject.optInt("ReturnNo", -1);

                    final String msg = SdkUtils.getInstance().getLocalizedReturnMsg(jsonObject);

                    if (returnNo == 1) {
                        //Success - Build UI
                        currencyMultiplier = (int) jsonObject.optDouble("CurrencyValue", 1);

                        populateViews(root, result);

                        // Read after the views are built, so a reply lacking "seq" still draws the
                        // slots but then throws into the catch block, whose dialog closes the
                        // screen.
                        sequence = jsonObject.getString("seq");
                    } else {
                        MaterialDialogWrapper myDialog = new MaterialDialogWrapper(getActivity());

                        myDialog.setIcon(R.drawable.error_red)
                                .setTitle(getResources().getString(R.string.ErrorTitle))
                                .setMessage(msg)
                                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        // The screen is closed first. ReturnNo 18 then also asks
                                        // the host to route the user to account login.
                                        host.popBack();

                                        if (returnNo == 18)
                                            host.setClickCallback(MainActivity.LoginTarget.US_Login_Account);
                                    }
                                })
                                .setCancelable(false);
                        myDialog.showDialog();
                    }
                } catch (JSONException e) {
                    // Reached when the reply is not valid JSON or a required key is missing; the
                    // dialog only offers to leave the screen.
                    e.printStackTrace();

                    MaterialDialogWrapper myDialog = new MaterialDialogWrapper(getActivity());

                    myDialog.setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getResources().getString(R.string.dialog_title_hint))
                            .setMessage("JS " + getActivity().getString(R.string.please_retry_later))
                            .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    host.popBack();
                                }
                            })
                            .setCancelable(false);
                    myDialog.showDialog();
                }
            }

            @Override
            public void onResult(String module, Boolean success)
            {
                // This path runs when the request itself fails; module names the failing part and
                // is shown in the retry dialog.
                DebugLog.error(_ClassName_, "Failure: " + module);

                progressLayout.setVisibility(View.GONE);

                // The SN is re-read from the host at failure time; an invalid SN gets a dialog
                // with only a close option.
                if (host.getGamblingSn() == 0 || host.getGamblingSn() == -1) {
                    //No valid gambling SN
                    MaterialDialogWrapper myDialog = new MaterialDialogWrapper(getActivity());

                    myDialog.setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getResources().getString(R.string.dialog_title_hint))
                            .setMessage(getActivity().getString(R.string.please_retry_later))
                            .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    host.popBack();
                                }
                            })
                            .setCancelable(false);
                    myDialog.showDialog();
                } else {
                    //Offer a retry
                    MaterialDialogWrapper myDialog = new MaterialDialogWrapper(getActivity());

                    myDialog.setIcon(R.drawable.error_red).setTitle(getResources().getString(R.string.ErrorTitle))
                            .setMessage(module + " " + getResources().getString(R.string.RetryOrClose))
                            .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // Retry does not refetch at once. It installs a handler on the
                                    // host and refetches only when the host delivers a STOP
                                    // command; every other command is ignored.
                                    host.setCommandHandler(new CommandReceiver() {
                                        @Override
                                        public void setCommand(CommandReceiver.PlayCommand command)
                                        {
                                            if (command == CommandReceiver.PlayCommand.STOP) {
                                                // Uses whatever SN the host holds when STOP arrives,
                                                // not the SN of the failed request.
                                                fetchLoginStatus(host.getGamblingSn());
                                            }
                                        }
                                    });
                                }
                            }).setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            host.popBack();
                        }
                    }).setCancelable(false);

                    myDialog.showDialog();
                }
            }
        }));
    }

    /**
     * Assigned in onCreateView by casting the activity, so every callback here assumes the view
     * has been created.
     */
    private MainView host; //Host activity


    /**
     * Currency type 1 picks one point icon and 2 picks the other; any other value leaves the image
     * as it was.
     */
    public void setBonusTypeIcon(ImageView imgView, int type) {
        switch (type) {
            case 1:
                imgView.setImageResource(R.drawable.mpoint);
                break;
            case 2:
                imgView.setImageResource(R.drawable.bpoint);
                break;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DebugLog.debug(_ClassName_, "onCreateView");

        root = inflater.inflate(R.layout.p2g_19_daily_login, container, false);

        showTextViews = false;
        // The hosting activity must implement MainView, or this cast throws ClassCastException.
        this.host = (MainView) getActivity();

        // A current page of -999 is left as it is; any other value is replaced by page 19 with an
        // empty extra.
        if (this.host.getCurrentPage() != -999) {
            this.host.setCurrentPage(19, "");
        }

        // Fresh lists are made on each view creation, so slots from an earlier view are not
        // reused.
        iconViews = new ArrayList<>();
        dayLayouts = new ArrayList<>();

        //Progress Spinner
        progressLayout = root.findViewById(R.id.daily_login_progress);

        // Make sure Spinner hidden by default
        progressLayout.setVisibility(View.GONE);

        DebugLog.debug(_ClassName_, "getGamblingSN:" + this.host.getGamblingSn());
        // An invalid SN closes the screen without any request; otherwise the spinner stays visible
        // until one of the fetch callbacks hides it.
        if (this.host.getGamblingSn() == 0 || this.host.getGamblingSn() == -1) {
            this.host.popBack();
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            fetchLoginStatus(this.host.getGamblingSn());
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        showTextViews = false;

        // On the first resume the reply has normally not yet arrived, so dataLoaded is still false
        // and no second request is sent. Later resumes after a completed load refetch the data.
        if (root != null && dataLoaded) {
            DebugLog.error(_ClassName_, "onResume(), Data has been cleared, redownloading data.");

            if (this.host.getGamblingSn() == 0 || this.host.getGamblingSn() == -1) {
                this.host.popBack();
            } else {
                fetchLoginStatus(this.host.getGamblingSn());
            }
        }

        // With no inflated view there is nothing to show, so the screen is closed.
        if (root == null) {
            this.host.popBack();
        } else {
            DebugLog.error(_ClassName_, "onResume(), Resuming previous data.");
        }
    }

    /**
     * The day argument receives a slot's point amount, which becomes a two-digit suffix: points 5
     * with type 2 gives daily_login_green_05, while 100 gives a three-digit suffix. Types 0, 1 and
     * 2 select gray, red and green; any other type leaves the bare prefix as the name.
     */
    public void setDayIcon(ImageView imgView, int day, int type) {
        String filename = "daily_login_";
        AppLogger.logApp("InflateIcon Points > " + day);
        AppLogger.logApp("InflateIcon Color > " + type);
        String format = String.format("%02d", day);
        switch (type) {
            case 0:
                filename = "daily_login_gray_" + format;
                break;
            case 1:
                filename = "daily_login_red_" + format;
                break;
            case 2:
                filename = "daily_login_green_" + format;
                break;
        }

        // The drawable is looked up by name at runtime, and getIdentifier returns 0 when no
        // drawable has that name.
        int drawableResourceId = getResources().getIdentifier(filename, "drawable", getActivity().getPackageName());

        imgView.setImageResource(drawableResourceId);
    }

    /**
     * Submits today's daily login
     */
    public void submitDailyLogin() {
        //Read token from shared preferences
        SharedPreferences prefs = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
        // Same token source as fetchLoginStatus.
        String strDate = prefs.getString("MyToken", "");

        //Get Data for Query
        String data = GamblingApi.buildDealSignupRequest(strDate, this.host.getGamblingSn() + "", sequence, AppConfig.advertisingId);
        DebugLog.debug(_ClassName_, "initData data: " + data);

        //Create Config for Query
        SecureServiceConfig myConfig = GamblingApi.createGamblingService(getActivity(), false);
        // The request carries the sequence saved by the last successful fetch plus the advertising
        // id. No spinner is shown while it runs, and the button was already made unclickable by
        // its click handler.
        SdkUtils.executeTask(new SecureServiceTask(getActivity(), myConfig, data, new SecureCallback() {
            @Override
            public void onError(String result) {
                DebugLog.error(_ClassName_, "result=>" + result);
                try {
                    final JSONObject jsonObject = new JSONObject(result);

                    final int returnNo = jsonObject.optInt("ReturnNo", -1);
                    final String msg = SdkUtils.getInstance().getLocalizedReturnMsg(jsonObject);

                    // On success the user acknowledges a dialog, and only then is the button
                    // greyed and the status refetched.
                    if (returnNo == 1) {
                        MaterialDialogWrapper myDialog = new MaterialDialogWrapper(getActivity());

                        myDialog.setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getResources().getString(R.string.dialog_title_hint))
                                .setMessage(getResources().getString(R.string.Daily_login_login_message))
                                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        //Toggle Button Views
                                        confirmButton.setText(getResources().getString(R.string.Daily_login_already_login));
                                        confirmButton.setBackgroundResource(R.drawable.button_grey_selector);

                                        // The refetch rebuilds the slots and re-decides the button
                                        // state from the server's updated signupsn and signupdate.
                                        fetchLoginStatus(host.getGamblingSn());
                                    }
                                })
                                .setCancelable(false);
                        myDialog.showDialog();
                    } else {
                        // Any other ReturnNo shows the localized server message and closes the
                        // screen.
                        MaterialDialogWrapper myDialog = new MaterialDialogWrapper(getActivity());

                        myDialog.setIcon(R.drawable.error_red)
                                .setTitle(getResources().getString(R.string.ErrorTitle))
                                .setMessage(msg)
                                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        host.popBack();
                                    }
                                })
                                .setCancelable(false);
                        myDialog.showDialog();
                    }

                } catch (JSONException e) {
                    // After an unreadable reply the dialog refetches the status instead of
                    // resubmitting, so the server state decides what the user sees next.
                    e.printStackTrace();

                    MaterialDialogWrapper myDialog = new MaterialDialogWrapper(getActivity());

                    myDialog.setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getResources().getString(R.string.dialog_title_hint))
                            .setMessage("JS " + getActivity().getString(R.string.please_retry_later))
                            .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    fetchLoginStatus(host.getGamblingSn());
                                }
                            })
                            .setCancelable(false);
                    myDialog.showDialog();
                }
            }

            @Override
            public void onResult(String module, Boolean success) {
                DebugLog.error(_ClassName_, "Failure: " + module);

                // Same invalid-SN handling as the fetch failure path, except the message carries
                // its own prefix.
                if (host.getGamblingSn() == 0 || host.getGamblingSn() == -1) {
                    //No valid gambling SN
                    MaterialDialogWrapper myDialog = new MaterialDialogWrapper(getActivity());

                    myDialog.setIcon(R.drawable.error_red).setTitle(getResources().getString(R.string.ErrorTitle))
                            .setMessage("SN EX " + getActivity().getString(R.string.please_retry_later))
                            .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    host.popBack();
                                }
                            })
                            .setCancelable(false);
                    myDialog.showDialog();
                } else {
                    //Offer a retry
                    MaterialDialogWrapper myDialog = new MaterialDialogWrapper(getActivity());

                    myDialog.setIcon(R.drawable.error_red).setTitle(getResources().getString(R.string.ErrorTitle))
                            .setMessage(module + " " + getResources().getString(R.string.RetryOrClose))
                            .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // A STOP command triggers a status fetch, not a new submit, so
                                    // the user has to press the confirm button again.
                                    host.setCommandHandler(new CommandReceiver() {
                                        @Override
                                        public void setCommand(CommandReceiver.PlayCommand command) {
                                            if (command == CommandReceiver.PlayCommand.STOP) {
                                                fetchLoginStatus(host.getGamblingSn());
                                            }
                                        }
                                    });
                                }
                            }).setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            host.popBack();
                        }
                    }).setCancelable(false);

                    myDialog.showDialog();
                }
            }
        }));
    }

    /**
     * Binds the slot views and draws the reply. It must run on the UI thread, which the reply
     * callback is relied on to provide.
     */
    public void populateViews(View root, final String result) {
        //Views
        completeScreen = root.findViewById(R.id.completeScreen);

        bottomDateBar = root.findViewById(R.id.BottomDateBar);
        bonusTypeIcon = root.findViewById(R.id.BonusType);
        secondLayer = root.findViewById(R.id.secondLayer);

        // Slot order matters: list index i is day i + 1 and is matched with dailyCost entry i
        // below.
        dayLayouts.add(root.findViewById(R.id.Day01));
        dayLayouts.add(root.findViewById(R.id.Day02));
        dayLayouts.add(root.findViewById(R.id.Day03));
        dayLayouts.add(root.findViewById(R.id.Day04));
        dayLayouts.add(root.findViewById(R.id.Day05));
        dayLayouts.add(root.findViewById(R.id.Day06));
        dayLayouts.add(root.findViewById(R.id.Day07));

        iconViews.add(root.findViewById(R.id.day01_icon));
        iconViews.add(root.findViewById(R.id.day02_icon));
        iconViews.add(root.findViewById(R.id.day03_icon));
        iconViews.add(root.findViewById(R.id.day04_icon));
        iconViews.add(root.findViewById(R.id.day05_icon));
        iconViews.add(root.findViewById(R.id.day06_icon));
        iconViews.add(root.findViewById(R.id.day07_icon));

        // The text views go after all seven icons, which is why the text for day i is read at
        // index i + 7.
        if (showTextViews) {
            iconViews.add(root.findViewById(R.id.day01_txt));
            iconViews.add(root.findViewById(R.id.day02_txt));
            iconViews.add(root.findViewById(R.id.day03_txt));
            iconViews.add(root.findViewById(R.id.day04_txt));
            iconViews.add(root.findViewById(R.id.day05_txt));
            iconViews.add(root.findViewById(R.id.day06_txt));
            iconViews.add(root.findViewById(R.id.day07_txt));
        }

        //Set Button Object
        confirmButton = root.findViewById(R.id.ConfirmButton);

        //Build UI
        try {
            JSONObject jsonObject = new JSONObject(result);
            AppLogger.logApp("P2G_19_Daily_Login jsonObject > " + jsonObject);

            // dailyCost holds comma-separated daily amounts. For example "10,20,30,40" gives four
            // entries, so the second layer gets the x240 width and the date bar is shown; three or
            // fewer entries hide the bar, and seven or more select x320.
            String[] array = jsonObject.getString("dailyCost").split(",");

            if (array.length >= 7) {
                // Set Second Layer to x320 width
                secondLayer.getLayoutParams().width = (int) MyApplication.getInstance().getResources().getDimension(R.dimen.x320);
                bottomDateBar.setVisibility(View.VISIBLE);
            } else if (array.length >= 4) {
                secondLayer.getLayoutParams().width = (int) MyApplication.getInstance().getResources().getDimension(R.dimen.x240);
                bottomDateBar.setVisibility(View.VISIBLE);
            } else {
                bottomDateBar.setVisibility(View.GONE);
            }

            // One currency type sets both the bonus icon and the colour of the claimed days.
            int typePoints = jsonObject.getInt("currency");

            setBonusTypeIcon(bonusTypeIcon, typePoints);

            // signupsn counts the days already claimed. With signupsn 2 and four entries, days 1
            // and 2 take the currency colour and days 3 and 4 are gray.
            int signupsn = jsonObject.getInt("signupsn");

            // Only seven slots exist, so the loop relies on dailyCost having at most seven
            // entries.
            for (int i = 0; i < array.length; i++) {
                AppLogger.logApp("P2G_19_Daily_Login array >> " + array[i]);
                AppLogger.logApp("P2G_19_Daily_Login i >> " + i);

                // Entries are parsed as decimals and truncated, so "15.9" becomes 15. A
                // non-numeric entry throws NumberFormatException, which neither catch clause below
                // handles.
                int points = (int) Double.parseDouble(array[i]);
                ((RelativeLayout) dayLayouts.get(i)).setVisibility(View.VISIBLE);

                // In text mode the shown amount is points times currencyMultiplier, for example 15
                // times 2 showing 30.
                if (i < signupsn) {
                    if (!showTextViews) {
                        setDayIcon((ImageView) iconViews.get(i), points, typePoints);
                    } else {
                        int calculatedPoint = points * currencyMultiplier;
                        ((TextView) iconViews.get(i + 7)).setText(calculatedPoint + "");
                        if (typePoints == 2) {
                            ((ImageView) iconViews.get(i)).setImageResource(R.drawable.daily_login_shape_green);
                        } else if (typePoints == 1) {
                            ((ImageView) iconViews.get(i)).setImageResource(R.drawable.daily_login_shape_red);
                        }
                    }
                } else {
                    if (!showTextViews) {
                        setDayIcon((ImageView) iconViews.get(i), points, 0);
                    } else {
                        DebugLog.debug(_ClassName_, "now index:" + i);
                        int calculatedPoint = points * currencyMultiplier;
                        ((TextView) iconViews.get(i + 7)).setText(calculatedPoint + "");
                        ((ImageView) iconViews.get(i)).setImageResource(R.drawable.daily_login_shape_gray);
                    }
                }
            }

            // signupdate is parsed as year/month/day, giving local midnight of that day; another
            // format throws ParseException, caught below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            Calendar serverCal = SdkUtils.getServerCalendar(getActivity());
            Date signupDate = sdf.parse(jsonObject.getString("signupdate"));

            // The locale only affects calendar rules such as the first day of the week; the
            // instant comes from signupDate.
            Calendar cal = Calendar.getInstance(new Locale(Locale.ENGLISH.getLanguage()));
            cal.setTime(signupDate);

            // The check below compares instants in milliseconds. The server time, which includes
            // the time of day, enables the button once it is at or after midnight of signupdate,
            // unless all seven days are claimed.
            DebugLog.error(_ClassName_, "SignupDate Qualified Day: " + sdf.format(cal.getTime()));
            DebugLog.error(_ClassName_, "Server Day: " + sdf.format(serverCal.getTime()));
            DebugLog.error(_ClassName_, "Server in Milli: " + serverCal.getTimeInMillis());
            DebugLog.error(_ClassName_, "SignupDate in Milli: " + cal.getTimeInMillis());
            DebugLog.error(_ClassName_, "CompareTO: " + serverCal.compareTo(cal));

            //Check if ServerDate is greater or equal to SignupDate
            if ((serverCal.compareTo(cal) == 0) || (serverCal.compareTo(cal) > 0)) {
                // Check for SignupSN & Disable Button if 7 Days
                if (signupsn == 7) {
                    // Disable Confirm
                    DebugLog.error(_ClassName_, "ServerTime is less than the minimum date required to submit Daily Login");
                    // signupsn 7 means every slot is claimed, so the button is greyed, made
                    // unclickable and stripped of its listener.
                    confirmButton.setBackgroundResource(R.drawable.button_grey_selector);
                    confirmButton.setText(getResources().getString(R.string.Daily_login_already_login));

                    confirmButton.setClickable(false);
                    confirmButton.setOnClickListener(null);
                } else {
                    // A new listener replaces any previous one, so repeated loads do not stack
                    // submit handlers.
                    DebugLog.error(_ClassName_, "ServerTime is greater than or equal to minimum required to submit Daily Login");
                    confirmButton.setText(getResources().getString(R.string.Daily_login_has_not_login));
                    confirmButton.setClickable(true);
                    confirmButton.setBackgroundResource(R.drawable.button_yellow_selector);

                    confirmButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Disabling the button before the request blocks double taps. It
                            // becomes clickable again only when a later populateViews re-arms it.
                            confirmButton.setClickable(false);

                            submitDailyLogin();
                        }
                    });
                }
            } else {
                // The server time is earlier than signupdate, so the day cannot be claimed yet and
                // the button is greyed.
                DebugLog.error(_ClassName_, "ServerTime is less than the minimum date required to submit Daily Login");
                confirmButton.setBackgroundResource(R.drawable.button_grey_selector);
                confirmButton.setText(getResources().getString(R.string.Daily_login_already_login));

                confirmButton.setClickable(false);
                confirmButton.setOnClickListener(null);
            }

            // Reached only when the whole reply was used, which allows onResume to refetch later.
            dataLoaded = true;

            completeScreen.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            // Views set before the failing key keep their state, and completeScreen stays hidden.
            DebugLog.error(_ClassName_, "Error JSON Exception");
            e.printStackTrace();
        } catch (ParseException e) {
            DebugLog.error(_ClassName_, "Error Parse Exception");
            e.printStackTrace();
        }
    }
}
