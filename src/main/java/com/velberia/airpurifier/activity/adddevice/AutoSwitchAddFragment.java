/*
 * Shows a form for one auto switch: an hour picker from 0 to 23, seven weekday selectors and an
 * On/Off radio pair. When the arguments hold an "item" JSON string, it is parsed into existingItem
 * and the form is filled from that item's status, hour and comma-separated weekday indexes. While
 * attached, the fragment is registered with the application's signal listeners. onSignal handles
 * two result codes: it closes the progress dialog, then pops the back stack when "ret" is 0 or
 * shows the matching failure toast otherwise. Taps on the add button go to a separate click
 * listener, and each resume calls the optional ActionCallback.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.galbemex.universal.R;
import com.velberia.airpurifier.adapter.AutoSwitchItem;
import com.velberia.airpurifier.view.WeekSelectorView;
import com.xxx.framework.AppStatus;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for adding or editing auto switches
 */
public final class AutoSwitchAddFragment extends BaseLoggingFragment implements SignalReceiver
{
    /**
     * Weekday names, loaded from the array resource when the view is created.
     */
    String[] weekDayNames;
    public ActionCallback listener;
    private Button addButton;
    private RadioGroup switchGroup;
    WeekSelectorView[] weekViews;
    NumberPicker hourPicker;
    RadioButton onRadio;
    RadioButton offRadio;
    Dialog progressDialog;
    /**
     * The item being edited. It stays null when the arguments had no item or its JSON failed to
     * parse, and a non-null value makes the form start filled in.
     */
    AutoSwitchItem existingItem;

    public AutoSwitchAddFragment()
    {
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.fragment_auto_switch_add, viewgroup, false);
        weekDayNames = getActivity().getResources().getStringArray(R.array.array_week_days);
        hourPicker = (NumberPicker)view.findViewById(R.id.hourPicker);
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        // 0x60000 is ViewGroup.FOCUS_BLOCK_DESCENDANTS, so the picker's inner text field cannot
        // take focus for typing.
        hourPicker.setDescendantFocusability(0x60000);
        hourPicker.setOnTouchListener(new InterceptTouchListener(this));
        hourPicker.setFormatter(new TwoDigitFormatter(this));
        // Index i of this array is the selector for weekday i, which is how the numeric weekday
        // entries of an item are mapped to views further down.
        weekViews = (new WeekSelectorView[] {
            (WeekSelectorView)view.findViewById(R.id.tvWeek0), (WeekSelectorView)view.findViewById(R.id.tvWeek1), (WeekSelectorView)view.findViewById(R.id.tvWeek2), (WeekSelectorView)view.findViewById(R.id.tvWeek3), (WeekSelectorView)view.findViewById(R.id.tvWeek4), (WeekSelectorView)view.findViewById(R.id.tvWeek5), (WeekSelectorView)view.findViewById(R.id.tvWeek6)
        });
        switchGroup = (RadioGroup)view.findViewById(R.id.radioGroupSwitch);
        onRadio = (RadioButton)view.findViewById(R.id.btnOn);
        offRadio = (RadioButton)view.findViewById(R.id.btnOff);
        switchGroup.setOnCheckedChangeListener(new ModeColorListener(this));
        addButton = (Button)view.findViewById(R.id.btnAddDeviceSwitch);
        addButton.setOnClickListener(new TimerSaveClickListener(this));
        // The bundle parameter is reused to hold the fragment arguments. A fragment opened without
        // arguments, or without an "item" key, starts with an empty form.
        bundle = getArguments();
        String itemJson = null;
        if(bundle != null)
        {
            itemJson = getArguments().getString("item");
        }
        if(itemJson != null)
            try
            {
                JSONObject jsonobject = new JSONObject(itemJson);
                existingItem = new AutoSwitchItem(jsonobject);
            }
            catch(JSONException jsonexception)
            {
                // A malformed item only logs the stack trace, because the exception skips the
                // assignment. existingItem stays null and the form keeps its defaults.
                jsonexception.printStackTrace();
            }
        if(existingItem != null)
        {
            // Status "1" checks On and "2" checks Off. Any other value leaves the radio buttons as
            // the layout set them.
            if(existingItem.status.equals("1"))
            {
                onRadio.setChecked(true);
                offRadio.setChecked(false);
            }
            if(existingItem.status.equals("2"))
            {
                onRadio.setChecked(false);
                offRadio.setChecked(true);
            }
            // An hour that is not all digits falls back to 0. For example, an hour of "7" sets the
            // picker to 7.
            hourPicker.setValue(TextUtils.isDigitsOnly(existingItem.hour) ? Integer.parseInt(existingItem.hour) : 0);
            // For example, a weekday string "1,3,5" marks the selectors at indexes 1, 3 and 5.
            // Entries that are not digits after trimming are skipped.
            String days[] = existingItem.weekday.split(",");
            if(days.length > 0)
            {
                int dayCount;
                int index;
                dayCount = days.length;
                index = 0;
                do
                {
                    if(index >= dayCount)
                        break;
                    String day = days[index];
                    if(TextUtils.isDigitsOnly(day.trim()))
                        weekViews[Integer.parseInt(day)].setIsSelected(true);
                    index++;
                } while(true);
            }
        }
        return view;
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
        // Every resume notifies the ActionCallback, if one has been assigned.
        if(listener != null)
            listener.onAction();
    }

    @Override
	public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Registering on attach and removing on detach limits onSignal to the time the fragment is
        // attached to an activity.
        AppStatus.application.addListener(this);
    }

    @Override
	public final void onDetach()
    {
        // The listener is removed before super.onDetach, so no signal is delivered during the
        // detach.
        AppStatus.application.removeListener(this);
        super.onDetach();
    }

    @Override
    public void onSignal(Signal signal)
    {
        // Code 10024 uses the add-failure message and code 10027 the change-failure message. For
        // both, ret 0 closes this form by popping the back stack.
        if(signal.code == 10024)
        {
            // The dialog is closed before the toast or the pop, so it does not stay over either
            // outcome.
            dismissProgressDialog();
            if(signal.message.getInt("ret") != 0)
                Toast.makeText(getActivity(), R.string.timer_fault_add, Toast.LENGTH_LONG).show();
            else
                getFragmentManager().popBackStack();
        }
        if(signal.code == 10027)
        {
            dismissProgressDialog();
            if(signal.message.getInt("ret") != 0)
                Toast.makeText(getActivity(), R.string.timer_fault_change, Toast.LENGTH_LONG).show();
            else
                getFragmentManager().popBackStack();
        }
    }

    /**
     * Dismisses only while the dialog is showing and the activity exists and is not finishing. If
     * dismiss throws, the reference is dropped so later calls skip it.
     */
    private void dismissProgressDialog()
    {
        if(progressDialog != null && progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing())
            try
            {
                progressDialog.dismiss();
            }
            catch(Exception exception)
            {
                progressDialog = null;
            }
    }

}
