/*
 * Describes a view that an animator can take through a circular reveal by getting and setting a
 * RevealInfo, which holds a centre and a radius. RevealProperties.CIRCULAR_REVEAL reads and writes
 * that value through the interface's getter and setter. RevealEvaluators.CIRCULAR_REVEAL computes
 * the in-between values, so together the two let a property animator move the view from one circle
 * to another.
 */
package app.reveal;

import android.animation.TypeEvaluator;
import android.graphics.drawable.Drawable;
import android.util.Property;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * A view whose circular reveal state can be driven by RevealAnimations.
 */
public interface Revealable {
    void onRevealStart();

    void onRevealEnd();

    int getCircularRevealScrimColor();

    void setCircularRevealScrimColor(@ColorInt int color);

    void setCircularRevealOverlayDrawable(@Nullable Drawable drawable);

    @Nullable
    RevealInfo getRevealInfo();

    void setRevealInfo(@Nullable RevealInfo revealInfo);

    /**
     * Center and radius of a circular reveal.
     */
    final class RevealInfo {
        /**
         * Public mutable fields; evaluate creates a new instance on each call instead of changing
         * the start or end values.
         */
        public float centerX;
        public float centerY;
        public float radius;

        public RevealInfo(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }
    }

    /**
     * Animatable property mapping to getRevealInfo / setRevealInfo.
     */
    final class RevealProperties {
        public static final Property<Revealable, RevealInfo> CIRCULAR_REVEAL =
                new Property<Revealable, RevealInfo>(RevealInfo.class, "circularReveal") {
                    @Override
                    public RevealInfo get(Revealable object) {
                        return object.getRevealInfo();
                    }

                    @Override
                    public void set(Revealable object, RevealInfo value) {
                        object.setRevealInfo(value);
                    }
                };
    }

    /**
     * Linear interpolation between two RevealInfo values.
     */
    final class RevealEvaluators {
        public static final TypeEvaluator<RevealInfo> CIRCULAR_REVEAL = new TypeEvaluator<RevealInfo>() {
            @Override
            public RevealInfo evaluate(float fraction, RevealInfo startValue, RevealInfo endValue) {
                // Each of the three fields is interpolated on its own. A radius going from 0 to
                // 200 is 50 at fraction 0.25, while a centre that is the same at both ends stays
                // put.
                return new RevealInfo(
                        startValue.centerX + fraction * (endValue.centerX - startValue.centerX),
                        startValue.centerY + fraction * (endValue.centerY - startValue.centerY),
                        startValue.radius + fraction * (endValue.radius - startValue.radius));
            }
        };
    }
}
