/*
 * A centred popup that lists couriers and transfers one order, or a comma-separated list of
 * orders, to the courier the user taps. While the popup is shown it dims the host activity and
 * restores it on dismiss. On a tap it posts the order id and the chosen courier id. On a response
 * code of 200 it closes itself, and it also finishes the host activity when it was built with the
 * three-argument constructor.
 */
package com.evsatro.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.helperinfo.ZhuandanTuandui;
import com.evsatro.runfast.MainActivity;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转单：选择同队配送员，把订单（一个或逗号分隔的多个）转给他
 */
public class MyPopWindow extends PopupWindow {
    private Activity context;
    private String orderId;
    private boolean isDetail;// 从订单详情转出：成功后关闭详情页

    public MyPopWindow(Activity context, ArrayList<ZhuandanTuandui> list, String orderId) {
        // Delegates with a single-order title and then marks the popup as opened from an order
        // detail. A successful transfer then also finishes that activity.
        this(context, list, orderId, false);
        isDetail = true;
    }

    @SuppressWarnings("deprecation")
    public MyPopWindow(final Activity context, final ArrayList<ZhuandanTuandui> list, String orderId, Boolean isAllRoll) {
        this.context = context;
        this.orderId = orderId;
        View conentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mypopwindow, null);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(conentView);
        // Sized from the display: on a 1080 by 1920 screen it is 945 wide and 960 high.
        this.setWidth(w * 7 / 8);
        this.setHeight(h / 2);
        this.setFocusable(true);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Dims the host window while the popup is open. The dismiss listener below sets alpha back
        // to 1, however the popup is closed.
        backgroundAlpha(0.3f);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        TextView title = (TextView) conentView.findViewById(R.id.mypopwindow_title);
        if (isAllRoll) {
            // The count is the number of comma-separated ids: "12,34,56" gives 3.
            title.setText("将" + orderId.split(",").length + "个订单转给");
        } else {
            title.setText("将订单转给");
        }
        ArrayList<String> names = new ArrayList<String>();
        // Names are built in list order, so a tapped row's position indexes the same courier in
        // list.
        for (ZhuandanTuandui courier : list) {
            names.add(courier.getUser_name() + "  " + courier.getTel());
        }
        ListView listView = (ListView) conentView.findViewById(R.id.mypopwindow_listview);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                transfer(list.get(position).getUser_id());
            }
        });
        conentView.findViewById(R.id.mypopwindow_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    // 把订单转给选中的配送员
    private void transfer(String courierId) {
        // Stops before any request when MainActivity reports no network connection.
        if (!MainActivity.haveNet) {
            CommonUtils.toast("没有网络连接，请连接网络");
            return;
        }
        // The request is tagged with the host activity's class, so cancelling that tag also drops
        // this transfer.
        OkHttpUtils.post().url("https://www.courier-api.example/Api/Order/transferOrder")
                .headers(CommonUtils.getHeader())
                .tag(context.getClass())
                .addParams("order_id", orderId)
                .addParams("courier_id", courierId)
                .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CommonUtils.toast("网络错误，请重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject reJsonObject = new JSONObject(response);
                            // The server message is shown whatever the code. A missing or
                            // non-integer code throws here, is caught below, and leaves the popup
                            // open.
                            CommonUtils.toast(reJsonObject.optString("message"));
                            if (reJsonObject.getInt("code") == 200) {
                                dismiss();
                                if (isDetail) {
                                    context.finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Toggles visibility: shows the popup centred over the parent's window, or dismisses it if it
     * is already showing.
     */
    public void showPopWindow(View parent) {
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }
}
