/*
 * Dialog button handler that deletes a stored device entry. If AppUtil reports this device
 * unregistered, it deletes the account and its location history right away on the calling thread.
 * Otherwise it shows progress and leaves the work to DeleteDeviceTask on a new thread, which first
 * re-registers the allowed account lists.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

import java.util.HashMap;

/**
 * デバイス削除ボタンクリック
 */
final class DeviceDeleteClickListener implements DialogInterface.OnClickListener {
    
    final LocMngActivity activity;

    private final int deviceId;
    
    /**
     * コンストラクタ
     * @param activity 呼び出し元
     * @param deviceId DeviceID
     */
    DeviceDeleteClickListener(final LocMngActivity activity, final int deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }
    
    /**
     * デバイス削除処理
     */
    public void onClick(DialogInterface dialog, int which) {
        String account;
        if (!AppUtil.isDeviceRegistered(this.activity.context)) {
            // The account name is read before deleteAccount, because the history delete is keyed
            // by account rather than by id.
            HashMap<String,String> map = LocationProvider.getAccountById(this.activity.context, deviceId);
            account = map.get("account");
            LocationProvider.deleteAccount(this.activity.context, deviceId);
            LocationProvider.deleteLocationHistoryByEntry(this.activity.context, account);
        } else {
            this.activity.showProgress();
            // Progress is shown before the thread starts; DeleteDeviceTask hides it when done.
            new Thread(new DeleteDeviceTask(this, deviceId)).start();
        }
    }
}
