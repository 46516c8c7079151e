// Stand-in for handmark's Android-PullToRefresh library (PullToRefreshBase): a small working
// replacement. A downward drag that starts with the wrapped view at its top starts a refresh: a
// spinner shows above the view and the listener's onRefresh runs; onRefreshComplete hides it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** How far, in dp, the finger must pull down before a refresh starts. */
    private static final int DISTANCIA_DP = 80;

    private T mRefreshableView;
    private ProgressBar mIndicador;
    private OnRefreshListener<T> mListener;
    private boolean mRefrescando;
    private boolean mTirando;
    private float mInicioY;
    private int mTouchSlop;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Only a small spinner; the library's header also shows labels.
        mIndicador = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mIndicador.setVisibility(View.GONE);
        LayoutParams lpIndicador = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpIndicador.gravity = Gravity.CENTER_HORIZONTAL;
        super.addView(mIndicador, -1, lpIndicador);

        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Creates the wrapped view. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its top, so a pull down can start a refresh. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    /** Starts a refresh as a pull does: shows the spinner and calls the listener. */
    public void setRefreshing() {
        if (!mRefrescando) {
            mRefrescando = true;
            mIndicador.setVisibility(View.VISIBLE);
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        }
    }

    /** Ends the refresh. */
    public void onRefreshComplete() {
        mRefrescando = false;
        mIndicador.setVisibility(View.GONE);
    }

    /** Children given in a layout go into the wrapped view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInicioY = ev.getY();
                mTirando = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mRefrescando && ev.getY() - mInicioY > mTouchSlop && isReadyForPull()) {
                    mTirando = true;
                }
                break;
            default:
                break;
        }
        return mTirando;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInicioY = ev.getY();
                return !mRefrescando && isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!mRefrescando && ev.getY() - mInicioY > mTouchSlop) {
                    mTirando = true;
                }
                return mTirando;
            case MotionEvent.ACTION_UP:
                if (mTirando) {
                    mTirando = false;
                    // Only the release point counts and nothing moves during the pull, unlike the
                    // library, whose header follows the finger.
                    float distancia = DISTANCIA_DP * getResources().getDisplayMetrics().density;
                    if (ev.getY() - mInicioY > distancia) {
                        setRefreshing();
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                mTirando = false;
                return false;
            default:
                return mTirando;
        }
    }
}
