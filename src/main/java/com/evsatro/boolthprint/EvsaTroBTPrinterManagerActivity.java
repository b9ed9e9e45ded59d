/*
 * Lets the user find a Bluetooth printer, connect to it and disconnect from it. On creation the
 * screen shows either the current connection with a disconnect button, or the search and paired
 * buttons, depending on whether the shared print thread reports a connection. The search button
 * starts discovery, and a broadcast receiver fills the list as devices are found. The paired
 * button fills the same list from bonded devices whose address matches known prefixes. Tapping a
 * row posts a connect message to the print thread, whose replies reach this screen's handler,
 * which updates the views and stores the printer address in shared preferences.
 */
package com.evsatro.boolthprint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.runfastpeisong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 文件说明：蓝牙打印机搜索，配对，连接
 */
public class EvsaTroBTPrinterManagerActivity extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * Map keys for each list row; the SimpleAdapter built in init binds them, in this order, to
	 * the icon, name, address and connect-label views.
	 */
	public static final String ICON = "ICON";
	public static final String PRINTERNAME = "PRINTERNAME";
	public static final String PRINTERMAC = "PRINTERMAC";
	public static final String BTTEXTVIEW = "BTTEXTVIEW";
	
	/**
	 * Addresses already reported during the current discovery. It is static, so every instance of
	 * this screen shares it. It is cleared when a discovery starts, so ACTION_FOUND lists each
	 * device once per search.
	 */
	private static ArrayList<String> mAddressList = new ArrayList<String>();
	/**
	 * Action of the pairing request broadcast; initBroadcast registers it so the receiver can
	 * supply a PIN.
	 */
	private String mRequestPairedAction = "android.bluetooth.device.action.PAIRING_REQUEST";
	/**
	 * Default background for unselected buttons; the selected colour below marks whichever of
	 * search or paired was pressed last.
	 */
	private int mButtonDefaultBGColor = 0xFFDCE0DE;
	private int mButtonSelectedColor = 0xFFF5D9C7;

	private ProgressBar mProgressBarSearchStatus = null;
	private ProgressDialog mDialog = null;
	private ListView mListView = null;
	/**
	 * Backing data for mDataAdapter. The adapter reads this same list, so rows change only by
	 * mutating it and calling notifyDataSetChanged. onDestroy sets it to null, and the receiver
	 * and list-filling code check for that before use.
	 */
	private List<Map<String, Object>> mBoundedPrinters = null;
	private BroadcastReceiver mBroadcastReceiver = null;
	private TextView mTextView = null;
	private SimpleAdapter mDataAdapter = null;
	
	private Button mPairedButton = null;//配对按钮
	private Button mSearchButton = null;//搜索按钮
	private Button mBTPrinterDisconnectButton = null;//断开连接
	/**
	 * Receives connection results from the print thread once initHandler subscribes it.
	 */
	private Handler mHandler = null;
	private Button mBackButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
		// requestFeature must run before setContentView, which happens in init, so this call has
		// to come first.
		window.requestFeature(Window.FEATURE_NO_TITLE); //不显示系统的标题栏

		// Created before init because init hands this list to the adapter.
		mBoundedPrinters = new ArrayList<Map<String, Object>>();

		// The themed ProgressDialog constructor needs API level 11, so older versions fall back to
		// the default style.
		if (Build.VERSION.SDK_INT < 11) 
		{    
			mDialog = new ProgressDialog(EvsaTroBTPrinterManagerActivity.this);

		}else 
		{    
			mDialog = new ProgressDialog(EvsaTroBTPrinterManagerActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
		}
		// init must run before the listeners below are attached, because it looks up the buttons.
		// initHandler subscribes to print-thread replies, and initBroadcast starts listening for
		// discovery results.
		init();
		initHandler();
		initBroadcast();
		
		mSearchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPairedButton.setBackgroundColor(mButtonDefaultBGColor);
				mSearchButton.setBackgroundColor(mButtonSelectedColor);

				// The one-millisecond post lets the button colour change draw before the list work
				// runs on the main thread.
				Handler handler = new Handler();
				
				handler.postDelayed (new Runnable(){  
				    @Override 
				    public void run() 
				    {   
						mListView.setVisibility(View.VISIBLE);
						getSearchBTDevice();
				    }  
				}, 1); 
			}  
		}); 
		
		mPairedButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPairedButton.setBackgroundColor(mButtonSelectedColor);
				mSearchButton.setBackgroundColor(mButtonDefaultBGColor);

				Handler handler = new Handler();
				
				handler.postDelayed (new Runnable(){  
				    @Override 
				    public void run() 
				    {   
						mListView.setVisibility(View.VISIBLE);
						getBoundedPrinters();
				    }  
				}, 1); 
			}  
		}); 
		
		mBTPrinterDisconnectButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The saved printer address is removed before the print thread is told to
				// disconnect. The view then returns to the not-connected layout without waiting
				// for a reply.
				Message msg = Message.obtain();
				msg.what = EvsaTroPrintConstant.cDisconnectBTPrinter;
				
				SharedPreferences preferences = EvsaTroBTPrinterManagerActivity.this.getSharedPreferences(
						"lingdiansettingfile", Activity.MODE_PRIVATE);
				SharedPreferences.Editor sharedata = preferences.edit();
				sharedata.remove("lingdianbtprinteraddress");
				sharedata.commit();
				
				BlueToothPrintManagerThread.getInstance().sendMsg(msg);
				mSearchButton.setVisibility(View.VISIBLE);
				mPairedButton.setVisibility(View.VISIBLE);
				
				mSearchButton.setBackgroundColor(mButtonDefaultBGColor);
				mPairedButton.setBackgroundColor(mButtonDefaultBGColor);
				mBTPrinterDisconnectButton.setVisibility(View.GONE);
				mTextView.setVisibility(View.GONE);
			}  
		});
		
		mBackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EvsaTroBTPrinterManagerActivity.this.finish();
			}  
		});
		
		// Adapter was created in init; taps on its rows go to onItemClick.
		mListView.setAdapter(mDataAdapter);
		mListView.setOnItemClickListener(this);
		
		// If Bluetooth is off, tries to switch it on. Only the no-Bluetooth result shows a
		// message; other outcomes are silent.
		if (BlueToothUtils.isOpen() == false) {
			if (BlueToothUtils.openBlueTooth(false) == EvsaTroPrintConstant.cNotBlueToothFunction) {
				Toast.makeText(EvsaTroBTPrinterManagerActivity.this, "设备没有蓝牙模块，不能使用蓝牙打印", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 功能:初始化界面组件
	 */
	public void init() {
		setContentView(R.layout.activity_evsatro_btprinter_manager);
		
		mTextView = (TextView) findViewById(R.id.evsatroBTPrinterConnectedTextView);
		mListView = (ListView) findViewById(R.id.evsatroBTDeviceListView);
		mProgressBarSearchStatus = (ProgressBar) findViewById(R.id.evsatroProgressBar);
		mSearchButton = (Button) findViewById(R.id.evsatroSearchButton);
		mPairedButton = (Button) findViewById(R.id.evsatroPariedButton);
		mBTPrinterDisconnectButton = (Button) findViewById(R.id.evsatroBTPrinterDisconnectButton);
		mBackButton = (Button) findViewById(R.id.lingdianprint_back_button);
		
		
		// Each row map's four keys fill the four view ids in matching order; ICON holds a drawable
		// resource id.
		mDataAdapter = new SimpleAdapter(EvsaTroBTPrinterManagerActivity.this, mBoundedPrinters,//数据来源 
				R.layout.evsatro_list_printernameandmac,//listItem的XML实现
				//动态数组与ListItem对应的子项
				new String[] {ICON, PRINTERNAME, PRINTERMAC, BTTEXTVIEW}, 
				//ListItem的XML文件里面对应的控件ID
				new int[] {R.id.evsatroBTPrinterIcon,R.id.evsatroBTPrinterName,R.id.evsatroBTPrinterMac, R.id.evsatroBTConnectTextView});
		
		// Everything is hidden first, then the set of views matching the connection state is shown
		// below.
		mBTPrinterDisconnectButton.setVisibility(View.GONE);
		mSearchButton.setVisibility(View.GONE);
		mPairedButton.setVisibility(View.GONE);
		mSearchButton.setBackgroundColor(mButtonDefaultBGColor);
		mPairedButton.setBackgroundColor(mButtonDefaultBGColor);
		mBTPrinterDisconnectButton.setBackgroundColor(mButtonDefaultBGColor);
		mProgressBarSearchStatus.setVisibility(View.GONE);
		mTextView.setVisibility(View.GONE);
		
		if (BlueToothPrintManagerThread.isConnected()) {
			BlueToothPrintManagerThread tempThread = BlueToothPrintManagerThread.getInstance();
			if (tempThread != null) {
				String deviceName = tempThread.getConnectedDeviceName();
				String deviceAddress = tempThread.getConnectedDeviceAddress();
				// The text is set only when the address is known; otherwise the label keeps
				// whatever text the layout gives it.
				if (deviceAddress != null) {
					mTextView.setText("已连接" +deviceName + "(" + deviceAddress + ")");
				}
			}
			mTextView.setVisibility(View.VISIBLE);
			mBTPrinterDisconnectButton.setVisibility(View.VISIBLE);
		}else {
			mSearchButton.setVisibility(View.VISIBLE);
			mPairedButton.setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressLint("NewApi")
	public void initHandler() {
		// Runs on the main thread, so it can touch views. It handles three print-thread codes:
		// retry, success and failure; any other code is ignored.
		mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case EvsaTroPrintConstant.cTryConnectBTPrinter:
					{
						if (mDialog != null) {
							mDialog.dismiss();
						}
						
						// Retry: name and address are copied into a new bundle and sent back to
						// the print thread under the same code so it tries again, and a toast says
						// so.
						Bundle receviceBundle = msg.getData();
						String name = receviceBundle.getString("name");
						String address = receviceBundle.getString("address");
						Bundle bundleData = new Bundle();
						bundleData.putString("name", name);
						bundleData.putString("address",address);
						Message sendMsg = Message.obtain();
						sendMsg.what = EvsaTroPrintConstant.cTryConnectBTPrinter;
						sendMsg.setData(bundleData);
						 
						BlueToothPrintManagerThread.getInstance().sendMsg(sendMsg);
						
						Toast.makeText(EvsaTroBTPrinterManagerActivity.this
								, EvsaTroPrintConstant.cRetryConnectBTPrinter, Toast.LENGTH_LONG).show();
					}
					break;
				case EvsaTroPrintConstant.cConnectSuccess:
					{
						mTextView.setVisibility(View.VISIBLE);
						mBTPrinterDisconnectButton.setVisibility(View.VISIBLE);
						mSearchButton.setVisibility(View.GONE);
						mPairedButton.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						
						if (mDialog != null) {
							mDialog.dismiss();
						}
						
						Bundle receviceBundle = msg.getData();
						String name = receviceBundle.getString("name");
						String address = receviceBundle.getString("address");
						// A null name gives a generic label. The address is saved under the same
						// key the disconnect button removes.
						if (name != null) {
							mTextView.setText("已连接" + name + "(" + address + ")");
						}else {
							mTextView.setText("已连接蓝牙打印机" + "(" + address + ")");
						}
						
						SharedPreferences preferences = EvsaTroBTPrinterManagerActivity.this.getSharedPreferences(
								"lingdiansettingfile", Activity.MODE_PRIVATE);
						SharedPreferences.Editor sharedata = preferences.edit();
						sharedata.putString("lingdianbtprinteraddress", address);
						sharedata.commit();
						
						Toast.makeText(EvsaTroBTPrinterManagerActivity.this
								, EvsaTroPrintConstant.cBTPrinterConnectSuccess, Toast.LENGTH_LONG).show();
					}
					break;
				case EvsaTroPrintConstant.cConnectFail:
					{
						if (mDialog != null) {
							mDialog.dismiss();
						}
						
						// Failure: the progress dialog is closed and a message box is shown. Both
						// OK and cancel only dismiss it, so the user must tap a row again to
						// retry.
						AlertDialog.Builder dialog;
						if (Build.VERSION.SDK_INT < 11) 
						{    
							dialog = new AlertDialog.Builder(EvsaTroBTPrinterManagerActivity.this);

						}else 
						{    
							dialog = new AlertDialog.Builder(EvsaTroBTPrinterManagerActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
						}
						
						dialog.setTitle("提示").setMessage(EvsaTroPrintConstant.cBTPrinterConnectFail)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						}).show();
					}
					break;
					default:
					break;
				}
			}
		};
		
		// Registers the handler with the print thread; onDestroy removes it. Each onCreate adds
		// one, so the two calls must stay paired.
		BlueToothPrintManagerThread.addSubscribeHandler(mHandler);
		
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is unregistered first so no broadcast arrives while the list and adapter
		// are set to null; the receiver also returns early if either is null.
		this.uninitBroadcast();
		mDataAdapter = null;
		mDialog = null;
		mBoundedPrinters.clear();
		mBoundedPrinters = null;

		BlueToothPrintManagerThread.delSubscribeHandler(mHandler);
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// Discovery is cancelled before connecting. The position indexes mBoundedPrinters
		// directly, since the adapter shows that list in the same order.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
			String address = (String) mBoundedPrinters.get(position).get(PRINTERMAC);
			String name = (String) mBoundedPrinters.get(position).get(PRINTERNAME);
			connectBTPrinter(name, address);
		}
	}
	
	/**
	 * 函数功能描述:连接蓝牙打印机
	 * 函数参数说明:name 连接的蓝牙打印机名,address 连接的蓝牙打印机的mac地址 
	 */
	private void connectBTPrinter(String name, String address) {
		// The non-cancelable dialog stays up until the handler gets a retry, success or failure
		// reply and dismisses it.
		mDialog.setMessage("正在连接： " + name);
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(false);//设置进度条是否可以按退回键取消
		mDialog.show();
		
		// If getInstance returns null, no message is sent and the dialog stays up.
		BlueToothPrintManagerThread printerThread = BlueToothPrintManagerThread.getInstance();
		if (printerThread != null) {
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("address",address);
			msg.what = EvsaTroPrintConstant.cConnectBTPrinter;
			msg.setData(bundle);
			printerThread.sendMsg(msg);
		}
	}

	/**
	 * 函数功能描述:判断地址是否已在搜索结果中，不在则记录下来
	 * 函数参数说明:address 蓝牙设备的mac地址 
	 */
	private boolean isExist(String address) {
		// Linear scan that also records the address when it is not found. So the first call for an
		// address returns false, and later calls return true until the list is cleared; for
		// example, A, B, A gives false, false, true.
		boolean exist = false;
		int len = mAddressList.size();
		for (int i=0; i<len; i++) {
			if (mAddressList.get(i).equals(address)) {
				return true;
			}
		}
		mAddressList.add(address);
		return exist;
	}
	
	/**
	 * 函数功能描述:获取已配对的蓝牙列表
	 * 函数参数说明: 
	 */
	private void getBoundedPrinters() {
		if (BlueToothUtils.isOpen() == false) {
			Toast.makeText(EvsaTroBTPrinterManagerActivity.this, "请打开蓝牙", Toast.LENGTH_LONG).show();
			return;
		}
		// Hides the spinner in case a search was showing it.
		mProgressBarSearchStatus.setVisibility(View.GONE);

		if (mBoundedPrinters != null) {
			if (mDataAdapter != null) {
				// Clearing and notifying makes old rows vanish before the new ones are added.
				mBoundedPrinters.clear();
				mDataAdapter.notifyDataSetChanged();
				
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// Discovery is cancelled so search results do not mix into the paired list.
				bluetoothAdapter.cancelDiscovery();
				//把已经配对的蓝牙打印机添加到列表  
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				if (pairedDevices.size() > 0) {
					for(BluetoothDevice device : pairedDevices)
					{
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(ICON, android.R.drawable.stat_sys_data_bluetooth);
						String deviceName = device.getName();
						String deviceAddress = device.getAddress();
						
						// Only bonded devices whose address starts with one of the three prefixes
						// are listed. The first two prefixes also replace the device name with a
						// fixed label, while the third keeps the device's own name. Bonded devices
						// with any other prefix are skipped, so if none match, the list stays
						// empty with no message.
						boolean isBTPrinter = false;
						if (deviceAddress.startsWith("00:02:0A") || deviceAddress.startsWith("8C:DE:52")) {
							if (deviceAddress.startsWith("00:02:0A")) {
								deviceName = "MPT蓝牙打印机";
							}else {
								deviceName = "佳博蓝牙打印机";
							}
							isBTPrinter = true;
						}else if (deviceAddress.startsWith("98:D3:31")) {
							isBTPrinter = true;
						}
						
						map.put(PRINTERNAME, deviceName);
						map.put(PRINTERMAC, device.getAddress());
						map.put(BTTEXTVIEW, "连接");
						//添加到动态数组中  
						if (isBTPrinter) {
							mBoundedPrinters.add(map);
							mDataAdapter.notifyDataSetChanged();
						}
					}
				}else {
					// Shown only when there are no bonded devices at all.
					Toast.makeText(EvsaTroBTPrinterManagerActivity.this, "没有已配对的蓝牙打印机，请点击   搜索并连接蓝牙打印机  按钮", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * 函数功能描述:搜索附近的蓝牙设备
	 * 函数参数说明: 
	 */
	private void getSearchBTDevice() {
		if (BlueToothUtils.isOpen() == false) {
			Toast.makeText(EvsaTroBTPrinterManagerActivity.this, "请打开蓝牙", Toast.LENGTH_LONG).show();
			return;
		}

		if (mBoundedPrinters != null) {
			if (mDataAdapter != null) {
				mBoundedPrinters.clear();
				mDataAdapter.notifyDataSetChanged();

				// 初始化进度条
				mProgressBarSearchStatus.setVisibility(View.VISIBLE);

				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// Cancelling first lets startDiscovery begin a fresh scan; results arrive through
				// BluetoothSearchReceiver.
				bluetoothAdapter.cancelDiscovery();
				// 搜索设备  
				bluetoothAdapter.startDiscovery();
			}
		}
	}
	
	/**
	 * 函数功能描述:注册蓝牙状态监听器
	 * 函数参数说明:无 
	 */
	private void initBroadcast() {
		// 注册Receiver来获取蓝牙设备相关的结果  
		mBroadcastReceiver = new BluetoothSearchReceiver();
		// These four actions are the ones BluetoothSearchReceiver handles; it is registered from
		// onCreate and removed in onDestroy.
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND); // 用BroadcastReceiver来取得搜索结果  
		intent.addAction(mRequestPairedAction);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mBroadcastReceiver, intent);
	}
	
	/**
	 * 函数功能描述:注销蓝牙状态监听器
	 * 函数参数说明:无
	 */
	private void uninitBroadcast() {
		if (mBroadcastReceiver != null) {
			this.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}
	
	/**
	 * 蓝牙搜索接收者
	 */
	class BluetoothSearchReceiver extends BroadcastReceiver {
		/**
		 * PIN passed to setPin when a pairing request arrives.
		 */
		private String strPw = "0000";
		/**
		 * Time the last discovery started; it is zero until one starts, and is used to tell
		 * whether a finished search ran long enough.
		 */
		private long startSearchTime = 0;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mBoundedPrinters == null) {
				return;
			}
			
			if (mDataAdapter == null) {
				return;
			}
			
			String action = intent.getAction();
			//如果是获取蓝牙设备,或者已绑定,获取对象
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				// Addresses already seen in this search are skipped. Devices with the first two
				// prefixes get a fixed label and are always listed. Others are dropped when their
				// major class is phone, and a null name becomes a placeholder label.
				if (device != null) {
					String address = device.getAddress();
					if (!isExist(address)) {
						String name = device.getName();
						if (address.startsWith("00:02:0A") || address.startsWith("8C:DE:52")){
							if (address.startsWith("00:02:0A")) {
								name = "MPT蓝牙打印机";
							}else {
								name = "佳博蓝牙打印机";
							}
						}else {
							int deviceTypeId = device.getBluetoothClass().getMajorDeviceClass();
							if (deviceTypeId == BluetoothClass.Device.Major.PHONE) {
								return;
							}
						}
						
						if (name == null) {
							name = "未知设备";
		                }
						
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(ICON, android.R.drawable.stat_sys_data_bluetooth);
						map.put(PRINTERNAME, name);
						map.put(PRINTERMAC, address);
						map.put(BTTEXTVIEW, "连接");
						//添加到动态数组中  
						mBoundedPrinters.add(map);
						mDataAdapter.notifyDataSetChanged();
					}
				}
			}
			else if(intent.getAction().equals(mRequestPairedAction))
			{
				// Supplies the PIN through BlueToothUtils; any exception is swallowed so the
				// receiver keeps running.
				BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				try {
					BlueToothUtils.setPin(btDevice.getClass(), btDevice, strPw);
				} catch (Exception e) {
				}
			}
			else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
			{
				// Discovery start resets the seen-address list, so devices found in an earlier
				// search can be listed again.
				startSearchTime = System.currentTimeMillis();
				mAddressList.clear();
				mProgressBarSearchStatus.setVisibility(View.VISIBLE);
				mProgressBarSearchStatus.setIndeterminate(true);//设置不确定模式下，进度条是否动画
				Toast.makeText(EvsaTroBTPrinterManagerActivity.this, "正在搜索蓝牙打印机，请稍等...", Toast.LENGTH_SHORT).show();
			}
			else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
				// The "nothing found" toast needs an empty list, a recorded start, and more than
				// 11000 ms elapsed. For example, a search ending 12000 ms after its start with no
				// rows shows it; one ending after 5000 ms does not.
				mProgressBarSearchStatus.setIndeterminate(false);
				mProgressBarSearchStatus.setVisibility(View.GONE);
				if ((mBoundedPrinters.size() == 0) && (startSearchTime != 0)) {
					long nowTime = System.currentTimeMillis();
					if (nowTime - startSearchTime > 11*1000) {
						Toast.makeText(EvsaTroBTPrinterManagerActivity.this, "未搜索到蓝牙打印机", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
