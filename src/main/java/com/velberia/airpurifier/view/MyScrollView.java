/*
 * A ScrollView that leaves mainly horizontal drags to its children. While intercepting, it sums
 * absolute x and y movement since the down event and declines the gesture once the horizontal sum
 * is larger and past 10 px; otherwise ScrollView decides as usual.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	private float totalDy;
	private float totalDx;

	private float lastX;
	private float lastY;

	private float currentX;
	private float currentY;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each down resets the sums, so a gesture's direction is judged from its own start.
			totalDx = totalDy = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			currentX = ev.getX();
			currentY = ev.getY();
			totalDx += Math.abs(currentX - lastX);
			totalDy += Math.abs(currentY - lastY);
			lastX = currentX;
			lastY = currentY;
			// Moves of (8, 2) then (5, 1) px give totalDx 13 and totalDy 3, so the event is not
			// intercepted and stays with the child.
			if (totalDx > totalDy && totalDx > 10) {
				return false;
			}
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float currentX;
		float currentY;

		float hDeltaX = 0;
		float hDeltaY = 0;

		float lastX = 0;
		float lastY = 0;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			currentX = ev.getX();
			currentY = ev.getY();
			hDeltaX = Math.abs(currentX - lastX);
			hDeltaY = Math.abs(currentY - lastY);
			break;
		}
		// The result comes entirely from ScrollView's own handling.
		return super.onTouchEvent(ev);
	}

}
