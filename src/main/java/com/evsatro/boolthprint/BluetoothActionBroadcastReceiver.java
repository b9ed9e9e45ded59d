/*
 * Listens for Bluetooth link-drop broadcasts. When the manager reports a live link, it asks the
 * manager thread to disconnect if the dropped device matches the stored address or has no address.
 */
package com.evsatro.boolthprint;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * BluetoothActionBroadcastReceiver ---> 蓝牙接收广播事件
 */

public class BluetoothActionBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {

            boolean lostConnection = false;

            // Reads the static flag without touching the singleton, so no manager thread is
            // created when nothing is connected.
            if(BlueToothPrintManagerThread.isConnected()){
                lostConnection = true;
            }

            if(lostConnection){
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String mBTDeviceAddress = null;
                if (btDevice != null) {
                    mBTDeviceAddress = btDevice.getAddress();
                }

                // getInstance builds and starts a new manager thread if none exists.
                BlueToothPrintManagerThread printerCo = BlueToothPrintManagerThread.getInstance();
                if (printerCo != null) {
                    // disconnect if we loose connection with currently connected BTDevice or any if mBTDeviceAddress is null
                    if (mBTDeviceAddress == null || mBTDeviceAddress.equalsIgnoreCase(printerCo.getConnectedDeviceAddress())) {
                        Message msg = Message.obtain();
                        msg.what = EvsaTroPrintConstant.cDisconnectBTPrinter;
                        // The disconnect is posted rather than called, so it runs on the manager's
                        // thread.
                        printerCo.sendMsg(msg);
                    }
                }
            }
        }
    }
}
