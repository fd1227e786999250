/*
 * Builds a mission card from the mission_item_old layout, and callers fill its title, game
 * description, rule description, icon, badge, points and button through the overridden setters.
 * Each text setter ends in applyMaxLines. That method caps the description lines, then measures
 * the three text views, either by posting to them or by a one-shot global layout listener. It
 * feeds their line counts into a listener that sums them and resizes the description block. The
 * constructor must inflate the views before settingAttrs runs, and refresh clears the counters and
 * texts so the card can be filled again.
 */
package tw.com.BelteTia.CustomSDK;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvevio.solvalix.R;

import tw.com.BelteTia.CustomSDK.Display.DisplayUtils;

public class MissionItem_Old extends RewardCardView {
    /**
     * Kept so the setters and the posted layout runnables can reach resources and convert dp
     * values after construction.
     */
    private Context context;

    /**
     * Receives one text view's line count; flag_number is 1 for the title, 2 for the game
     * description and 4 for the rule description, so the bits can be ORed to tell when all three
     * have reported.
     */
    private interface LineCountListener {
        void onLineCount(int flag_number, int line_count);
    }

    /**
     * Field initializers such as pointsZeroText and measureOnPost run after super and before this
     * body, so settingAttrs can still override measureOnPost; initViews must come first because
     * every setter settingAttrs calls touches the inflated views.
     */
    public MissionItem_Old(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
        settingAttrs(attrs);
    }

    /**
     * Reads a missionType attribute from a custom namespace; a missing or empty value, or any
     * value other than the two matched strings, leaves the card as inflated.
     */
    private void settingAttrs(AttributeSet attrs) {
        String types = attrs.getAttributeValue("http://schemas.android.com/apk/tw.com.solvalix.uitest", "missionType");
        if (!TextUtils.isEmpty(types)) {
            if (types.equals("tapjoy")) {
                // Cleared before the setters because each text setter calls applyMaxLines, which
                // checks this flag to choose global layout listeners instead of posted runnables.
                measureOnPost = false;

                // These are the same values applyTapjoyDefaults sets, except that the icon
                // description is left untouched here.
                setButtonDesc(context.getResources().getString(R.string.button_execute));
                setPoints(context.getResources().getString(R.string.third_party_reward_Even_More));
                setTitle(context.getResources().getString(R.string.third_party_reward_More_missions));
                setGameDesc(context.getResources().getString(R.string.third_party_reward_Get_More_DalveVio_Points));
                setRuleDesc(context.getResources().getString(R.string.third_party_reward_Over_Million_Points_Redeemed));

                setButton(0);
                setIcon(17);
                setPointsIcon(3);
            } else if (types.equals("playNow")) {
                // A null value shows the no-points button; playNow is set afterwards, so it only
                // affects applyMaxLines calls made from then on.
                setPoints(null);
                playNow = true;
            }

        }
    }

    /**
     * Unlike the attribute branch, this also hides the icon description, and the measurement it
     * triggers uses whichever measureOnPost mode the card already has.
     */
    public void applyTapjoyDefaults() {
        setButtonDesc(context.getResources().getString(R.string.button_execute));
        setPoints(context.getResources().getString(R.string.third_party_reward_Even_More));
        setTitle(context.getResources().getString(R.string.third_party_reward_More_missions));
        setGameDesc(context.getResources().getString(R.string.third_party_reward_Get_More_DalveVio_Points));
        setRuleDesc(context.getResources().getString(R.string.third_party_reward_Over_Million_Points_Redeemed));

        setButton(0);
        setIcon(17);
        setPointsIcon(3);
        setIconDesc(null);
    }

    /**
     * Compared with the exact text passed to setPoints: zero followed by the localized point word
     * counts as no points, while any other spelling of zero shows the points button.
     */
    private final String pointsZeroText = "0" + getResources().getString(R.string.point);
    /**
     * True posts a measurement on every applyMaxLines call; false uses one-shot global layout
     * listeners that report only when a line count changed.
     */
    private boolean measureOnPost = true;
    private LineCountListener lineListener;
    /**
     * Last line counts seen by the global layout listeners; refresh resets them to 0 so the next
     * layout reports again.
     */
    private int titleLines;
    private int gameDescLines;
    private int ruleDescLines;
    /**
     * Running line total and OR of reported flag bits; both go back to 0 once all three views
     * (flags 7) have reported, so the next round starts fresh.
     */
    private int lineSum;
    private int flags;
    /**
     * Set only by the playNow attribute; switches applyMaxLines to one line for the rule
     * description and two for the game description.
     */
    private boolean playNow;
    private LinearLayout longDescriptionLayout;
    private RelativeLayout buttonLayout;
    private RelativeLayout buttonNoPointsLayout;
    private TextView iconDescView;
    private SimpleDraweeView iconView;
    private ImageView buttonIcon;
    private ImageView buttonNoPointsIcon;
    private ImageView pointsIcon;
    private ImageView iconTypeView;
    private TextView longTitleView;
    private TextView longGameDescView;
    private TextView longRuleDescView;
    private TextView costView;
    private TextView plusView;
    private TextView buttonDescView;
    private TextView buttonDescNoPointsView;

    /**
     * Caps the descriptions, installs a new lineListener and schedules line-count reports for the
     * three views. Each call replaces the listener and queues three more reports, and every queued
     * report calls whichever listener is current when it runs.
     */
    private void applyMaxLines() {
        // Outside playNow, a visible non-empty rule description gets 2 lines and squeezes the game
        // description to 1; without it the game description may use 3. The title is never capped
        // here.
        if (!playNow) {
            if (longRuleDescView.getVisibility() == VISIBLE && !TextUtils.isEmpty(longRuleDescView.getText())) {
                longRuleDescView.setSingleLine(false);
                longRuleDescView.setEllipsize(TextUtils.TruncateAt.END);
                longRuleDescView.setMaxLines(2);

                longGameDescView.setSingleLine(false);
                longGameDescView.setEllipsize(TextUtils.TruncateAt.END);
                longGameDescView.setMaxLines(1);
            } else {
                longGameDescView.setSingleLine(false);
                longGameDescView.setEllipsize(TextUtils.TruncateAt.END);
                longGameDescView.setMaxLines(3);
            }
        } else {
            longRuleDescView.setSingleLine(false);
            longRuleDescView.setEllipsize(TextUtils.TruncateAt.END);
            longRuleDescView.setMaxLines(1);

            longGameDescView.setSingleLine(false);
            longGameDescView.setEllipsize(TextUtils.TruncateAt.END);
            longGameDescView.setMaxLines(2);
        }

        lineListener = new LineCountListener() {
            @Override
            public void onLineCount(int flag_number, int line_count) {
                // Example: title 2 lines, game description 1, rule description 2; the sum goes 2,
                // then 3, both below 4, then 5 with flags 7 on the third report, so the counters
                // reset and the four-or-more branch is taken.
                lineSum += line_count;
                flags = flags | flag_number;

                // Four or more lines give a fixed 86 dp block centered vertically beside the icon,
                // unless the icon description is shown; then the block wraps its content and
                // aligns to the icon layer's top, as in the short case.
                if (lineSum >= 4) {
                    // The reset happens before the layout is chosen, but the branch was already
                    // decided from the sum, so the last report of a round still applies.
                    if ((flags & 7) == 7) {
                        lineSum = 0;
                        flags = 0;
                    }

                    if (iconDescView.getVisibility() != VISIBLE) {
                        // Posted so the layout params change after the current pass instead of
                        // inside the callback that reported the count.
                        longDescriptionLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                // Fills the width between ll_icon_layer and left_area with a fixed
                                // height, so the text sits centered in the card.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(86, context));
                                params.addRule(RelativeLayout.LEFT_OF, R.id.left_area);
                                params.addRule(RelativeLayout.CENTER_VERTICAL);
                                params.addRule(RelativeLayout.RIGHT_OF, R.id.ll_icon_layer);
                                longDescriptionLayout.setGravity(Gravity.CENTER_VERTICAL);
                                longDescriptionLayout.setOrientation(LinearLayout.VERTICAL);
                                longDescriptionLayout.setLayoutParams(params);
                            }
                        });
                    } else {
                        longDescriptionLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                params2.addRule(RelativeLayout.ALIGN_TOP, R.id.ll_icon_layer);
                                // A -2 dp top margin lifts the text slightly above the icon's top
                                // edge, and 5 dp leaves room below it.
                                params2.setMargins(0, DisplayUtils.dpToPx(-2, context), 0, DisplayUtils.dpToPx(5, context));

                                params2.addRule(RelativeLayout.LEFT_OF, R.id.left_area);
                                params2.addRule(RelativeLayout.RIGHT_OF, R.id.ll_icon_layer);
                                longDescriptionLayout.setOrientation(LinearLayout.VERTICAL);
                                longDescriptionLayout.setLayoutParams(params2);
                            }
                        });
                    }
                } else {
                    // Same reset as above; fewer than four lines always use the wrap-content
                    // layout aligned to the icon top.
                    if ((flags & 7) == 7) {
                        lineSum = 0;
                        flags = 0;
                    }

                    longDescriptionLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params2.addRule(RelativeLayout.ALIGN_TOP, R.id.ll_icon_layer);
                            params2.setMargins(0, DisplayUtils.dpToPx(-2, context), 0, DisplayUtils.dpToPx(5, context));

                            params2.addRule(RelativeLayout.LEFT_OF, R.id.left_area);
                            params2.addRule(RelativeLayout.RIGHT_OF, R.id.ll_icon_layer);
                            longDescriptionLayout.setOrientation(LinearLayout.VERTICAL);
                            longDescriptionLayout.setLayoutParams(params2);
                        }
                    });
                }
            }
        };

        // measure the line counts once the views have been laid out
        if (measureOnPost) {
            // Posted so getLineCount runs after layout; empty text reports 0 rather than asking
            // the view for a count.
            longTitleView.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(longTitleView.getText().toString())) {
                        lineListener.onLineCount(1, longTitleView.getLineCount());
                    } else {
                        lineListener.onLineCount(1, 0);
                    }
                }
            });

            longGameDescView.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(longGameDescView.getText().toString())) {
                        lineListener.onLineCount(2, longGameDescView.getLineCount());
                    } else {
                        lineListener.onLineCount(2, 0);
                    }
                }
            });

            longRuleDescView.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(longRuleDescView.getText().toString())) {
                        lineListener.onLineCount(4, longRuleDescView.getLineCount());
                    } else {
                        lineListener.onLineCount(4, 0);
                    }
                }
            });
        } else {
            // Each listener removes itself on its first call, so it fires at most once per
            // applyMaxLines call. The stored count suppresses unchanged values, so an unchanged
            // view adds nothing to lineSum or flags in that round.
            longTitleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    longTitleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // only report when the line count has changed
                    if (titleLines != longTitleView.getLineCount()) lineListener.onLineCount(1, longTitleView.getLineCount());
                    titleLines = longTitleView.getLineCount();
                }
            });

            longGameDescView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    longGameDescView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (gameDescLines != longGameDescView.getLineCount()) lineListener.onLineCount(2, longGameDescView.getLineCount());
                    gameDescLines = longGameDescView.getLineCount();
                }
            });

            longRuleDescView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    longRuleDescView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (ruleDescLines != longRuleDescView.getLineCount()) lineListener.onLineCount(4, longRuleDescView.getLineCount());
                    ruleDescLines = longRuleDescView.getLineCount();
                }
            });
        }
    }

    /**
     * Inflates the layout into this view and caches every child the setters use; iconView is
     * forced square with an aspect ratio of 1.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.mission_item_old, this);

        iconDescView = findViewById(R.id.tv_icon_desc);
        longTitleView = findViewById(R.id.tv_long_title);
        longGameDescView = findViewById(R.id.tv_long_game_desc);
        longRuleDescView = findViewById(R.id.tv_long_rule_desc);
        costView = findViewById(R.id.tv_cost);
        plusView = findViewById(R.id.tv_plus);
        buttonDescView = findViewById(R.id.tv_button_desc);
        buttonDescNoPointsView = findViewById(R.id.tv_button_desc_no_points);
        iconView = findViewById(R.id.iv_icon);
        iconView.setAspectRatio(1f);
        buttonIcon = findViewById(R.id.iv_button);
        buttonNoPointsIcon = findViewById(R.id.iv_button_no_points);
        pointsIcon = findViewById(R.id.iv_points);
        iconTypeView = findViewById(R.id.iv_icon_type);
        longDescriptionLayout = findViewById(R.id.ll_long_description);
        buttonLayout = findViewById(R.id.rl_button);
        buttonNoPointsLayout = findViewById(R.id.rl_button_no_points);
    }

    /**
     * Loads the drawable with no theme applied.
     */
    private void setDrawableResource(ImageView destination, int res) {
        destination.setImageDrawable(context.getResources().getDrawable(res, null));
    }

    /**
     * Returns the card to its empty state before reuse. The counters are cleared, N/A placeholders
     * are set and the texts hidden: title and game description keep their space as INVISIBLE, the
     * rule description takes none as GONE. The no-points button is shown.
     */
    @Override
    public void refresh() {
        lineSum = 0;
        flags = 0;
        titleLines = 0;
        gameDescLines = 0;
        ruleDescLines = 0;

        longGameDescView.setText("N/A");
        longTitleView.setText("N/A");

        longRuleDescView.setVisibility(View.GONE);
        longGameDescView.setVisibility(View.INVISIBLE);
        longTitleView.setVisibility(View.INVISIBLE);

        buttonLayout.setVisibility(View.GONE);

        buttonNoPointsLayout.setVisibility(View.VISIBLE);
        iconTypeView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the no-points button layout regardless of which of the two button layouts is
     * visible.
     */
    @Override
    public RelativeLayout getButton() {
        return buttonNoPointsLayout;
    }

    @Override
    public SimpleDraweeView getIconView() {
        return iconView;
    }

    /**
     * 0 green, 1 grey, 2 yellow, 3 red, any other value green; both button variants get the same
     * drawable so the style holds whichever one setPoints shows.
     */
    @Override
    public void setButton(int type) {
        switch (type) {
            case 0:
                setDrawableResource(buttonIcon, R.drawable.button_green_selector);
                setDrawableResource(buttonNoPointsIcon, R.drawable.button_green_selector);
                break;
            case 1:
                setDrawableResource(buttonIcon, R.drawable.button_grey_selector);
                setDrawableResource(buttonNoPointsIcon, R.drawable.button_grey_selector);
                break;
            case 2:
                setDrawableResource(buttonIcon, R.drawable.button_yellow_selector);
                setDrawableResource(buttonNoPointsIcon, R.drawable.button_yellow_selector);
                break;
            case 3:
                setDrawableResource(buttonIcon, R.drawable.button_red_selector);
                setDrawableResource(buttonNoPointsIcon, R.drawable.button_red_selector);
                break;
            default:
                setDrawableResource(buttonIcon, R.drawable.button_green_selector);
                setDrawableResource(buttonNoPointsIcon, R.drawable.button_green_selector);
                break;
        }
    }

    /**
     * A null or empty string leaves the previous text and visibility of both labels unchanged;
     * otherwise both labels get the same text.
     */
    @Override
    public void setButtonDesc(@Nullable String string) {
        if (string != null && !string.equals("")) {
            buttonDescNoPointsView.setVisibility(VISIBLE); buttonDescView.setVisibility(VISIBLE);
            buttonDescNoPointsView.setText(string); buttonDescView.setText(string);
        }
    }

    /**
     * A null or empty string keeps the previous text, such as the N/A placeholder from refresh,
     * and the current visibility; caps and measurement run either way.
     */
    @Override
    public void setGameDesc(@Nullable String string) {
        if (string != null && !string.equals("")) {
            longGameDescView.setVisibility(View.VISIBLE);
            longGameDescView.setText(string);
        }
        applyMaxLines();
    }

    /**
     * Codes 10 to 18 each select a fixed drawable; any other code shows the empty drawable.
     */
    @Override
    public void setIcon(int type) {
        switch (type) {
            case 10:
                setDrawableResource(iconView, R.drawable.restrictlist_icon);
                break;
            case 11:
                setDrawableResource(iconView, R.drawable.icon_7_11);
                break;
            case 12:
                setDrawableResource(iconView, R.drawable.scratcher);
                break;
            case 13:
                setDrawableResource(iconView, R.drawable.lottery);
                break;
            case 14:
                setDrawableResource(iconView, R.drawable.daily_login);
                break;
            case 15:
                setDrawableResource(iconView, R.drawable.icon_sportslottery);
                break;
            case 16:
                setDrawableResource(iconView, R.drawable.icon_online_game);
                break;
            case 17:
                setDrawableResource(iconView, R.drawable.tapjoy_icon);
                break;
            case 18:
                setDrawableResource(iconView, R.drawable.icon_local_lottery);
                break;
            default:
                setDrawableResource(iconView, R.drawable.empty);
                break;
        }
    }

    /**
     * This visibility is also read by the line listener to decide whether a long description gets
     * the fixed-height layout.
     */
    @Override
    public void setIconDesc(@Nullable String string) {
        if (string != null && !string.equals("")) {
            iconDescView.setVisibility(VISIBLE); iconDescView.setText(string);
        } else {
            iconDescView.setVisibility(GONE);
        }
    }

    /**
     * 1 shows the new badge, 2 the hot badge; any other value hides the badge but keeps its space.
     */
    @Override
    public void setIconType(int type) {
        switch (type) {
            case 1:
                iconTypeView.setVisibility(View.VISIBLE);
                setDrawableResource(iconTypeView, R.drawable.icon_new);
                break;
            case 2:
                iconTypeView.setVisibility(View.VISIBLE);
                setDrawableResource(iconTypeView, R.drawable.icon_hot);
                break;
            default:
                iconTypeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Null, empty or the zero text shows the no-points button; anything else shows the points
     * button with the string as its cost, so after this call exactly one of the two is visible.
     */
    @Override
    public void setPoints(@Nullable String string) {
        if (string == null || string.equals("") || string.equals(pointsZeroText)) {
            buttonLayout.setVisibility(View.GONE);
            buttonNoPointsLayout.setVisibility(View.VISIBLE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            buttonNoPointsLayout.setVisibility(View.GONE);
            costView.setText(string);
        }
    }

    /**
     * 0 selects bpoint; 3 and every other value fall through to mpoint.
     */
    @Override
    public void setPointsIcon(int type) {
        switch (type) {
            case 0:
                setDrawableResource(pointsIcon, R.drawable.bpoint); break;
            case 3:
            default:
                setDrawableResource(pointsIcon, R.drawable.mpoint); break;
        }
    }

    /**
     * Unlike the other text setters, empty input hides and clears the rule description, which is
     * what applyMaxLines checks when deciding how many lines the game description gets.
     */
    @Override
    public void setRuleDesc(@Nullable String string) {
        if (string != null && !string.equals("")) {
            longRuleDescView.setVisibility(View.VISIBLE);
            longRuleDescView.setText(string);
        } else {
            longRuleDescView.setVisibility(View.GONE);
            longRuleDescView.setText("");
        }
        applyMaxLines();
    }

    /**
     * Covers the title, descriptions, plus sign and cost; the button labels keep their own color.
     */
    @Override
    public void setTextColor(int color) {
        longTitleView.setTextColor(color);
        iconDescView.setTextColor(color);
        longGameDescView.setTextColor(color);
        longRuleDescView.setTextColor(color);
        plusView.setTextColor(color);
        costView.setTextColor(color);
    }

    /**
     * Same rules as setGameDesc: empty input keeps the old title, and caps and measurement still
     * run.
     */
    @Override
    public void setTitle(@Nullable String string) {
        if (string != null && !string.equals("")) {
            longTitleView.setVisibility(VISIBLE);
            longTitleView.setText(string);
        }
        applyMaxLines();
    }
}
