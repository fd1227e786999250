/*
 * Shows the detail page for one game. onCreateView reads the GAMESN argument and binds the views,
 * and binding starts an introduction request. Its response fills the name, description, icon,
 * rating badge and thumbnail wall, and stores the play settings in fields. Those fields drive the
 * click handlers: play opens either an external viewer or FullScreenActivity, add offers a
 * home-screen shortcut, and the two share icons pass text to LINE or to a Facebook share activity.
 * showDialog builds every alert from a status code; status 4 is a blocking alert that leaves the
 * page when required data is missing or the server returns 501.
 */
package tw.com.BelteTia.Fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.FullScreenActivity;
import com.dalvevio.solvalix.test.ImagesWallActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.AnalyticsHelper;
import tw.com.BelteTia.CustomSDK.MyCardApi.GameCenterApi;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.ImageManager;
import tw.com.BelteTia.CustomSDK.RecyclerView.DividerItemDecoration;
import tw.com.BelteTia.CustomSDK.RecyclerView.ImageItemAdapter;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Fragments.Deprecated.FacebookShareActivity;
import tw.com.BelteTia.Fragments.UserSettings.LoginAccountFragment;
import tw.com.BelteTia.Fragments.Youtube.YoutubeFullScreenPlayer;
import tw.com.BelteTia.Interfaces.HostCallbacks;
import tw.com.BelteTia.Interfaces.ItemClickListener;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;

/**
 * Click handler for the share icons and both buttons; it acts on fields filled by the
 * loadGameDetail response.
 */
public class GameDetailFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout contentLayout;
    private ImageView iconView, lineShareView, fbShareView, ratingsView;
    private Button playButton, addButton;
    private TextView nameText, typeView, counterView,
            describeView, thumbnailsTitleView;
    private RecyclerView thumbnailList;
    private ImageItemAdapter imageWallAdapter;
    /**
     * Thumbnail URLs for the image wall; when hasVideo is true the first entry is the video poster
     * and the real images follow it.
     */
    private List<String> imageList;
    private SharedPreferences preferences;
    private HostCallbacks host;
    private ImageManager imageLoader;

    final private int stateNone = 0;
    final private int stateReady = 1;

    private int introductionSn;
    private String gameName;
    private String gameDesc;
    private String gameSn;
    private String sourceType;
    private String pageUrl;
    private String gameIconUrl;
    private String shortcutIconUrl;
    /**
     * Chooses the launch path in launchGame: 1 opens the page in an external viewer, 2 opens
     * FullScreenActivity, and any other value does nothing.
     */
    private int displayType;
    /**
     * Filled from the IsDalveVio field and passed to FullScreenActivity as the autoLogin string
     * extra.
     */
    private int autoLogin;
    /**
     * When equal to stateReady (1), guests are asked to log in instead of starting the game.
     */
    private int accountStage;
    private String factoryId;
    private String gameVariables;
    private int gameCategory;
    /**
     * Read from Img_Direction and passed to ImageItemAdapter when the wall is built.
     */
    private int imageDirection;
    private String videoId;
    /**
     * Set when VedioUrl contains a watch?v= part; it makes position 0 of the image wall act as the
     * video tile.
     */
    private boolean hasVideo;

    final private int modeDefault = 0;
    final private int modeAlternate = 1;
    final private int modeExtended = 2;

    final private int levelBasic = 1;
    final private int levelAdvanced = 2;

    final private int codeZero = 0;
    final private int codeOne = 1;
    final private int codeTwo = 2;
    final private int codeThree = 3;
    final private int codeFour = 4;
    /**
     * Sent to FullScreenActivity as a string; it stays 1 unless the response carries a Direction
     * field.
     */
    private int orientation = 1;

    /**
     * Asks the launcher to add a home-screen icon that opens pageurl, labelled with nowSn and
     * drawn with the bitmap from icourl.
     */
    private void createShortcut(String nowSn, String pageurl, String icourl) {
        // The icon comes through ImageManager.loadBitmap; a null URL skips loading, and a null
        // bitmap then ends the method without broadcasting.
        Bitmap icon = icourl == null ? null : imageLoader.loadBitmap(icourl);
        if (pageurl == null || icon == null) return;
        Intent shortcutIntent = new Intent();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageurl));
        // Puts the page URL's hash in the high 32 bits and ORs in the intent's hash to form the id
        // string given as the browser application id extra.
        String uuid = Long.toString((long)pageurl.hashCode() << 32 | intent.hashCode());
        intent.putExtra("com.android.browser.application_id", uuid);

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, nowSn);
        // The icon is scaled to 128x128 with filtering, so the launcher gets a fixed size whatever
        // size the source image has.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(icon, 128, 128, true));
        // The launcher's install-shortcut broadcast action; whether an icon actually appears is up
        // to the receiving launcher.
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getActivity().sendBroadcast(shortcutIntent);
    }

    /**
     * Returns a copy of the intent aimed at one activity, so a share goes straight to a chosen
     * screen without a chooser.
     */
    private Intent toTargetedIntent(Intent intent, String packageName, String className) {
        // The clone keeps the caller's intent unchanged, so only the copy gets the package and
        // class.
        Intent targetedShare = (Intent) intent.clone();
        targetedShare.setPackage(packageName);
        targetedShare.setClassName(packageName, className);
        return targetedShare;
    }

    /**
     * Looks up every view and attaches the click listeners. It also starts the detail request,
     * whose callback later writes into these views and into imageList.
     */
    private void bindViews(View view) {
        // The share handler reads the Facebook post status from this preferences store.
        preferences = getActivity().getSharedPreferences("DalveVio", Context.MODE_PRIVATE);
        imageLoader = ImageManager.getInstance();

        // The request runs asynchronously; the view lookups below run right after it starts, and
        // the response callback then uses those views and the imageList created next.
        loadGameDetail(gameSn, sourceType);

        imageList = new ArrayList<>();
        thumbnailList = view.findViewById(R.id.rv_thumbnail_list);
        thumbnailList.addItemDecoration(new DividerItemDecoration(getActivity(), 0));

        contentLayout = view.findViewById(R.id.rl_all);

        iconView = view.findViewById(R.id.iv_icon);
        lineShareView = view.findViewById(R.id.iv_line);
        lineShareView.setOnClickListener(this);
        fbShareView = view.findViewById(R.id.iv_fb);
        fbShareView.setOnClickListener(this);
        ratingsView = view.findViewById(R.id.iv_ratings);
        nameText = view.findViewById(R.id.tv_name);
        typeView = view.findViewById(R.id.tv_type);
        counterView = view.findViewById(R.id.tv_counter);
        describeView = view.findViewById(R.id.tv_describe);
        // Needed so links inside the HTML game description respond to taps.
        describeView.setMovementMethod(LinkMovementMethod.getInstance());
        thumbnailsTitleView = view.findViewById(R.id.tv_thumbnails);
        playButton = view.findViewById(R.id.bt_play);
        addButton = view.findViewById(R.id.bt_add);

        playButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    /**
     * Shows the login dialog fragment; adding the transaction to the back stack lets Back close
     * the dialog.
     */
    private void openLoginDialog() {
        DialogFragment loginAccountFragment = new LoginAccountFragment();
        FragmentTransaction tt = getActivity().getSupportFragmentManager().beginTransaction();
        tt.addToBackStack(null);
        loginAccountFragment.show(tt, "US_Login_Account");
    }

    /**
     * Starts the game using the fields filled by loadGameDetail, after checking the account
     * restriction.
     */
    private void launchGame() {
        String appid = "", appkey = "";
        // appid and appkey come from the optional GameVariables JSON, for example
        // {"appid":"x","appkey":"y"}; when that is absent or unparsable both stay empty strings
        // and are still sent.
        if (gameVariables != null && !gameVariables.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(gameVariables);
                appid = jsonObject.optString("appid");
                appkey = jsonObject.optString("appkey");
            } catch (JSONException e) {
                DebugLog.info("Frag_Game_Detail", e.toString());
            }
        }

        // Guests of a stage-1 game get the login prompt (status 2), and nothing is launched.
        if (accountStage == stateReady && host.isGuest()) {
            String msg = String.format(getResources().getString(R.string.nm_pleaseLogin2play));
            showDialog(2, msg);
        } else {
            // Type 1 hands pageUrl to whatever app handles ACTION_VIEW, then reports the play with
            // URL code "2".
            if (displayType == codeOne) {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)));
                sendGameLog(gameSn, "2");
            } else if (displayType == codeTwo) {
                Intent intent2 = new Intent();
                intent2.putExtra("url", pageUrl);
                intent2.putExtra("nowSn", gameSn);
                intent2.putExtra("autoLogin", String.valueOf(autoLogin));
                intent2.putExtra("factoryID", factoryId);
                intent2.putExtra("appid", appid);
                intent2.putExtra("appkey", appkey);
                intent2.putExtra("sourceType", "2");
                intent2.putExtra("orientation", String.valueOf(orientation));
                intent2.setClass(getActivity(), FullScreenActivity.class);
                getActivity().startActivity(intent2);
            }
        }
    }

    /**
     * Builds the horizontal thumbnail strip over imageList. Taps open either the video player or a
     * full-screen pager of images.
     */
    private void setupImagesWall() {
        DebugLog.debug("Frag_Game_Detail", "setImagesWall");
        imageWallAdapter = new ImageItemAdapter(getActivity(), imageList, imageDirection, hasVideo, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // With a video, the poster sits at position 0, so tapping it plays videoId rather
                // than opening the image pager.
                if (hasVideo && position == 0) {
                    if (videoId != null) {
                        Intent i = new Intent();
                        i.setClass(getActivity(), YoutubeFullScreenPlayer.class);
                        i.putExtra("id", videoId);
                        startActivity(i);
                    }
                } else if (hasVideo) {
                    if (imageList.get(position) != null) {
                        ArrayList<String> onlyImageUrlList = new ArrayList<>();
                        onlyImageUrlList.addAll(imageList);
                        onlyImageUrlList.remove(0);

                        Intent in = new Intent();
                        in.setClass(getActivity(), ImagesWallActivity.class);
                        in.putExtra("pager", position - 1);
                        in.putStringArrayListExtra("url", onlyImageUrlList);
                        startActivity(in);
                    }
                } else {
                    if (imageList.get(position) != null) {
                        Intent in = new Intent();
                        in.setClass(getActivity(), ImagesWallActivity.class);
                        in.putExtra("pager", position);
                        // With no video, positions line up with imageList directly, so the
                        // position is used as the pager index unchanged.
                        in.putStringArrayListExtra("url", (ArrayList<String>) imageList);
                        startActivity(in);
                    }
                }
            }
            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        thumbnailList.setAdapter(imageWallAdapter);
        // A single-row horizontal staggered grid makes the thumbnails scroll sideways.
        thumbnailList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
    }

    /**
     * Shows an alert with the shared title and the given message; status picks the buttons and
     * what they do, and unknown codes show nothing.
     */
    private void showDialog(int status, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage(message);

        switch (status) {
            // Status 0: an information dialog whose only button just closes it.
            case codeZero:
                builder.setNeutralButton(getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                break;
            // Status 1: confirming creates the shortcut from gameName, pageUrl and the icon URL
            // that the add button saved.
            case codeOne:
                builder.setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createShortcut(gameName, pageUrl, shortcutIconUrl);
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel_button), null).show();
                break;
            // Status 2: a login prompt whose confirm button opens the login dialog.
            case codeTwo:
                builder.setTitle(getResources().getString(R.string.login_button));
                builder.setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLoginDialog();
                    }
                }).show();
                break;
            // Status 3: offers to download LINE when it is not installed.
            case codeThree:
                builder.setTitle(getResources().getString(R.string.dialog_title_attention));
                builder.setPositiveButton(getResources().getString(R.string.download_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Tries the store app first; if no activity handles the market scheme,
                            // the catch opens the same listing over http.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android")));
                        } catch (ActivityNotFoundException anfe) {
                            //for browser
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=jp.naver.line.android")));
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel_button), null).show();
                break;
            // The dialog is not cancelable, so the user can only leave it through the button that
            // calls host.popBack().
            case codeFour:
                builder.setNeutralButton(getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        host.popBack();
                    }
                }).setCancelable(false).show();
                break;
            default:
                break;
        }
    }

    /** send game entered log start **/
    private void sendGameLog(String gameSn, String Url) {
        // An empty serial sends nothing; a null serial would throw here.
        if (gameSn.equals("")) return;
        // A 14-digit local timestamp (year down to seconds) goes into the request.
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String str = sdf.format(new Date());
        SharedPreferences settings = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
        // The saved token is empty when none has been stored, and the request is still built and
        // sent.
        String MyTkn = settings.getString("MyToken", "");
        String requests = GameCenterApi.buildGamePlayLogRequest(gameSn, Url, MyTkn, str);
        SecureServiceConfig cfg = GameCenterApi.createGameService(getActivity(), false);

        DebugLog.verbose("Frag_Game_Detail", "startGameLog  Sending request");

        // Fire-and-forget: both callbacks only write a log line, so a failed play log does not
        // affect the user.
        SdkUtils.executeTask(new SecureServiceTask(getActivity(), cfg, requests, new SecureCallback() {
            @Override
            public void onResult(String result, Boolean isSecure) {
                DebugLog.error("Frag_Game_Detail", "startGameLog result=>" + result + ", hasException=" + isSecure);
            }
            @Override
            public void onError(String errorMessage) {
                DebugLog.verbose("Frag_Game_Detail", "startGameLog result= " + errorMessage);
            }
        }));
    }

    /** Facebook Share Start **/
    private void shareToFacebook(String title, String content, String myUrl, String picUrl) {
        // A stored status of "Running" blocks a second share and shows a toast instead; a missing
        // key reads as "Nope" and allows the share.
        String PostStatus = preferences.getString("FacebookPostStatus", "Nope");
        host.setScreenName("13_FB_Share");

        // Title, text, link and image go to the share activity as extras named name, text, link
        // and img.
        if (!PostStatus.equals("Running")) {
            Intent ti = new Intent();
            ti.putExtra("name", title);
            ti.putExtra("text", content);
            ti.putExtra("link", myUrl);
            ti.putExtra("img", picUrl);
            ti.setClass(getActivity(), FacebookShareActivity.class);
            getActivity().startActivity(ti);
        } else {
            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.news_currently_displaying), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /** Share text to LINE **/
    private void shareToLine(String content) {
        // Sharing needs LINE installed; otherwise status 3 offers the download.
        if (SdkUtils.doesPackageExist("jp.naver.line.android", getActivity())) {
            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");

            host.setScreenName("12_LINE_Share");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Sends plain text straight to LINE's chat picker screen instead of the system
            // chooser.
            startActivity(toTargetedIntent(sendIntent, "jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity"));
        } else {
            showDialog(codeThree, getResources().getString(R.string.redirect_need_to_install_line));
        }
    }

    /**
     * Requests the game's introduction and fills this page from the JSON reply. Required fields
     * that come back empty hide the content and show the blocking status-4 dialog.
     */
    public void loadGameDetail(String gameSn, String Url) {
        // Null or empty serial numbers are ignored, so no request is made.
        if (gameSn == null || gameSn.equals("")) return;
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String str = sdf.format(new Date());
        SharedPreferences settings = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
        String MyTkn = settings.getString("MyToken", "");
        // Url is the SourceType argument, which may be null when the fragment was opened without
        // it.
        String requests = GameCenterApi.buildIntroductionRequest(gameSn, Url, MyTkn, str);
        SecureServiceConfig cfg = GameCenterApi.createGameService(getActivity(), true);
        DebugLog.verbose("Frag_Game_Detail", "requests sent");

        // In this callback the reply is parsed inside onError; onResult only logs what it
        // receives.
        SdkUtils.executeTask(new SecureServiceTask(getActivity(), cfg, requests, new SecureCallback() {
            @Override
            public void onResult(String result, Boolean isSecure) {
                DebugLog.error("Frag_Game_Detail", "connectFailure result=" + result + ", hasException=" + isSecure);
            }
            @Override
            public void onError(String result) {
                DebugLog.debug("Frag_Game_Detail", "imagelist.size()=" + imageList.size());
                DebugLog.verbose("Frag_Game_Detail", "responses: " + result);
                try {
                    JSONObject jsObj = new JSONObject(result);

                    // ReturnNo defaults to -99 when it is missing, so a reply without it falls
                    // into the error branch.
                    int rtntag = jsObj.optInt("ReturnNo", -99);

                    // A reply is applied only while the fragment is still attached; a success that
                    // arrives after detaching falls into the else branch and pops the page.
                    if (rtntag == 1 && isAdded()) {

                        JSONObject introduction = jsObj.optJSONObject("Introduction");
                        contentLayout.setVisibility(View.VISIBLE);

                        // Each required field is read as a string first to test for empty. A key
                        // that is missing throws JSONException, which ends parsing and keeps the
                        // fields already set.
                        if (!introduction.getString("IntroductionSn").equals("")) {
                            introductionSn = introduction.getInt("IntroductionSn");
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            showDialog(codeFour, getString(R.string.vr_data_error));
                        }

                        if (!introduction.getString("GameName").equals("")) {
                            gameName = introduction.getString("GameName");
                            nameText.setText(gameName);
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            showDialog(codeFour, getString(R.string.vr_data_error));
                        }

                        // gameDesc keeps the HTML-stripped text for sharing, while the view below
                        // shows the formatted HTML.
                        if (!introduction.getString("GameDesc").equals("")) {
                            gameDesc = Html.fromHtml(introduction.getString("GameDesc")).toString();
                        } else {
                            gameDesc = "";
                        }
                        describeView.setText(Html.fromHtml(introduction.getString("GameDesc")));

                        if (!introduction.getString("GameIcon").equals("")) {
                            gameIconUrl = introduction.getString("GameIcon");
                            imageLoader.showImage(gameIconUrl, iconView);
                        }

                        if (!introduction.getString("GameTypeName").equals("")) {
                            typeView.setText(getString(R.string.game_type) + introduction.getString("GameTypeName"));
                        } else {
                            typeView.setText("");
                        }

                        if (!introduction.getString("PlayCount").equals("")) {
                            counterView.setText(getString(R.string.counter) + introduction.getString("PlayCount"));
                        } else {
                            counterView.setText("0");
                        }

                        // An empty category defaults to levelBasic (1), which gives the rate0
                        // badge.
                        if (!introduction.getString("GameCategory").equals("")) {
                            gameCategory = introduction.getInt("GameCategory");
                        } else {
                            gameCategory = levelBasic;
                        }
                        Drawable dr = getResources().getDrawable(R.drawable.rate0);
                        // Categories 1 to 5 pick the rate0, rate6, rate12, rate15 and rate18
                        // badges; any other value keeps rate0.
                        switch(gameCategory){
                            case codeOne:
                                dr = getResources().getDrawable(R.drawable.rate0);
                                break;
                            case codeTwo:
                                dr = getResources().getDrawable(R.drawable.rate6);
                                break;
                            case codeThree:
                                dr = getResources().getDrawable(R.drawable.rate12);
                                break;
                            case codeFour:
                                dr = getResources().getDrawable(R.drawable.rate15);
                                break;
                            case 5:
                                dr = getResources().getDrawable(R.drawable.rate18);
                                break;
                            default:
                                break;
                        }
                        ratingsView.setImageDrawable(dr);

                        // For example, ".../watch?v=abc123" splits into two parts, giving videoId
                        // "abc123" and a poster URL on the public thumbnail host. A URL without
                        // watch?v= gives one part, so there is no video and no poster.
                        if (!introduction.getString("VedioUrl").equals("")) {
                            String videoUrl = introduction.getString("VedioUrl");

                            // Get the video id from the videoUrl
                            String[] videoUrls = videoUrl.split("watch\\?v=");
                            hasVideo = videoUrls.length > 1;
                            videoId = hasVideo ? videoUrls[1] : null;

                            String videoPoster = "http://img.youtube.com/vi/" + videoId + "/hqdefault.jpg";

                            // The poster goes in before the images, which is why the click handler
                            // treats position 0 as the video.
                            if (hasVideo) imageList.add(videoPoster);
                        } else {
                            hasVideo = false;
                        }

                        // An empty ImageList hides the wall and skips setupImagesWall, so
                        // imageWallAdapter stays unset.
                        if (introduction.getJSONArray("ImageList").length() != 0) {
                            JSONArray imageUrls = introduction.getJSONArray("ImageList");

                            // The wall is shown when at least one entry is non-empty, for example
                            // ["", "u"]; an array of only empty strings hides it.
                            boolean notShowImagesWall = true;
                            for (int i = 0; i < imageUrls.length(); i++) {
                                if (!(imageUrls.get(i).equals("")))
                                    notShowImagesWall = false;
                            }

                            if (!notShowImagesWall) {
                                thumbnailsTitleView.setVisibility(View.VISIBLE);
                                thumbnailList.setVisibility(View.VISIBLE);
                            } else {
                                thumbnailsTitleView.setVisibility(View.GONE);
                                thumbnailList.setVisibility(View.GONE);
                            }

                            // Empty entries are skipped, so wall positions count only real URLs,
                            // plus the poster when there is one.
                            for (int i = 0; i < imageUrls.length(); i++) {
                                if (!imageUrls.getString(i).equals(""))
                                    imageList.add(imageUrls.getString(i));
                            }

                            // Img_Direction is read only when images exist, and it must be set
                            // before setupImagesWall builds the adapter with it.
                            imageDirection = introduction.getInt("Img_Direction");
                            setupImagesWall();

                        } else {
                            thumbnailsTitleView.setVisibility(View.GONE);
                            thumbnailList.setVisibility(View.GONE);
                        }

                        // The Game object carries the launch settings; GameSn here replaces the
                        // serial taken from the arguments.
                        JSONObject game = jsObj.optJSONObject("Game");
                        if (!game.getString("GameSn").equals("")) {
                            GameDetailFragment.this.gameSn = game.getString("GameSn");
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            showDialog(codeFour, getString(R.string.vr_data_error));
                        }

                        if (!game.getString("PageURL").equals("")) {
                            pageUrl = game.getString("PageURL");
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            showDialog(codeFour, getString(R.string.vr_data_error));
                        }

                        if (!game.getString("DisplayType").equals("")) {
                            displayType = game.getInt("DisplayType");
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            showDialog(codeFour, getString(R.string.vr_data_error));
                        }

                        if (!game.getString("IsDalveVio").equals("")) {
                            autoLogin = game.getInt("IsDalveVio");
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            showDialog(codeFour, getString(R.string.vr_data_error));
                        }

                        if (!game.getString("Account_Stage_Restrictions").equals("")) {
                            accountStage = game.getInt("Account_Stage_Restrictions");
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            showDialog(codeFour, getString(R.string.vr_data_error));
                        }

                        if (!game.getString("FactoryID").equals("")) {
                            factoryId = game.getString("FactoryID");
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            showDialog(codeFour, getString(R.string.vr_data_error));
                        }

                        // GameVariables and Direction are optional, so has() guards them and a
                        // missing key keeps the earlier value.
                        if(game.has("GameVariables")) {
                            gameVariables = game.getString("GameVariables");
                        }
                        if(game.has("Direction")) {
                            orientation = game.getInt("Direction");
                        }
                    } else {
                        // A reply that arrives after detaching, whatever its code, leaves the
                        // page.
                        if (!isAdded()) {
                            host.popBack();
                        } else {
                            // Code 501 hides the content and shows the blocking dialog; other
                            // codes show ReturnMsg in a dialog that just closes.
                            if (rtntag == 501) {
                                contentLayout.setVisibility(View.GONE);
                                showDialog(codeFour, jsObj.optString("ReturnMsg"));
                            } else {
                                showDialog(codeZero, jsObj.optString("ReturnMsg"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure only prints the stack trace, and the page keeps whatever was
                    // filled before the exception.
                    e.printStackTrace();
                }
            }
        }));
    }

    @Override
    public void onClick(View v) {
        // The Line and Facebook messages are built from gameName, gameDesc, pageUrl and
        // gameIconUrl as they stand when the icon is tapped.
        switch (v.getId()) {
            case R.id.iv_line:
                shareToLine(getString(R.string.i_am_playing) + gameName + getString(R.string.join_me) + "\n" + pageUrl);
                break;
            case R.id.iv_fb:
                shareToFacebook(getString(R.string.free_my_card_lobby), gameDesc, pageUrl, gameIconUrl);
                break;
            case R.id.bt_play:
                launchGame();
                break;
            case R.id.bt_add:
                // The icon URL is captured now because the confirm callback in showDialog reads
                // shortcutIconUrl later.
                shortcutIconUrl = gameIconUrl;
                showDialog(codeOne, getString(R.string.make_a_shortcut_or_not));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_detail_frag, container, false);
        // The hosting activity has to implement HostCallbacks, or this cast throws
        // ClassCastException.
        host = (HostCallbacks) getActivity();
        host.setScreenName("Frag_Game_Detail");

        // get argument to decide pages
        if (getArguments() != null && getArguments().getString("GAMESN") != null) {
            // GAMESN is required and SourceType is optional; without GAMESN the page pops itself,
            // and the views are never bound and no request is sent.
            gameSn = getArguments().getString("GAMESN");
            if (getArguments().getString("SourceType") != null) {
                sourceType = getArguments().getString("SourceType");
            }
            bindViews(view);
        } else {
            host.popBack();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Taking focus in touch mode lets the view receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The listener always returns false, so every key event, Back included, goes on to normal
        // handling.
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                event.getAction();
                return false;
            }
        });
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen to Firebase Analytics each time the fragment starts.
        AnalyticsHelper.trackScreen(FirebaseAnalytics
                .getInstance(getActivity()), getActivity(),
                "Frag_Game_Detail", GameDetailFragment.class);
    }
}
