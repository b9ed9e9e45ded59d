/*
 * Builds a DragListView over a two-item ArrayAdapter and counts the onLoadMore calls made by
 * clicks on the adapter's last view, used here as the footer. A second click before
 * onLoadMoreComplete adds nothing. Completing with false lets one more load through, and
 * completing with true stops all further loads.
 */
package com.evsatro.myview;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

// The load-more end rule the paged screens rest on: one load at a time, none once everything is loaded.
@RunWith(RobolectricTestRunner.class)
public class DragListViewTest {
    /**
     * JUnit makes a new instance for each test, so the count starts at 0.
     */
    private int loads;

    @Test
    public void loadsOneAtATimeAndStopsOnceAllIsLoaded() {
        DragListView list = new DragListView(RuntimeEnvironment.getApplication(), null);
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        list.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {
            public void onRefresh() {
            }

            public void onLoadMore() {
                loads++;
            }
        });
        // The footer sits at the adapter's last position, after the two items.
        android.view.View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        footer.performClick();
        assertEquals(1, loads);
        list.onLoadMoreComplete(false);
        footer.performClick();
        assertEquals(2, loads);
        list.onLoadMoreComplete(true);
        footer.performClick();
        assertEquals(2, loads);
    }
}
