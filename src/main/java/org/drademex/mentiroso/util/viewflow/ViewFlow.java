package org.drademex.mentiroso.util.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * A horizontal pager of an adapter's views, one page per screen, moved by swiping. Only the shown
 * page and its two neighbours are attached. Each page's view is asked from the adapter once and
 * kept, so a page seen again shows what it loaded before. Vertical moves are left to the page
 * (the ranking pages are lists), horizontal ones turn the page. The FlowIndicator is told about
 * every page change and scroll.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /** Told which page is now shown. FlowIndicator extends it. */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    /**
     * No adapter position is -1, so this value means no page scroll is pending.
     */
    private static final int INVALID_SCREEN = -1;

    private Adapter mAdapter;
    /** Adapter position of the page shown. */
    private int mCurrentScreen;
    /** Page being scrolled to, until the scroll ends. */
    private int mNextScreen = INVALID_SCREEN;
    /** Views made for each position, attached or not. */
    private SparseArray<View> mVistas = new SparseArray<View>();
    private FlowIndicator mIndicator;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private float mLastMotionX;
    private float mLastMotionY;
    private boolean mDragging = false;

    public ViewFlow(Context context) {
        super(context);
        init();
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    /** Replaces the pages with the adapter's and shows the page at initialPosition. */
    public void setAdapter(Adapter adapter, int initialPosition) {
        mAdapter = adapter;
        // The scroll is stopped and the pending target dropped first, so a scroll begun with the
        // old adapter never switches to one of its positions.
        mScroller.forceFinished(true);
        mNextScreen = INVALID_SCREEN;
        removeAllViewsInLayout();
        // The old adapter's views are forgotten, so each page is asked from the new adapter.
        mVistas.clear();
        if (mAdapter == null || mAdapter.getCount() == 0) {
            requestLayout();
            return;
        }
        setSelection(initialPosition);
    }

    @Override
    public View getSelectedView() {
        return mVistas.get(mCurrentScreen);
    }

    @Override
    public void setSelection(int position) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        mScroller.forceFinished(true);
        mNextScreen = INVALID_SCREEN;
        // Out-of-range positions are clamped: 12 with 10 pages shows page 9, and -3 shows page 0.
        mCurrentScreen = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
        cargaVistas();
        // Before the first layout the width is 0, so this scrolls to 0; onLayout scrolls to the
        // page once the width is known.
        scrollTo(mCurrentScreen * getWidth(), 0);
        requestLayout();
        avisaIndicador();
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        mIndicator = flowIndicator;
        // The indicator gets the flow first, then the current page, so it shows a title without
        // waiting for a swipe.
        mIndicator.setViewFlow(this);
        avisaIndicador();
    }

    /** Attaches the shown page and its neighbours, and detaches any other page. */
    private void cargaVistas() {
        int count = mAdapter.getCount();
        // For page 4 of 10, pages 3 to 5 are attached; for page 0 only 0 and 1; for a single page
        // only 0.
        int desde = Math.max(0, mCurrentScreen - 1);
        int hasta = Math.min(count - 1, mCurrentScreen + 1);

        // A detached view stays in mVistas, so a page seen again shows the same view without
        // asking the adapter.
        for (int i = 0; i < mVistas.size(); i++) {
            int pos = mVistas.keyAt(i);
            View vista = mVistas.valueAt(i);
            if ((pos < desde || pos > hasta) && vista.getParent() == this) {
                removeViewInLayout(vista);
            }
        }

        for (int pos = desde; pos <= hasta; pos++) {
            View vista = mVistas.get(pos);
            if (vista == null) {
                // convertView is always null: no page's view is ever reused for another position.
                vista = mAdapter.getView(pos, null, this);
                mVistas.put(pos, vista);
            }
            // A view already attached is not added a second time.
            if (vista.getParent() == null) {
                // Layout is not requested per view here; the callers call requestLayout once the
                // pages are loaded.
                addViewInLayout(vista, -1, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
            }
        }
    }

    private void avisaIndicador() {
        if (mIndicator != null && mAdapter != null && mAdapter.getCount() > 0) {
            mIndicator.onSwitched(mVistas.get(mCurrentScreen), mCurrentScreen);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Every page is measured exactly at the pager's size, so one page fills the screen.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    /** Each page sits at its position times the width, so the scroll offset picks the page. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < mVistas.size(); i++) {
            View vista = mVistas.valueAt(i);
            if (vista.getParent() == this) {
                // With a width of 720, page 3 is laid out from 2160 to 2880.
                int left = mVistas.keyAt(i) * width;
                vista.layout(left, 0, left + width, height);
            }
        }
        // During a scroll or a drag the offset is left alone; otherwise a layout would make the
        // page jump. At rest, a new width (such as after rotation) realigns the shown page.
        if (mScroller.isFinished() && !mDragging) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (mIndicator != null) {
            mIndicator.onScrolled(h, v, oldh, oldv);
        }
    }

    /** Takes the touch from the page once the finger moves further sideways than up or down. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mAdapter == null || getChildCount() == 0) {
            return false;
        }
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Once a drag has started, every move is taken without checking again.
        if (action == MotionEvent.ACTION_MOVE && mDragging) {
            return true;
        }

        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionX = x;
            mLastMotionY = y;
            // A touch during a page scroll catches the page.
            mDragging = !mScroller.isFinished();
            if (mDragging) {
                mScroller.abortAnimation();
                acabaCambio();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(x - mLastMotionX);
            float dy = Math.abs(y - mLastMotionY);
            // A move that is mostly vertical is left to the page, so the lists inside still
            // scroll.
            if (dx > mTouchSlop && dx > dy) {
                mDragging = true;
                // The drag counts from here, so the page does not jump by the slop distance.
                mLastMotionX = x;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mDragging = false;
            break;
        }

        if (mDragging) {
            // Moves are recorded only once the drag is ours, so a vertical scroll does not become
            // a fling.
            obtainVelocityTracker().addMovement(ev);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || getChildCount() == 0) {
            return false;
        }
        obtainVelocityTracker().addMovement(ev);

        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        float x = ev.getX();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
                acabaCambio();
            }
            mLastMotionX = x;
            mLastMotionY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Reached without intercepting when no page took the touch, so the same slop check
            // starts the drag here.
            if (!mDragging && Math.abs(x - mLastMotionX) > mTouchSlop) {
                mDragging = true;
                mLastMotionX = x;
            }
            if (mDragging) {
                // A finger moving left gives a positive delta, which scrolls towards the next
                // page.
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                // The drag stays between the neighbouring pages.
                int width = getWidth();
                // On page 4 with a width of 720 the scroll stays between 2160 and 3600; on page 0
                // it cannot go below 0.
                int min = Math.max(0, mCurrentScreen - 1) * width;
                int max = Math.min(mAdapter.getCount() - 1, mCurrentScreen + 1) * width;
                int newX = Math.max(min, Math.min(max, getScrollX() + deltaX));
                scrollTo(newX, 0);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mDragging) {
                // 1000 gives pixels per second, the unit of the minimum fling velocity.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                // A positive velocity is a finger moving right, which goes back a page; the first
                // and last pages do not fling past the ends.
                if (velocityX > mMinimumVelocity && mCurrentScreen > 0) {
                    snapToScreen(mCurrentScreen - 1);
                } else if (velocityX < -mMinimumVelocity && mCurrentScreen < mAdapter.getCount() - 1) {
                    snapToScreen(mCurrentScreen + 1);
                } else {
                    // A slow release goes to whichever page covers most of the screen.
                    snapToDestination();
                }
            } else {
                snapToDestination();
            }
            mDragging = false;
            releaseVelocityTracker();
            break;
        case MotionEvent.ACTION_CANCEL:
            snapToDestination();
            mDragging = false;
            releaseVelocityTracker();
            break;
        }
        return true;
    }

    private VelocityTracker obtainVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        return mVelocityTracker;
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /** Scrolls to the page that covers most of the screen. */
    private void snapToDestination() {
        int width = getWidth();
        // Before layout there is no page width to divide by.
        if (width == 0) {
            return;
        }
        // With a width of 720, scrollX 1100 gives (1100 + 360) / 720 = 2, and scrollX 1000 gives
        // 1.
        snapToScreen((getScrollX() + width / 2) / width);
    }

    private void snapToScreen(int whichScreen) {
        // The target is clamped, so a rounded destination past the last page stops at it.
        whichScreen = Math.max(0, Math.min(whichScreen, mAdapter.getCount() - 1));
        mNextScreen = whichScreen;
        int newX = whichScreen * getWidth();
        int delta = newX - getScrollX();
        // The duration is twice the distance in milliseconds, capped at 600: 200 px takes 400 ms,
        // and a full 720 px page takes 600.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else {
            // This runs on every draw with no scroll going as well; acabaCambio then returns at
            // once because no target is pending.
            acabaCambio();
        }
    }

    /** Once a page scroll has ended or been stopped, makes its target page the shown one. */
    private void acabaCambio() {
        if (mNextScreen == INVALID_SCREEN) {
            return;
        }
        int next = mNextScreen;
        mNextScreen = INVALID_SCREEN;
        // Snapping back to the same page reloads nothing and does not tell the indicator.
        if (next != mCurrentScreen) {
            mCurrentScreen = next;
            cargaVistas();
            requestLayout();
            avisaIndicador();
        }
    }
}
