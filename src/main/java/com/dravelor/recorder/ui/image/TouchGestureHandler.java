/*
 * Routes raw MotionEvents to four detectors and turns their listener callbacks into plain
 * coordinate, velocity, scale and angle calls on one GestureCallback supplied at construction.
 * handleTouch splits events by pointer count: one finger goes to tap/fling and swipe detection,
 * two go to scale and rotation detection, and any other count is dropped. handlePassiveTouch feeds
 * every event to the tap detector, adds swipe or scale by count, and never uses rotation. The
 * inner handler classes only adapt detectors and events to the callback.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.view.MotionEvent;

import com.dravelor.recorder.gesture.RotationDetector;
import com.dravelor.recorder.gesture.ScaleDetector;

public class TouchGestureHandler {

	private final GestureDetector2 gestureDetector;
	private final ScaleDetector scaleDetector;
	private final SwipeDetector swipeDetector;
	private final RotationDetector rotationDetector;
	private final GestureCallback callback;

	public TouchGestureHandler(Context context, GestureCallback callback) {
		this.callback = callback;

		gestureDetector = new GestureDetector2(context, new GestureHandler(), null, true);
		scaleDetector = new ScaleDetector(context, new ScaleHandler());
		swipeDetector = new SwipeDetector(new SwipeHandler());
		rotationDetector = new RotationDetector(context, new RotationHandler());
	}

	/**
	 * Pointer count is read per event. While a second finger is down, the single-finger detectors
	 * receive nothing, and the two-finger detectors see nothing once only one finger remains.
	 */
	public void handleTouch(MotionEvent e) {
		try {
			int pointerCount = e.getPointerCount();
			if (pointerCount == 1) {
				gestureDetector.onTouchEvent(e);
				swipeDetector.onTouchEvent(e);
			} else if (pointerCount == 2) {
				scaleDetector.onTouchEvent(e);
				rotationDetector.onTouchEvent(e);
			}
		} catch (Exception x) {
			// errors from the detectors are ignored
		}
	}
	/**
	 * Unlike handleTouch, exceptions from the detectors reach the caller here. The tap detector
	 * also sees events of every pointer count.
	 */
	public void handlePassiveTouch(MotionEvent e) {
		int pointerCount = e.getPointerCount();
		gestureDetector.onTouchEvent(e);
		if (pointerCount == 1) {
			swipeDetector.onTouchEvent(e);
		} else if (pointerCount == 2) {
			scaleDetector.onTouchEvent(e);
		}
	}

	private class GestureHandler extends GestureDetector2.SimpleGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return callback.onDown(e.getX(), e.getY());
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return callback.onSingleTapConfirmed(e.getX(), e.getY());
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
			// The distance is e2 minus the gesture's first event e1. For e1 at (10,50) and e2 at
			// (110,20), the distance is (100,−30), and the reported position is e2's.
			return callback.onFling(e2.getX(), e2.getY(), velocityX, velocityY, e2.getX() - e1.getX(), e2.getY() - e1.getY());
		}

		@Override
		public boolean onFlingEvents(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
			// The raw events are passed through for callbacks that need more than coordinates.
			return callback.onFlingEvents(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return callback.onDoubleTap(e.getX(), e.getY());
		}

		@Override
		public void onLongPress(MotionEvent e) {
			callback.onLongPress(e.getX(), e.getY());
		}

	}

	private class ScaleHandler extends ScaleDetector.ScaleListener {

		@Override
		public boolean onScaleBegin(ScaleDetector detector) {
			// The callback's boolean is handed back to the detector unchanged.
			return callback.onScaleBegin(detector.getFocusX(), detector.getFocusY());
		}

		@Override
		public boolean onScale(ScaleDetector detector) {
			return callback.onPinch(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
		}

		@Override
		public void onScaleEnd(ScaleDetector detector) {
			callback.onScaleEnd();
		}
	}

	private class SwipeHandler implements SwipeDetector.SwipeListener {

		@Override
		public void onSwipeStart(MotionEvent event) {
			callback.onSwipeStart(event.getX(), event.getY());
		}

		@Override
		public void onSwipeEnd(MotionEvent event) {
			callback.onSwipeEnd(event.getX(), event.getY());
		}
	}

	private class RotationHandler implements RotationDetector.RotationListener {

		@Override
		public boolean onRotationBegin(RotationDetector detector) {
			return callback.onRotateBegin(detector.getAngle());
		}

		@Override
		public boolean onRotation(RotationDetector detector) {
			// Only onRotationBegin forwards the detector's angle; onRotate and onRotateEnd carry
			// no values.
			return callback.onRotate();
		}

		@Override
		public void onRotationEnd(RotationDetector detector) {
			callback.onRotateEnd();
		}
	}

	/**
	 * Methods that return boolean have their result returned to the detector that fired them. The
	 * void methods are notifications only.
	 */
	public interface GestureCallback {
		boolean onDown(float x, float y);
		boolean onSingleTapConfirmed(float x, float y);
		boolean onFling(float x, float y, float velocityX, float velocityY, float distX, float distY);
		boolean onFlingEvents(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY);
		boolean onDoubleTap(float x, float y);
		void onLongPress(float x, float y);

		boolean onScaleBegin(float focusX, float focusY);
		boolean onPinch(float focusX, float focusY, float scaleFactor);
		void onScaleEnd();

		void onSwipeStart(float x, float y);
		void onSwipeEnd(float x, float y);

		boolean onRotateBegin(float angle);
		boolean onRotate();
		void onRotateEnd();
	}
}
