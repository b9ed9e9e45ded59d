/*
 * Opens the linked-teams screen from 我的 for the main courier and checks the list before and after
 * one team is cancelled. linkedTeams goes through ReserveActivityTest.fromMine and waits for a
 * non-empty adapter. Calling it again later therefore shows what a newly opened screen loads from
 * the server.
 */
package com.evsatro.runfast;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.evsatro.Flow;
import com.example.runfastpeisong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// 我的 → linked teams: the list and cancelling one
@RunWith(RobolectricTestRunner.class)
public class CooperationTuanduiActivityTest {

    @Before
    public void setUp() {
        Flow.freshBackend();
    }

    static ListView linkedTeams() throws Exception {
        final ListView list = ReserveActivityTest.fromMine(Flow.COURIER, R.id.ll_cooperation_merchant,
                CooperationTuanduiActivity.class).get().findViewById(R.id.cooperation_listview);
        Flow.await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void cancelledTeamLeavesTheListAndStaysGone() throws Exception {
        ListView list = linkedTeams();
        assertEquals("快跑者朝阳队\n电话：01065001000\n地址：朝阳区建国路90号\n取消合作\n"
                + "快跑者海淀队\n电话：01062002000\n地址：海淀区中关村大街5号\n取消合作\n", Flow.rows(list));

        // The second row's view is built from the adapter and kept, so it still refers to that
        // team after the list has dropped it.
        View haidian = list.getAdapter().getView(1, null, list).findViewById(R.id.cooperation_item_cancel);
        haidian.performClick();
        Flow.await(() -> "已取消合作".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("快跑者朝阳队\n电话：01065001000\n地址：朝阳区建国路90号\n取消合作\n", Flow.rows(list));
        haidian.performClick(); // a second tap on the row as it was
        Flow.await(() -> "未与该团队合作".equals(ShadowToast.getTextOfLatestToast()));

        // A newly opened screen shows only the remaining team, so the cancellation was stored on
        // the server.
        assertEquals("快跑者朝阳队\n电话：01065001000\n地址：朝阳区建国路90号\n取消合作\n", Flow.rows(linkedTeams()));
    }
}
