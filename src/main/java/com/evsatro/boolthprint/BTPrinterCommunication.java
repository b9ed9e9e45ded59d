/*
 * Opens one Bluetooth RFCOMM connection to a printer by MAC address and writes raw bytes or
 * GBK-encoded text to it. The socket and its output stream are static, so every instance shares
 * the same connection. One instance can connect or disconnect while another prints. connect must
 * succeed before sendPrintData or parseText can write anything; until then they return false.
 */
package com.evsatro.boolthprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * BTPrinterCommunication ---> 蓝牙打印机的SPP连接和数据发送
 */
public class BTPrinterCommunication {

    /**
     * Service UUID that the RFCOMM socket below is created against.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // 所有实例共用一个连接：管理线程负责连接，EvsaTroPrint 用自己的实例打印
    private static BluetoothSocket mSocket = null;
    private static OutputStream mOutputStream = null;

    public boolean connect(String macAddress) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || macAddress == null) {
            return false;
        }
        // Closing first means a reconnect never leaves an older socket open behind the static
        // field.
        disconnect();// 先关掉之前的连接
        try {
            mSocket = adapter.getRemoteDevice(macAddress).createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until the link is up or fails, so callers should run it off the UI thread.
            // Any failure here or in getOutputStream falls into the catch, which resets both
            // fields.
            mSocket.connect();
            mOutputStream = mSocket.getOutputStream();
            return true;
        } catch (Exception e) {
            disconnect();
            return false;
        }
    }

    public void disconnect() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
        }
        // Fields are cleared even if close threw, so after disconnect sendPrintData always sees a
        // null stream and returns false.
        mSocket = null;
        mOutputStream = null;
    }

    /**
     * 打印文本，中文打印机用GBK编码
     */
    public boolean parseText(String text) {
        // Encodes with GBK before sending. A null text throws a NullPointerException before
        // anything is written.
        return sendPrintData(text.getBytes(Charset.forName("GBK")));
    }

    public boolean sendPrintData(byte[] data) {
        // Copying the static stream into a local means a disconnect on another thread between the
        // null check and the write cannot cause a NullPointerException. A closed stream instead
        // fails with an IOException, which returns false.
        OutputStream out = mOutputStream;// 管理线程随时可能断开连接
        if (out == null) {
            return false;
        }
        try {
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
