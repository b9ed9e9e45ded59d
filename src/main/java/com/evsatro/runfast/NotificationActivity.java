/*
 * Shows the courier's notices in a list with an unread count, and lets the user open one, mark it
 * read, or clear all read notices. getAllNotification fetches the notice list and unread count
 * from the server. getorder parses each entry into the shared notifiList. A fresh
 * NotificationAdapter is then bound to that list. Tapping a row calls showPubwindow, which shows
 * the notice in a dimmed popup and reports it as read on a background thread. The clear-all button
 * posts a delete request and reloads through getAllNotification on success. All OkHttp requests
 * carry the activity's class as tag so that onDestroy can cancel them.
 */
package com.evsatro.runfast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.evsatro.helperinfo.NotificationInfo;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity {
    private ListView mListView;
    private NotificationAdapter mAdapter;
    private TextView numberTextView;
    private TextView clearTextView;
    /**
     * Unread count shown in the header. It is overwritten only on a successful response, so after
     * a failed reload it keeps the last count.
     */
    private int number = 0;
    /**
     * The single list shared by getorder, which refills it, and the adapter, which reads it. It is
     * created once in onCreate and only its contents change afterwards.
     */
    private ArrayList<NotificationInfo> notifiList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be called before setContentView adds any content, or the platform refuses the
        // feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        notifiList = new ArrayList<NotificationInfo>();
        mListView = (ListView) findViewById(R.id.notification_listview);
        numberTextView = (TextView) findViewById(R.id.notification_number);
        clearTextView = (TextView) findViewById(R.id.notification_clearall);
        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag lets onDestroy cancel this request together with the list fetch.
                OkHttpUtils.post()
                        .url("https://www.courier-platform.example/api/courier/delAllReadNotice")
                        .headers(CommonUtils.getHeader())
                        .tag(NotificationActivity.class)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                CommonUtils.toast("网络错误，请重试");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject jsonObject=new JSONObject(response);
                                    // On code 200 the list and count are reloaded so they match
                                    // the server after the deletion. Any other code shows the
                                    // server's message and leaves the screen as it is.
                                    if (jsonObject.optInt("code")==200){
                                        getAllNotification();
                                    }else {
                                        CommonUtils.toast(jsonObject.optString("message"));
                                    }
                                } catch (JSONException e) {
                                    // A body that is not JSON is only logged; the list is not
                                    // touched.
                                    e.printStackTrace();
                                }

                            }
                        });
            }
        });
        findViewById(R.id.head_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.head_titleView)).setText("通知消息");
        // Initial load; later loads happen only after a successful clear-all.
        getAllNotification();

    }

    /**
     * Loads the notices when MainActivity reports a network. It updates number and notifiList,
     * then always rebinds the list and header in the finally block.
     */
    private void getAllNotification() {

        // With no network there is only a toast; no request is made and the view keeps its current
        // contents.
        if (MainActivity.haveNet) {
            OkHttpUtils.get()
                    .url("https://www.courier-platform.example/api/courier/getCourierNotice")
                    .headers(CommonUtils.getHeader())
                    .tag(NotificationActivity.class)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            CommonUtils.toast("网络错误，请重试");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject resultJsonObject = new JSONObject(response);
                                if (resultJsonObject.optInt("code")==200){
                                    // getJSONObject throws if data is absent, which skips to the
                                    // catch, but the finally block still runs.
                                    number = resultJsonObject.getJSONObject("data").optInt("no_read_count");
                                    JSONArray listJsonObject = resultJsonObject.optJSONObject("data")
                                            .optJSONArray("list");
                                    // If the list key is missing, the previous items stay in
                                    // notifiList and are shown again.
                                    if (listJsonObject != null) {
                                        getorder(listJsonObject);
                                    }
                                }else {
                                    CommonUtils.toast(resultJsonObject.optString("message"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs after success, after a non-200 code and after a parse error
                                // alike. The label and a new adapter therefore always reflect
                                // whatever number and notifiList hold at that point. For example,
                                // no_read_count 3 gives "您有3条未读信息".
                                numberTextView.setText("您有" + number
                                        + "条未读信息");
                                mAdapter = new NotificationAdapter(notifiList,
                                        getApplicationContext());
                                mListView.setAdapter(mAdapter);
                            }

                        }
                    });
        } else {
            CommonUtils.toast("没有网络连接，请连接网络后重试");
        }
    }

    /**
     * Replaces the list contents in place rather than swapping in a new list, so anything already
     * holding notifiList sees the new items.
     */
    private void getorder(JSONArray result) {
        if (notifiList != null) {
            notifiList.clear();
        }
        for (int i = 0; i < result.length(); i++) {
            JSONObject jsonObject = result.optJSONObject(i);
            // Gson maps each object's JSON keys onto the matching NotificationInfo fields.
            Gson gson = new Gson();
            NotificationInfo notificationInfo = gson.fromJson(jsonObject.toString(), NotificationInfo.class);
            notifiList.add(notificationInfo);
        }
    }

    /**
     * Renders one row per notice with type-prefixed title, time and a colour for read state.
     * Tapping a row opens the popup and marks the notice read locally.
     */
    private class NotificationAdapter extends BaseAdapter {
        private List<NotificationInfo> mlist;
        private Context mcontext;

        public NotificationAdapter(List<NotificationInfo> list, Context tempContext) {
            mlist = list;
            mcontext = tempContext;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches the two text views in a ViewHolder only for new rows; recycled
            // rows reuse the holder stored in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mcontext).inflate(R.layout.notification_item, null);
                viewHolder.notificationContent = (TextView) convertView
                        .findViewById(R.id.notification_item_content);
                viewHolder.notificationTime = (TextView) convertView
                        .findViewById(R.id.notification_item_time);
                viewHolder.mainLayout = (LinearLayout) convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            //配置数据
            final NotificationInfo notificationInfo = notifiList.get(position);
            // Notice type 2 gets a team prefix, type 3 a system prefix, and any other type shows
            // the bare title.
            if (notificationInfo != null) {
                int titletype = notificationInfo.getNotice_type();
                if (titletype == 2) {
                    viewHolder.notificationContent.setText("[团队消息] " + notificationInfo.getTitle());
                } else if (titletype == 3) {
                    viewHolder.notificationContent.setText("[系统消息] " + notificationInfo.getTitle());
                } else {
                    viewHolder.notificationContent.setText(notificationInfo.getTitle());
                }
                viewHolder.notificationTime.setText(notificationInfo.getCreate_time());
                // The status is turned into a string so the comparison works whatever type
                // getStatus returns. "0" (unread) is drawn black and "1" (read) in a lighter
                // colour.
                String type = "" + notificationInfo.getStatus();
                if (type.equalsIgnoreCase("0")) {
                    viewHolder.notificationContent.setTextColor(Color.BLACK);
                    viewHolder.notificationTime.setTextColor(Color.BLACK);
                } else if (type.equalsIgnoreCase("1")) {
                    viewHolder.notificationContent.setTextColor(-3815995);
                    viewHolder.notificationTime.setTextColor(-3815995);
                }
                // Marking the item read locally and calling notifyDataSetChanged recolours the row
                // at once. The server is told separately inside showPubwindow.
                viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPubwindow(mcontext, notificationInfo, notificationInfo.getTrade_no());
                        notificationInfo.setStatus("1");
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            TextView notificationContent;
            TextView notificationTime;
            LinearLayout mainLayout;
        }

        /**
         * Fills the popup from the notice, wires its button by notice type, dims the activity
         * while it is open, and sends the read-status update.
         */
        private void showPubwindow(Context context, final NotificationInfo content, String trade_no) {
            View conentView;
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            conentView = mLayoutInflater.inflate(R.layout.activity_notificationpopwindow, null);
            // The last argument makes the popup focusable, so it takes key input and back presses
            // dismiss it.
            final PopupWindow popupWindow = new PopupWindow(conentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets every touch pass on to the popup's normal handling.
                    return false;
                }
            });
            popupWindow.setBackgroundDrawable(null);
            TextView contentTextView = (TextView) conentView.findViewById(R.id.notificationpopwindow_content);
            TextView checkTextView = (TextView) conentView.findViewById(R.id.notificationpopwindow_check);
            TextView typeTextView = (TextView) conentView.findViewById(R.id.notificationpopwindow_type);
            // Type 2 only gets a dismiss button. Type 3 gets a button that opens
            // CheckNoticeOrderActivity with the trade number. Other types keep the inflated label
            // and button text with no click action.
            int type = content.getNotice_type();
            if (type == 2) {
                typeTextView.setText("团队消息");
                checkTextView.setText("确定");
                checkTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
            } else if (type == 3) {
                typeTextView.setText("系统消息");
                checkTextView.setText("查看订单》");
                checkTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Intent intent = new Intent(NotificationActivity.this, CheckNoticeOrderActivity.class);
                        intent.putExtra("trade_no", trade_no);
                        startActivity(intent);
                    }
                });
            }
            contentTextView.setText(content.getContent());
            // Dims the whole activity window to half; the dismiss listener below restores it to 1,
            // whichever way the popup closes.
            backgroundAlpha(NotificationActivity.this, (float) 0.5);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(NotificationActivity.this, (float) 1);
                }
            });
            // The list view is only the anchor that supplies a window token; the popup itself is
            // centred on screen.
            popupWindow.showAtLocation(mListView, Gravity.CENTER, 0, 0);
            // Mark the notice as read on the server
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sent as a form-style body on its own thread, off the UI thread. The response
                    // is not read, so the local read state stays even if the update fails.
                    String params = "notice_id=" + content.getNotice_id();
                    HttpGetUtils.getURLResponsePost("https://www.courier-platform.example/api/courier/courierSetNoticeStatus", params);
                }
            }).start();
        }
    }

    /**
     * Sets the window's alpha and enables dim-behind. Called with 0.5 when a popup opens and 1
     * when it closes.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still running with this class as tag, so its callbacks no longer run
        // against this destroyed screen.
        OkHttpUtils.getInstance().cancelTag(NotificationActivity.class);
    }
}
