package com.velberia.airpurifier.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galbemex.universal.R;

/**
 * An editors that have a clear input function.
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    //Delete button icon
    private Drawable clearIcon = getCompoundDrawables()[2];
    //Whether there are focuses.
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);//An EditText style is selected by default.
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.btn_cancel);
        }
        // Bounds must be set because setCompoundDrawables does not size drawables itself.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {//Judging actions to be taken by fingers.
            if (getCompoundDrawables()[2] != null) {//If the right-hand icon is null, no touch correlation is detected.
                //Judging whether the area of touch happens is within the area of cleaning icon.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    // The touch event is still passed on to the superclass after clearing.
                    this.setText("");//Clear text
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * At the time of focus, the deleted icon is displayed.
     */
    @Override
    public void onFocusChange(View v, boolean focus) {
        this.hasFocus = focus;
        if (focus) {
            // On gaining focus the icon shows only if there is text to clear.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }


    /**
     * Show or hide the deleted icon,
     * and use the setCompoundDrawables to set to the left, upper, right and lower parts of TextView
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // Only the right drawable is replaced; left, top and bottom are kept.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            // Without focus the icon stays hidden even when text changes.
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
