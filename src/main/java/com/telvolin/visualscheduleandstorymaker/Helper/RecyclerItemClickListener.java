/*
 * Hooks into a RecyclerView's touch stream. Each intercepted event goes through a GestureDetector,
 * and when the detector reports a finished single tap over a row, the listener gets that row and
 * the event is consumed.
 */
package com.telvolin.visualscheduleandstorymaker.Helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a list row with the row's adapter position. Long presses and drags are
 * left to other touch listeners.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        // Only onSingleTapUp returns true. So the detector's onTouchEvent is true just for the up
        // event of a tap, while down, scroll and long-press events give false and pass on.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            // Returning true claims the gesture from here on, so the RecyclerView does not act on
            // this tap itself.
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            return true;
        }
        return false;
    }

    /**
     * Empty because the tap is fully handled in onInterceptTouchEvent. Any later events of a
     * claimed gesture arrive here and are dropped.
     */
    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
