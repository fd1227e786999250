/*
 * Fills a list view with reward, mission, news and native-ad rows built from a list of JSON
 * objects, and keeps a capped list of opened entries in shared preferences. The constructor opens
 * two preference stores and starts loading Facebook native ads, and the ad listener refreshes the
 * list once they arrive. getView reuses rows through a ViewHolder, then either binds an ad into
 * the row's ad container or picks one of two card views and fills it through a long chain of
 * checks on CatalogType, article_type, type and Condition_Status, where later checks can overwrite
 * earlier ones. saveToReadingHistory turns an entry into a string key with buildItemKey and stores
 * it in a JSON array under the preference key id. Point values shown on cards are multiplied by a
 * factor set through setCurrencyMultiplier.
 */
package tw.com.BelteTia.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MissionCard;
import tw.com.BelteTia.CustomSDK.MissionItem_Old;
import tw.com.BelteTia.CustomSDK.RewardCardView;
import utils.AppLogger;

/**
 * Extends ArrayAdapter so the base class holds the same list; getView still reads entries through
 * its own items reference and bounds-checks positions against it.
 */
public class GameListAdapter extends ArrayAdapter<JSONObject> {

    /**
     * Maximum number of keys kept in the reading history array; once the array reaches this length
     * the oldest key is shifted out to make room.
     */
    private final int historyLimit = 100;
    /**
     * Factor applied to point values by scaleByMultiplier and convertCurrency; it starts at 1, so
     * values show unchanged until setCurrencyMultiplier is called.
     */
    private int currencyMultiplier = 1;
    /**
     * Private store named ReadingHistory; it holds one string under the key id, a JSON object
     * whose id field is the array of history keys.
     */
    private SharedPreferences historyPrefs;
    /**
     * Private store named TimeStore; getView reads ServerTime and BootTime from it to estimate the
     * current server time.
     */
    private SharedPreferences timePrefs;
    /**
     * Entry being bound by the current getView call; it is a shared field, so its value only
     * belongs to the row most recently bound.
     */
    private JSONObject currentEntry;
    /**
     * Holds the history array as it stood after the latest saveToReadingHistory call.
     */
    private JSONArray readingHistory;
    private Context context;

    /**
     * Same list passed to the base adapter; getView reads entries from it by position.
     */
    private List<JSONObject> items;

    /**
     * Ad row layout inside the native ad container, either reused from the container's first child
     * or newly inflated.
     */
    private LinearLayout adView;
    /**
     * Created in initFacebookAdManager with a request for five ads; bindFacebookAdView asks it for
     * one ad per ad row.
     */
    private NativeAdsManager nativeAdsManager;
    /**
     * Container found in the row being bound; the AdOptionsView is created against it.
     */
    private NativeAdLayout nativeAdLayout;

    /**
     * Stores the context and list, opens both private preference stores, and starts the ad request
     * at once, so each adapter instance issues its own ad load.
     */
    public GameListAdapter(Context context, int resource, List<JSONObject> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        historyPrefs = this.context.getSharedPreferences("ReadingHistory", Context.MODE_PRIVATE);
        timePrefs = this.context.getSharedPreferences("TimeStore", Context.MODE_PRIVATE);

        this.initFacebookAdManager();
    }

    /**
     * Fills the given ad container with the next ad from the manager, or hides the container when
     * the manager is not loaded or has no ad to give. The container's existing layout is reused
     * when present so a recycled row does not stack layouts, while the options view is rebuilt
     * each time because it is created for one specific ad.
     */
    private void bindFacebookAdView(View view) {
        AppLogger.logApp("bindFacebookAdView");
        AppLogger.logApp("nativeAdsManager != null >> " + (nativeAdsManager != null));
        AppLogger.logApp("nativeAdsManager.isLoaded() >> " + nativeAdsManager.isLoaded());

        // Ads arrive asynchronously; until the manager reports loaded the row is hidden, and the
        // notifyDataSetChanged in onAdsLoaded makes getView run again so the row can be filled.
        if (this.nativeAdsManager != null && this.nativeAdsManager.isLoaded()) {
            AppLogger.logApp("bindAdView nativeAdsManager loaded");

            // A null result means the manager had no ad to hand out, and the row is hidden below.
            NativeAd nativeAd = this.nativeAdsManager.nextNativeAd();
            if (nativeAd != null) {
                AppLogger.logApp("bindAdView nativeAd != null");

                // Clears any view registration this ad still holds before it is registered again
                // against this row further down.
                nativeAd.unregisterView();


                nativeAdLayout = (NativeAdLayout) view.findViewById(R.id.native_ad_container);
                // A container that already has a child was filled by an earlier bind of this
                // recycled row; otherwise the ad layout is inflated unattached and then added as
                // the only child.
                if (nativeAdLayout.getChildCount() != 0) {
                    adView = (LinearLayout) nativeAdLayout.getChildAt(0);
                } else {
                    adView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.adapter_native_ad_2021, nativeAdLayout, false);
                    nativeAdLayout.addView(adView);
                }

                // Add the AdOptionsView
                LinearLayout adChoicesContainer = view.findViewById(R.id.ad_choices_container);
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdLayout);
                // Old options views are removed first so a recycled row holds exactly one, placed
                // at index 0.
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                // Create native UI using the ad metadata.
                MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift between ads with and without a call to action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Register the title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and call-to-action button are registered as clickable; the media
                // and icon views are passed so the SDK can fill them from the ad.
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

            } else {
                AppLogger.logApp("nativeAd is null");
                view.setVisibility(View.GONE);
            }
        } else {
            AppLogger.logApp("bindAdView nativeAdsManager not loaded");
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the value times currencyMultiplier as text; for example a bonus of 50 with a
     * multiplier of 2 gives 100. Used for Bonus_Distribution, which arrives already read as an
     * int.
     */
    private String scaleByMultiplier(int rawValue) {
        String result;

        try {
            result = String.valueOf(currencyMultiplier * rawValue);
        } catch (Exception unused) {
            result = String.valueOf(rawValue);
        }

        return result;
    }

    /**
     * Parses the text as a whole number and returns it multiplied by currencyMultiplier; text that
     * does not parse, such as 12.5 or an empty string, is returned unchanged. For example rewards
     * 30 with a multiplier of 3 gives 90.
     */
    private String convertCurrency(String rawValue) {
        try {
            int subString = Integer.parseInt(rawValue);
            DebugLog.info("Adapter_ListView_GameList", "rawValue: " + subString + " currencyValue: " + currencyMultiplier);
            return String.valueOf(subString * currencyMultiplier);
        } catch (Exception unused) {
            return rawValue;
        }
    }

    /**
     * Keeps the first 18 characters and appends three dots, so a 25-character name becomes 21
     * characters; titles of 18 characters or fewer pass through unchanged.
     */
    private String truncateTitle(String title) {
        if (title.length() > 18) {
            return title.substring(0, 18) + "...";
        }
        return title;
    }

    /**
     * One past the position of the most recent more_mission entry bound, or -1 until one has been
     * bound; for example a more_mission entry at position 4 stores 5.
     */
    private int moreMissionPosition = -1;
    /**
     * Builds or reuses a row, then for an entry in range shows only the ad container or one of the
     * two card views, with nativeAdUnitView hidden in every case. Card fields are set by a fixed
     * sequence of blocks in which later blocks may overwrite earlier ones, and all card work sits
     * inside one try, so an error partway through leaves that row half filled and only logs it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View entry;
        final GameListAdapter.ViewHolder holder;
        // A recycled view without a tag cannot supply a holder, so it is handled as if no view
        // were given and a fresh row is inflated.
        if (convertView == null || convertView.getTag() == null) { // Init LayoutInflater
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            entry = inflater.inflate(R.layout.entry_directory, parent, false);
            holder = new GameListAdapter.ViewHolder();
            holder.missionCard = (MissionCard) entry.findViewById(R.id.mi_item);
            holder.oldItemView = (MissionItem_Old) entry.findViewById(R.id.mi_item_old);
            holder.adContainerView = entry.findViewById(R.id.native_ad_container);
            holder.nativeAdUnitView = entry.findViewById(R.id.native_ad_unit);

            DebugLog.verbose("Adapter_ListView_GameList", "New View");
            entry.setTag(holder);
        } else {
            entry = convertView;
            holder = (GameListAdapter.ViewHolder) convertView.getTag();
            DebugLog.verbose("Adapter_ListView_GameList", "Recycled View");
        }

        // position + 1 <= size is the same test as position < size; a position outside the list
        // leaves the row's previous contents in place and only logs.
        if (items != null && position + 1 <= items.size()) {
            this.currentEntry = this.items.get(position);

            DebugLog.verbose("Adapter_ListView_GameList", "Position: " + position);
            DebugLog.verbose("Adapter_ListView_GameList", "GameEntry: " + currentEntry);
            DebugLog.error("Adapter_ListView_GameList", "CatalogType: " + currentEntry.optString("CatalogType"));
            DebugLog.verbose("Adapter_ListView_GameList", "Condition Status: " + currentEntry.optString("Condition_Status"));
            DebugLog.verbose("Adapter_ListView_GameList", "Game Name: " + currentEntry.optString("Game_Name"));

            // Entries with CatalogType FBNativeAD carry no card data; their row shows only the ad
            // container, which bindFacebookAdView may hide again when no ad is loaded.
            if (currentEntry.optString("CatalogType").equals("FBNativeAD")) {
                // Native ad
                holder.adContainerView.setVisibility(View.VISIBLE);
                holder.nativeAdUnitView.setVisibility(View.GONE);
                holder.missionCard.setVisibility(View.GONE);
                holder.oldItemView.setVisibility(View.GONE);
                this.bindFacebookAdView(holder.adContainerView);
            } else {
                // Every child is hidden first so a recycled row that last showed an ad or the
                // other card type shows nothing stale; the card chosen below is then made visible.
                holder.adContainerView.setVisibility(View.GONE);
                holder.nativeAdUnitView.setVisibility(View.GONE);
                holder.missionCard.setVisibility(View.GONE);
                holder.oldItemView.setVisibility(View.GONE);
                try {
                    RewardCardView card;

                    //顯示新 card view
                    if (currentEntry.has("article_type") && !currentEntry.optString("article_type").equals("more_mission")) {
                        holder.missionCard.setVisibility(View.VISIBLE);
                        holder.oldItemView.setVisibility(View.GONE);
                        card = holder.missionCard;
                    } else {
                        holder.missionCard.setVisibility(View.GONE);
                        holder.oldItemView.setVisibility(View.VISIBLE);
                        card = holder.oldItemView;

                        // remember where the more_mission entry is
                        if (currentEntry.optString("article_type").equals("more_mission")) {
                            moreMissionPosition = position+1;
                        }
                    }

                    card.refresh();
                    // The article_type branches fill news-style cards from title, fulltime,
                    // summary and thumb, showing loading... for any missing field, and the video
                    // variants also pass pv. These branches write to missionCard, which is the
                    // card made visible for these article types.
                    if (currentEntry.optString("article_type").equals("content_experiment")) {
                        if (currentEntry.optString("datatype").equals("VIDEO")) {
                            String title = currentEntry.optString("title","loading...");
                            String time = currentEntry.optString("fulltime","loading...");
                            String desc = currentEntry.optString("summary","loading...");
                            String iuri = currentEntry.optString("thumb","loading...");
                            String view = currentEntry.optString("pv","loading...");

                            holder.missionCard.bindNewsWithViews(title, time, desc, iuri, view);
                        } else if (currentEntry.optString("datatype").equals("NEWS")) {
                            String title = currentEntry.optString("title","loading...");
                            String time = currentEntry.optString("fulltime","loading...");
                            String desc = currentEntry.optString("summary","loading...");
                            String iuri = currentEntry.optString("thumb","loading...");

                            holder.missionCard.bindNews(title, time, desc, iuri);
                        }
                    } else if (currentEntry.optString("article_type").equals("latest_news")) {
                        String title = currentEntry.optString("title","loading...");
                        String time = currentEntry.optString("fulltime","loading...");
                        String desc = currentEntry.optString("summary","loading...");
                        String iuri = currentEntry.optString("thumb","loading...");

                        holder.missionCard.bindNews(title, time, desc, iuri);

                    } else if (currentEntry.optString("article_type").equals("video_review")) {
                        String title = currentEntry.optString("title","loading...");
                        String time = currentEntry.optString("fulltime","loading...");
                        String desc = currentEntry.optString("summary","loading...");
                        String iuri = currentEntry.optString("thumb","loading...");
                        String view = currentEntry.optString("pv","loading...");

                        holder.missionCard.bindNewsWithViews(title, time, desc, iuri, view);

                    } else if ("more_mission".equals(currentEntry.optString("article_type", null))) {
                        holder.oldItemView.applyTapjoyDefaults();
                    } else {
                        // Catalog entries: the first chain sets icon, title and description by
                        // CatalogType, then the separate if blocks below adjust title, price
                        // caption, button, points and type-specific fields, each able to overwrite
                        // what an earlier block set.
                        if (currentEntry.optString("CatalogType").equals("113_mission")) {
                            DebugLog.debug("Adapter_ListView_GameList", "113 mission");

                            // 113_mission entries read lowercase keys; the button takes the open
                            // state only when status is 3 and progress is 100, and the execute
                            // state otherwise.
                            card.setTitle(truncateTitle(currentEntry.optString("name")));
                            card.setGameDesc(currentEntry.optString("caption"));
                            card.getIconView().setImageURI(currentEntry.optString("icon"));
                            // rewards is multiplied here; the points block further down leaves
                            // this value in place for 113_mission.
                            card.setPoints(convertCurrency(currentEntry.optString("rewards")));
                            card.setPointsIcon(3);
                            if(currentEntry.optString("status").equals("3") && currentEntry.optString("progress").equals("100")) {
                                card.setButton(2);
                                card.setButtonDesc(context.getResources().getString(R.string.catalog_open));
                            } else {
                                card.setButton(0);
                                card.setButtonDesc(context.getResources().getString(R.string.button_execute));
                            }
                            card.setIconDesc(context.getResources().getString(R.string.free));

                        } else if (currentEntry.optString("CatalogType").equals("9")) {
                            card.setIcon(10);
                            card.setGameDesc(currentEntry.optString("Mission_Description"));
                            card.setIconDesc(null);
                        } else if (!currentEntry.optString("CatalogType").equals("121") && !currentEntry.optString("CatalogType").equals("122") && !currentEntry.optString("CatalogType").equals("124") && !currentEntry.optString("CatalogType").equals("123") && !currentEntry.optString("CatalogType").equals("800")) {
                            card.setGameDesc(currentEntry.optString("Mission_Description"));
                            card.getIconView().setImageURI(currentEntry.optString("GameIcon"));
                        } else {
                            // Types 121 to 124 and 800 clear the icon caption and each set their
                            // own fixed icon number.
                            card.setIconDesc(null);
                            if (currentEntry.optString("CatalogType").equals("121")) {
                                card.setIcon(12);
                                card.setTitle(context.getResources().getString(R.string.scratch_card_mission_title));
                                // The scratch card description is only set when the device
                                // language code contains zh; for other languages no description is
                                // set for this entry here.
                                if (Locale.getDefault().getLanguage().contains("zh")) {
                                    card.setGameDesc(context.getResources().getString(R.string.scratch_card_description));
                                }
                                card.setRuleDesc(currentEntry.optString("GiveBudget"));
                            } else if (currentEntry.optString("CatalogType").equals("122")) {
                                card.setIcon(13);
                                card.setTitle(currentEntry.optString("Game_Name"));
                                card.setGameDesc(currentEntry.optString("DeadlineMsg"));
                                card.setRuleDesc(null);
                            } else if (currentEntry.optString("CatalogType").equals("124")) {
                                card.setIcon(14);
                                card.setTitle(currentEntry.optString("Game_Name"));
                                card.setGameDesc(currentEntry.optString("Mission_Description"));
                                card.setRuleDesc(null);
                            } else if (currentEntry.optString("CatalogType").equals("123")) {
                                card.setIcon(15);
                                card.setTitle(currentEntry.optString("Game_Name"));
                                card.setGameDesc(currentEntry.optString("Mission_Description"));
                                card.setRuleDesc(currentEntry.optString("Rule_Description"));
                            } else if (currentEntry.optString("CatalogType").equals("800")) {
                                card.setIcon(16);
                                card.setTitle(currentEntry.optString("Game_Name"));
                                card.setGameDesc(currentEntry.optString("Mission_Description"));
                            }
                        }

                        // These catalog types take their title and rule text straight from
                        // Game_Name and Rule_Description.
                        if (currentEntry.optString("CatalogType").equals("1") || currentEntry.optString("CatalogType").equals("9") || currentEntry.optString("CatalogType").equals("10") || currentEntry.optString("CatalogType").equals("3") || currentEntry.optString("CatalogType").equals("11") || currentEntry.optString("CatalogType").equals("xxx") || currentEntry.optString("CatalogType").equals("51")) {
                            card.setTitle(currentEntry.optString("Game_Name"));
                            card.setRuleDesc(currentEntry.optString("Rule_Description"));
                        } else if (currentEntry.optString("CatalogType").equals("2")) {
                            // Type 2 entries use the product name cut to 18 characters and show
                            // the video length unless VideoMissionType is 2.
                            card.setTitle(truncateTitle(currentEntry.optString("Product_Name")));

                            if (!currentEntry.optString("VideoMissionType").equals("2")) {
                                // parseInt throws on a missing or non-numeric Play_TotalSecond;
                                // the outer catch then ends this row's binding before the button
                                // and points are set.
                                int videoSeconds = Integer.parseInt(currentEntry.optString("Play_TotalSecond"));

                                // Lengths over a minute are split, so 125 seconds gives 2 minutes
                                // and 5 seconds; exactly 60 stays as 60 seconds.
                                if (videoSeconds > 60) {
                                    int minutes = videoSeconds / 60;
                                    int seconds = videoSeconds % 60;
                                    card.setRuleDesc(context.getResources().getString(R.string.approx)
                                            + minutes + context.getResources().getString(R.string.mins)
                                            + seconds + context.getResources().getString(R.string.secs));
                                } else {
                                    card.setRuleDesc(context.getResources().getString(R.string.approx)
                                            + currentEntry.optString("Play_TotalSecond")
                                            + context.getResources().getString(R.string.secs));
                                }
                            }
                        }

                        // The default -999 marks a missing UnitPrice: a missing price leaves the
                        // caption as set above, 0 shows the free label, and any other value is
                        // shown as the caption text.
                        if (!currentEntry.optString("UnitPrice", "-999").equals("0") && !currentEntry.optString("UnitPrice", "-999").equals("-999")) {
                            card.setIconDesc(currentEntry.optString("UnitPrice"));
                        } else if (currentEntry.optString("UnitPrice", "-999").equals("0")) { //display free
                            card.setIconDesc(context.getResources().getString(R.string.free));
                        }

                        // Condition_Status picks the button state and label; status 10 on a Sub
                        // mission depends on whether the estimated server time falls inside the
                        // mission's start and end dates.
                        if (currentEntry.optString("Condition_Status").equals("10") && !currentEntry.optString("Mission_Type").equals("Sub")) {
                            if (currentEntry.optString("CatalogType").equals("10")) {
                                card.setButtonDesc(context.getResources().getString(R.string.button_trial_game));
                                card.setButton(0);
                            } else {
                                card.setButtonDesc(context.getResources().getString(R.string.catalog_open));
                                card.setButton(2);
                            }
                        } else if (currentEntry.optString("Condition_Status").equals("10") && currentEntry.optString("Mission_Type").equals("Sub")) { // Compare dates for items based on date of offering
                            // The date fields carry a T between date and time, which is replaced
                            // by a space to match this pattern.
                            SimpleDateFormat simpleDateParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            String startDate = currentEntry.optString("Mission_StartDateTime").replace("T", " ");
                            String endDate = currentEntry.optString("Mission_EndDateTime").replace("T", " ");
                            long storedServerTime = timePrefs.getLong("ServerTime", 0);
                            long storedBootTime = timePrefs.getLong("BootTime", 0);
                            // Server time is estimated as stored server time plus the time elapsed
                            // since the stored boot reading; for example ServerTime 1,000,000 ms,
                            // BootTime 5,000 and elapsedRealtime 8,000 give 1,003,000. With
                            // nothing stored both defaults are 0 and the result is the time since
                            // boot.
                            long currentTime = (storedServerTime + SystemClock.elapsedRealtime()) - storedBootTime;
                            Calendar now = Calendar.getInstance(Locale.ENGLISH);
                            Calendar startTime = Calendar.getInstance(Locale.ENGLISH);
                            Calendar endTime = Calendar.getInstance(Locale.ENGLISH);
                            // If a date fails to parse, that calendar and any later one in this
                            // block keep the device's current time, and the window test below
                            // compares against that.
                            try {
                                now.setTimeInMillis(currentTime);
                                startTime.setTime(simpleDateParse.parse(startDate));
                                endTime.setTime(simpleDateParse.parse(endDate));
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            // Outside the start to end window the try-game label and state 0 are
                            // shown; inside it, the open label and state 2.
                            if (now.before(startTime) || now.after(endTime)) {
                                card.setButtonDesc(context.getResources().getString(R.string.button_trial_game));
                                card.setButton(0);
                            } else {
                                card.setButtonDesc(context.getResources().getString(R.string.catalog_open));
                                card.setButton(2);
                            }
                        } else if (currentEntry.optString("Condition_Status").equals("0")) {
                            if (currentEntry.optString("CatalogType").equals("800")) {
                                card.setButtonDesc(context.getResources().getString(R.string.button_enter));
                            } else {
                                card.setButtonDesc(context.getResources().getString(R.string.button_execute));
                            }
                            card.setButton(0);
                        } else if (currentEntry.optString("Condition_Status").equals("20")) {
                            card.setButtonDesc(context.getResources().getString(R.string.catalog_open));
                            card.setButton(3);
                        } else if (currentEntry.optString("Condition_Status").equals("30")) {
                            card.setButtonDesc(context.getResources().getString(R.string.button_trial_game));
                            card.setButton(0);
                        } else if (currentEntry.optString("Condition_Status").equals("40")) {
                            card.setButtonDesc(context.getResources().getString(R.string.full_button));
                            card.setButton(1);
                        }
                        // Types 121 to 124 always get the mini game label and state 0, replacing
                        // whatever Condition_Status set.
                        if (currentEntry.optString("CatalogType").equals("121") || currentEntry.optString("CatalogType").equals("122") || currentEntry.optString("CatalogType").equals("123") || currentEntry.optString("CatalogType").equals("124")) {
                            card.setButtonDesc(context.getResources().getString(R.string.mini_game_btn_txt));
                            card.setButton(0);
                        }

                        // Coin_Type 2 picks point icon 0 and anything else picks 3; types 124 and
                        // 60 may set it again from their own coin fields below.
                        if (currentEntry.optString("Coin_Type").equals("2")) {
                            card.setPointsIcon(0);
                        } else {
                            card.setPointsIcon(3);
                        }

                        // CatalogType 51 replaces the status button: eventStatus 1 shows share
                        // with state 0, and any other or missing value shows finished with state
                        // 1.
                        if (currentEntry.optString("CatalogType").equals("51")) {
                            if (currentEntry.optInt("eventStatus", 0) == 1) {
                                card.setButtonDesc(context.getResources().getString(R.string.catalog_share));
                                card.setButton(0);
                            } else {
                                card.setButtonDesc(context.getResources().getString(R.string.catalog_finished));
                                card.setButton(1);
                            }
                        }

                        // getInt throws if Bonus_Distribution is present but not a number, ending
                        // this row's binding in the catch. A zero, negative or missing bonus
                        // clears the points, except for 113_mission, whose rewards were set above.
                        if (currentEntry.has("Bonus_Distribution") && currentEntry.getInt("Bonus_Distribution") > 0) {
                            card.setPoints(scaleByMultiplier(currentEntry.getInt("Bonus_Distribution")));
                        } else if (!currentEntry.optString("CatalogType").equals("113_mission")) {
                            card.setPoints(null);
                        }

                        // CatalogType 9 is shown as open with state 2 whatever Condition_Status
                        // chose above.
                        if (currentEntry.optString("CatalogType").equals("9")) {
                            card.setButtonDesc(context.getResources().getString(R.string.catalog_open));
                            card.setButton(2);
                        }


                        // For type 124 with a Coin value the points are replaced by the converted
                        // Coin, and CoinType B picks point icon 0.
                        if (currentEntry.optString("CatalogType").equals("124") && currentEntry.has("Coin")) {
                            card.setPoints(convertCurrency(currentEntry.optString("Coin")));
                            // 幣別變更
                            if (currentEntry.optString("CoinType").equals("B")) {
                                card.setPointsIcon(0);
                            } else {
                                card.setPointsIcon(3);
                            }
                        }

                        DebugLog.verbose("Adapter_ListView_GameList", "Type: " + currentEntry.optInt("type"));
                        // The numeric type field drives a second family of entries read from
                        // lowercase keys such as name, desc, iurl, tag, memo and btn; a missing
                        // type reads as 0 and matches none of these blocks.
                        if (currentEntry.optInt("type") == 21) {
                            if (currentEntry.has("name"))
                            {
                                DebugLog.verbose("Adapter_ListView_GameList", "Game Name: " + currentEntry.optString("name"));
                                card.setTitle(truncateTitle(currentEntry.optString("name")));
                            }
                            if (currentEntry.has("desc"))
                                card.setGameDesc(currentEntry.optString("desc"));
                            card.getIconView().setImageURI(currentEntry.optString("iurl"));
                            if (currentEntry.has("tag"))
                                card.setIconDesc(currentEntry.optString("tag"));
                            else
                                card.setIconDesc("");

                            // btn 110, 120 and 130 map to the reserve, attend and open labels; any
                            // other value leaves the button as set earlier.
                            if (currentEntry.optInt("btn") == 110) {
                                card.setButton(0);
                                card.setButtonDesc(MyApplication.getInstance().getResources().getString(R.string.catalog_reserve));
                            } else if (currentEntry.optInt("btn") == 120) {
                                card.setButton(1);
                                card.setButtonDesc(MyApplication.getInstance().getResources().getString(R.string.catalog_attend));
                            } else if (currentEntry.optInt("btn") == 130) {
                                card.setButton(2);
                                card.setButtonDesc(MyApplication.getInstance().getResources().getString(R.string.catalog_open));
                            }
                        }
                        // Types 30, 31, 32 and 100 fill the same fields the same way, and btn 0,
                        // which is also what a missing btn reads as, sets the execute button.
                        if (currentEntry.optInt("type") == 30) {
                            card.getIconView().setImageURI(currentEntry.optString("iurl"));
                            if (currentEntry.has("tag"))
                                card.setIconDesc(currentEntry.optString("tag"));
                            else
                                card.setIconDesc("");
                            if (currentEntry.has("name"))
                                card.setTitle(truncateTitle(currentEntry.optString("name")));
                            if (currentEntry.has("desc"))
                                card.setGameDesc(currentEntry.optString("desc"));
                            if (currentEntry.has("memo"))
                                card.setRuleDesc(currentEntry.optString("memo"));
                            if (currentEntry.optInt("btn") == 0) {
                                card.setButton(0);
                                card.setButtonDesc(MyApplication.getInstance().getResources().getString(R.string.button_execute));
                            }
                        }
                        if (currentEntry.optInt("type") == 31 || currentEntry.optInt("type") == 32) {
                            card.getIconView().setImageURI(currentEntry.optString("iurl"));
                            if (currentEntry.has("tag"))
                                card.setIconDesc(currentEntry.optString("tag"));
                            else
                                card.setIconDesc("");
                            if (currentEntry.has("name"))
                                card.setTitle(truncateTitle(currentEntry.optString("name")));
                            if (currentEntry.has("desc"))
                                card.setGameDesc(currentEntry.optString("desc"));
                            if (currentEntry.has("memo"))
                                card.setRuleDesc(currentEntry.optString("memo"));
                            if (currentEntry.optInt("btn") == 0) {
                                card.setButton(0);
                                card.setButtonDesc(MyApplication.getInstance().getResources().getString(R.string.button_execute));
                            }
                        }
                        if (currentEntry.optInt("type") == 60) {
                            card.getIconView().setImageURI(currentEntry.optString("iurl"));
                            if (currentEntry.has("tag"))
                                card.setIconDesc(currentEntry.optString("tag"));
                            else
                                card.setIconDesc("");
                            if (currentEntry.has("name"))
                                card.setTitle(truncateTitle(currentEntry.optString("name")));
                            if (currentEntry.has("desc"))
                                card.setGameDesc(currentEntry.optString("desc"));
                            if (currentEntry.has("memo"))
                                card.setRuleDesc(currentEntry.optString("memo"));
                            // Type 60 also sets points from coin through the multiplier, with
                            // icoin B picking point icon 0, and its default button uses the invite
                            // label.
                            if (currentEntry.has("coin")) {
                                card.setPoints(convertCurrency(currentEntry.optString("coin")));

                                // 幣別變更
                                if (currentEntry.optString("icoin").equals("B")) {
                                    card.setPointsIcon(0);
                                } else {
                                    card.setPointsIcon(3);
                                }
                            }
                            if (currentEntry.optInt("btn") == 0) {
                                card.setButton(0);
                                card.setButtonDesc(MyApplication.getInstance().getResources().getString(R.string.invite_button));
                            }
                        }

                        if(currentEntry.optInt("type") == 100) {
                            DebugLog.info("Adapter_ListView_GameList", "in type 100: " + currentEntry.toString());

                            card.getIconView().setImageURI(currentEntry.optString("iurl"));
                            if (currentEntry.has("tag")) {
                                card.setIconDesc(currentEntry.optString("tag"));
                            }
                            else
                                card.setIconDesc("");
                            if (currentEntry.has("name"))
                                card.setTitle(truncateTitle(currentEntry.optString("name")));
                            if (currentEntry.has("desc"))
                                card.setGameDesc(currentEntry.optString("desc"));
                            if (currentEntry.has("memo"))
                                card.setRuleDesc(currentEntry.optString("memo"));
                            if (currentEntry.optInt("btn") == 0) {
                                card.setButton(0);
                                card.setButtonDesc(MyApplication.getInstance().getResources().getString(R.string.button_execute));
                            }
                        }



                        // CatalogType 110 takes its text from eventname, action and memo, each
                        // only when present.
                        if (currentEntry.optString("CatalogType").equals("110")) {
                            if (currentEntry.has("eventname"))
                                card.setTitle(currentEntry.optString("eventname"));
                            if (currentEntry.has("action"))
                                card.setGameDesc(currentEntry.optString("action"));

                            if (currentEntry.has("memo"))
                                card.setRuleDesc(currentEntry.optString("memo"));
                            if (currentEntry.optInt("btn") == 0) {
                                card.setButton(0);
                                card.setButtonDesc(MyApplication.getInstance().getResources().getString(R.string.button_execute));
                            }
                        }
                        if (currentEntry.optString("CatalogType").equals("lottery")) {
                            // getJSONObject throws when data is missing or not an object, so such
                            // a lottery entry stops binding in the catch with its icon and texts
                            // unset.
                            JSONObject lotteryData = currentEntry.getJSONObject("data");
                            card.setIcon(18);
                            card.setTitle(lotteryData.optString("list_title"));
                            card.setGameDesc(lotteryData.optString("list_subtitle"));
                            card.setRuleDesc(lotteryData.optString("list_description"));
                        }
                    }
                } catch (Exception e) {
                    // An error ends binding for this row only; fields set before the failure stay,
                    // and the row is still returned.
                    DebugLog.error("Adapter_ListView_GameList", e.toString());
                }
            }

        } else {
            DebugLog.error("Adapter_ListView_GameList", "null item");
        }
        // The holder is set again so rows that came through the recycled path keep the same tag.
        entry.setTag(holder);
        return entry;
    }


    /**
     * Caches the four child views of an entry_directory row so a recycled row skips the lookups.
     */
    static class ViewHolder {
        MissionCard missionCard;
        MissionItem_Old oldItemView;
        View adContainerView;
        View nativeAdUnitView;
    }

    /**
     * Adds the key of the entry at position to the stored history when it is not already there,
     * then saves and refreshes the list. When the array already holds historyLimit keys, every
     * element is first moved down one place, so with 100 keys the first is dropped and a new key
     * is written into index 99. If the key is already present nothing is written to preferences,
     * though readingHistory keeps the shifted array.
     */
    public void saveToReadingHistory(int position) {
        JSONObject history;
        // An empty stored string means no history has been saved yet, so a fresh object and array
        // are started.
        String idList = historyPrefs.getString("id", "");
        DebugLog.debug("Adapter_ListView_GameList", "saveToReadingHistory");
        String item = buildItemKey((JSONObject) getItem(position));
        JSONArray itemList;

        try {
            if ("".equals(idList)) {
                //地一次時執行
                history = new JSONObject();
                itemList = new JSONArray();
            } else {
                history = new JSONObject(idList);
                itemList = history.getJSONArray("id");
            }
            //限制100個item of itemList, 已達限制則挪動itemList position順序並插入item
            if (itemList.length() >= historyLimit) {
                for (int i = 0; i < itemList.length() - 1; i++) {
                    itemList.put(i, itemList.get(i + 1));
                }
            }

            boolean isExist = false;
            for (int i = 0; i < itemList.length(); i++) {
                // Every stored key is compared as a string; a match anywhere marks the key as
                // present.
                if (item.equals(itemList.getString(i))) {
                    isExist = true;
                }
            }
            if (!isExist) {
                if (itemList.length() >= historyLimit) {
                    itemList.put(historyLimit - 1, item);
                } else {
                    itemList.put(item);
                }
                history.put("id", itemList);
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so the debug read below already sees the new value.
                historyPrefs.edit().putString("id", history.toString()).apply();
            }

            DebugLog.debug("Adapter_ListView_GameList", "history:" + historyPrefs.getString("id", ""));

            this.readingHistory = itemList;
            // Rows are redrawn after every call, whether or not the history changed.
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a key from the first identifying field found, checked in order CatalogType, type,
     * article_type. For example CatalogType 2 with Sn 57 gives CatalogType257, 113_mission with
     * offerId 9 gives 113_mission9, and more_mission gives more_mission. A missing value field
     * adds the text null, so type 30 without sn gives type30null, and an entry matching no rule
     * gives nullnull.
     */
    private String buildItemKey(JSONObject item) {
        boolean identified = false;
        String key = null, field = null, value = null;

        field = item.optString("CatalogType", null);
        if (field != null) {
            // The match ignores case, but the key always uses this fixed spelling, so differently
            // cased values map to the same key.
            if (field.compareToIgnoreCase("113_mission") == 0) {
                key = "113_mission";
                value = item.optString("offerId", null);
            } else {
                key = "CatalogType" + field;
                value = item.optString("Sn", null);
            }
            identified = true;
        }

        if (!identified) { // otherwise key by type/sn
            field = item.optString("type", null);
            if (field != null) {
                key = "type" + field;
                value = item.optString("sn", null);

                identified = true;
            }
        }

        if (!identified) { // otherwise key by article_type
            field = item.optString("article_type", null);
            if (field != null) {
                if (field.compareToIgnoreCase("video_review") == 0) {
                    key = "video_review";
                    value = item.optString("vid", null);
                } else if (field.compareToIgnoreCase("latest_news") == 0) {
                    // The topic_id is part of the key, so the same id under two topics yields two
                    // different keys.
                    key = "latest_news" + item.optString("topic_id", null);
                    value = item.optString("id", null);
                } else if (field.compareToIgnoreCase("more_mission") == 0) {
                    key = "more_mission";
                    value = "";
                }
            }
        }

        return key + value;
    }

    /**
     * Creates the manager with a request for five ads, registers the listener, and starts loading;
     * results arrive through the listener after the constructor has returned.
     */
    private void initFacebookAdManager() {
        AppLogger.logError("\n\ninitFacebookAdManager\n\n");

        // Registers a device id with the SDK for test ads before the request is made.
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");

        nativeAdsManager = new NativeAdsManager(this.context, "YOUR_PLACEMENT_ID", 5);
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // Call nextNativeAd to get an ad from the NativeAdsManager
                AppLogger.logApp("onAdsLoaded");

                // Logs the advertiser of each unique ad by calling nextNativeAd once per ad, then
                // refreshes the list so ad rows are bound again now that the manager is loaded.
                int count = nativeAdsManager.getUniqueNativeAdCount();
                AppLogger.logApp("nativeAdsManager count >> " + count);

                for (int i = 0; i < count; i++) {
                    NativeAd ad = nativeAdsManager.nextNativeAd();
                    AppLogger.logApp("ad name >> " + ad.getAdvertiserName());
                }
                notifyDataSetChanged();
            }

            // Errors are only logged; the manager stays not loaded, so every ad row keeps being
            // hidden.
            @Override
            public void onAdError(AdError adError) {
                // Ad error callback
                AppLogger.logError("onAdError");
                AppLogger.logError("onAdError " + adError.getErrorCode());
                AppLogger.logError("onAdError " + adError.getErrorMessage());
            }
        });

        // initiate a request to load an ad
        nativeAdsManager.loadAds();
    }

    /**
     * Applies to values formatted on later binds; rows already on screen keep their old numbers
     * until notifyDataSetChanged or scrolling binds them again.
     */
    public void setCurrencyMultiplier(int multiplier) {
        this.currencyMultiplier = multiplier;
    }

    /**
     * Only delegates to the base adapter, which makes the list view call getView again for its
     * visible rows.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
