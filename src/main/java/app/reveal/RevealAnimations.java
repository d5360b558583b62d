package app.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.annotation.NonNull;

/**
 * Factory for the animators and listeners that drive a {@link Revealable}.
 */
public final class RevealAnimations
{
    /* Public Methods */

    /**
     * Creates and returns an {@link Animator} that animates the given {@link Revealable}
     * towards the given center and radius.
     *
     * @param revealable The {@link Revealable} to animate.
     */
    @NonNull
    public static Animator createRevealAnimator(
            @NonNull final Revealable revealable,
            final float finalX,
            final float finalY,
            final float finalRadius)
    {
        // Animates the RevealInfo of the Revealable towards the target values.
        final ObjectAnimator animator = ObjectAnimator.ofObject(
                revealable,
                Revealable.RevealProperties.CIRCULAR_REVEAL,
                Revealable.RevealEvaluators.CIRCULAR_REVEAL,
                new Revealable.RevealInfo(finalX, finalY, finalRadius));

        // Below Lollipop no native circular reveal exists, so only the RevealInfo property
        // animator is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // A native circular reveal runs alongside, starting from the current radius.
            final Revealable.RevealInfo revealInfo = revealable.getRevealInfo();
            // The native reveal needs a start radius, which is taken from the current RevealInfo.
            // A null value means setRevealInfo was never called with a value.
            if (revealInfo == null)
            {
                throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
            }
            // On this path the Revealable must also be a View for this cast. The center is
            // truncated to whole pixels, so 10.7 becomes 10.
            final Animator revealAnimator = ViewAnimationUtils.createCircularReveal(
                    (View) revealable,
                    (int) finalX,
                    (int) finalY,
                    revealInfo.radius,
                    finalRadius);

            // Both animators run as one set, so the RevealInfo and the native clip advance
            // together, and listeners on the set see a single start and end.
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animator, revealAnimator);
            return animatorSet;
        }
        else
        {
            return animator;
        }
    }

    /**
     * Creates and returns an {@link Animator.AnimatorListener} that acts on the given
     * {@link Revealable}.
     *
     * @param revealable The {@link Revealable} notified when the animation starts and ends.
     */
    @NonNull
    public static Animator.AnimatorListener createRevealListener(
            @NonNull final Revealable revealable)
    {
        // Attach this to the animator from createRevealAnimator so the Revealable hears when the
        // reveal starts and finishes.
        return new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(final Animator animation)
            {
                revealable.onRevealEnd();
            }

            @Override
            public void onAnimationStart(final Animator animation)
            {
                revealable.onRevealStart();
            }
        };
    }
}
