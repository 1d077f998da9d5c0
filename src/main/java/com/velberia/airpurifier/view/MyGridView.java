/*
 * A GridView that, after setExpanded(true), measures its full content height instead of the height
 * it is offered.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	boolean expanded = false;

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (expanded) {
			// AT_MOST with the largest encodable size lets the grid report every row's height,
			// which is then written into the layout params so the parent keeps it; setExpanded
			// requests no layout, so a change shows at the next measure.
			int expandSpec = View.MeasureSpec.makeMeasureSpec(
					View.MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setExpanded(boolean expanded){
		this.expanded = expanded;
	}
}
