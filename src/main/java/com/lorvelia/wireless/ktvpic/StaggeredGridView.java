/*
 * Lays out the adapter's views in two columns and scrolls the whole content by touch drags and
 * flings. fill turns adapter data into child views, and onMeasure gives each item a column width.
 * onLayout places each item under the column whose running bottom is lowest, and records
 * contentHeight, which scrollTo uses to clamp every scroll. onInterceptTouchEvent takes over a
 * gesture once it moves past the touch slop, or when it catches a running fling, and onTouchEvent
 * drives the Scroller, whose offsets computeScroll applies each frame. The scroll listener hears
 * the visible item range after every layout and scroll change.
 */
package com.lorvelia.wireless.ktvpic;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertically scrolling grid of columns: each next item of its adapter goes under the column that
 * ends highest, with the item margin between them. Views added by other means, such as a footer,
 * go below all columns.
 */
public class StaggeredGridView extends ViewGroup {

	/**
	 * onMeasure splits the inner width into this many columns, and onLayout keeps one running
	 * bottom for each of them.
	 */
	private static final int COLUMNS = 2;

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick(StaggeredGridView parent, View view, int position, long id);
	}

	/**
	 * Views made from the adapter, in adapter order, so an index here is the adapter position that
	 * the click listeners and reportScroll use; children not in this list are laid out below the
	 * columns.
	 */
	private final List<View> items = new ArrayList<View>();

	private ListAdapter adapter;

	/**
	 * Set by refreshreset and cleared by the next fill, which then removes every item view before
	 * making them again.
	 */
	private boolean reset;

	private int itemMargin;

	private int columnWidth;

	/**
	 * Bottom of the last laid-out child plus the bottom padding, set in onLayout; it bounds
	 * scrollTo and the fling range.
	 */
	private int contentHeight;

	private OnItemClickListener onItemClickListener;

	private OnItemLongClickListener onItemLongClickListener;

	private AbsListView.OnScrollListener onScrollListener;

	private final Scroller scroller;

	private VelocityTracker velocityTracker;

	private final int touchSlop;

	private final int minVelocity;

	private final int maxVelocity;

	private float lastY;

	private boolean dragging;

	/**
	 * Each data change runs fill, which makes views only for positions past those already in items
	 * unless reset is set.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	private final OnClickListener itemClick = new OnClickListener() {
		public void onClick(View v) {
			// The index in items is the adapter position, because items holds the views in adapter
			// order.
			int position = items.indexOf(v);
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(StaggeredGridView.this, v, position, adapter.getItemId(position));
			}
		}
	};

	private final OnLongClickListener itemLongClick = new OnLongClickListener() {
		public boolean onLongClick(View v) {
			if (onItemLongClickListener == null) {
				return false;
			}
			int position = items.indexOf(v);
			onItemLongClickListener.onItemLongClick(StaggeredGridView.this, v, position, adapter.getItemId(position));
			// a long press that was reported does not count as a tap as well
			return true;
		}
	};

	/**
	 * The device's scaled touch slop and fling velocity limits are read once here; they decide
	 * when a drag and a fling start.
	 */
	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minVelocity = configuration.getScaledMinimumFlingVelocity();
		maxVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		// Registers the observer with this adapter; fill then makes views for all of its current
		// items.
		adapter.registerDataSetObserver(observer);
		fill();
	}

	public void setItemMargin(int margin) {
		itemMargin = margin;
		requestLayout();
	}

	public void setSelectionToTop() {
		scroller.abortAnimation();
		scrollTo(0, 0);
	}

	/** This grid draws no selector of its own: nothing to put on top. */
	public void setDrawSelectorOnTop(boolean onTop) {
	}

	/** Forgets the laid-out items, so that the next data change lays them all out afresh. */
	public void refreshreset() {
		reset = true;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		onItemLongClickListener = listener;
	}

	/**
	 * Appends a view for each adapter position from items.size() upward: with 3 views made and a
	 * count of 5, positions 3 and 4 are asked for, always with a null convertView.
	 */
	private void fill() {
		if (reset) {
			for (View item : items) {
				removeView(item);
			}
			items.clear();
			reset = false;
		}
		for (int i = items.size(); i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, this);
			item.setOnClickListener(itemClick);
			item.setOnLongClickListener(itemLongClick);
			items.add(item);
			addView(item);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int inner = width - getPaddingLeft() - getPaddingRight();
		// Margins sit only between columns: a width of 720, no padding and a margin of 10 give
		// (720 - 10) / 2 = 355.
		columnWidth = (inner - itemMargin * (COLUMNS - 1)) / COLUMNS;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Items get exactly one column width and other children the full inner width; the
			// unspecified height lets each child choose its own.
			child.measure(MeasureSpec.makeMeasureSpec(items.contains(child) ? columnWidth : inner,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		// The grid keeps the size it was given; content taller than that is reached by scrolling.
		setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Running bottoms are kept relative to the top padding, one for each column, all starting
		// at 0.
		int[] bottoms = new int[COLUMNS];
		for (View item : items) {
			int column = 0;
			// Picks the lowest bottom, and strict comparison sends ties to the lower column:
			// bottoms {0, 0} choose column 0, and bottoms {100, 50} choose column 1.
			for (int c = 1; c < COLUMNS; c++) {
				if (bottoms[c] < bottoms[column]) {
					column = c;
				}
			}
			int left = getPaddingLeft() + column * (columnWidth + itemMargin);
			// Every item, the first in a column included, has the margin above it.
			int top = getPaddingTop() + bottoms[column] + itemMargin;
			item.layout(left, top, left + columnWidth, top + item.getMeasuredHeight());
			bottoms[column] = item.getBottom() - getPaddingTop();
		}
		// The content bottom is the deepest column, and never above the top padding when there are
		// no items.
		int bottom = getPaddingTop();
		for (int bottomOfColumn : bottoms) {
			bottom = Math.max(bottom, getPaddingTop() + bottomOfColumn);
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children that are not items stack one after another below the columns, at their
			// measured width.
			if (!items.contains(child)) {
				child.layout(getPaddingLeft(), bottom, getPaddingLeft() + child.getMeasuredWidth(),
						bottom + child.getMeasuredHeight());
				bottom = child.getBottom();
			}
		}
		// The scroll position is clamped again because the content may have shrunk, and the
		// visible range is reported anew.
		contentHeight = bottom + getPaddingBottom();
		scrollTo(0, getScrollY());
		reportScroll();
	}

	/** Scrolls no further than the content goes. */
	@Override
	public void scrollTo(int x, int y) {
		// With contentHeight 1000 and a height of 800, y is clamped to 0..200; content shorter
		// than the view clamps y to 0.
		super.scrollTo(0, Math.max(0, Math.min(y, contentHeight - getHeight())));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		reportScroll();
	}

	/** Reports the range from the first to the last item that shows, once there are items. */
	private void reportScroll() {
		if (onScrollListener == null || items.isEmpty()) {
			return;
		}
		int first = -1;
		int last = -1;
		for (int i = 0; i < items.size(); i++) {
			View item = items.get(i);
			// An item counts as visible when any part of it overlaps the window from scrollY to
			// scrollY plus the height.
			if (item.getBottom() > getScrollY() && item.getTop() < getScrollY() + getHeight()) {
				first = first < 0 ? i : first;
				last = i;
			}
		}
		// Passes a null view, the first visible index, the count of items from first to last and
		// the total; when no item overlaps, both first and count are 0.
		onScrollListener.onScroll(null, Math.max(first, 0), first < 0 ? 0 : last - first + 1, items.size());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			// a touch that catches a fast fling stops it, and is no tap on an item
			dragging = !scroller.isFinished() && ScrollerCompatIcs.getCurrVelocity(scroller) > minVelocity;
			scroller.abortAnimation();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - lastY) > touchSlop) {
			dragging = true;
		}
		// Returning true takes the rest of the gesture from the child, so a drag never ends as a
		// tap on an item.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// One tracker is used for each gesture, and it is recycled when the gesture ends on up or
		// cancel.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			scroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag also starts here for gestures the children did not take, once the finger
			// moves past the slop.
			dragging = dragging || Math.abs(ev.getY() - lastY) > touchSlop;
			if (dragging) {
				// A finger moving up (y falling) raises scrollY, so the content follows the
				// finger.
				scrollBy(0, (int) (lastY - ev.getY()));
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Velocity is in pixels per second and capped at the device maximum.
			velocityTracker.computeCurrentVelocity(1000, maxVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			if (dragging && Math.abs(velocity) > minVelocity) {
				// The velocity is negated because a downward finger speed scrolls toward the top;
				// the fling stays within 0 and the last scroll position.
				scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, Math.max(0, contentHeight - getHeight()));
				postInvalidateOnAnimation();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		// Always consumes the event, so up and cancel reach this method to end the drag.
		return true;
	}

	@Override
	public void computeScroll() {
		// While a fling runs, each frame moves to its current y through the clamping scrollTo and
		// asks for the next frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}
}
