/*
 * Wraps an AlertDialog built from the dialog_filter_complete layout, which shows the circle
 * progress view at 100 and two buttons. The constructor builds the dialog but does not show it;
 * the dialog is reached through the public dialog field. The public listener is read at click
 * time, so it can be set after construction. Either button closes the dialog, and only the second
 * one calls onConfirm.
 */
package com.velberia.airpurifier.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.view.CircleProgressViewFilterWithAnimation;

public final class FilterCompleteDialog implements View.OnClickListener {
    private Context context;
    private CircleProgressViewFilterWithAnimation circleView;
    private Button firstButton;
    private Button secondButton;
    public AlertDialog dialog;
    public DialogActionListener listener;

    public FilterCompleteDialog(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View _layout = inflater.inflate(R.layout.dialog_filter_complete, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setView(_layout);
        // 初始化
        // 圆形进度View
        circleView = (CircleProgressViewFilterWithAnimation) ViewUtils.findView(_layout, R.id.circle_view);
        circleView.setProgress(100);
        // 按钮1
        firstButton = (Button) ViewUtils.findView(_layout, R.id.btn_dialog1);
        // 按钮2
        secondButton = (Button) ViewUtils.findView(_layout, R.id.btn_dialog2);
        // Set Listeners:
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        // Create dialog
        dialog = builder.create();
        // The back key does not close the dialog, so only the buttons dismiss it.
        dialog.setCancelable(false);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog1:
                if (listener != null) {

                }
                break;
            case R.id.btn_dialog2:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            default:
                break;
        }
        // Runs after every click, whatever the view id, so the dialog always closes.
        dialog.cancel();
    }
}
