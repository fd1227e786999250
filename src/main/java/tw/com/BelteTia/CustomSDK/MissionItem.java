/*
 * A list row with two alternative content layouts, one with a game description and one without,
 * inflated from one resource. Title, button image and button text are written to both copies.
 * updateLayoutVisibility, called from setGameDesc and setTitle, shows the no-description copy
 * whenever the description text is empty. getButton returns the button of whichever copy is
 * showing, so click handlers should be taken after those setters run. reset restores placeholders,
 * removes tags and hides the order number, so a reused row starts from the same state.
 */
package tw.com.BelteTia.CustomSDK;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvevio.solvalix.R;

import tw.com.BelteTia.CustomSDK.Display.DisplayUtils;

public class MissionItem extends RelativeLayout{

    /**
     * Kept from the constructor for resources and for building tag views.
     */
    private Context context = null;

    private TextView titleView = null;
    private TextView gameDescView = null;
    private TextView buttonDescView = null;
    private ImageView iconImage = null;
    private ImageView buttonImage = null;
    private SimpleDraweeView bannerView = null;
    private RelativeLayout buttonLayout = null;
    private RelativeLayout contentNoDescLayout = null;
    private RelativeLayout contentLayout = null;

    private LinearLayout tagsLayout = null;
    private TextView titleNoDescView = null;
    private TextView buttonDescNoDescView = null;
    private ImageView iconTypeImage = null;
    private ImageView buttonNoDescImage = null;
    private RelativeLayout buttonNoDescLayout = null;
    private TextView orderView = null;


    public MissionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {

        // Inflates with this view as parent, so the lookups search its children.
        inflate(context, R.layout.mission_item, this);

        titleView = (TextView) findViewById(R.id.tv_title);
        gameDescView = (TextView) findViewById(R.id.tv_game_desc);
        buttonDescView = (TextView) findViewById(R.id.tv_button_desc);
        orderView = (TextView)findViewById(R.id.tv_order);
        titleNoDescView = (TextView) findViewById(R.id.tv_title_no_desc);
        buttonDescNoDescView = (TextView) findViewById(R.id.tv_button_desc_no_desc);
        iconImage = (ImageView) findViewById(R.id.iv_icon);
        buttonImage = (ImageView) findViewById(R.id.iv_button);
        buttonNoDescImage = (ImageView) findViewById(R.id.iv_button_no_desc);
        iconTypeImage = (ImageView) findViewById(R.id.iv_icon_type);
        buttonLayout = (RelativeLayout) findViewById(R.id.rl_button);
        contentNoDescLayout = (RelativeLayout) findViewById(R.id.rl_content_no_desc);
        buttonNoDescLayout = (RelativeLayout) findViewById(R.id.rl_button_no_desc);
        tagsLayout = (LinearLayout)findViewById(R.id.ll_tags);

        // This id comes from the com.fenrimex.sdk R class and is cast to RelativeLayout.
        contentLayout = (RelativeLayout) findViewById(com.fenrimex.sdk.R.id.ll_content);
        bannerView = (SimpleDraweeView)findViewById(R.id.sdv_banner);
        // Default banner ratio, width three times height, until setBannerRatio changes it.
        bannerView.setAspectRatio(3f);
    }

    private void updateLayoutVisibility() {

        // After reset the description is empty until setGameDesc receives text, so the
        // no-description copy shows until then.
        if (TextUtils.isEmpty(gameDescView.getText())) {
            contentNoDescLayout.setVisibility(VISIBLE);
            contentLayout.setVisibility(GONE);
        } else {
            contentNoDescLayout.setVisibility(GONE);
            contentLayout.setVisibility(VISIBLE);
        }
    }

    private void setImageFromRes(ImageView imageView, int resID) {

        imageView.setImageDrawable(context.getResources().getDrawable(resID, null));
    }

    public void reset() {

        {
            // Clearing the description makes the next updateLayoutVisibility pick the
            // no-description copy.
            this.gameDescView.setText("");
        }
        {
            this.titleView.setText("N/A");
            this.titleNoDescView.setText("N/A");
            this.buttonLayout.setVisibility(VISIBLE);
        }
        this.iconTypeImage.setVisibility(INVISIBLE);
        // Tags from earlier binds are removed here; setTag itself only appends.
        this.tagsLayout.removeAllViews();
        // With the no-description copy hidden, getButton returns the regular button until
        // setGameDesc or setTitle recomputes visibility.
        this.contentNoDescLayout.setVisibility(GONE);
        this.orderView.setVisibility(GONE);
    }

    public RelativeLayout getButton() {
        // Picks the button that is on screen: the regular one while the no-description copy is
        // GONE.
        return contentNoDescLayout.getVisibility() == GONE ? buttonLayout : buttonNoDescLayout;
    }

    public ImageView getIconView() {
        return iconImage;
    }

    public void setBanner(@Nullable String urls) {
        // isEmpty covers both null and an empty string, hiding the banner.
        if(TextUtils.isEmpty(urls)) {
            bannerView.setVisibility(GONE);
        } else {
            bannerView.setVisibility(VISIBLE);
            bannerView.setImageURI(urls);
        }
    }

    public void setBannerRatio(float ratio) {
        bannerView.setAspectRatio(ratio);
    }

    public void setButton(int button) {

        // Both button images get the same selector so either layout matches; values outside 0 to 3
        // fall back to green.
        switch (button) {

            case 0:
                setImageFromRes(buttonImage, R.drawable.button_green_selector);
                setImageFromRes(buttonNoDescImage, R.drawable.button_green_selector);

                break;

            case 1:
                setImageFromRes(buttonImage, R.drawable.button_grey_selector);
                setImageFromRes(buttonNoDescImage, R.drawable.button_grey_selector);
                break;

            case 2:
                setImageFromRes(buttonImage, R.drawable.button_yellow_selector);
                setImageFromRes(buttonNoDescImage, R.drawable.button_yellow_selector);
                break;

            case 3:
                setImageFromRes(buttonImage, R.drawable.button_red_selector);
                setImageFromRes(buttonNoDescImage, R.drawable.button_red_selector);
                break;

            default:
                setImageFromRes(buttonImage, R.drawable.button_green_selector);
                setImageFromRes(buttonNoDescImage, R.drawable.button_green_selector);
                break;
        }
    }

    public void setButtonDesc(@Nullable String buttonDesc) {

        // Null or empty input keeps the previous text in both copies.
        if (buttonDesc != null && !buttonDesc.equals("")) {
            this.buttonDescView.setText(buttonDesc);
            this.buttonDescNoDescView.setText(buttonDesc);
        }
    }

    public void setGameDesc(@Nullable String gameDesc) {

        // Null or empty input keeps the previous description, so visibility still follows the text
        // already there.
        if (gameDesc != null && !gameDesc.equals("")) {
            this.gameDescView.setText(gameDesc);
        }

        updateLayoutVisibility();
    }

    public void setIcon(int iconUrls) {

        // Codes 10 to 17 map to drawables; anything else, 18 included, gets the empty drawable.
        switch (iconUrls) {

            case 10:
                setImageFromRes(iconImage, R.drawable.restrictlist_icon);
                break;

            case 11:
                setImageFromRes(iconImage, R.drawable.icon_7_11);
                break;

            case 12:
                setImageFromRes(iconImage, R.drawable.scratcher);
                break;

            case 13:
                setImageFromRes(iconImage, R.drawable.lottery);
                break;

            case 14:
                setImageFromRes(iconImage, R.drawable.daily_login);
                break;

            case 15:
                setImageFromRes(iconImage, R.drawable.icon_sportslottery);
                break;

            case 16:
                setImageFromRes(iconImage, R.drawable.icon_online_game);
                break;

            case 17:
                setImageFromRes(iconImage, R.drawable.tapjoy_icon);
                break;

            default:
                setImageFromRes(iconImage, R.drawable.empty);
                break;
        }
    }

    public void setIconType(int type) {

        // 1 and 2 show a new or hot badge; other values hide it with INVISIBLE, keeping its space.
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

    public void setOrder(int order) {
        this.orderView.setVisibility(VISIBLE);
        // The concatenation turns the int into its decimal text.
        this.orderView.setText("" + order);
    }

    public void setTag(String[] tags) {
        // Null or empty input hides the row and returns before touching existing children.
        if(tags == null || tags.length == 0) {
            tagsLayout.setVisibility(GONE);
            return;
        }
        tagsLayout.setVisibility(VISIBLE);
        int borderWidth = (int)context.getResources().getDimension(R.dimen.mission_text_border_width);
        // One params object is shared by every tag frame and one by every label; the right margin
        // of 4 is in pixels.
        ViewGroup.MarginLayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0,0,4,0);
        ViewGroup.MarginLayoutParams textLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Insets each label by the border width on its left and right.
        textLayoutParams.setMargins(borderWidth, 0, borderWidth, 0);
        // Each tag becomes a rounded frame holding one single-line label cut with an ellipsis at
        // the end, appended after any tags already present.
        for (int i = 0; i < tags.length; ++i) {
            FrameLayout tagLayout = new FrameLayout(context);
            tagLayout.setLayoutParams(linearLayoutParams);
            tagLayout.setBackground(context.getDrawable(R.drawable.red_rounded_rectangle));
            TextView textView = new TextView(context);
            textView.setText(tags[i]);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine(true);
            textView.setTextColor(context.getResources().getColor(R.color.action_bar_background));
            textView.setLayoutParams(textLayoutParams);
            // getDimension already returns pixels, so the size is set in pixel units rather than
            // scaled again.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.mission_launch_btn_txt_size));
            tagLayout.addView(textView);
            tagsLayout.addView(tagLayout);
        }
    }

    public void setTitle(@Nullable String cardTitle) {

        // Same empty-input rule as setButtonDesc, after which visibility is recomputed from the
        // description.
        if (cardTitle != null && !cardTitle.equals("")) {
            this.titleView.setText(cardTitle);
            this.titleNoDescView.setText(cardTitle);
        }

        updateLayoutVisibility();
    }
}
