/*
 * Gates ViewPager's touch handling on the swipeable flag. When it is false the pager neither
 * intercepts nor handles touches, so child views still receive them and setCurrentItem still
 * changes pages.
 */
package tw.com.BelteTia.CustomSDK.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose paging by swipe can be turned off; pages can still be set in code.
 */
public class SwipableViewPager extends ViewPager {

    private boolean swipeable = true;

    public SwipableViewPager(Context context) {
        super(context);
    }

    public SwipableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves touches to child views, so controls inside the pages keep
        // working while swiping is off.
        return swipeable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeable && super.onTouchEvent(ev);
    }
}
