/*
 * Serves as the launch screen. It checks connectivity and, when online, starts an update check
 * with the app's version name and the update URL resource, sharing `updateHandler` with the worker
 * threads. The handler's message codes then drive the rest of the flow. It can show an upgrade
 * prompt, download the APK with a progress dialog, or open the download URL in a browser. A
 * downloaded APK is installed only if its package name and signatures match this app. Otherwise
 * the flow falls through to `launchMainActivity`, which picks the guide pager, login or main
 * screen from stored flags.
 */
package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.runfastpeisong.R;
import com.evsatro.updatehelper.CheckUpdateThread;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.updatehelper.UpdateThread;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The three boolean flags are read once in `initView` and decide routing in `launchMainActivity`
 * and in the update dialog's cancel paths.
 */
public class StartActivity extends BaseActivity {
	private long exitTime = 0;
	private TextView versionName;
	private boolean isLogin;
	private boolean isReLogin;
	private boolean isOne;
	private SharedPreferences msPreferences;
	private Button btn;
	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);
		initView();
		checkNetWork();
	}

	@Override
	protected void onDestroy() {
		// Drops queued handler messages so that no message can start an activity or touch dialogs
		// after this activity is destroyed.
		updateHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// A first Back press records the time and is consumed; a second press within 2000 ms
			// finishes the activity, e.g. presses at t=0 and t=1500 exit.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 创建下载ProgressDialog
	 */
	private ProgressDialog progressDialog = null;// 升级对话框
	private void createProgressDialog() {
		progressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		progressDialog.setMax(100); 
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("app升级下载");
		// The range is fixed at 100 so that the `msg.arg1` values applied in case 2014 read as
		// percentages.
		progressDialog.setProgress(-progressDialog.getProgress());
		// The dialog cannot be dismissed by the user; only case 2014 reaching 100 closes it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog.setMessage("下载中，请稍后...");
		progressDialog.show();
	}
	/**
	 * 服务器返回的新版本url
	 */
	private String mUpdateDownloadUrl = null;
	private void initView() {
		btn = (Button) findViewById(R.id.flush_btn);
		mTextView = (TextView) findViewById(R.id.error_textview);
		versionName = (TextView) findViewById(R.id.servison_tv);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				checkNetWork();
			}
		});
		String version = getVersionName();
		versionName.setText(String.format("版本V%s", version));
		// All three flags default to true when absent, so on a first launch `isOne` is true and
		// routing goes to the pager screen.
		msPreferences = getSharedPreferences("runfastpeisong", MODE_PRIVATE);
		isLogin = msPreferences.getBoolean("jizhulogin", true);
		isOne = getSharedPreferences("runfastpeisongtwo",
				MODE_PRIVATE).getBoolean("isone", true);
		isReLogin = msPreferences.getBoolean("isrelogin", true);
	}
	/**
	 * 检查网络
	 */
	private void checkNetWork(){
		// Offline still leads into the app through message 2012, but the retry button stays
		// visible so a click can rerun this check.
		if (!HttpGetUtils.isOpenNetwork(getApplicationContext())) {
			btn.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.VISIBLE);
			updateHandler.sendEmptyMessage(2012);
		} else {
			btn.setVisibility(View.GONE);
			mTextView.setVisibility(View.GONE);
			final String version = getVersionName();
			// `getVersionName` returns null if the package lookup throws; the update check is then
			// skipped and the app is entered directly.
			if (version != null) {
				String mServiceUrl = getResources().getString(R.string.url_updata);
				CheckUpdateThread checkUpdate = new CheckUpdateThread(updateHandler,
						version, mServiceUrl);
				checkUpdate.start();
			} else {
				updateHandler.sendEmptyMessage(2012);
			}
		}
	}
	/**
	 * 启动登录
	 */
	private void launchMainActivity() {
		if (getResources().getInteger(R.integer.is_no_view_pager) != 1) {
			// `isOne` is cleared in preferences below but not in this field, so the change only
			// takes effect on the next launch.
			if (isOne) {
				Intent intent = new Intent(StartActivity.this,
						ViewPagerActivity.class);
				intent.putExtra("islogin", isLogin);
				startActivity(intent);
				getSharedPreferences("runfastpeisongtwo",
						MODE_PRIVATE).edit().putBoolean("isone", false).apply();
				finish();
			} else {
				// Main is opened only when both flags are false; any true flag sends the user to
				// login. The same rule applies in the branch below, without the pager step.
				if (!isLogin && !isReLogin) {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();

				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		} else {
			if (isLogin == true || isReLogin == true) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
	
	/**
	 * app更新
	 */
	private void appUpdate() {
		
		try {
			// A missing mounted external storage, or any exception while checking, falls back to
			// the browser download.
			boolean isUseSD = isCanUseSD();
			if (!isUseSD) {// 必须要有SD卡才能下载
				softUpdateByBroswer();
			} else {
				startDownloadThread();
			}
		} catch (Exception e) {
			softUpdateByBroswer();
		}
	}
	/**
	 * 开启下载线程
	 */
	private void startDownloadThread() {
		// The download target sits under the external storage root, which is why `appUpdate`
		// requires mounted storage first.
		String saveFileFullPath = Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/tfhelper";
		UpdateThread utd = new UpdateThread(updateHandler, mUpdateDownloadUrl, saveFileFullPath);
		utd.start();
		// The dialog is created on the main thread right after the thread starts. Because handler
		// messages run on the same looper, no case 2014 can be handled before `progressDialog` is
		// set.
		createProgressDialog();
	}
	/**
	 * 显示更新提示 
	 */
	@SuppressLint("NewApi")
	private void showUpdateHint(String des) {
		//弹出更新对话框
		String mes;
		// An empty description gives the generic text; otherwise the server's description follows
		// a header line.
		if (des.equals("")) {
			mes = "检测到新版本";
		} else {
			mes = "更新内容如下：\n" + des;
		}
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("检测到新版本");
			builder.setMessage(mes);
			builder.setPositiveButton("升级",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							appUpdate();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0,
								int arg1) {
							// Declining the upgrade routes like the no-pager branch of
							// `launchMainActivity`: login if either flag is true, else main,
							// without checking `isOne`.
							if (isLogin == true || isReLogin == true) {
								Intent intent = new Intent(
										StartActivity.this,
										LoginActivity.class);
								startActivity(intent);
								arg0.dismiss();
								finish();
							} else {
								Intent intent = new Intent(
										StartActivity.this,
										MainActivity.class);
								startActivity(intent);
								arg0.dismiss();
								finish();
							}
						}
					});
			// Covers dismissal by Back, routing the same way as the cancel button.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (isLogin == true || isReLogin == true) {
						dialog.cancel();
						Intent intent = new Intent(StartActivity.this,
								LoginActivity.class);
						startActivity(intent);
						dialog.dismiss();
						finish();
					} else {
						dialog.cancel();
						Intent intent = new Intent(StartActivity.this,
								MainActivity.class);
						startActivity(intent);
						dialog.dismiss();
						finish();
					}

				}
			});
			AlertDialog ad = builder.create();
			ad.show();
	}

	/**
	 * 使用自带浏览器更新app
	 */
	private void softUpdateByBroswer() {
		// Relies on `mUpdateDownloadUrl` having been set by case 2011 before the dialog was shown.
		Uri uri = Uri.parse(mUpdateDownloadUrl);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
		//软件升级时结束当前界面，不再执行进入app的逻辑
		finish();
	}

	/**
	 * 是否可以使用SD卡
	 */
	private boolean isCanUseSD() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return sdCardExist;
	}

	/**
	 * 获取版本号
	 */
	private String getVersionName() {
		String version = null;
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 校验下载的安装包与当前应用包名及签名一致
	 */
	@SuppressWarnings("deprecation")
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// A missing archive, an empty signature list on either side or a different package
			// name rejects the file.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Comparing as sets ignores order and duplicates, so both packages must carry exactly
			// the same distinct signatures.
			Set<Signature> archiveSigs = new HashSet<Signature>(Arrays.asList(archive.signatures));
			Set<Signature> installedSigs = new HashSet<Signature>(Arrays.asList(installed.signatures));
			return archiveSigs.equals(installedSigs);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure reading either package counts as a mismatch.
			return false;
		}
	}

	/**
	 * Bound to the main looper, so every case may touch views and start activities even when
	 * messages come from worker threads.
	 */
	private Handler updateHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2008:// 下载完成，安装app
				// `msg.obj` carries the saved APK path; null skips installation and enters the
				// app.
				String fileFullPath = (String)msg.obj;
				if (fileFullPath != null) {
					try {
						File f = new File(fileFullPath);
						if (!isSignedLikeThisApp(f)) {
							// A rejected APK is deleted and the user continues into the app
							// instead of installing it.
							f.delete();
							launchMainActivity();
							break;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
						startActivity(intent);
						// The activity finishes after handing the APK to the system installer, so
						// it does not go on to route into the app.
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						launchMainActivity();
					}
				} else {
					launchMainActivity();
				}
				break;
			case 2009:
			case 2010:
				//自带浏览器更新app
				softUpdateByBroswer();
				break;
			case 2011:// 显示更新对话框
				Bundle bd = msg.getData();
				// The URL is stored before the dialog is shown, because both upgrade paths read
				// this field later.
				mUpdateDownloadUrl = (String) msg.obj;
				showUpdateHint(bd.getString("des"));
				break;
			case 2012:// 进入app
				launchMainActivity();
				break;
			case 2014:// 更新进度
				if (progressDialog != null) {
					// `msg.arg1` is taken as the percentage; the dialog closes once it reaches
					// 100, e.g. 100 or more.
					progressDialog.setProgress(msg.arg1);
					if (progressDialog.getProgress() >= 100) {
						progressDialog.dismiss();
					}
				}
				break;
			}
		}
	};
}
