package com.evsatro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.runfastpeisong.R;

/**
 * 滑到底部(或点击底部)加载更多的 ListView, 可另加头部 (不继承 MoreListView, 监听接口是自己的)
 */
public class MoreListView2 extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

    public interface OnLoadingMoreListener {
        void onLoadMore();
    }

    private ProgressBar footProgress;
    private TextView footText;
    private boolean isLoading;
    private boolean isLoadAll;
    private OnLoadingMoreListener listener;

    public MoreListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        View footView = LayoutInflater.from(context).inflate(R.layout.widgets_list_footer, this, false);
        footProgress = (ProgressBar) footView.findViewById(R.id.widgets_footer_progress);
        footText = (TextView) footView.findViewById(R.id.widgets_footer_text);
        footView.setOnClickListener(this);
        addFooterView(footView, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnLoadingMoreListener listener) {
        this.listener = listener;
    }

    /** noMore 为 true 时已到最后一页, 不再加载 */
    public void onLoadMoreComplete(boolean noMore) {
        isLoadAll = noMore;
        isLoading = false;
        footProgress.setVisibility(View.GONE);
        footText.setText(noMore ? "没有更多数据" : "点击加载更多");
    }

    private void loadMore() {
        if (listener != null && !isLoading && !isLoadAll) {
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
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
