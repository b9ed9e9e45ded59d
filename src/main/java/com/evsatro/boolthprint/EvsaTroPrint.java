/*
 * Lets an Activity drive a Bluetooth receipt printer. Connection work goes to the
 * BlueToothPrintManagerThread singleton as Messages tagged with codes from EvsaTroPrintConstant,
 * while image bytes are written straight out through a BTPrinterCommunication instance. printInit
 * is meant to run before printing: it registers a disconnect receiver and queues an auto-connect
 * to the saved address. printUninit queues a disconnect, unregisters the receiver and stops the
 * thread. When no printer is connected, both print methods show a dialog whose confirm button
 * opens EvsaTroBTPrinterManagerActivity.
 */
package com.evsatro.boolthprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class EvsaTroPrint {

    /**
     * Used only by sendMessage, which writes bitmap bytes directly instead of queueing them on the
     * manager thread.
     */
    private BTPrinterCommunication mBtPrinterCommunication;

    /**
     * Registers the receiver, builds the dialogs and launches the printer page, so it is needed
     * for the object's whole lifetime.
     */
    private Activity mContext;

    /**
     * Non-null exactly while registered. The null check in printInit prevents a second
     * registration on repeated calls, and printUninit clears it so a later init can register
     * again.
     */
    private BluetoothActionBroadcastReceiver mBTActionBroadcastReceiver = null;

    public EvsaTroPrint(Activity activity){
        mContext = activity;
        mBtPrinterCommunication = new BTPrinterCommunication();
    }

    /**
     * 初始化蓝牙打印
     */

    public void printInit(){
        // Null when no address was saved, which skips the auto-connect below.
        String btPrinterDeviceAddress = getBTPrinterDeviceAddress(mContext);

        if(mBTActionBroadcastReceiver == null){
            mBTActionBroadcastReceiver = new BluetoothActionBroadcastReceiver();

            IntentFilter intentFilter = new IntentFilter();

            // Only ACL disconnect broadcasts are delivered to the receiver.
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

            mContext.registerReceiver(mBTActionBroadcastReceiver, intentFilter);
        }

        if(btPrinterDeviceAddress != null){
            BlueToothPrintManagerThread.getInstance();

            Message msg = Message.obtain();

            // The saved address travels to the thread as msg.obj together with the auto-connect
            // code.
            msg.what = EvsaTroPrintConstant.cAutoConnectBTRinter;

            msg.obj = btPrinterDeviceAddress;

            if(BlueToothPrintManagerThread.getInstance() != null){
                BlueToothPrintManagerThread.getInstance().sendMsg(msg);
            }
        }
    }

    /***
     * 释放蓝牙打印
     */

    public void printUninit(){

        // A disconnect is queued only when a link exists, but the thread is quit at the end either
        // way.
        if(BlueToothPrintManagerThread.isConnected()){
            BlueToothPrintManagerThread printerCo = BlueToothPrintManagerThread.getInstance();

            if(printerCo != null){
                Message msg = Message.obtain();
                msg.what = EvsaTroPrintConstant.cDisconnectBTPrinter;
                printerCo.sendMsg(msg);
            }
        }

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // clearing the field makes repeated uninit calls harmless.
        if(mBTActionBroadcastReceiver != null){
            mContext.unregisterReceiver(mBTActionBroadcastReceiver);

            mBTActionBroadcastReceiver = null;
        }

        // Runs last, after any disconnect message has already been queued.
        BlueToothPrintManagerThread.quitThread();
    }

    /***
     * 打印数据,
     * printData 为要打印的数据
     */

    public void sendPrintData(String printData){
        // The text is not written here. It goes to the manager thread in a Bundle under key "data"
        // with code cPrintData, and the thread performs the write.
        if(BlueToothPrintManagerThread.isConnected()){
            Bundle bundle = new Bundle();

            bundle.putString("data", printData);

            Message msg = Message.obtain();

            msg.what = EvsaTroPrintConstant.cPrintData;

            msg.setData(bundle);

            BlueToothPrintManagerThread.getInstance().sendMsg(msg);

        } else {
            // The builder constructor that takes a theme and THEME_HOLO_LIGHT both require API 11.
            if(Build.VERSION.SDK_INT < 11){
                new AlertDialog.Builder(mContext);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("提示");
                builder.setMessage(EvsaTroPrintConstant.cNotConnectBTPrinter);
                // Confirm closes the dialog and opens the printer manager page so the user can
                // connect.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        startBTPrinterActivity();
                    }
                });
                builder.setNegativeButton("取消", null);
                // Cancelling, for example with the back key, only closes the dialog.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    /***
     *  打印图片
     * bitmap:图片对象
     */

    public void sendMessage(Bitmap bitmap){
        if(BlueToothPrintManagerThread.isConnected()){

            // Fixed command prefix written ahead of the image bytes.
            byte[] printData= {0,0,0,0,0,0,0,0,27,64,27,51,0,27,97,49,};

            // If the bitmap is null, nothing is sent and no dialog appears, even though a printer
            // is connected.
            if (bitmap != null) {
                // Converts the bitmap into the printer's image byte format.
                byte[] logoData = PicFromPrintUtils.draw2PxPoint(bitmap);

                byte[] printEnd={(byte)0x1D, (byte)0x4C, (byte)0x1F, (byte)0x00};

                // Has 128 spare bytes, but only 8 are written after the three arrays. For a
                // 1000-byte image, i ends at 16 + 1000 + 4 + 8 = 1028.
                byte[] sendData = new byte[printData.length+logoData.length+printEnd.length+128];
                // i is the write cursor shared by every section, so each loop continues where the
                // previous one stopped.
                int i=0;
                int j;
                for (j=0; j<printData.length; j++) {
                    sendData[i++]=printData[j];
                }

                for (j=0; j<logoData.length; j++) {
                    sendData[i++]=logoData[j];
                }

                for (j=0; j<printEnd.length; j++) {
                    sendData[i++]=printEnd[j];
                }

                // Eight trailing bytes are appended in fixed pairs after the end sequence.
                sendData[i++]=(byte)0x1b;
                sendData[i++]=(byte)0x40;

                sendData[i++]=(byte)0x1c;          //汉字字体
                sendData[i++]=(byte)0x26;

                sendData[i++]=0x0d;
                sendData[i++]=0x0a;

                sendData[i++]=0x0d;
                sendData[i++]=0x0a;

                // copyOf trims the array to i bytes, so the unused zero tail of the spare space is
                // never transmitted.
                mBtPrinterCommunication.sendPrintData(Arrays.copyOf(sendData, i));// 只发出填了的部分
            }

        } else {
            if(Build.VERSION.SDK_INT < 11){
                new AlertDialog.Builder(mContext);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("提示");
                builder.setMessage(EvsaTroPrintConstant.cNotConnectBTPrinter);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        startBTPrinterActivity();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 in memory. Closing a ByteArrayOutputStream does
     * not affect toByteArray, so the data can still be read after close.
     */
    public byte[] getBitmapByte(Bitmap bitmap){
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        try {
            out.flush();
            out.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

        return out.toByteArray();
    }

    /**
     * 打开蓝牙连接界面
     */

    public void openConnectBTPrinterPage(){
        startBTPrinterActivity();
    }

    /**
     * 获取蓝牙地址
     */

    private String getBTPrinterDeviceAddress(Context context){
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(EvsaTroPrintConstant.cEvsaTroSettingFileName,
                Context.MODE_PRIVATE);

        // The key falls back to "test" when it is absent. trim runs before the comparison, so a
        // stored "test" with surrounding spaces also counts as no address.
        String address
                = sharedPreferences.getString(EvsaTroPrintConstant.cBTPrinterDeviceAddrees, "test").trim();


        // Mapping the sentinel to null lets printInit skip the auto-connect.
        if(address.equals("test")){
            address = null;
        }

        return address;
    }

    /**
     * 打开蓝牙打印界面
     */

    public void startBTPrinterActivity(){
        // Shared by both dialogs' confirm buttons and openConnectBTPrinterPage. It starts the page
        // on top of the caller's Activity.
        Intent intent = new Intent(mContext, EvsaTroBTPrinterManagerActivity.class);

        mContext.startActivity(intent);
    }
}
