/*
 * Runs on the UI thread after a failed rename. It closes the fragment's progress dialog if it is
 * showing and the activity is still alive, then shows a short failure toast.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.widget.Toast;

import com.xxx.framework.widget.ToastHelper;

final class RenameFailedTask
    implements Runnable
{

    RenameFailedTask(RenameCallback renamecallback)
    {
        callback = renamecallback;
    }

    public final void run()
    {
        if (callback.fragment.progressDialog != null && callback.fragment.progressDialog.isShowing() && callback.fragment.getActivity() != null && !callback.fragment.getActivity().isFinishing())
        {
            try
            {
                callback.fragment.progressDialog.dismiss();
            }
            catch (Exception exception)
            {
                // Clearing the reference makes DeviceRenameFragment create a new dialog on the
                // next confirm.
                callback.fragment.progressDialog = null;
            }
        }
        // The toast is shown whether or not the dialog could be dismissed.
        ToastHelper.INSTANCE.makeText(callback.fragment.getActivity(), "\u4FEE\u6539\u540D\u79F0\u5931\u8D25", Toast.LENGTH_SHORT).show();
    }

    final RenameCallback callback;
}
