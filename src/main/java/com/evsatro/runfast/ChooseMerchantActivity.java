/*
 * Lists the merchants fetched from the courier API and opens TakeSingleActivity for the tapped
 * one. The list reloads in every onResume, so coming back from the order screen refreshes the
 * counts. merchants and the adapter rows are filled in the same order, so a list position indexes
 * both. Pending requests are tagged with the class and cancelled in onDestroy.
 */
package com.evsatro.runfast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 手动录单：选择有待取订单的商家，到 TakeSingleActivity 收单
 */
public class ChooseMerchantActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Parallel to the adapter: entry i here backs row i on screen.
     */
    private ArrayList<JSONObject> merchants = new ArrayList<JSONObject>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosemerchant);
        ((TextView) findViewById(R.id.head_titleView)).setText("选择商家");
        // This is the only view wired to onClick, which finishes without checking which view was
        // clicked.
        findViewById(R.id.head_back_button).setOnClickListener(this);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.choosemerchant_listview);
        listView.setAdapter(mAdapter);
        // The empty view shows until rows arrive and again when the server returns an empty array.
        listView.setEmptyView(findViewById(R.id.choosemerchant_empty));
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMerchants();
    }

    // 本团队有待取订单的商家
    private void getMerchants() {
        OkHttpUtils.get().url("https://www.api-host.example/api/courier/getMerchants")
                .headers(CommonUtils.getHeader()).tag(ChooseMerchantActivity.class).build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CommonUtils.toast("网络错误，请重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject resultJsonObject = new JSONObject(response);
                            // Only body code 200 replaces the list; any other code keeps the old
                            // rows and shows the server's message.
                            if (resultJsonObject.optInt("code") == 200) {
                                JSONArray dataArray = resultJsonObject.getJSONArray("data");
                                // Both lists are cleared together before refilling, so positions
                                // stay aligned.
                                merchants.clear();
                                mAdapter.clear();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject merchant = dataArray.getJSONObject(i);
                                    merchants.add(merchant);
                                    // Row text is the name followed by the pending count in
                                    // full-width parentheses; order_count 3 gives "name（3单待取）".
                                    mAdapter.add(merchant.optString("name") + "（" + merchant.optString("order_count") + "单待取）");
                                }
                            } else {
                                CommonUtils.toast(resultJsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing data array leaves the list as it was,
                            // or partly filled if an entry fails midway; the two lists stay
                            // aligned either way.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView has no header rows, so position maps straight into merchants.
        JSONObject merchant = merchants.get(position);
        Intent intent = new Intent(this, TakeSingleActivity.class);
        intent.putExtra("merchantname", merchant.optString("name"));
        intent.putExtra("tuanduiid", merchant.optString("team_id"));
        intent.putExtra("merchantid", merchant.optString("merchant_id"));
        // The merchant's name, team id and merchant id go along as extras, and isgetorder is
        // always true from this screen.
        intent.putExtra("isgetorder", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag drops a response that would otherwise fill the adapter of a destroyed
        // activity.
        OkHttpUtils.getInstance().cancelTag(ChooseMerchantActivity.class);
    }
}
