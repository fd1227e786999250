/*
 * A card view with two bodies, a mission layout and a news layout, inflated from one resource and
 * switched by setLayoutMode. Callers fill it through setters that mostly show a view only when
 * given non-empty text, after refresh has reset the fields to placeholders and hidden them. News
 * binding passes a "yyyy/MM/dd HH:mm:ss" timestamp through formatRelativeTime, which turns it into
 * a Chinese relative label, and bindNewsWithViews adds a comma-grouped view count. setTextColor
 * colors only the body visible at the time, so it belongs after the layout mode is chosen.
 */
package tw.com.BelteTia.CustomSDK;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvevio.solvalix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Stack;

public class MissionCard extends RewardCardView {

    /**
     * Kept from the constructor to load drawables and strings in the setters.
     */
    private Context context = null;

    //Mission detail
    private TextView titleView = null;
    private TextView gameDescView = null;
    private TextView ruleDescView = null;
    private TextView iconDescView = null;
    private TextView plusView = null;
    private TextView costView = null;
    private ImageView pointsIcon = null;
    private TextView buttonDescView = null;
    private SimpleDraweeView iconView = null;
    private ImageView buttonIcon = null;
    private ImageView iconTypeImage = null;
    private LinearLayout pointsLayout = null;
    private LinearLayout missionBody = null;
    private RelativeLayout buttonLayout = null;
    private FrameLayout headerLayout = null;
    private ImageView closeButton = null;
    /**
     * Points text that means zero, built from "0" and the point string; setPoints hides the points
     * row when given exactly this.
     */
    private final String zeroPointsText;

    {
        // Runs after the parent constructor, so resources are already available, and before the
        // constructor body.
        zeroPointsText = "0" + getResources().getString(R.string.point);
    }

    //=============================================================================================
    //News detail
    private LinearLayout newsBody = null;
    private SimpleDraweeView illustrationView = null;
    private TextView newsTitleView = null;
    private TextView newsTimeView = null;
    private TextView newsDescView = null;
    private TextView viewsView = null;
    private ImageView playIcon = null;
    private View lineView = null;


    //=============================================================================================
    //Constructor
    public MissionCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);

    }

    //=============================================================================================
    //Private methods
    private String formatRelativeTime(final String time) {
        // Expects time as "yyyy/MM/dd HH:mm:ss". A string without the space or with too few parts
        // throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException. The current time is formatted with the same pattern in the
        // default time zone, so both sides are compared field by field.
        String ret = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();

        String[] currentTimeStrings = simpleDateFormat.format(calendar.getTime()).split(" ");
        String[] oldTimeStrings = time.split(" ");
        String[] oldDate = oldTimeStrings[0].split("/");
        String[] currentDate = currentTimeStrings[0].split("/");
        String[] timeStrings = oldTimeStrings[1].split(":");


        // These are plain field differences, not calendar spans: daysDiff compares only the day of
        // the month.
        int daysDiff = Integer.parseInt(currentDate[2]) - Integer.parseInt(oldDate[2]);
        int monthsDiff = 0;
        int yearsDiff = Integer.parseInt(currentDate[0]) - Integer.parseInt(oldDate[0]);

        // When the month differs by exactly one, the days in the old date's month are added,
        // turning a day-of-month gap into elapsed days. Example: old day 30 in a 31-day month and
        // current day 2 give 2 - 30 + 31 = 3. The month index is reduced by one because
        // GregorianCalendar months start at zero.
        if ((monthsDiff = Integer.parseInt(currentDate[1]) - Integer.parseInt(oldDate[1])) == 1) {
            daysDiff += new GregorianCalendar(Integer.parseInt(oldDate[0]),
                    Integer.parseInt(oldDate[1]) - 1,
                    Integer.parseInt(oldDate[2]))
                    .getActualMaximum(Calendar.DAY_OF_MONTH);
            monthsDiff = 0;
        }


        // Any later calendar year prints the full date with its year, whatever the day gap.
        if (yearsDiff > 0) {
            // For 12-hour display, afternoon hours print the 12-hour clock number, so 12:05 shows
            // 12:05 and 15:30 shows 3:30. Morning hours keep the raw string, such as "09".
            ret = Integer.parseInt(timeStrings[0]) >= 12 ? String.format("%s 年 %s 月 %s 日下午 %d:%s", oldDate[0],
                    oldDate[1],
                    oldDate[2],
                    (Integer.parseInt(timeStrings[0]) + 11) % 12 + 1,
                    timeStrings[1]) : String.format("%s 年 %s 月 %s 日上午 %s:%s", oldDate[0],
                    oldDate[1],
                    oldDate[2],
                    timeStrings[0],
                    timeStrings[1]);
        } else if (yearsDiff == 0) {
            // Two or more days back, or a month gap left over, prints month and day with a morning
            // or afternoon mark.
            if (daysDiff > 1 || monthsDiff > 0) {
                ret = Integer.parseInt(timeStrings[0]) >= 12 ?
                        String.format("%s 月 %s 日下午 %d:%s",
                                oldDate[1],
                                oldDate[2],
                                (Integer.parseInt(timeStrings[0]) + 11) % 12 + 1,
                                timeStrings[1]) :
                        String.format("%s 月 %s 日上午 %s:%s",
                                oldDate[1],
                                oldDate[2],
                                timeStrings[0],
                                timeStrings[1]);
            } else if (daysDiff == 1) {
                // Exactly one day back prints yesterday (昨天) with the time.
                ret = Integer.parseInt(timeStrings[0]) >= 12 ?
                        String.format("昨天下午 %d:%s",
                                (Integer.parseInt(timeStrings[0]) + 11) % 12 + 1,
                                timeStrings[1]) :
                        String.format("昨天上午 %s:%s",
                                timeStrings[0],
                                timeStrings[1]);
            } else if (daysDiff == 0) {

                // Same day: both times become seconds since midnight and are subtracted. Example:
                // now 10:00:00 and old 09:15:30 give 36000 - 33330 = 2670 seconds, shown as 44
                // minutes ago.
                String[] newTimeStrings = oldTimeStrings[1].split(":");
                String[] currentTimeSeconds = currentTimeStrings[1].split(":");
                int diff = (Integer.parseInt(currentTimeSeconds[0]) * 3600 + Integer.parseInt(currentTimeSeconds[1]) * 60 + Integer.parseInt(currentTimeSeconds[2]))
                        - (Integer.parseInt(newTimeStrings[0]) * 3600 + Integer.parseInt(newTimeStrings[1]) * 60 + Integer.parseInt(newTimeStrings[2]));


                // The logged diff is in seconds.
                DebugLog.debug("MissionCard", "minutes:" + diff);

                // Each band maps to a label with the elapsed minutes or hours. A negative diff
                // leaves ret null.
                if (diff < 60 && diff >= 0) {
                    // Under sixty seconds shows "剛剛" (just now).
                    ret = "剛剛";
                } else if (diff >= 60 && diff < 3600) {
                    ret = String.format("%d 分鐘前", diff / 60);
                } else if (diff >= 3600) {
                    // Whole hours rounded down, so 7199 seconds shows 1.
                    ret = String.format("%d 小時前", diff / 3600);
                }
            } else {
                // Reached when daysDiff is negative and no later month offset it.
                ret = "來自未來";
            }
        }

        // Any time not matched above is treated as lying in the future
        if (ret == null) {
            ret = "來自未來";
        }

        return ret;
    }

    private void initViews(Context context) {

        // Inflates the card layout with this view as parent, so the lookups below search its
        // children.
        inflate(context, R.layout.mission_card, this);

        iconDescView = (TextView) findViewById(R.id.tv_icon_desc);
        titleView = (TextView) findViewById(R.id.tv_long_title);
        gameDescView = (TextView) findViewById(R.id.tv_long_game_desc);
        ruleDescView = (TextView) findViewById(R.id.tv_long_rule_desc);
        this.plusView = (TextView) findViewById(R.id.tv_plus);
        this.costView = (TextView) findViewById(R.id.tv_cost);
        this.buttonDescView = (TextView) findViewById(R.id.tv_button_desc);
        iconView = (SimpleDraweeView) findViewById(R.id.sdv_icon);
        buttonIcon = (ImageView) findViewById(R.id.iv_button);
        this.pointsIcon = (ImageView) findViewById(R.id.iv_points);
        this.iconTypeImage = (ImageView) findViewById(R.id.iv_icon_type);
        this.pointsLayout = (LinearLayout) findViewById(R.id.ll_points);
        missionBody = (LinearLayout) findViewById(R.id.body_mission);
        buttonLayout = (RelativeLayout) findViewById(R.id.rl_button);
        headerLayout = (FrameLayout) findViewById(R.id.body_header);
        // The header starts hidden.
        headerLayout.setVisibility(GONE);
        // This id comes from the com.fenrimex.sdk R class, not the app's own R.
        closeButton = (ImageView)findViewById(com.fenrimex.sdk.R.id.iv_close);


        newsBody = (LinearLayout) findViewById(R.id.body_news);
        illustrationView = (SimpleDraweeView) findViewById(R.id.sdv_illustration);
        // Fixes the illustration's width-to-height ratio, so its height follows the card width.
        illustrationView.setAspectRatio(1.652439f);
        newsTitleView = (TextView) findViewById(R.id.tv_news_title);
        newsTimeView = (TextView) findViewById(R.id.tv_news_time);
        newsDescView = (TextView) findViewById(R.id.tv_news_desc);
        viewsView = (TextView)findViewById(R.id.tv_views);
        playIcon = (ImageView) findViewById(R.id.iv_play);
        lineView = findViewById(R.id.v_line);
    }

    private void setImageFromRes(ImageView imageView, int resID) {

        // Loads through the stored context with a null theme and replaces whatever drawable the
        // view held.
        imageView.setImageDrawable(context.getResources().getDrawable(resID, null));
    }

    //=============================================================================================
    //Override methods
    @Override
    public void refresh() {
        // Resets text to placeholders and hides the text parts; the setters show them again on
        // non-empty input.
        this.titleView.setText("N/A");
        this.gameDescView.setText("N/A");
        this.ruleDescView.setVisibility(GONE);
        this.gameDescView.setVisibility(INVISIBLE);
        this.titleView.setVisibility(INVISIBLE);
        this.pointsLayout.setVisibility(INVISIBLE);
        this.illustrationView.setImageURI("");
    }

    /**
     * Groups the characters of vc in threes from the right with commas, using one stack to reverse
     * the string and a second to restore its order. Example: "1234567" fills views2 as
     * 7,6,5,",",4,3,2,",",1 and pops back as "1,234,567". The text is written only while the views
     * label is visible, so this must follow setLayoutMode(16).
     */
    public void setViewsCount(final String vc){
        char[] views = vc.toCharArray();
        Stack<String> temp = new Stack<>();
        Stack<String> views2 = new Stack<>();

        for(char v : views){
            temp.push(""+ v);
        }

        int i=0;
        while(!temp.isEmpty()){
            ++i;
            views2.push(temp.pop());

            // The empty check keeps a leading comma off lengths that are multiples of three, so
            // "123456" becomes "123,456".
            if(i == 3 && !temp.isEmpty()) {
                views2.push(",");
                i=0;
            }
        }

        StringBuilder result = new StringBuilder();

        while(!views2.isEmpty()) {
            result.append(views2.pop());
        }

        if(viewsView.getVisibility() == VISIBLE)
            viewsView.setText(String.format(context.getString(R.string.views),result.toString()));
    }

    /**
     * Modes 1 and 16 show the news body, and 16 also shows the view count, the divider and the
     * play icon; any other value shows the mission body and hides the news one.
     */
    public void setLayoutMode(int layoutMode) {
        if (layoutMode == 1 || layoutMode == 16) {
            missionBody.setVisibility(GONE);
            newsBody.setVisibility(VISIBLE);
            newsBody.setBackgroundColor(Color.WHITE);
            if(layoutMode == 16) {
                viewsView.setVisibility(VISIBLE);
                lineView.setVisibility(VISIBLE);
                playIcon.setVisibility(VISIBLE);

            } else {
                viewsView.setVisibility(GONE);
                lineView.setVisibility(GONE);
                playIcon.setVisibility(GONE);
            }
        } else {
            missionBody.setVisibility(VISIBLE);
            newsBody.setVisibility(GONE);
        }
    }

    public void bindNews(String title, String time, String desc, String illustrationUrl) {
        // The mode is set first so the news body is visible; mode 1 also hides the view count, so
        // setViewsCount would write nothing here.
        setLayoutMode(1);

        newsDescView.setText(desc);
        newsTitleView.setText(title);
        newsTimeView.setText(formatRelativeTime(time));
        illustrationView.setImageURI(illustrationUrl);

    }

    @Override
    public RelativeLayout getButton() {
        return buttonLayout;
    }

    /**
     * Returns the close image looked up by the SDK id in initViews.
     */
    public ImageView getHeaderBtn(){return closeButton;}

    @Override
    public SimpleDraweeView getIconView() {
        return iconView;
    }

    public void bindNewsWithViews(final String title, final String time, final String desc, final String illustrationUrl, final String views) {
        // Mode 16 must come before setViewsCount, which writes only while the views label is
        // visible.
        setLayoutMode(16);

        setViewsCount(views);
        newsDescView.setText(desc);
        newsTitleView.setText(title);
        newsTimeView.setText(formatRelativeTime(time));
        illustrationView.setImageURI(illustrationUrl);
    }

    @Override
    public void setButton(int button) {

        // Values 0 to 3 pick a colored selector; any other value falls back to the same green as
        // 0.
        switch (button) {

            case 0:
                setImageFromRes(buttonIcon, R.drawable.button_green_selector);
                break;

            case 1:
                setImageFromRes(buttonIcon, R.drawable.button_grey_selector);
                break;

            case 2:
                setImageFromRes(buttonIcon, R.drawable.button_yellow_selector);
                break;

            case 3:
                setImageFromRes(buttonIcon, R.drawable.button_red_selector);
                break;

            default:
                setImageFromRes(buttonIcon, R.drawable.button_green_selector);
                break;
        }
    }

    @Override
    public void setButtonDesc(@Nullable String buttonDesc) {

        // Null or empty input leaves the current text and visibility untouched; nothing in this
        // method hides the label again.
        if (buttonDesc != null && !buttonDesc.equals("")) {
            this.buttonDescView.setVisibility(VISIBLE);
            this.buttonDescView.setText(buttonDesc);
        }

    }

    @Override
    public void setGameDesc(@Nullable String gameDesc) {

        // Null or empty input keeps the description invisible after refresh.
        if (gameDesc != null && !gameDesc.equals("")) {
            this.gameDescView.setVisibility(VISIBLE);
            this.gameDescView.setText(gameDesc);
        }
    }

    @Override
    public void setIcon(int iconUrls) {

        // Codes 10 to 18 map to drawables; any other code gets the empty drawable.
        switch (iconUrls) {

            case 10:
                setImageFromRes(iconView, R.drawable.restrictlist_icon);
                break;

            case 11:
                setImageFromRes(iconView, R.drawable.icon_7_11);
                break;

            case 12:
                setImageFromRes(iconView, R.drawable.scratcher);
                break;

            case 13:
                setImageFromRes(iconView, R.drawable.lottery);
                break;

            case 14:
                setImageFromRes(iconView, R.drawable.daily_login);
                break;

            case 15:
                setImageFromRes(iconView, R.drawable.icon_sportslottery);
                break;

            case 16:
                setImageFromRes(iconView, R.drawable.icon_online_game);
                break;

            case 17:
                setImageFromRes(iconView, R.drawable.tapjoy_icon);
                break;

            case 18:
                setImageFromRes(iconView, R.drawable.icon_local_lottery);
                break;

            default:
                setImageFromRes(iconView, R.drawable.empty);
                break;
        }
    }

    @Override
    public void setIconDesc(@Nullable String iconDesc) {

        // Unlike the other text setters, empty input hides this label with GONE.
        if (iconDesc != null && !iconDesc.equals("")) {
            this.iconDescView.setVisibility(VISIBLE);
            this.iconDescView.setText(iconDesc);
        } else {
            this.iconDescView.setVisibility(GONE);
        }
    }

    @Override
    public void setIconType(int type) {

        // 1 and 2 show a new or hot badge; 0 and any other value hide it while keeping its space.
        switch (type) {

            case 0:
                this.iconTypeImage.setVisibility(INVISIBLE);
                break;

            case 1:
                this.iconTypeImage.setVisibility(VISIBLE);
                setImageFromRes(iconTypeImage, R.drawable.icon_new);
                break;

            case 2:
                this.iconTypeImage.setVisibility(VISIBLE);
                setImageFromRes(iconTypeImage, R.drawable.icon_hot);
                break;

            default:
                this.iconTypeImage.setVisibility(INVISIBLE);
                break;
        }
    }

    @Override
    public void setPoints(@Nullable String costPoints) {
        // Hides the row, keeping its space, for null, empty or exactly zeroPointsText; any other
        // string is shown as given.
        if (costPoints == null || costPoints.equals("") || costPoints.equals(this.zeroPointsText)) {
            pointsLayout.setVisibility(INVISIBLE);
        } else {
            this.pointsLayout.setVisibility(VISIBLE);
            this.costView.setText(costPoints);
        }
    }

    @Override
    public void setPointsIcon(int pointsType) {

        // Only 0 selects the bpoint drawable; 3 and every other value use mpoint.
        switch (pointsType) {

            case 0:
                setImageFromRes(pointsIcon, R.drawable.bpoint);
                break;

            case 3:
                setImageFromRes(pointsIcon, R.drawable.mpoint);
                break;

            default:
                setImageFromRes(pointsIcon, R.drawable.mpoint);
                break;
        }
    }

    @Override
    public void setRuleDesc(@Nullable String ruleDesc) {

        // Null or empty input leaves the rule line GONE after refresh.
        if (ruleDesc != null && !ruleDesc.equals("")) {
            this.ruleDescView.setVisibility(VISIBLE);
            this.ruleDescView.setText(ruleDesc);
        }
    }

    @Override
    public void setTextColor(int color) {

        // Only the body visible now is colored, so after a later setLayoutMode switch the other
        // body keeps its old colors.
        if (missionBody.getVisibility() == VISIBLE) {
            titleView.setTextColor(color);
            iconDescView.setTextColor(color);
            gameDescView.setTextColor(color);
            ruleDescView.setTextColor(color);
            plusView.setTextColor(color);
            costView.setTextColor(color);
        }
        if (newsBody.getVisibility() == VISIBLE) {
            newsTitleView.setTextColor(color);
            newsTimeView.setTextColor(color);
            newsDescView.setTextColor(color);
            viewsView.setTextColor(color);
        }
    }

    @Override
    public void setTitle(@Nullable String cardTitle) {

        // Null or empty input leaves the "N/A" placeholder hidden after refresh.
        if (cardTitle != null && !cardTitle.equals("")) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(cardTitle);
        }
    }
}
