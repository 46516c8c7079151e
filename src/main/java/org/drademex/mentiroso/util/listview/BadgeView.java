package org.drademex.mentiroso.util.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge drawn over a corner of a target view. The target is moved into a new
 * FrameLayout that takes its place (and its layout params) in the parent, and the badge sits in
 * that FrameLayout above the target. It starts hidden; show() makes it visible.
 */
public class BadgeView extends TextView {

    /** Badge positions, as passed to setBadgePosition. */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMarginH;
    private int badgeMarginV;
    private boolean visible = false;

    public BadgeView(Context context, View target) {
        super(context);

        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        int padding = dipToPixels(5);
        setPadding(padding, 0, padding, 0);

        GradientDrawable fondo = new GradientDrawable();
        fondo.setColor(Color.parseColor("#CCFF0000"));
        fondo.setCornerRadius(dipToPixels(8));
        setBackgroundDrawable(fondo);

        badgeMarginH = dipToPixels(5);
        badgeMarginV = badgeMarginH;

        setVisibility(View.GONE);
        applyTo(target);
    }

    /**
     * Puts the target inside a badge container. When the target already sits in one (a row view
     * that is bound again), the container is reused and its earlier badges are removed, so the
     * newest badge is the only one shown.
     */
    private void applyTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();

        if (parent instanceof ContenedorBadge) {
            quitaBadges(target);
            parent.addView(this);
            return;
        }

        ViewGroup.LayoutParams lp = target.getLayoutParams();
        int index = parent.indexOfChild(target);
        parent.removeView(target);

        ContenedorBadge container = new ContenedorBadge(getContext());
        parent.addView(container, index, lp);
        container.addView(target);
        container.addView(this);
        parent.invalidate();
    }

    /** Removes the badges that earlier binds put on the target, for a row bound again. */
    public static void quitaBadges(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof ContenedorBadge) {
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                if (parent.getChildAt(i) instanceof BadgeView) {
                    parent.removeViewAt(i);
                }
            }
        }
    }

    public void setBadgePosition(int layoutPosition) {
        this.badgePosition = layoutPosition;
        applyLayoutParams();
    }

    /** Horizontal and vertical distance in pixels from the target's edges. */
    public void setBadgeMargin(int horizontal, int vertical) {
        this.badgeMarginH = horizontal;
        this.badgeMarginV = vertical;
        applyLayoutParams();
    }

    public void show() {
        show(null);
    }

    public void show(Animation anim) {
        applyLayoutParams();
        setVisibility(View.VISIBLE);
        if (anim != null) {
            startAnimation(anim);
        }
        visible = true;
    }

    public void hide() {
        hide(null);
    }

    private void hide(Animation anim) {
        setVisibility(View.GONE);
        if (anim != null) {
            startAnimation(anim);
        }
        visible = false;
    }

    /** Shows the badge if hidden, hides it if shown. Either animation may be null. */
    public void toggle(Animation animIn, Animation animOut) {
        if (visible) {
            hide(animOut);
        } else {
            show(animIn);
        }
    }

    private void applyLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        switch (badgePosition) {
        case POSITION_TOP_LEFT:
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
            break;
        case POSITION_BOTTOM_LEFT:
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
            break;
        case POSITION_BOTTOM_RIGHT:
            lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
            break;
        case POSITION_CENTER:
            lp.gravity = Gravity.CENTER;
            lp.setMargins(0, 0, 0, 0);
            break;
        case POSITION_TOP_RIGHT:
        default:
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
            break;
        }

        setLayoutParams(lp);
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }

    /** The FrameLayout that replaces a badged target in its parent. */
    private static class ContenedorBadge extends FrameLayout {
        ContenedorBadge(Context context) {
            super(context);
        }
    }
}
