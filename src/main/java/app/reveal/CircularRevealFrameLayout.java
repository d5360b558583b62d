package app.reveal;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * FrameLayout that can be driven through the Revealable contract by RevealAnimations. Drawing is
 * left entirely to FrameLayout.
 */
public class CircularRevealFrameLayout extends FrameLayout implements Revealable {
    @Override
    public void onRevealStart() {
        throw null;
    }

    @Override
    public void onRevealEnd() {
        throw null;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public int getCircularRevealScrimColor() {
        throw null;
    }

    @Override
    public void setCircularRevealScrimColor(@ColorInt int i) {
        throw null;
    }

    @Nullable
    public Drawable getCircularRevealOverlayDrawable() {
        throw null;
    }

    @Override
    public void setCircularRevealOverlayDrawable(@Nullable Drawable drawable) {
        throw null;
    }

    @Nullable
    @Override
    public RevealInfo getRevealInfo() {
        throw null;
    }

    @Override
    public void setRevealInfo(@Nullable RevealInfo revealInfo) {
        throw null;
    }

    /**
     * Opacity is reported exactly as FrameLayout computes it, with no change for the reveal state.
     */
    @Override
    public boolean isOpaque() {
        return super.isOpaque();
    }

    protected CircularRevealFrameLayout() {
        super(null);
    }
}
