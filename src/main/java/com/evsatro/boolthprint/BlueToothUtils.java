/*
 * Static helpers that switch the default Bluetooth adapter on or off, report whether it is on, and
 * call a device's setPin by reflection; openBlueTooth maps each outcome to an EvsaTroPrintConstant
 * status code.
 */
package com.evsatro.boolthprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * BlueToothUtils ---> 蓝牙开关和配对
 */
public class BlueToothUtils {

    /**
     * 打开蓝牙，wait 为 true 时等到蓝牙已打开（最多10秒），返回 EvsaTroPrintConstant 的 1~4
     */
    public static int openBlueTooth(boolean wait) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return EvsaTroPrintConstant.cNotBlueToothFunction;
        }
        try {
            if (!adapter.isEnabled()) {
                if (!adapter.enable()) {
                    return EvsaTroPrintConstant.cNotCanOpenBT;
                }
                // With wait true this polls every 100 ms and gives up with cNotCanOpenBT after 100
                // polls, about 10 seconds; with wait false it skips polling and reports cOpenBT
                // right after the enable request.
                for (int i = 0; wait && !adapter.isEnabled(); i++) {
                    if (i == 100) {
                        return EvsaTroPrintConstant.cNotCanOpenBT;
                    }
                    Thread.sleep(100);
                }
            }
            return EvsaTroPrintConstant.cOpenBT;
        } catch (Exception e) {
            // This also catches the InterruptedException that sleep can throw during polling.
            return EvsaTroPrintConstant.cBtExcepton;
        }
    }

    public static boolean isOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void closeBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.disable();
        }
    }

    /**
     * 配对时自动输入PIN码
     */
    public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String pin) throws Exception {
        // Looks up a public setPin(byte[]) on btClass and invokes it on btDevice with the pin's
        // bytes in the default charset; reflection errors reach the caller.
        return (Boolean) btClass.getMethod("setPin", byte[].class).invoke(btDevice, pin.getBytes());
    }
}
