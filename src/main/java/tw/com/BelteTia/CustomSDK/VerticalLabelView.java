/*
 * Custom View that draws one line of text rotated 90 degrees clockwise. Text, colour and pixel
 * size come from the VerticalLabelView styleable attributes at indices 0, 1 and 2, or from the
 * setters. Measuring swaps axes: the view's width is built from the text's height and its height
 * from the text's length, and measureWidth records the paint ascent that onDraw later uses.
 */
package tw.com.BelteTia.CustomSDK;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dalvevio.solvalix.R;

public class VerticalLabelView extends View {
    private String text = "";
    private TextPaint textPaint;
    private int ascent = 0;
    private Rect textBounds = new Rect();


    public VerticalLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalLabelView);
        CharSequence str = a.getString(0);
        if(str != null) {
            setText(str.toString());
        }
        // Colour defaults to opaque black; a size attribute of 0 or less keeps the 15 px default
        // from initPaint.
        setTextColor(a.getColor(1, 0xFF000000));
        int sz = a.getDimensionPixelOffset(2, 0);
        if(sz > 0) {
            setTextSize(sz);
        }
        a.recycle();
    }

    private final void initPaint()
    {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(15);
        textPaint.setColor(0xFF000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setPadding(3, 3, 3, 3);
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        ascent = (int) textPaint.ascent();
        int width;
        if(mode == MeasureSpec.EXACTLY) width = size;
        else {
            // Called with the height spec, so desired is the text length plus top and bottom
            // padding; e.g. 100 px of text with padding 3 gives 106.
            int desired = textBounds.width() + getPaddingTop() + getPaddingBottom();

            width = mode == MeasureSpec.AT_MOST ? Math.min(desired, size) : desired;
        }

        return width;
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int height;
        if(mode == MeasureSpec.EXACTLY) height = size;
        else {
            int desired = textBounds.height() + getPaddingLeft() + getPaddingRight();

            height = mode == MeasureSpec.AT_MOST ? Math.min(desired, size) : desired;
        }

        return height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = getPaddingLeft() + textBounds.width() / 2f;
        float y = getPaddingTop() - ascent;

        // With CENTER alignment the text is drawn around the origin, so the vertical offset of
        // half the text length past the left padding places it, and the horizontal offset uses the
        // top padding and ascent.
        canvas.translate(y, x);  // Since it's rotated, it's actually x/y flipped!
        canvas.rotate(90);
        canvas.drawText(text, 0, 0, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Spec arguments are crossed: measureHeight gets the width spec and measureWidth the
        // height spec. E.g. bounds 100x20 with padding 3 and no constraint measure 26 wide and 106
        // tall; AT_MOST 80 on height gives 80.
        setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
    }

    public void setText(String newText) {
        text = newText;
        // New text changes the size as well as the pixels, so layout is requested before
        // redrawing; setTextColor only needs invalidate.
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }
}
