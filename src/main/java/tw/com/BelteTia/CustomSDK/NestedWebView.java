/*
 * Makes a WebView act as a nested scrolling child so a scrolling parent can take part of each
 * vertical drag. The NestedScrollingChild methods delegate to one NestedScrollingChildHelper, and
 * onTouchEvent drives them. ACTION_DOWN starts a vertical nested scroll, and each ACTION_MOVE
 * offers the drag to the parent before and after the WebView scrolls. ACTION_UP or ACTION_CANCEL
 * stops it.
 */
package tw.com.BelteTia.CustomSDK;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class NestedWebView extends WebView implements NestedScrollingChild {
    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Works here because the childHelper field initializer runs after super and before this
        // line.
        setNestedScrollingEnabled(true);
    }

    /**
     * Reused output buffers for the helper; index 1 holds the vertical distance the parent
     * consumed and the vertical shift of this view in the window.
     */
    private final int[] nestedScrollOffset = new int[2];
    private final int[] nestedScrollConsumed = new int[2];
    private NestedScrollingChildHelper childHelper = new NestedScrollingChildHelper(this);

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    /**
     * Last finger y, corrected for parent movement, used to compute each move's delta.
     */
    private int lastMotionY;
    /**
     * Total vertical shift of this view in the window during the current gesture, added to each
     * event copy so the WebView sees coordinates as if the view had not moved; reset on every
     * ACTION_DOWN.
     */
    private int nestedOffsetY;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A copy is adjusted so the caller's event stays unchanged.
        MotionEvent event = MotionEvent.obtain(ev);
        final int action = MotionEventCompat.getActionMasked(event);
        boolean returnValue = false;
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        int eventY = (int) event.getY();
        event.offsetLocation(0, nestedOffsetY);
        // Actions other than down, move, up and cancel are not passed to the WebView and return
        // false.
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. Example: of a 30 px drag the parent
                // pre-consumes 10, leaving 20; if the WebView then scrolls 15, the remaining 5 is
                // offered to the parent as unconsumed.
                int deltaY = lastMotionY - eventY;
                lastMotionY = eventY;
                if (dispatchNestedPreScroll(0, deltaY, nestedScrollConsumed, nestedScrollOffset)) {
                    deltaY -= nestedScrollConsumed[1];
                    // The parent moved this view, so the reference point and the event shift by
                    // the same amount, keeping that movement out of the next delta.
                    lastMotionY = eventY - nestedScrollOffset[1];
                    event.offsetLocation(0, -nestedScrollOffset[1]);
                    nestedOffsetY += nestedScrollOffset[1];
                }
                int oldScrollY = getScrollY();
                returnValue = super.onTouchEvent(event);
                // Uses what the WebView actually scrolled instead of the requested delta.
                int scrolledDeltaY = getScrollY() - oldScrollY;
                if (dispatchNestedScroll(0, scrolledDeltaY, 0, deltaY - scrolledDeltaY, nestedScrollOffset)) {
                    event.offsetLocation(0, nestedScrollOffset[1]);
                    nestedOffsetY += nestedScrollOffset[1];
                    lastMotionY -= nestedScrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_DOWN:
                returnValue = super.onTouchEvent(event);
                // Set from the down event so the first move's delta is measured from it.
                lastMotionY = eventY;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                returnValue = super.onTouchEvent(event);
                stopNestedScroll();
                break;
        }
        return returnValue;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }
}
