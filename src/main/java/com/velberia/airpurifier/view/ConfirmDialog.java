/*
 * The constructor builds a row of buttons and an AlertDialog from an ActionMap whose array holds
 * the keys at even indices, and onClick looks the action up again by the tapped button's tag.
 * build and prepare only set the cancel flags on the dialog.
 */
package com.velberia.airpurifier.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cm.collections.ActionMap;
import com.velberia.airpurifier.activity.adddevice.ActionCallback;

/**
 * Dialog with a title, a message and one button per entry of the map, labelled by its key. A tap
 * closes the dialog and runs the entry's value (a DialogButtonCallback or an ActionCallback).
 */
public final class ConfirmDialog implements View.OnClickListener {
    public final Context context;
    public final AlertDialog dialog;
    private final ActionMap actions;

    public ConfirmDialog(Context context, String title, String message, ActionMap actions) {
        this.context = context;
        this.actions = actions;
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < actions.size; i++) {
            Button button = new Button(context);
            // Entry i's key sits at array[2i]; it becomes the label through String.valueOf, so a
            // null key shows "null", and it is also the tag used for the lookup in onClick.
            button.setText(String.valueOf(actions.array[i << 1]));
            button.setTag(actions.array[i << 1]);
            button.setOnClickListener(this);
            // Width 0 with weight 1 gives every button an equal share of the row.
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(buttons).create();
    }

    public ConfirmDialog(Context context, String title, String message, ActionMap actions, byte unused) {
        // The byte argument is ignored.
        this(context, title, message, actions);
    }

    /** Only a button closes the dialog. */
    public final void build() {
        dialog.setCanceledOnTouchOutside(false);
    }

    /** Neither back nor an outside tap closes the dialog, so one of its buttons must be chosen. */
    public final void prepare() {
        dialog.setCancelable(false);
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed first, so it closes even when the entry's value is of neither
        // callback type and nothing runs.
        dialog.dismiss();
        Object action = actions.get(v.getTag());
        if (action instanceof DialogButtonCallback) {
            ((DialogButtonCallback) action).onButtonClick();
        } else if (action instanceof ActionCallback) {
            ((ActionCallback) action).onAction();
        }
    }
}
