// Stand-in for the ScratchView library (com.anupkumarpanwar.scratchview), under the names the code calls: a
// view covered by a grey coat that touches scratch off, revealing what lies beneath. After each stroke the
// listener hears the scratched fraction (0..1), and once half is off, that the card is revealed.
package com.anupkumarpanwar.scratchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScratchView extends View {
    /** Reveal listener (IRevealListener): a = scratched fraction changed, b = revealed. */
    public interface b {
        void a(ScratchView scratchView, float percent);
        void b(ScratchView scratchView);
    }

    private static final float REVEAL_FRACTION = 0.5f;
    private final Paint coatPaint = new Paint();
    private final float cellSize;
    private final float brushRadius;
    private boolean[][] scratched = new boolean[0][0];
    private int scratchedCount;
    private boolean revealed;
    private float lastX, lastY;
    private b listener;

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        cellSize = 8 * density;
        brushRadius = 20 * density;
        coatPaint.setColor(Color.rgb(0xB0, 0xB0, 0xB0));
    }

    public void setRevealListener(b listener) {
        this.listener = listener;
    }

    /** Puts the whole coat back (mask). */
    public void k() {
        scratched = new boolean[scratched.length][scratched.length == 0 ? 0 : scratched[0].length];
        scratchedCount = 0;
        revealed = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scratched = new boolean[(int) Math.ceil(w / cellSize)][(int) Math.ceil(h / cellSize)];
        scratchedCount = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < scratched.length; i++) {
            for (int j = 0; j < scratched[i].length; j++) {
                if (!scratched[i][j]) {
                    canvas.drawRect(i * cellSize, j * cellSize, (i + 1) * cellSize, (j + 1) * cellSize, coatPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scratchAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                float dist = (float) Math.hypot(x - lastX, y - lastY);
                int steps = Math.max(1, (int) (dist / (cellSize / 2)));
                for (int s = 1; s <= steps; s++) {
                    scratchAt(lastX + (x - lastX) * s / steps, lastY + (y - lastY) * s / steps);
                }
                break;
            case MotionEvent.ACTION_UP:
                scratchAt(x, y);
                report();
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void scratchAt(float x, float y) {
        int cols = scratched.length;
        if (cols == 0) return;
        int rows = scratched[0].length;
        int i0 = Math.max(0, (int) ((x - brushRadius) / cellSize)), i1 = Math.min(cols - 1, (int) ((x + brushRadius) / cellSize));
        int j0 = Math.max(0, (int) ((y - brushRadius) / cellSize)), j1 = Math.min(rows - 1, (int) ((y + brushRadius) / cellSize));
        for (int i = i0; i <= i1; i++) {
            for (int j = j0; j <= j1; j++) {
                float cx = (i + 0.5f) * cellSize, cy = (j + 0.5f) * cellSize;
                if (!scratched[i][j] && Math.hypot(cx - x, cy - y) <= brushRadius) {
                    scratched[i][j] = true;
                    scratchedCount++;
                }
            }
        }
    }

    private void report() {
        int total = scratched.length == 0 ? 0 : scratched.length * scratched[0].length;
        if (total == 0 || listener == null) return;
        float fraction = (float) scratchedCount / total;
        listener.a(this, fraction);
        if (!revealed && fraction >= REVEAL_FRACTION) {
            revealed = true;
            listener.b(this);
        }
    }
}
