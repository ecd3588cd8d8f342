package com.obrevik.OBREVIK;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * ScrollView that ignores touches until setScrollingEnabled(true). In MapSearchActivity, a mostly
 * vertical downward drag that starts while scrolled to the top acts as a back press.
 */
public class LockableScrollView extends ScrollView {

	// false if scrolling is disabled
    private boolean scrollingEnabled;
    // true until the first move of the current gesture
    private boolean firstTouch = true;
    // the y motion event coordinates
    private float touchStartY = -1;
	// the x motion event coordinates
	private float touchStartX = -1;
    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    	this.scrollingEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // While disabled, touches are never intercepted and go to the children.
        if (this.scrollingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
			case (MotionEvent.ACTION_DOWN) :
				if ( scrollingEnabled ) {
					// A start point is recorded only when the view is at the top. Otherwise -1
					// marks that no swipe is possible.
					if (getScrollY() == 0) {
						if (firstTouch) {
							touchStartY = ev.getY();
							touchStartX = ev.getX();
						}
					} else {
						touchStartY = -1;
						touchStartX = -1;
					}
					return super.onTouchEvent(ev);
				}
				return scrollingEnabled;
			case (MotionEvent.ACTION_MOVE) :
				if ( scrollingEnabled ) {
					if (getScrollY() == 0) {
						if (firstTouch && touchStartY < 0) {
							touchStartY = ev.getY();
							touchStartX = ev.getX();
						}
					} else {
						touchStartY = -1;
						touchStartX = -1;
					}
                    firstTouch = false;
					return super.onTouchEvent(ev);
				}
				return scrollingEnabled;
			case (MotionEvent.ACTION_UP) :
				float currentY = ev.getY();
				float currentX = ev.getX();
				// Needs a recorded start point and a downward drag longer than the touch slop, so a
				// tap that drifts is no drag. A deltaX of 0 gives an infinite ratio, which passes.
				// For example, deltaX 50 and deltaY 70 give 1.4, which passes the first test.
				if (touchStartY > 0 && currentY - touchStartY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					float deltaY = Math.abs( currentY - touchStartY);
					float deltaX = Math.abs( currentX - touchStartX);
					/*
						if the drag down from the top was long enough and mostly vertical,
						go back
					 */
					if ( (deltaX < 65 && deltaY/deltaX > 1.25) || (deltaX < 130 && deltaY/deltaX > 1.85) || deltaY/deltaX > 2.0) {
						Activity map = (Activity) getContext();
						if (map instanceof MapSearchActivity) {
							map.onBackPressed();
						}
					}
				}
                // Reset so the next gesture can record a fresh start point.
                firstTouch = true;
				return super.onTouchEvent(ev);
			case (MotionEvent.ACTION_CANCEL) :
				// A cancelled gesture gets no ACTION_UP, so the reset happens here.
				firstTouch = true;
				return super.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	public void setScrollingEnabled(boolean enabled) {
		this.scrollingEnabled = enabled;
	}

}
