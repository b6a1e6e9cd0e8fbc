/*
 * Turns raw touches on a RecyclerView into item taps and long presses, each reported with the
 * child view and its adapter position. Every intercepted event over a child is fed to a
 * GestureDetector. A completed single tap makes onInterceptTouchEvent call onItemClick and consume
 * that event, while a long press is reported from the detector's own callback.
 */
package br.org.galnonix.ici.curitiba156.controller.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener mListener;

    /**
     * Implementers must also supply AdapterView's four-argument onItemClick, which this class does
     * not call.
     */
    public interface OnItemClickListener extends AdapterView.OnItemClickListener {
        public void onItemClick(View view, int position);

        public void onLongItemClick(View view, int position);
    }

    GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true on tap-up makes mGestureDetector.onTouchEvent return true for
                // that event, which is what triggers onItemClick below.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if(child != null && mListener != null){
                    // getChildAdapterPosition gives RecyclerView.NO_POSITION when the child has no
                    // current adapter position, so listeners may receive -1.
                    mListener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
		View childView = view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
		// The child and listener checks run first, so events over empty space never reach the
		// detector; a long press that starts there is not seen.
		if(childView!=null && mListener!=null && mGestureDetector.onTouchEvent(motionEvent)) {
			mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
			// Returning true claims only this event; events that are not a finished tap pass on to
			// the children.
			return true;
		}
		return false;
	}
}
