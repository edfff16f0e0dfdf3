// Stand-in for com.mobeta.android.dslv.DragSortListView (DragSortListView library, not served by
// any registry): a ListView where a long press on a row and a move to another row reports
// drop(from, to) in adapter positions. When the layout names a drag_handle_id, the press must be
// on that row's showing handle. Only the members the app calls.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private int mHandleId;
	private float mDownX, mDownY;
	/** list position of the dragged row, -1 while no drag */
	private int mFrom = -1;
	private View mDragged;
	private final int mSlop;

	private final Runnable mStartDrag = new Runnable() {
		@Override
		public void run() {
			int pos = pointToPosition((int) mDownX, (int) mDownY);
			int item = pos - getHeaderViewsCount();
			if (pos == INVALID_POSITION || getAdapter() == null || item < 0
					|| item >= getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount())
				return;
			View row = getChildAt(pos - getFirstVisiblePosition());
			if (mHandleId != 0) {
				View handle = row.findViewById(mHandleId);
				if (handle == null || !handle.isShown()) return;
				Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
				offsetDescendantRectToMyCoords(handle, r);
				if (!r.contains((int) mDownX, (int) mDownY)) return;
			}
			mFrom = pos;
			mDragged = row;
			row.setAlpha(0.5f);
			// the list and its rows let go of the gesture
			MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
			DragSortListView.super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
	};

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (attrs != null)
			for (int i = 0; i < attrs.getAttributeCount(); i++)
				if ("drag_handle_id".equals(attrs.getAttributeName(i)))
					mHandleId = attrs.getAttributeResourceValue(i, 0);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			postDelayed(mStartDrag, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (mFrom < 0 && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mSlop)
				removeCallbacks(mStartDrag);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mStartDrag);
			if (mFrom >= 0) {
				int from = mFrom;
				mFrom = -1;
				mDragged.setAlpha(1f);
				mDragged = null;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP) drop(from, ev.getY());
				return true;
			}
			break;
		}
		// while dragging, the list neither scrolls nor clicks
		return mFrom >= 0 || super.dispatchTouchEvent(ev);
	}

	private void drop(int from, float y) {
		int to = pointToPosition(getWidth() / 2, (int) y);
		if (to == INVALID_POSITION)
			to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
		int headers = getHeaderViewsCount();
		int last = getAdapter().getCount() - getFooterViewsCount() - 1;
		to = Math.max(headers, Math.min(to, last));
		if (to != from && mDropListener != null) mDropListener.drop(from - headers, to - headers);
	}
}
