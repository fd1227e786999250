// Stand-in for the RecyclerView flexible divider library's HorizontalDividerItemDecoration, under the names the
// code calls (b, its Builder a: l = colour resource, o = left/right margins, n = build): a line of the given
// colour, 1dp high, between the rows of a vertical list.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class b extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private final int marginLeft;
    private final int marginRight;

    b(a builder) {
        paint.setColor(builder.color);
        // In this stub the line is one dp thick, but at least one pixel, while the library's own
        // default size is two pixels.
        size = Math.max(1, Math.round(builder.context.getResources().getDisplayMetrics().density));
        marginLeft = builder.marginLeft;
        marginRight = builder.marginRight;
    }

    private boolean isLast(View child, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(child);
        return adapter == null || position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) continue;
            int top = child.getBottom() + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + size, paint);
        }
    }

    /** Builder. */
    public static class a {
        final Context context;
        int color;
        int marginLeft;
        int marginRight;

        public a(Context context) {
            this.context = context;
        }

        /** colorResId */
        public a l(int colorRes) {
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        /** margin(left, right) */
        public a o(int left, int right) {
            marginLeft = left;
            marginRight = right;
            return this;
        }

        /** build */
        public b n() {
            return new b(this);
        }
    }
}
