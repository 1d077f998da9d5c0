/*
 * Checks and saves the on/off timer being edited in the owner fragment. On click it reads the
 * mode, the hour and the selected weekdays. It rejects the save with a toast if the mode or the
 * days are missing, or if another listed timer already uses that hour on any chosen day. Otherwise
 * it shows a progress dialog and queues a create or an update request, depending on whether the
 * owner holds an existing item.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.galbemex.device.core.DeviceManager;
import com.galbemex.universal.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.adapter.AutoSwitchItem;
import com.velberia.airpurifier.net.device.SetScheduleRequest;
import com.velberia.airpurifier.net.device.UpdateScheduleRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

final class TimerSaveClickListener implements View.OnClickListener {

    final AutoSwitchAddFragment owner;

    TimerSaveClickListener(AutoSwitchAddFragment owner) {
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View v) {
        String deviceId = DeviceManager.getInstance().getCurrentDeviceId();
        // Reads the timers already listed from an app-wide store under this key; null or empty
        // skips the clash check.
        List<AutoSwitchItem> itemList = (ArrayList<AutoSwitchItem>) AirPurifierApp.get2("currentAutoSwitchSetup");

        // 判断开关状态是否打开
        String status = "";
        // "1" means on and "2" means off; if both were checked, off would win, and if neither is
        // checked a toast is shown and nothing is saved.
        if (this.owner.onRadio.isChecked()) {
            status = "1";
        }
        if (this.owner.offRadio.isChecked()) {
            status = "2";
        }
        if ("".equals(status)) {
            ToastHelper.INSTANCE.makeText(this.owner.getActivity(), this.owner.getString(R.string.timer_choose_type), Toast.LENGTH_LONG).show();
            return;
        }

        // The hour becomes an unpadded decimal string such as "7" and is compared to each item's
        // hour by plain string equality.
        String hour = this.owner.hourPicker.getValue() + "";

        String weekday = "";
        boolean isMatched = false;
        // Builds a comma list of the selected day indexes. For example, days 1, 3 and 5 give
        // "1,3,5,", and the trailing comma is then cut.
        for (int i = 0; i < this.owner.weekViews.length; i++) {
            if (this.owner.weekViews[i].getIsSelected()) {
                isMatched = true;
                weekday += i + ",";
            }
        }
        if (isMatched) {
            weekday = weekday.substring(0, weekday.length() - 1);
        }

        // The list is empty only when no day was selected.
        if ("".equals(weekday)) {
            ToastHelper.INSTANCE.makeText(this.owner.getActivity(), this.owner.getString(R.string.timer_choose_days), Toast.LENGTH_LONG).show();
            return;
        }

        if (itemList != null && itemList.size() > 0) {
            // Keyed by the day index string, so names come out sorted ("0" before "6") and a day
            // that clashes with several timers is listed once.
            TreeMap<String, String> checkWeek = new TreeMap<>();
            String xianghu = null;
            for (AutoSwitchItem item : itemList) {
                // When editing, the item with the same id is skipped, so a timer never clashes
                // with itself.
                if (this.owner.existingItem == null || this.owner.existingItem.id != item.id) {
                    // 修改现有定时的时候，忽略掉该定时，跳过自身
                    if (item.hour.equals(hour)) {
                        String[] weeks = item.weekday.split(",");
                        for (String week : weeks) {
                            // This is a substring test on the joined list: in "1,3,5" day "3" is
                            // found and day "2" is not. xianghu ends with the status of the last
                            // clashing timer.
                            if (weekday.indexOf(week) != -1) {
                                xianghu = item.status;
                                checkWeek.put(week, this.owner.weekDayNames[Integer.parseInt(week)]);
                            }
                        }
                    }
                }
            }
            if (checkWeek.size() > 0) {
                // The default reason is the map values' toString, a bracketed list such as "[A,
                // B]".
                String reason = checkWeek.values().toString();
                // Seven days, the five days "1" to "5", or exactly days "0" and "6" are each
                // replaced by a single named phrase.
                if (checkWeek.size() == 7) {
                    reason = this.owner.getString(R.string.timer_work_everyday);
                }
                if (checkWeek.size() == 5 && checkWeek.get("1") != null && checkWeek.get("2") != null && checkWeek.get("3") != null && checkWeek.get("4") != null && checkWeek.get("5") != null) {
                    reason = this.owner.getString(R.string.timer_work_workday);
                }
                if (checkWeek.size() == 2 && checkWeek.get("0") != null && checkWeek.get("6") != null) {
                    reason = this.owner.getString(R.string.timer_work_weekday);
                }

                String actionStr = "";
                // xianghu is never null here, because a day is added to checkWeek only right after
                // xianghu is set.
                if (xianghu.equals("1")) {
                    actionStr = this.owner.getString(R.string.timer_turn_on);
                }
                if (xianghu.equals("2")) {
                    actionStr = this.owner.getString(R.string.timer_turn_off);
                }
                String errorMsg = String.format(this.owner.getString(R.string.timer_setting_success), reason, actionStr);
                ToastHelper.INSTANCE.makeText(this.owner.getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Built once on the owner and reused on later saves.
        if (this.owner.progressDialog == null) {
            this.owner.progressDialog = ProgressDialog.show(this.owner.getActivity(), "", this.owner.getActivity().getResources().getString(R.string.msg_progress_dialog), true, true);
            this.owner.progressDialog.setCanceledOnTouchOutside(false);
        } else {
            this.owner.progressDialog.show();
        }
        // No existing item means a new timer; otherwise the existing id is updated with the new
        // values.
        if (this.owner.existingItem == null) {
            AirPurifierService.runTask(new SetScheduleRequest(this.owner.getActivity(), deviceId, status, hour, weekday));
        } else {
            AirPurifierService.runTask(new UpdateScheduleRequest(this.owner.getActivity(), this.owner.existingItem.id, deviceId, status, hour, weekday));
        }
    }
}
