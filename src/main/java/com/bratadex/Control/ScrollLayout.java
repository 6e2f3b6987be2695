/*
 * Splits touch handling between two entry points. onInterceptTouchEvent lets children keep taps
 * and vertical moves, and it claims clear sideways drags. After that, onTouchEvent moves the
 * content with the finger and, on release, picks a target page from the fling velocity or the drag
 * distance. snapToScreen animates through mScroller, which computeScroll advances frame by frame,
 * and reports any page change. mCurScreen is the page index that layout, snapping and notification
 * all share.
 */
package com.bratadex.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontally paged container: each child is one page, laid out at the full size of the layout
 * side by side. Dragging past a third of the width, or a fling, moves to the next or previous
 * page; the listener set by setOnSwichedPage then gets the new page index.
 */
public class ScrollLayout extends ViewGroup
{
	private static final int SNAP_VELOCITY = 600;// 像素/秒
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Shared by both touch paths: it is set once a sideways drag is seen and cleared on up or
	 * cancel, so intercept keeps returning true for the rest of that gesture.
	 */
	private boolean isDragging = false;
	private EventPool.OperateEventListener listener;

	public ScrollLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSwichedPage(EventPool.OperateEventListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// super.onMeasure sets this view's own size; each child is then forced to exactly the full
		// width and height, which onLayout relies on.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) continue;
			// Each visible page starts one full width after the previous one; for example, with
			// width 480 the pages sit at 0, 480 and 960, and GONE children take no slot.
			child.layout(childLeft, 0, childLeft + width, b - t);
			childLeft += width;
		}
		// Keeps the current page in view after a size change.
		if (mScroller.isFinished()) scrollTo(mCurScreen * width, 0);
	}

	@Override
	public void computeScroll()
	{
		if (mScroller.computeScrollOffset())
		{
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Takes the gesture from the pages (e.g. grids) once the finger has moved sideways more than
	 * the touch slop and more than it moved up or down.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A press during a running snap animation is claimed at once, so the user can catch
			// the moving pages.
			isDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(x - mLastMotionX);
			// Example: with a slop of 16, a move of 20 px across and 5 px down starts a drag,
			// while 20 px across and 30 px down leaves the event with the child.
			if (dx > mTouchSlop && dx > Math.abs(y - mLastMotionY))
			{
				isDragging = true;
				// Moving the anchor here stops the slop distance from making the page jump when
				// onTouchEvent takes over.
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			break;
		}
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) mScroller.abortAnimation();
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// No dragging past the first or the last page.
			int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
			// For example, with 3 pages of width 480, maxScroll is 960 and every drag position is
			// clamped to 0..960.
			int newScroll = Math.max(0, Math.min(maxScroll, getScrollX() + deltaX));
			scrollTo(newScroll, 0);
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity is a rightward fling, which goes back a page; a fling past
			// either end falls through to snapToDestination.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0)
				snapToScreen(mCurScreen - 1);
			else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1)
				snapToScreen(mCurScreen + 1);
			else
				snapToDestination();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			isDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			if (mVelocityTracker != null)
			{
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			isDragging = false;
			break;
		}
		return true;
	}

	/** 拖动超过三分之一宽度则翻页，否则回到当前页 */
	private void snapToDestination()
	{
		int width = getWidth();
		// The offset is how far the view sits from the current page; with width 480, more than 160
		// to the right moves forward and more than 160 to the left moves back.
		int offset = getScrollX() - mCurScreen * width;
		if (offset > width / 3)
			snapToScreen(mCurScreen + 1);
		else if (offset < -width / 3)
			snapToScreen(mCurScreen - 1);
		else
			snapToScreen(mCurScreen);
	}

	/** 滚动到指定页，页码改变时通知监听者 */
	private void snapToScreen(int whichScreen)
	{
		// Clamped to valid pages, because snapToDestination may ask for -1 or for one past the
		// end.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0)
		{
			// The duration is twice the distance in milliseconds, so 300 px takes 600 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		if (whichScreen != mCurScreen)
		{
			mCurScreen = whichScreen;
			// A new manager is built for each change and holds only the listener set at that
			// moment.
			EventPool.OperateManager om = new EventPool().new OperateManager();
			om.addOperateListener(listener);
			om.fireOperate(mCurScreen);
		}
	}
}
