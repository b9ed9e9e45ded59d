/*
 * Drives a TextView's text in two independent modes. setTimes starts an elapsed-time clock from
 * hours, minutes and seconds: a Timer fires each second, and each tick runs an AsyncTask whose
 * onPostExecute advances the clock. daoJiShi starts a 60-second resend countdown through a Handler
 * and keeps the view unclickable until it ends. Both modes call setText, so the one that writes
 * last decides the text.
 */
package com.evsatro.myview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class TimeView extends TextView {
	private long mhour;
	private long mmin;
	private long msecond;
	private boolean iscanClick = true;
	private int daojisecond = 60;
	private Timer timer;
	/**
	 * Each message counts down one second and reposts itself 1000 ms later until daojisecond
	 * reaches 0.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				daojiShi();
				if (daojisecond > 0) {
					handler.sendEmptyMessageDelayed(1, 1000);
				}
			}
		};
	};

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * mytimes needs at least three entries: hours, minutes, seconds. Any earlier Timer is
	 * cancelled so that only one clock ticks, and the first tick comes after one second.
	 */
	public void setTimes(long[] mytimes) {
		mhour = mytimes[0];
		mmin = mytimes[1];
		msecond = mytimes[2];
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread; the AsyncTask's onPostExecute is where
				// computeTime changes the text.
				MyAsyncTask myAsyncTask = new MyAsyncTask(TimeView.this);
				myAsyncTask.execute();
			}
		};
		String strtime = mhour + "时" + mmin + "分钟" + msecond + "秒";
		this.setText(strtime);
		timer.schedule(task, 1000, 1000);

	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the clock when the view leaves the window.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Restarts from 60 even if a countdown is already running.
	 */
	public void daoJiShi(){
		daojisecond=60;
		Message message=new Message();
		message.what=1;
		handler.sendMessage(message);
		this.setClickable(false);
	}

	/**
	 * The first step after daoJiShi shows "59", and reaching 0 restores the label and
	 * clickability.
	 */
	private void daojiShi() {
		daojisecond--;
		if (daojisecond == 0) {
			this.setText("发短信码");
			this.setClickable(true);
		} else {
			this.setText(daojisecond + "秒后重发");
		}
	}

	/**
	 * Carries seconds into minutes into hours: 0h 59m 59s becomes 1h 0m 0s.
	 */
	private void computeTime() {
		msecond++;
		if (msecond >= 60) {
			mmin++;
			msecond = 0;
			if (mmin >= 60) {
				mmin = 0;
				mhour++;
			}
		}
		String strtime = mhour + "时" + mmin + "分钟" + msecond + "秒";
		this.setText(strtime);
	}

	public class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		private TimeView myTestView = null;

		public MyAsyncTask(TimeView timeView) {
			myTestView = timeView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			computeTime();

		}

	}
}
