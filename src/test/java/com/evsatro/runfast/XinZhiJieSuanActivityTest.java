/*
 * Tests the wage-settlement list screen, opened from the 我的 screen against a fresh stub backend,
 * through paging, a failed page, refresh and leaving and coming back. The list's adapter holds one
 * header row, the settlements and one footer row, so a first page of 10 settlements gives 12
 * entries. Clicking the footer at position 11 loads the next page. Here that page holds one older
 * settlement, which makes 13 entries and sets the footer to "没有更多数据". Pull to refresh and
 * pause/resume each replace the adapter with a new one that holds page 1 again.
 */
package com.evsatro.runfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evsatro.Flow;
import com.example.runfastpeisong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

// 我的 → wage settlements: 10 a page, pull to refresh, load more, and back on the screen
@RunWith(RobolectricTestRunner.class)
public class XinZhiJieSuanActivityTest {
    /**
     * The screen's list view, assigned before awaitNewList is called, because the await lambda
     * reads it.
     */
    private ListView list;

    @Before
    public void setUp() {
        Flow.freshBackend();
    }

    // waits for the list the screen builds anew, then for its rows: header, settlements, footer
    private void awaitNewList(final Object before, final int rows) throws Exception {
        // Passing the old adapter as before makes the wait end only once the screen has built a
        // new one, since a rebuilt page 1 has the same count (12) as an unchanged list. With null,
        // any adapter holding rows + 2 entries ends the wait.
        Flow.await(() -> list.getAdapter() != null && list.getAdapter() != before && list.getAdapter().getCount() == rows + 2);
    }

    @Test
    public void settlementsComeTenAPageAndRefreshOrComingBackStartsAgainFromTheNewest() throws Exception {
        ActivityController<XinZhiJieSuanActivity> screen = ReserveActivityTest.fromMine(
                Flow.COURIER, R.id.mineinfo_four_right, XinZhiJieSuanActivity.class);
        list = screen.get().findViewById(R.id.xinzi_listview);
        // First page: 10 settlements plus header and footer, 12 entries.
        awaitNewList(null, 10);
        // The expected text of the newest settlement as Flow.rows gives it: period, team,
        // delivered/cancelled/transferred counts and amounts, pay and delivery fee.
        String newest = "结算区间\n24-12-23 00:00至24-12-29 23:59\n团队\n快跑者朝阳队\n\n单数\n金额\n送达\n30\n1050\n撤销\n0\n0\n"
                + "转出\n0\n0\n本期薪资\n230\n配送费\n180\n";
        assertTrue(Flow.rows(list), Flow.rows(list).startsWith("下拉刷新\n" + newest));
        // A full page of 10 leaves the footer offering more.
        assertTrue(Flow.rows(list).endsWith("点击加载更多\n"));

        StubServer.failNext("/Api/Team/getCompensationLog"); // the second page lost: asked again
        // Position 11 is the footer: 0 is the header and 1–10 are the settlements.
        list.getAdapter().getView(11, null, list).performClick();
        Flow.await(() -> "网络错误，请重试".equals(ShadowToast.getTextOfLatestToast()) && Flow.rows(list).endsWith("点击加载更多\n"));
        // The failed page adds nothing, so there are still 10 + 2 entries.
        assertEquals(12, list.getAdapter().getCount());
        list.getAdapter().getView(11, null, list).performClick();
        // The retry succeeds. The second page brings one settlement, for 13 entries.
        Flow.await(() -> list.getAdapter().getCount() == 13);
        // The oldest settlement comes last, and the footer now reads "没有更多数据" instead of offering
        // more.
        assertTrue(Flow.rows(list), Flow.rows(list).endsWith("24-10-14 00:00至24-10-20 23:59\n团队\n快跑者朝阳队\n\n单数\n金额\n"
                + "送达\n40\n1400\n撤销\n1\n30\n转出\n0\n0\n本期薪资\n290\n配送费\n240\n没有更多数据\n"));

        ReserveActivityTest.pull(list);
        // Waits for a rebuilt list back at page 1, not the 13-entry one.
        awaitNewList(list.getAdapter(), 10);
        assertTrue(Flow.rows(list).endsWith("点击加载更多\n"));

        // Page 2 is loaded again before leaving, so the reset on resume shows as a drop from 13 to
        // 12 entries.
        list.getAdapter().getView(11, null, list).performClick();
        Flow.await(() -> list.getAdapter().getCount() == 13);
        screen.pause().resume(); // away and back: the list starts again from page 1
        awaitNewList(list.getAdapter(), 10);
        assertTrue(Flow.rows(list).startsWith("下拉刷新\n" + newest));
        assertEquals(12, list.getAdapter().getCount());
        assertFalse(Flow.cleartext().contains("/api/team/getcompensationlog"));
    }
}
