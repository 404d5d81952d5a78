/*
 * Turns touch input into vertical scrolling of a WebView that shares its moves with a
 * nested-scrolling parent. onInterceptTouchEvent and onTouchEvent share the drag state
 * (isBeingDragged, activePointerId, lastMotionY, velocityTracker). Each move is first offered to
 * the parent, then applied to this view through overScrollInternal, and any leftover is passed
 * back to the parent. On release, a fast gesture starts an OverScroller fling, which computeScroll
 * steps frame by frame in the same offer, apply, pass-on order; a slow one springs back into
 * range. onScrollChanged watches for the page bottom and hands that event to the activity reached
 * through webScrollListener.
 */
package com.solnorio.android.galreto.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.OverScroller;

import androidx.core.view.NestedScrollingChild3;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import com.solnorio.android.galreto.app.AndroidApp;

import java.util.HashSet;

import app.db.transaction.SubjectHelper;
import app.web.client.WebActionListener;
import app.web.client.WebViewActHolder;
import app.util.CompatUtils;

/**
 * WebView acting as a nested-scrolling child. It does its own drag, fling and over-scroll handling
 * and offers each step to the parent through NestedScrollingChildHelper. Type 0 is used for touch
 * scrolling and type 1 for the fling driven from computeScroll.
 */
public class MyWebView extends WebView implements NestedScrollingChild3 {
    // Domain set built at class load and not referenced afterwards
    static {
        new HashSet<String>() {
            {
                add("via-app.cn");
                add("leetcode-cn.com");
            }
        };
    }

    /**
     * Must be a WebViewActHolder, because onScrollChanged casts it to that type; null turns off
     * the bottom-of-page handling.
     */
    public WebActionListener webScrollListener;
    public NestedScrollingChildHelper nestedScrollHelper;
    /**
     * Passed to the helper as the offsetInWindow array, so index 1 holds how far the view moved on
     * screen during the last nested dispatch.
     */
    public final int[] scrollConsumed = new int[2];
    /**
     * Passed to the helper as the consumed array, so index 1 holds the pixels the parent took;
     * callers zero it before dispatchNestedScroll so they read only the new amount.
     */
    public final int[] scrollOffset = new int[2];
    public boolean isBeingDragged = false;
    /**
     * -1 means no pointer is tracked; it is set on down, moved to another finger on pointer-up,
     * and reset on up and cancel.
     */
    public int activePointerId = -1;
    /**
     * Y of the active pointer at the last processed move, corrected for the view's own shift in
     * the window, so each delta follows the finger's real travel.
     */
    public int lastMotionY;
    public VelocityTracker velocityTracker;
    public int touchSlop;
    public OverScroller scroller;
    public int minFlingVelocity;
    public int maxFlingVelocity;
    /**
     * Running total of the view's window shift since ACTION_DOWN. It is added to the copy of each
     * event fed to velocityTracker, so the fling speed reflects the finger and not the moving
     * view.
     */
    public int nestedYOffset;
    /**
     * Last OverScroller Y read in computeScroll; the difference to the next Y is the step for that
     * frame.
     */
    public int lastScrollY;

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this, so the scroller, slop, fling limits and helper exist before
     * any touch or nested-scroll call; all nested-scroll methods delegate to nestedScrollHelper.
     */
    public void init() {
        this.scroller = new OverScroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.nestedScrollHelper = new NestedScrollingChildHelper(this);
        this.setNestedScrollingEnabled(true);
    }

    @Override
    public void computeScroll() {
        // The fling has ended or never started, so there is no step to apply.
        if (this.scroller.isFinished()) {
            return;
        }
        this.scroller.computeScrollOffset();
        int currY = this.scroller.getCurrY();
        // Example: the scroller at 520 after 500 on the last frame gives a deltaY of 20.
        int deltaY = currY - this.lastScrollY;
        this.lastScrollY = currY;
        this.scrollOffset[1] = 0;
        // The parent gets first claim on the step; scrollOffset is the consumed array here, so if
        // the parent takes 5 of 20, unconsumedY is 15.
        this.dispatchNestedPreScroll(0, deltaY, this.scrollOffset, null, ViewCompat.TYPE_NON_TOUCH);
        int unconsumedY = deltaY - this.scrollOffset[1];
        if (unconsumedY != 0) {
            int oldY = this.getScrollY();
            // With no over-scroll allowance, the view moves only within 0..getScrollRange, and
            // whatever does not fit stays in remainingY.
            this.overScrollInternal(0, unconsumedY, this.getScrollX(), oldY,
                    0, this.getScrollRange(), 0, 0);
            int remainingY = unconsumedY - (this.getScrollY() - oldY);
            this.scrollOffset[1] = 0;
            // The leftover goes to the parent as unconsumed distance, and scrollOffset again
            // collects what the parent takes.
            this.dispatchNestedScroll(0, 0, 0, remainingY, this.scrollConsumed, ViewCompat.TYPE_NON_TOUCH, this.scrollOffset);
            unconsumedY = remainingY - this.scrollOffset[1];
        }
        // Nothing left to consume the fling: stop it
        if (unconsumedY != 0) {
            this.scroller.abortAnimation();
            this.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
        }
        // Schedules the next frame so computeScroll runs again until the scroller finishes.
        if (!this.scroller.isFinished()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return this.nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * The overloads without a type default to TYPE_TOUCH; the typed ones pass the type straight to
     * nestedScrollHelper.
     */
    @Override
    public boolean dispatchNestedPreScroll(
            int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        return this.nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedScroll(
            int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
        return this.nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    /**
     * This variant also receives, in consumed, how much of the unconsumed distance the parent
     * took.
     */
    public void dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                             int[] offsetInWindow, int type, int[] consumed) {
        this.nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed);
    }

    @Override
    public int getNestedScrollAxes() {
        // Vertical only; onInterceptTouchEvent tests its drag start against this value.
        return SCROLL_AXIS_VERTICAL;
    }

    /**
     * Vertical content range in pixels, used as the upper limit for scrolling and spring-back.
     * It is the content height less the visible extent, so the page stops at its end.
     */
    public int getScrollRange() {
        // Example: a range of 3000 and an extent of 800 give 2200; when the content fits in the
        // view, the result is clamped to 0.
        return Math.max(0, computeVerticalScrollRange() - computeVerticalScrollExtent());
    }

    public WebActionListener getWebScrollListener() {
        return this.webScrollListener;
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return this.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
    }

    public boolean hasNestedScrollingParent(int type) {
        return this.nestedScrollHelper.hasNestedScrollingParent(type);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return this.nestedScrollHelper.isNestedScrollingEnabled();
    }

    /**
     * Runs on ACTION_POINTER_UP. If the lifted finger is the tracked one, tracking moves to
     * pointer index 1 when index 0 lifted, and to index 0 otherwise. lastMotionY resets to that
     * finger's Y so the next delta does not jump, and the velocity samples of the lifted finger
     * are cleared.
     */
    public final void handlePointerUp(MotionEvent event) {
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == this.activePointerId) {
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            this.lastMotionY = (int) event.getY(newPointerIndex);
            this.activePointerId = event.getPointerId(newPointerIndex);
            if (this.velocityTracker != null) {
                this.velocityTracker.clear();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Once a drag is under way, every move is taken without further checks.
        if (action == MotionEvent.ACTION_MOVE && this.isBeingDragged) {
            return true;
        } else {
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    this.isBeingDragged = false;
                    this.activePointerId = -1;
                    // The gesture has ended: tracking is dropped and any out-of-range position is
                    // pulled back to 0..getScrollRange.
                    this.recycleVelocityTracker();
                    //noinspection SuspiciousNameCombination
                    if (this.scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                    this.stopNestedScroll();
                    break;
                case MotionEvent.ACTION_DOWN:
                    this.lastMotionY = (int) event.getY();
                    this.activePointerId = event.getPointerId(0);
                    if (this.velocityTracker == null) {
                        this.velocityTracker = VelocityTracker.obtain();
                    } else {
                        this.velocityTracker.clear();
                    }
                    this.velocityTracker.addMovement(event);
                    // Refreshes the scroller state so the next check sees whether a fling is still
                    // running; a touch during a fling is intercepted at once.
                    this.scroller.computeScrollOffset();
                    this.isBeingDragged = !this.scroller.isFinished();
                    this.startNestedScroll(SCROLL_AXIS_VERTICAL);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.activePointerId != -1) {
                        int pointerIndex = event.findPointerIndex(this.activePointerId);
                        if (pointerIndex != -1) {
                            int currY = (int) event.getY(pointerIndex);
                            // A drag starts here only when the move exceeds touchSlop and the axis
                            // test passes; the parent is then barred from intercepting.
                            if ((Math.abs(currY - this.lastMotionY) > this.touchSlop)
                                    && (SCROLL_AXIS_VERTICAL
                                    & this.getNestedScrollAxes()) == SCROLL_AXIS_NONE) {
                                this.isBeingDragged = true;
                                this.lastMotionY = currY;
                                if (this.velocityTracker == null) {
                                    this.velocityTracker = VelocityTracker.obtain();
                                }
                                this.velocityTracker.addMovement(event);
                                this.nestedYOffset = 0;
                                ViewParent parent = this.getParent();
                                if (parent != null) {
                                    parent.requestDisallowInterceptTouchEvent(true);
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    this.handlePointerUp(event);
                    break;
            }
            // Takes the rest of the gesture from child views only while dragging.
            return this.isBeingDragged;
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.webScrollListener != null) {
            // The cast requires the listener to be a WebViewActHolder; any other type throws
            // ClassCastException here.
            WebViewActHolder holder = (WebViewActHolder) this.webScrollListener;
            // The page has been scrolled to its bottom
            if (!holder.act.webView.canScrollVertically(1)) {
                CompatUtils.markFeedRead(holder.act.feedInfo.url);
                // Auto-save needs both the app flag and the user's activation. If the offline copy
                // for feedInfo.attach already exists, the listener is detached so later scrolls
                // skip this work; otherwise a save is scheduled.
                if (AndroidApp.autoSaveBox && SubjectHelper.userInfo.isActivate) {
                    if (holder.act.isOfflineFileSaved(holder.act.feedInfo.attach)) {
                        holder.act.webView.setWebScrollListener(null);
                    } else {
                        holder.act.scheduleArchiveSave();
                    }
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker may be missing here after an up, a cancel or a disallow-intercept request
        // recycled it.
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        // A copy, so that offsetting its location for velocity does not change the event passed on
        // to the WebView.
        MotionEvent vtEvent = MotionEvent.obtain(event);
        int actionMasked = event.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            this.nestedYOffset = 0;
        }
        vtEvent.offsetLocation(0, this.nestedYOffset);

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // A touch that lands on a running fling stops it and starts dragging at once,
                // without waiting for touchSlop.
                this.isBeingDragged = !this.scroller.isFinished();
                if (this.isBeingDragged) {
                    ViewParent parent = this.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                    this.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
                }
                this.lastMotionY = (int) event.getY();
                this.activePointerId = event.getPointerId(0);
                // Opens the touch nested-scroll session that the later move and up steps report
                // into.
                this.startNestedScroll(SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
                break;
            case MotionEvent.ACTION_MOVE: {
                int activePointerIndex = event.findPointerIndex(this.activePointerId);
                if (activePointerIndex != -1) {
                    int y = (int) event.getY(activePointerIndex);
                    // Positive when the finger moves up, meaning the content should scroll down.
                    int deltaY = this.lastMotionY - y;
                    // The parent takes part first; its share is removed from deltaY and any window
                    // shift is added to nestedYOffset.
                    if (this.dispatchNestedPreScroll(0, deltaY, this.scrollOffset, this.scrollConsumed, ViewCompat.TYPE_TOUCH)) {
                        deltaY -= this.scrollOffset[1];
                        this.nestedYOffset += this.scrollConsumed[1];
                    }
                    // Example: with a touchSlop of 8, a deltaY of 20 starts the drag and leaves
                    // 12, so the content does not jump by the slop; -20 leaves -12.
                    if (!this.isBeingDragged && Math.abs(deltaY) > this.touchSlop) {
                        ViewParent parent = this.getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        this.isBeingDragged = true;
                        if (deltaY > 0) {
                            deltaY -= this.touchSlop;
                        } else {
                            deltaY += this.touchSlop;
                        }
                    }
                    if (this.isBeingDragged) {
                        // Storing y minus the window shift keeps the next delta relative to the
                        // finger's position on the moved view.
                        this.lastMotionY = y - this.scrollConsumed[1];
                        int oldY = this.getScrollY();
                        // Touch scrolling gets no over-scroll allowance. When the move hits an
                        // edge and no parent is attached, the velocity history is cleared so a
                        // release at the edge does not fling.
                        if (this.overScrollInternal(0, deltaY, 0, oldY,
                                0, this.getScrollRange(), 0, 0)
                                && !this.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH)) {
                            this.velocityTracker.clear();
                        }
                        // This is how far the view actually moved; the rest goes to the parent
                        // below.
                        int scrolledDeltaY = this.getScrollY() - oldY;
                        int unconsumedY = deltaY - scrolledDeltaY;
                        this.scrollOffset[1] = 0;
                        this.dispatchNestedScroll(
                                0,
                                scrolledDeltaY,
                                0,
                                unconsumedY,
                                this.scrollConsumed,
                                ViewCompat.TYPE_TOUCH,
                                this.scrollOffset);
                        this.lastMotionY -= this.scrollConsumed[1];
                        this.nestedYOffset += this.scrollConsumed[1];
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                this.handlePointerUp(event);
                // Reads the Y of the pointer that handlePointerUp chose.
                this.lastMotionY =
                        (int) event.getY(event.findPointerIndex(this.activePointerId));
                break;
            case MotionEvent.ACTION_CANCEL:
                //noinspection SuspiciousNameCombination
                if (this.isBeingDragged
                        && this.scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                this.activePointerId = -1;
                this.isBeingDragged = false;
                this.recycleVelocityTracker();
                this.stopNestedScroll();
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity in pixels per second, capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                int initialVelocity = (int) velocityTracker.getYVelocity(this.activePointerId);

                if ((Math.abs(initialVelocity) > this.minFlingVelocity)) {
                    // A finger moving down gives a positive tracker velocity but must scroll the
                    // content up, hence the sign flip.
                    float yVelocity = -initialVelocity;
                    // The fling runs here only if the parent did not take it in the pre-fling;
                    // this view then reports that it consumes the fling.
                    if (!this.dispatchNestedPreFling(0, yVelocity)) {
                        this.dispatchNestedFling(0, yVelocity, true);
                        // The Y bounds given to fling are unlimited, so velocity sets the
                        // distance, while computeScroll clamps each frame to 0..getScrollRange;
                        // half the view height is the scroller's over-scroll allowance.
                        int height = this.getHeight();
                        //noinspection SuspiciousNameCombination
                        this.scroller.fling(
                                this.getScrollX(),
                                this.getScrollY(),
                                0,
                                (int) yVelocity,
                                0,
                                0,
                                Integer.MIN_VALUE,
                                Integer.MAX_VALUE,
                                0,
                                height / 2);
                        this.startNestedScroll(SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH);
                        // Sets the baseline so the first computeScroll delta is measured from the
                        // current position.
                        this.lastScrollY = this.getScrollY();
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                } else //noinspection SuspiciousNameCombination
                    if (this.scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                        // Too slow to fling: the view springs back only if it sits outside
                        // 0..getScrollRange.
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                this.activePointerId = -1;
                this.isBeingDragged = false;
                this.recycleVelocityTracker();
                this.stopNestedScroll();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger takes over tracking, and lastMotionY resets to its Y so the switch
                // causes no jump.
                int pointerIndex = event.getActionIndex();
                this.lastMotionY = (int) event.getY(pointerIndex);
                this.activePointerId = event.getPointerId(pointerIndex);
                break;
        }
        // Runs after the switch, so a tracker recycled on up or cancel is skipped; the copy is
        // always recycled, and the WebView still receives the original event.
        if (this.velocityTracker != null) {
            this.velocityTracker.addMovement(vtEvent);
        }
        vtEvent.recycle();
        return super.onTouchEvent(event);
    }

    /**
     * Called by the WebView's own scrolling. While this view is dragging, the call is ignored
     * because onTouchEvent applies the move itself; otherwise it goes through overScrollInternal.
     * It returns true in every case.
     */
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY,
                                boolean isTouchEvent) {
        if (!this.isBeingDragged) {
            this.overScrollInternal(deltaX, deltaY, scrollX, scrollY,
                    scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY);
        }
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Once a descendant takes the gesture, the recorded velocity no longer applies, so it is
        // dropped.
        if (disallowIntercept) {
            this.recycleVelocityTracker();
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        this.nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    public void setWebScrollListener(WebActionListener webScrollListener) {
        this.webScrollListener = webScrollListener;
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return this.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    public boolean startNestedScroll(int axes, int type) {
        return this.nestedScrollHelper.startNestedScroll(axes, type);
    }

    @Override
    public void stopNestedScroll() {
        this.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void stopNestedScroll(int type) {
        this.nestedScrollHelper.stopNestedScroll(type);
    }

    /**
     * Works out each axis's over-scroll allowance from the over-scroll mode, clamps the target
     * into [-allowance, range + allowance], applies the result through onOverScrolled, and returns
     * whether either axis was clamped.
     */
    public final boolean overScrollInternal(int deltaX, int deltaY, int scrollX, int scrollY,
                                            int scrollRangeX, int scrollRangeY,
                                            int maxOverScrollX, int maxOverScrollY) {
        final int overScrollMode = getOverScrollMode();
        final int horizontalScrollRange = computeHorizontalScrollRange();
        final int horizontalScrollExtent = computeHorizontalScrollExtent();
        final boolean canScrollHorizontal =
                horizontalScrollRange > horizontalScrollExtent;
        final int verticalScrollRange = computeVerticalScrollRange();
        final int verticalScrollExtent = computeVerticalScrollExtent();
        final boolean canScrollVertical =
                verticalScrollRange > verticalScrollExtent;

        final boolean overScrollHorizontal = overScrollMode == OVER_SCROLL_ALWAYS ||
                (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollHorizontal);
        final boolean overScrollVertical = overScrollMode == OVER_SCROLL_ALWAYS ||
                (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollVertical);

        // An axis that the mode does not let over-scroll gets an allowance of 0.
        int newScrollX = scrollX + deltaX;
        if (!overScrollHorizontal) {
            maxOverScrollX = 0;
        }

        int newScrollY = scrollY + deltaY;
        if (!overScrollVertical) {
            maxOverScrollY = 0;
        }

        // Clamp values if at the limits and record
        final int left = -maxOverScrollX;
        final int right = maxOverScrollX + scrollRangeX;
        // Example: a scrollRangeY of 1000 with an allowance of 0 gives top 0 and bottom 1000;
        // scrollY 990 plus a deltaY of 30 is clamped to 1000, and clampedY becomes true.
        final int top = -maxOverScrollY;
        final int bottom = maxOverScrollY + scrollRangeY;

        boolean clampedX = false;
        if (newScrollX > right) {
            newScrollX = right;
            clampedX = true;
        } else if (newScrollX < left) {
            newScrollX = left;
            clampedX = true;
        }

        boolean clampedY = false;
        if (newScrollY > bottom) {
            newScrollY = bottom;
            clampedY = true;
        } else if (newScrollY < top) {
            newScrollY = top;
            clampedY = true;
        }

        // A vertical clamp with no fling-type parent starts a spring-back from the clamped
        // position toward 0..getScrollRange.
        if (clampedY && !this.hasNestedScrollingParent(ViewCompat.TYPE_NON_TOUCH)) {
            this.scroller.springBack(newScrollX, newScrollY, 0, 0, 0, this.getScrollRange());
        }

        // onOverScrolled applies the new position to the view.
        onOverScrolled(newScrollX, newScrollY, clampedX, clampedY);
        return clampedX || clampedY;
    }

    /**
     * Returns the tracker to the system pool; later code obtains a new one when it needs it.
     */
    public final void recycleVelocityTracker() {
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }
}
