/*
 * Shortens its text to its own line limit when drawn, cutting at the end of the last allowed line
 * and appending "..." while keeping the full string for later passes. onTextChanged records each
 * outside text change and flags a pass, and onDraw then runs ellipsizeText. That method measures
 * candidates with StaticLayouts built from the view's padded width and the stored line spacing.
 * The isSettingText flag lets the view write its shortened text without overwriting the stored
 * original, and listeners hear only when the ellipsized state flips.
 */
package tw.com.BelteTia.CustomSDK;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends TextView {
    /**
     * True only while ellipsizeText calls setText, so onTextChanged ignores that change.
     */
    private boolean isSettingText;
    /**
     * Set by text or line-limit changes and cleared after a pass, so drawing measures only when
     * something changed.
     */
    private boolean needsEllipsize;

    private String originalText;

    private boolean isEllipsized;
    private final List<EllipsizeListener> listeners = new ArrayList<>();
    /**
     * -1 means no line limit and skips trimming.
     */
    private int maxLines = -1;

    /**
     * Mirrored from setLineSpacing so measuring layouts break lines with the same spacing the view
     * displays.
     */
    private float spacingMultiplier = 1;

    private float spacingAdd = 0;


    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers ran after the parent constructor applied the layout attributes.
        maxLines = super.getMaxLines() == Integer.MAX_VALUE ? -1 : super.getMaxLines();
        spacingAdd = getLineSpacingExtra();
        spacingMultiplier = getLineSpacingMultiplier();
    }


    /**
     * <p>Ellipsize the text so that it fits in the specified width. Uses maxlines property</p>
     */
    private void ellipsizeText() {

        boolean ellipsized = false;
        // getMaxLines is overridden to return the field, so -1 here means no limit and the text
        // goes out whole.
        int maxLines = getMaxLines();
        String text = originalText;

        if (maxLines != -1) {

            Layout layout = createLayout(text);
            if (layout.getLineCount() > maxLines) {


                // Example: with a limit of 2 and a 4-line layout, this keeps text up to the end of
                // the second line, trimmed of surrounding whitespace.
                text = originalText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                while (createLayout(text + "...").getLineCount() > maxLines) {
                    // Drop two characters per pass until the text with "..." fits
                    text = text.substring(0, text.length() - 1 - 1);
                }
                text = text + "...";
                ellipsized = true;
            }
        }

        // An equal string skips setText, so a pass with nothing to cut does not rewrite the text.
        if (!text.equals(getText())) {
            isSettingText = true;
            try {
                setText(text);
            } finally {
                isSettingText = false;
            }
        }

        needsEllipsize = false;
        // Listeners run only when the state changes, not on every pass.
        if (ellipsized != isEllipsized) {
            isEllipsized = ellipsized;
            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(ellipsized);
            }
        }
    }


    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs only when flagged; super.setEllipsize(null) first clears any platform ellipsizing,
        // since the override below drops later calls.
        if (needsEllipsize) {
            // Ellipsize text to fit into adjusted bounds.
            super.setEllipsize(null);
            ellipsizeText();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Changes made by ellipsizeText are skipped so originalText stays the full string.
        if (!isSettingText) {
            originalText = text.toString();
            needsEllipsize = true;
        }
    }


    /**
     * Left empty so callers cannot switch on the platform's own truncation on top of this one.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt at) {
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.spacingAdd = add;
        this.spacingMultiplier = mult;
        super.setLineSpacing(add, mult);

    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // The field is written after the super call, so getMaxLines returns the new limit from
        // then on, and the next draw re-ellipsizes.
        this.maxLines = maxLines;
        needsEllipsize = true;

    }

    private Layout createLayout(String text) {
        // Width inside the horizontal padding; candidate line breaks are measured at this width.
        int boundedWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        return new StaticLayout(text, getPaint(), boundedWidth, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, false);
    }

    public interface EllipsizeListener {
        /**
         * Called when the ellipsized state changes (ie. when the text either starts or stops
         * being ellipsized).
         */
        void onEllipsizeChanged(boolean ellipsized);
    }
}
