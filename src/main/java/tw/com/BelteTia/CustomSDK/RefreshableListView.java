/*
 * Watches touches without consuming them. A gesture that starts at, or reaches, the top of the
 * list records its starting Y. On release, a downward drag longer than 80 dp fires onRefresh once.
 * The refreshing flag blocks further calls until onRefreshComplete or completeRefresh clears it,
 * so an owner that never calls either gets no further refreshes. Every event still goes on to
 * ListView, so scrolling works as usual.
 */
package tw.com.BelteTia.CustomSDK;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView with pull to refresh: pulling down past a threshold while the list is at its top calls
 * the OnRefreshListener once; the owner calls onRefreshComplete() (or completeRefresh()) when done.
 */
public class RefreshableListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh(RefreshableListView listView);
    }

    private OnRefreshListener onRefreshListener;
    private boolean refreshing = false;
    private float startY = -1;

    public RefreshableListView(Context context) {
        super(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    public void completeRefresh() {
        onRefreshComplete();
    }

    private boolean isAtTop() {
        // An empty list counts as at the top. Otherwise the first visible item must be position 0
        // with its top at or below the top padding, meaning the list is not scrolled.
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // startY -1 means no pull is being tracked, so a press in the middle of the list
                // starts nothing.
                startY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that starts mid-list begins counting from the point where the list
                // reaches its top during the move.
                if (startY < 0 && isAtTop())
                    startY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // 80 dp in pixels: at density 3.0 that is 240. A release 250 pixels below startY
                // triggers a refresh; a release 200 pixels below does not.
                float threshold = 80 * getResources().getDisplayMetrics().density;
                if (startY >= 0 && ev.getY() - startY > threshold && !refreshing && onRefreshListener != null) {
                    refreshing = true;
                    onRefreshListener.onRefresh(this);
                }
                startY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                break;
        }
        // The event is always passed to ListView afterwards, so the pull check never blocks normal
        // scrolling or clicks.
        return super.onTouchEvent(ev);
    }
}
