/*
 * ListView with a pull-down header for refresh and a footer for loading more. Touches drive a
 * state machine through DONE, PULL, RELEASE and REFRESHING that moves the header by its top
 * padding. A release past the header height calls onRefresh, and the caller must call
 * onRefreshComplete to hide it. A footer tap or a scroll that stops at the end calls onLoadMore,
 * and further loads stay blocked until onLoadMoreComplete or noData clears isLoading.
 */
package com.evsatro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.runfastpeisong.R;

/**
 * 下拉刷新 + 加载更多的 ListView, 只有一个头部(下拉刷新), 底部为加载更多
 */
public class DragListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

    public interface OnRefreshLoadingMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    private static final int RATIO = 3;// 手指滑动距离与头部下拉距离之比

    private View headView;
    private ProgressBar headProgress;
    private TextView headText;
    private int headHeight;
    private ProgressBar footProgress;
    private TextView footText;
    private int state = DONE;
    /**
     * -1 means no pull is being tracked; a value of 0 or more is the finger's y where tracking
     * began.
     */
    private int startY = -1;
    /**
     * isLoading blocks duplicate load requests; isLoadAll blocks them until
     * onLoadMoreComplete(false) is called.
     */
    private boolean isLoading;
    private boolean isLoadAll;
    private OnRefreshLoadingMoreListener listener;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        headView = inflater.inflate(R.layout.widgets_list_header, this, false);
        headProgress = (ProgressBar) headView.findViewById(R.id.widgets_header_progress);
        headText = (TextView) headView.findViewById(R.id.widgets_header_text);
        // Measuring with unspecified specs gives the header's natural height before layout, and
        // that height is then used as the hide offset.
        headView.measure(0, 0);
        headHeight = headView.getMeasuredHeight();
        // A negative top padding equal to the height pushes the header fully out of view.
        headView.setPadding(0, -headHeight, 0, 0);
        addHeaderView(headView, null, false);
        View footView = inflater.inflate(R.layout.widgets_list_footer, this, false);
        footProgress = (ProgressBar) footView.findViewById(R.id.widgets_footer_progress);
        footText = (TextView) footView.findViewById(R.id.widgets_footer_text);
        footView.setOnClickListener(this);
        addFooterView(footView, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no listener, or while refreshing, touches go straight to normal scrolling.
        if (listener != null && state != REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Tracking starts only when the top row is visible; otherwise a later move
                    // picks it up once the list reaches the top.
                    startY = getFirstVisiblePosition() == 0 ? (int) ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (startY < 0 && getFirstVisiblePosition() == 0) {
                        startY = (int) ev.getY();
                    }
                    if (startY >= 0) {
                        // RATIO damps the pull. With a 120 px header, a 300 px drag gives dy 100,
                        // PULL and padding -20, while 360 px gives dy 120, RELEASE and padding 0.
                        int dy = ((int) ev.getY() - startY) / RATIO;
                        if (dy > 0) {
                            setState(dy >= headHeight ? RELEASE : PULL);
                            headView.setPadding(0, dy - headHeight, 0, 0);
                        } else if (state != DONE) {
                            // Dragging back to or above the start point collapses the header.
                            setState(DONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A cancel is handled like a release, so an interrupted gesture past the
                    // threshold still refreshes.
                    if (state == RELEASE) {
                        setState(REFRESHING);
                        listener.onRefresh();
                    } else if (state == PULL) {
                        setState(DONE);
                    }
                    // Tracking is reset so the next gesture has to start it again.
                    startY = -1;
                    break;
            }
        }
        // super runs for every event so the list still scrolls and handles clicks.
        return super.onTouchEvent(ev);
    }

    private void setState(int newState) {
        state = newState;
        // The progress bar is shown only while refreshing.
        headProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        if (state == RELEASE) {
            headText.setText("松开刷新");
        } else if (state == REFRESHING) {
            headText.setText("正在刷新...");
            // While refreshing, the header sits fully shown at its natural height.
            headView.setPadding(0, 0, 0, 0);
        } else {
            headText.setText("下拉刷新");
            // PULL keeps the padding set by the move handler; only DONE hides the header.
            if (state == DONE) {
                headView.setPadding(0, -headHeight, 0, 0);
            }
        }
    }

    /** 刷新结束, 收起头部 */
    public void onRefreshComplete() {
        // Touch handling stays off until this runs, because it is skipped while the state is
        // REFRESHING.
        setState(DONE);
    }

    /** 加载更多结束, isLoadAll 为 true 时已经没有更多数据, 不再加载 */
    public void onLoadMoreComplete(boolean isLoadAll) {
        this.isLoadAll = isLoadAll;
        isLoading = false;
        footProgress.setVisibility(View.GONE);
        footText.setText(isLoadAll ? "没有更多数据" : "点击加载更多");
    }

    /** 设置底部文字 */
    public void noData(String text) {
        // isLoadAll is left as it is, so after noData a later tap or scroll may load again unless
        // everything was already loaded.
        isLoading = false;
        footProgress.setVisibility(View.GONE);
        footText.setText(text);
    }

    private void loadMore() {
        // A load starts only with a listener set, no load running, more data left and no refresh
        // in progress.
        if (listener != null && !isLoading && !isLoadAll && state != REFRESHING) {
            isLoading = true;
            footProgress.setVisibility(View.VISIBLE);
            footText.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        loadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so the last position is the footer; the extra
        // check needs at least one data row, so an empty list does not load on its own.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
