/*
 * Runs one background looper thread that owns the printer link. Callers post messages through
 * sendMsg, and the thread's handler connects, reconnects, disconnects, prints text or quits, then
 * sends connection results to each subscribed handler. Messages sent before the handler exists
 * wait in mUnhandleMsgs and are replayed in order once run() builds the handler. The connected
 * flag is static and is read from other threads, such as the broadcast receiver. The name and
 * address fields describe the current link and are cleared on disconnect.
 */
package com.evsatro.boolthprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BlueToothPrintManagerThread ---> 管理蓝牙的线程
 */

public class BlueToothPrintManagerThread extends Thread {

	/**
	 * Created lazily by getInstance and cleared by quit, so a later getInstance builds and starts
	 * a new thread.
	 */
	private static volatile BlueToothPrintManagerThread mInstance = null;

	private String mConnectedDeviceName = null;
	private String mConnectedDeviceAddress = null;

	private Looper mLooper;
	/**
	 * Guarded by this object's lock; while it holds anything, sendMsg keeps appending so the
	 * queued order is kept.
	 */
	private final ArrayList<Message> mUnhandleMsgs = new ArrayList<Message>();// handler 建好之前发来的消息
	private Handler mHandler = null;

	private BTPrinterCommunication mBTPrinterCommunication = null;

	/**
	 * Static and copy-on-write, so subscribers can be added or removed from any thread while
	 * notifyHandlers iterates.
	 */
	private static CopyOnWriteArrayList<Handler> mSubscribeHandlers = new CopyOnWriteArrayList<Handler>();

	private static volatile boolean mIsConnected = false;;


	private BlueToothPrintManagerThread(){
		mBTPrinterCommunication = new BTPrinterCommunication();
		// The thread starts here, so run() may begin before getInstance returns; until the handler
		// exists, sendMsg queues instead of sending.
		start();
	}


	public synchronized static BlueToothPrintManagerThread getInstance(){
		if(mInstance == null){
			mInstance = new BlueToothPrintManagerThread();
		}
		return mInstance;
	}

	public synchronized static void quitThread(){
		if(mInstance != null){
			mInstance.quit();
		}
	}

	public synchronized static boolean isConnected(){
		return mIsConnected;
	}

	private synchronized static void setConnect(boolean value){
		mIsConnected = value;
	}

	@Override
	public void run() {
		BlueToothUtils.openBlueTooth(false);
		Looper.prepare();
		mLooper = Looper.myLooper();
		// Created on this thread after Looper.prepare, so every connect, print and disconnect runs
		// here one at a time, in arrival order.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
					// 自动连接
					case EvsaTroPrintConstant.cAutoConnectBTRinter:
						boolean isConnect = false;
						// Only tries when not already linked; if the adapter is off, openBlueTooth
						// must return the open constant before the address in msg.obj is used.
						if(isConnected() == false){
							if(BlueToothUtils.isOpen() == false){
								if(EvsaTroPrintConstant.cOpenBT == BlueToothUtils.openBlueTooth(true)){
									isConnect = true;
								}
							}else{
								isConnect = true;
							}
						}
						if(isConnect){
							String address = (String)msg.obj;
							autoConnectBT(address);
						}
						break;

					// 手动连接
					case EvsaTroPrintConstant.cConnectBTPrinter:
						isConnect = true;

						Bundle bundle = msg.getData();
						String deviceAddress = bundle.getString("address");
						String deviceName = bundle.getString("name");

						Message sendMsg = Message.obtain();

						// Already linked: a null or different address drops the current link
						// first, while the same address skips reconnecting and reports success
						// straight away.
						if(isConnected()){
							if(deviceAddress == null || deviceAddress.equals(getConnectedDeviceAddress()) == false){
								disconnectBTPrinter();
							}else{
								isConnect = false;
							}
						}


						if(isConnect){
							int res = connectBTPrinter(deviceName, deviceAddress);
							if(res == EvsaTroPrintConstant.cConnectSuccess){
								sendMsg.what = EvsaTroPrintConstant.cConnectSuccess;
							}else{
								// A failed manual connect is reported as a retry request, carrying
								// the name and address so a subscriber can send it back to the
								// restart case below.
								sendMsg.what = EvsaTroPrintConstant.cTryConnectBTPrinter;
							}
						}else{
							sendMsg.what = EvsaTroPrintConstant.cConnectSuccess;
						}

						Bundle bundleData = new Bundle();
						bundleData.putString("name", deviceName);
						bundleData.putString("address", deviceAddress);
						sendMsg.setData(bundleData);
						notifyHandlers(sendMsg);
						break;

					// 断开连接
					case EvsaTroPrintConstant.cDisconnectBTPrinter:
						disconnectBTPrinter();
						break;

					// 退出线程
					case EvsaTroPrintConstant.cQuitThread:
						if(isConnected()){
							disconnectBTPrinter();
						}
						if(mLooper != null){
							mLooper.quit();
						}
						break;

					// 重启蓝牙后重新连接
					case EvsaTroPrintConstant.cTryConnectBTPrinter:
						// Restarts the adapter with a three-second pause, then makes one more
						// connect attempt; this blocks the thread, so other messages wait behind
						// it.
						if(isConnected() == false){
							BlueToothUtils.closeBluetooth();
							try {
								Thread.sleep(3000);
							}catch (Exception ex){

							}
							BlueToothUtils.openBlueTooth(true);
							Bundle bundle1 = msg.getData();
							String deviceAddress1 = bundle1.getString("address");
							String deviceName1 = bundle1.getString("name");

							int res = connectBTPrinter(deviceName1, deviceAddress1);
							Message sendMsg1 = Message.obtain();
							if(res == EvsaTroPrintConstant.cConnectSuccess){
								sendMsg1.what = EvsaTroPrintConstant.cConnectSuccess;

								Bundle bundleData1 = new Bundle();
								bundleData1.putString("name", deviceName1);
								bundleData1.putString("address", deviceAddress1);
								sendMsg1.setData(bundleData1);
							}else{
								sendMsg1.what = EvsaTroPrintConstant.cConnectFail;
							}
							notifyHandlers(sendMsg1);
						}
						break;

					// 打印文本
					case EvsaTroPrintConstant.cPrintData:
						Bundle getContent = msg.getData();
						// A newline is appended to every text before it is handed on for printing.
						String printContent = getContent.getString("data") + "\n";
						mBTPrinterCommunication.parseText(printContent);
						break;

					default:
				}
			}
		};

		// Replays the queued messages under the same lock that sendMsg takes, so no message can be
		// sent directly ahead of them.
		synchronized (this) {
			for (Message msg : mUnhandleMsgs) {
				mHandler.sendMessage(msg);
			}
			mUnhandleMsgs.clear();
		}

		Looper.loop();
	}

	/**
	 * 退出线程
	 */
	private void quit(){
		Message msg = Message.obtain();
		msg.what = EvsaTroPrintConstant.cQuitThread;
		// Going through sendMsg means a quit requested early still runs after the messages already
		// queued.
		sendMsg(msg);// handler 还没建好时，建好后再退出
		mInstance = null;
	}

	/**
	 * 自动连接指定地址的设备
	 */
	private void autoConnectBT(String address){
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(bluetoothAdapter != null && address != null){
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
			// The remote device is looked up only for its name, which decides the stored label.
			connectBTPrinter(device.getName(), address);
		}
	}

	/**
	 * 连接到蓝牙打印机
	 */
	public int connectBTPrinter(String name, String address) {
		int resValue = EvsaTroPrintConstant.cConnectFail;
		boolean isConnect = mBTPrinterCommunication.connect(address);
		if (isConnect) {
			setConnect(true);
			resValue = EvsaTroPrintConstant.cConnectSuccess;
			if(name != null){
				// The label is chosen from the address prefix; for example, an address starting
				// with 8C:DE:52 gets the second label, and any other address gets the generic one.
				if(address.startsWith("00:02:0A")){
					mConnectedDeviceName = "MPT蓝牙打印机";
				}else if(address.startsWith("8C:DE:52")){
					mConnectedDeviceName = "佳博蓝牙打印机";
				}else{
					mConnectedDeviceName = "蓝牙打印机";
				}
			}else{
				mConnectedDeviceName = "蓝牙打印机";
			}
			setConnectedDeviceAddress(address);
		}
		return resValue;
	}

	/**
	 * 解除和打印机的连接状态
	 */
	private void disconnectBTPrinter() {
		// The flag and address are cleared before the link is closed, so readers on other threads
		// stop treating it as live first.
		setConnect(false);
		mConnectedDeviceName = null;
		setConnectedDeviceAddress(null);
		mBTPrinterCommunication.disconnect();
	}

	/**
	 * 通知订阅源
	 */
	private void notifyHandlers(Message msg){
		if(mSubscribeHandlers != null){
			for(Handler handler : mSubscribeHandlers){
				// Each subscriber gets its own copy, because one Message object can only sit in
				// one queue.
				Message message = Message.obtain(msg);
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * 注册订阅源
	 */
	public static void addSubscribeHandler(Handler handler){
		// Duplicates are ignored, so a handler receives each notification once.
		if(mSubscribeHandlers != null && mSubscribeHandlers.contains(handler) == false){
			mSubscribeHandlers.add(handler);
		}
	}

	/**
	 * 删除订阅源
	 */
	public static void delSubscribeHandler(Handler handler){
		if(mSubscribeHandlers != null && mSubscribeHandlers.contains(handler)){
			mSubscribeHandlers.remove(handler);
		}
	}

	/**
	 * 发送消息
	 */
	public synchronized void sendMsg(Message msg){
		// Sends directly only when the queue is empty; otherwise the message is appended behind
		// earlier ones until run() drains the queue.
		if(mHandler != null && mUnhandleMsgs.isEmpty()){
			mHandler.sendMessage(msg);
		}else{
			mUnhandleMsgs.add(msg);
		}
	}

	/**
	 * 获取名称
	 */
	public String getConnectedDeviceName(){
		return mConnectedDeviceName;
	}

	/**
	 * 获取地址
	 */
	public synchronized String getConnectedDeviceAddress(){
		return mConnectedDeviceAddress != null ? mConnectedDeviceAddress : null;
	}

	/**
	 * 设置地址
	 */
	private synchronized void setConnectedDeviceAddress(String address){
		mConnectedDeviceAddress = address;
	}

}
