/*
 * Wraps one view weakly and moves or fades it in one of two ways. It either sets the view's
 * translation and alpha properties directly or, when the shared useDirectTransform flag is off,
 * queues zero-length animations that commitAnimations plays as one set.
 */
package tw.com.BelteTia.CustomSDK.ParallaxedView;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ParallaxChild {
    /**
     * The flag is static, so switching it changes the mode for every instance at once.
     */
    public static boolean useDirectTransform = true;
    /**
     * Subclasses can keep the last applied offset here so that relative moves can be computed.
     */
    protected int lastOffset = 0;

    /**
     * The view is held weakly so a wrapper does not keep it alive; commitAnimations and the public
     * methods return early once the view has been collected.
     */
    protected WeakReference<View> viewRef;
    protected List<Animation> animations = new ArrayList<Animation>();
    
    public ParallaxChild(View v) {
        viewRef = new WeakReference<View>(v);
    }

    protected synchronized void addAnimation(Animation anim) {
        animations.add(anim);
    }

    protected void fadeView(View v, float alpha) {
        // An AlphaAnimation from alpha to the same alpha holds the view at that opacity instead of
        // animating it.
        addAnimation(new AlphaAnimation(alpha, alpha));
    }

    protected abstract void applyOffset(View v, float offset);

    protected synchronized void commitAnimations() {
        View v = viewRef.get();
        if (v == null)
            return;

        AnimationSet a = new AnimationSet(true);
        for (Animation anm : animations) {
            if (anm != null)
                a.addAnimation(anm);
        }

        // Zero duration with fill-after applies the combined transform at once and keeps it after
        // the set ends. Clearing the list afterwards makes the next frame start from an empty
        // queue.
        a.setDuration(0);
        a.setFillAfter(true);
        v.setAnimation(a);
        a.start();
        animations.clear();
    }    

    public void setAlpha(float a) {
        View v = viewRef.get();
        if (v == null)
            return;

        if (useDirectTransform) {
            v.setAlpha(a);
        } else {
            fadeView(v, a);
        }
    }

    @SuppressLint("NewApi")
    public void translateView(float offset) {
        View v = viewRef.get();
        if (v == null)
            return;

        if (useDirectTransform) {
            v.setTranslationY(offset);
        } else {
            applyOffset(v, offset);
        }
    }
}
