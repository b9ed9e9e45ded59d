/*
 * Shows the team screen's QR-code button and opens one of two QR activities when it is tapped. The
 * button is held in a static field so other code can set its tag. A tag equal to Boolean.TRUE
 * opens NeErweimaActivity; any other tag, including none, opens ErWeiMaActivity. isNewUser is
 * reloaded from preferences each time the view is created.
 */
package com.evsatro.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.example.runfastpeisong.R;
import com.evsatro.runfast.ErWeiMaActivity;
import com.evsatro.runfast.NeErweimaActivity;

/**
 * 团队：二维码与附近的团队
 */
public class UserFragement extends Fragment implements View.OnClickListener {
    // MineInfoFragement 给它打标记：true = 还没有团队
    public static Button erweima_button;
    public static String order_danhao;
    public static boolean isNewUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_userfragment, container, false);
        // Defaults to true when the key has never been written.
        isNewUser = getActivity().getSharedPreferences("runfastpeisong", Context.MODE_PRIVATE).getBoolean("isnewuser", true);
        erweima_button = (Button) view.findViewById(R.id.user_erweima);
        erweima_button.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static reference lets the destroyed view be collected and makes it visible
        // to other code that the button is gone.
        erweima_button = null;
    }

    @Override
    public void onClick(View v) {
        // Boolean.TRUE.equals copes with a null or non-Boolean tag by returning false, so an
        // untagged button opens ErWeiMaActivity.
        boolean noTeam = Boolean.TRUE.equals(v.getTag());
        startActivity(new Intent(getActivity(), noTeam ? NeErweimaActivity.class : ErWeiMaActivity.class));
    }
}
