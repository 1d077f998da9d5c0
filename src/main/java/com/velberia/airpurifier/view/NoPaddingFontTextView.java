/*
 * A TextView whose typeface comes from one float layout attribute: 1 selects the app's light
 * typeface and 2 its thin one, while any other value, or none, keeps the default. The other
 * overrides just call through to TextView.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galbemex.StyleableAttrs;
import com.galbemex.app.AppHolder;

public class NoPaddingFontTextView extends TextView {

	public NoPaddingFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		float type = 0;

		TypedArray ta = context.obtainStyledAttributes(attrs,
				StyleableAttrs.FontText);
		// Reads index 0 of the FontText attributes, with 0 as the default; the array is recycled
		// right after, before the typeface is applied.
		type = ta.getFloat(0, 0);

		ta.recycle();

		// A failure while fetching the typeface is printed, and the view keeps its default
		// typeface.
		try {
			if (type == 1) {
				Typeface typeface = AppHolder.getInstance().app.getLightTypeface();
				setTypeface(typeface);
			} else if (type == 2) {
				Typeface typeface = AppHolder.getInstance().app.getThinTypeface();
				setTypeface(typeface);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void setOnSystemUiVisibilityChangeListener(
			View.OnSystemUiVisibilityChangeListener l) {
		super.setOnSystemUiVisibilityChangeListener(l);
		@SuppressWarnings("unused")
		int visibility = this.getVisibility();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
