// Stand-in for jfeinstein's SlidingMenu library (SlidingMenu view): a small working replacement.
// The menus do not slide: an open menu is laid over the content, on its side, and a tap on the
// content left visible beside it closes it again.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Modes: the menu on the left, on the right, or one on each side. */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    private int mMode = LEFT;
    private int mTouchModeAbove;
    private int mShadowWidth;
    private int mSecondaryShadowDrawable;
    private int mBehindOffset;
    private float mFadeDegree;

    private View mContent;
    /** Covers the content while a menu is open; a tap on it closes the menu. */
    private final View mVelo;
    private final FrameLayout mMenu;
    private final FrameLayout mSecondaryMenu;

    public SlidingMenu(Context context) {
        super(context);
        mVelo = new View(context);
        mVelo.setVisibility(View.GONE);
        mVelo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        addView(mVelo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMenu = creaPanel(context, Gravity.LEFT);
        mSecondaryMenu = creaPanel(context, Gravity.RIGHT);
    }

    private FrameLayout creaPanel(Context context, int lado) {
        FrameLayout panel = new FrameLayout(context);
        panel.setBackgroundColor(Color.BLACK);
        // Touches on the menu stay in the menu and do not reach the content below.
        panel.setClickable(true);
        panel.setVisibility(View.GONE);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, lado));
        return panel;
    }

    /** The activity's content, under the menus. */
    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The left (primary) menu. */
    public void setMenu(View menu) {
        mMenu.removeAllViews();
        mMenu.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The right (secondary) menu, inflated from a layout. */
    public void setSecondaryMenu(int res) {
        View menu = LayoutInflater.from(getContext()).inflate(res, mSecondaryMenu, false);
        mSecondaryMenu.removeAllViews();
        mSecondaryMenu.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Stored and never read: no swipe opens a menu here, unlike the library, where this sets where
     * a drag can.
     */
    public void setTouchModeAbove(int i) {
        mTouchModeAbove = i;
    }

    /**
     * Stored only, as is the secondary shadow; no shadow is drawn, unlike the library.
     */
    public void setShadowWidth(int pixels) {
        mShadowWidth = pixels;
    }

    public void setSecondaryShadowDrawable(int resId) {
        mSecondaryShadowDrawable = resId;
    }

    /** How much of the content stays visible beside an open menu. */
    public void setBehindOffset(int pixels) {
        mBehindOffset = pixels;
        requestLayout();
    }

    /** How much the visible strip of content is darkened while a menu is open (0 to 1). */
    public void setFadeDegree(float f) {
        mFadeDegree = f;
    }

    /**
     * Opens the menu if none is open, otherwise shows the content. In RIGHT mode the right menu
     * opens, otherwise the left one.
     */
    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else if (mMode == RIGHT) {
            showSecondaryMenu();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        muestra(mMenu, mSecondaryMenu);
    }

    public void showSecondaryMenu() {
        muestra(mSecondaryMenu, mMenu);
    }

    public void showContent() {
        mMenu.setVisibility(View.GONE);
        mSecondaryMenu.setVisibility(View.GONE);
        mVelo.setVisibility(View.GONE);
    }

    public boolean isMenuShowing() {
        return mMenu.getVisibility() == View.VISIBLE || mSecondaryMenu.getVisibility() == View.VISIBLE;
    }

    private void muestra(View panel, View otro) {
        otro.setVisibility(View.GONE);
        mVelo.setBackgroundColor(Color.argb((int) (255 * Math.min(1f, mFadeDegree)), 0, 0, 0));
        mVelo.setVisibility(View.VISIBLE);
        panel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int ancho = MeasureSpec.getSize(widthMeasureSpec);
        // Without an offset a fifth of the content stays visible.
        int visible = mBehindOffset > 0 ? mBehindOffset : ancho / 5;
        int anchoMenu = Math.max(0, ancho - visible);
        mMenu.getLayoutParams().width = anchoMenu;
        mSecondaryMenu.getLayoutParams().width = anchoMenu;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
