/*
 * Turns taps on RecyclerView rows into onItemClick calls. It intercepts every touch event, finds
 * the child under the event and asks a lazily built GestureDetector whether the event ends a
 * single tap. Only then does it call the listener with that child and its adapter position and
 * consume the event. Every other event passes through, so scrolling is unaffected.
 */
package com.zalrino.app.user.main.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports single taps on RecyclerView rows with the tapped view and its adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final Context mContext;
    private final OnItemClickListener mListener;
    /**
     * Built on the first intercepted event, when the RecyclerView is available to supply a context
     * if mContext is null.
     */
    private GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * A null context is allowed: the RecyclerView's own context is then used.
     */
    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(mContext != null ? mContext : rv.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            // Returning true here makes the detector's onTouchEvent return true
                            // for the up event of a tap. Down and move events return false.
                            return true;
                        }
                    });
        }
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && mGestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION (-1) while the adapter is being
            // updated; it is passed on unchanged.
            mListener.onItemClick(child, rv.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    /**
     * Left empty: interception happens only on a tap's final up event, so there is nothing further
     * to handle here.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
