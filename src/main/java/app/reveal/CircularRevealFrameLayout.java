/*
 * A FrameLayout that implements Revealable by storing the reveal state its callers set and read: a
 * RevealInfo, a scrim colour and an overlay drawable. The reveal animator writes RevealInfo, and
 * the reveal listener calls onRevealStart and onRevealEnd around the animation. The view shows
 * itself when a reveal starts and hides itself after one that ends at radius zero. Drawing and
 * opacity are left to FrameLayout.
 */
package app.reveal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CircularRevealFrameLayout extends FrameLayout implements Revealable {
    /**
     * Null until setRevealInfo is called; onRevealEnd treats null as "stay visible".
     */
    @Nullable
    private RevealInfo revealInfo;
    @ColorInt
    private int scrimColor;
    @Nullable
    private Drawable overlayDrawable;

    @Override
    public void onRevealStart() {
        // Made visible first, so a reveal that grows from an invisible view can be seen while it
        // runs.
        setVisibility(VISIBLE);
    }

    @Override
    public void onRevealEnd() {
        // Only a reveal that ends at radius 0 hides the view; an expanding reveal leaves it
        // visible.
        if (revealInfo != null && revealInfo.radius == 0f) {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public int getCircularRevealScrimColor() {
        return scrimColor;
    }

    @Override
    public void setCircularRevealScrimColor(@ColorInt int i) {
        scrimColor = i;
    }

    @Nullable
    public Drawable getCircularRevealOverlayDrawable() {
        return overlayDrawable;
    }

    @Override
    public void setCircularRevealOverlayDrawable(@Nullable Drawable drawable) {
        overlayDrawable = drawable;
    }

    @Nullable
    @Override
    public RevealInfo getRevealInfo() {
        return revealInfo;
    }

    @Override
    public void setRevealInfo(@Nullable RevealInfo revealInfo) {
        this.revealInfo = revealInfo;
    }

    @Override
    public boolean isOpaque() {
        return super.isOpaque();
    }

    public CircularRevealFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
