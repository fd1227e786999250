/*
 * Shifts and optionally fades the first few children of the scroll view's content group as the
 * user scrolls, each by a smaller share of the scroll distance than the one before. Settings come
 * from XML attributes at construction. The children are wrapped once inflation finishes, and every
 * scroll change translates, fades and commits each wrapper in order.
 */
package tw.com.BelteTia.CustomSDK.ParallaxedView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dalvevio.solvalix.R;

import java.util.ArrayList;

/**
 * A subclass of {@link ScrollView} that applies a parallax effect to its
 * children during scrolling.
 */
public class ParallaxScrollView extends ScrollView {

    protected class ParallaxOffsetChild extends ParallaxChild {
        public ParallaxOffsetChild(View v) {
            super(v);
        }

        @Override
        protected void applyOffset(View v, float offset) {
            // offsetTopAndBottom moves relative to the current position, so only the change since
            // the previous call is applied. With lastOffset 40 and an offset of 52.7, the int is
            // 52 and the view moves 12 pixels.
            int intOffset = (int) offset;
            v.offsetTopAndBottom(intOffset - lastOffset);
            lastOffset = intOffset;
        }

    }

    private int parallaxCount = 1;

    private float factorStep = 1.9f;
    private float initialFactor = 1.9f;
    private float fadeDistance = -1.0f;

    private ArrayList<ParallaxChild> parallaxChildren = new ArrayList<ParallaxChild>();

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Adds children to the {@link #parallaxChildren} group and configures their
     * initial values.
     */
    private void initChildWrappers() {
        // Only a ViewGroup in the first child position counts as the content whose children get
        // the effect; otherwise no wrappers are created and scrolling just scrolls.
        if (getChildCount() <= 0 || !(getChildAt(0) instanceof ViewGroup))
            return;

        ViewGroup cont = (ViewGroup) getChildAt(0);
        // parallaxCount caps the number of wrapped children; with the default of 1, only the
        // topmost child moves.
        int numChildren = Math.min(parallaxCount, cont.getChildCount());

        for (int i = 0; i < numChildren; i++) {
            ParallaxChild child = new ParallaxOffsetChild(cont.getChildAt(i));
            parallaxChildren.add(child);
        }
    }

    /**
     * Reads the XML attributes collected in {@code attrs}.
     *
     * @param context the {@link Context}.
     * @param attrs the collected {@link AttributeSet}.
     */
    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ParallaxScrollView);
        // Attributes are read by styleable index, each with a default matching its field's initial
        // value. recycle returns the TypedArray for reuse.
        initialFactor = a.getFloat(3, 1.9f);
        fadeDistance = a.getFloat(0, -1);
        factorStep = a.getFloat(2, 1.9f);
        parallaxCount = a.getInt(4, 1);
        
        a.recycle();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Wrapping runs here because the XML children exist only after inflation finishes.
        initChildWrappers();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ScrollView#onScrollChanged(int, int, int, int)
     */
    @Override
    protected void onScrollChanged(int l, int t, int ol, int ot) {
        super.onScrollChanged(l, t, ol, ot);
        
        float factorReciprocal = initialFactor;
        float fadeReciprocal = fadeDistance;
        
        for (ParallaxChild pc : parallaxChildren) {
            // Each child's divisor is the previous one times factorStep. With the defaults and t =
            // 190, the first child moves 100 pixels and the second 190 / 3.61, about 52.6.
            pc.translateView(t / factorReciprocal);            
            factorReciprocal *= factorStep;
            
            // A fadeDistance of -1 turns fading off. When it is on, the first child gets 100 / (t
            // × fadeDistance), and the next divisors are 1, then 1 / fadeDistance. With
            // fadeDistance 2 and t = 100, the first child's alpha is 0.5 and the second's is 1.
            if (fadeReciprocal != -1) {
                float newAlpha = t <= 0 ? 1 : 100 / (t * fadeReciprocal);
                pc.setAlpha(newAlpha);
                fadeReciprocal /= fadeDistance;
            }
            
            // Committing after both calls plays any queued animations when direct transforms are
            // off.
            pc.commitAnimations();            
        }
    }
}
