/*
 * Shows the teams returned by the server in a list and lets the user end the link with one team at
 * a time. onCreate wires the list to TeamAdapter and calls getTeams, whose reply replaces the
 * contents of teamList. Each row's cancel button passes its JSONObject to cancelTeam, which
 * removes that same object from teamList on success. Both requests are tagged with this class so
 * onDestroy can cancel any still in flight, and teamList is the one store the adapter reads.
 */
package com.evsatro.runfast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.constant.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合作团队：骑手关联的团队，可逐个取消合作
 */
public class CooperationTuanduiActivity extends BaseActivity {

    /**
     * Rows are kept as raw JSON objects and the adapter reads this list directly, so every change
     * must be followed by notifyDataSetChanged.
     */
    private ArrayList<JSONObject> teamList = new ArrayList<JSONObject>();
    private TeamAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperationtuandui);
        findViewById(R.id.head_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.cooperation_listview);
        // The empty view shows whenever teamList has no rows, including before the first reply and
        // after the last team is cancelled.
        listView.setEmptyView(findViewById(R.id.cooperation_empty));
        mAdapter = new TeamAdapter();
        listView.setAdapter(mAdapter);
        getTeams();
    }

    private void getTeams() {
        // Tagged with the class so the cancelTag call in onDestroy drops this request if the
        // screen closes first.
        OkHttpUtils.get().url(UrlConstants.GET_COURIER_RELATE_TEAMS).headers(CommonUtils.getHeader())
                .tag(CooperationTuanduiActivity.class).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any transport failure gets the same no-network toast, and the list keeps
                        // what it had.
                        CommonUtils.toast("没有网络连接，请连接网络");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only code 200 refreshes the list; any other code shows the server's
                            // message and leaves the old rows in place.
                            if (jsonObject.getInt("code") == 200) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                // Clearing before the loop makes a repeat load replace the rows
                                // rather than append to them; an empty data array leaves the empty
                                // view showing.
                                teamList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    teamList.add(array.getJSONObject(i));
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                CommonUtils.toast(jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing code or data key lands here and is
                            // only logged, so the user sees no message.
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 取消合作，成功后这一行离开列表
    private void cancelTeam(final JSONObject team) {
        // The team object is captured so the callback can remove exactly the row that was tapped.
        OkHttpUtils.post().url(UrlConstants.CANCEL_COURIER_RELATE_TEAM).headers(CommonUtils.getHeader())
                .tag(CooperationTuanduiActivity.class).addParams("team_id", team.optString("team_id"))
                .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CommonUtils.toast("没有网络连接，请连接网络");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 200) {
                                // JSONObject does not override equals, so this removes only the
                                // very instance the row was built from; if getTeams has reloaded
                                // the list in the meantime, that instance is gone and nothing is
                                // removed.
                                teamList.remove(team);
                                mAdapter.notifyDataSetChanged();
                                CommonUtils.toast("已取消合作");
                            } else {
                                CommonUtils.toast(jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(CooperationTuanduiActivity.class);
    }

    /**
     * Adapter over teamList; item ids are just positions, so they shift when a row is removed.
     */
    private class TeamAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return teamList.size();
        }

        @Override
        public Object getItem(int position) {
            return teamList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when there is no recycled view to reuse.
                convertView = LayoutInflater.from(CooperationTuanduiActivity.this)
                        .inflate(R.layout.cooperationtuandui_item, parent, false);
            }
            final JSONObject team = teamList.get(position);
            ((TextView) convertView.findViewById(R.id.cooperation_item_name)).setText(team.optString("team_name"));
            ((TextView) convertView.findViewById(R.id.cooperation_item_tel)).setText("电话：" + team.optString("tel"));
            ((TextView) convertView.findViewById(R.id.cooperation_item_address)).setText("地址：" + team.optString("address"));
            // The listener is set again on every bind so that a recycled view cancels the team it
            // now shows, not the one it held before.
            convertView.findViewById(R.id.cooperation_item_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelTeam(team);
                }
            });
            return convertView;
        }
    }
}
