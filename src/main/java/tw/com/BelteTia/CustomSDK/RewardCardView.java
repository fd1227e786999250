/*
 * Abstract base for reward card layouts, declaring the setters a card must provide for text
 * colour, title, points, descriptions, icon and button, plus refresh. getIconView and getButton
 * throw NullPointerException by default, so callers can use them only on subclasses that override
 * them.
 */
package tw.com.BelteTia.CustomSDK;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

abstract public class RewardCardView extends RelativeLayout {

    public RewardCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    abstract public void setTextColor(int color);

    abstract public void setTitle(@Nullable String title);

    abstract public void setPointsIcon(int resId);

    abstract public void setPoints(@Nullable String points);

    abstract public void setGameDesc(@Nullable String desc);

    abstract public void setRuleDesc(@Nullable String desc);

    abstract public void setIcon(int resId);

    abstract public void setIconDesc(@Nullable String desc);

    abstract public void setIconType(int type);

    abstract public void setButton(int resId);

    abstract public void setButtonDesc(@Nullable String desc);

    /**
     * Throws instead of returning null, so a subclass without an icon view fails at the first call
     * rather than at a later dereference.
     */
    public SimpleDraweeView getIconView()
    {
        throw new NullPointerException("No icon view implemented.");
    }

    public RelativeLayout getButton()
    {
        throw new NullPointerException("No button view implemented.");
    }

    abstract public void refresh();
}
