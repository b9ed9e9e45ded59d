/*
 * Wraps any RecyclerView adapter so the list can show an optional header row and an auto-load
 * footer. AutoLoadAdapter shifts every inner position by the header count, forwarding both binding
 * and change notifications with that offset. Example: with a header, five inner items and
 * auto-load on, the count is 7. Position 0 is the header, positions 1 to 5 map to inner items 0 to
 * 4, and position 6 is the footer. A scroll listener calls onLoadMore once when the last row comes
 * into view while scrolling down. The caller must then report back through onLoadMoreComplete
 * before another load can start.
 */
package com.evsatro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.runfastpeisong.R;

/**
 * 带头部和自动加载更多底部的 RecyclerView, 头部显示账户余额
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Header and footer view types sit at the bottom of the int range. The inner adapter must not
     * return either value from getItemViewType, or its rows would be built as header or footer.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private AutoLoadAdapter mAutoLoadAdapter;
    private LoadMoreListener mListener;
    private boolean mAutoLoadMore;
    private boolean mIsLoadingMore;
    private int mHeaderResId;
    private View mHeaderView;
    private String mBalance = "";

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            // The load is triggered only on downward scrolls (dy > 0), with auto-load on, no load
            // in progress and a listener set. The last attached child's adapter position must also
            // equal the last index, which is the footer while auto-load is on.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 滑到最后一项(底部)时加载更多
                if (dy > 0 && mAutoLoadMore && !mIsLoadingMore && mListener != null && getChildCount() > 0
                        && getChildAdapterPosition(getChildAt(getChildCount() - 1)) == mAutoLoadAdapter.getItemCount() - 1) {
                    // Set before calling the listener so that further scroll events during the
                    // load do not call onLoadMore again. Only onLoadMoreComplete or setAdapter
                    // clear it.
                    mIsLoadingMore = true;
                    mListener.onLoadMore();
                }
            }
        });
    }

    public void switchLayoutManager(LayoutManager layoutManager) {
        setLayoutManager(layoutManager);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mListener = listener;
    }

    /**
     * The footer slot exists only while auto-load is on, so the item count changes and the whole
     * list is refreshed.
     */
    public void setAutoLoadMoreEnable(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
        if (mAutoLoadAdapter != null) {
            mAutoLoadAdapter.notifyDataSetChanged();
        }
    }

    /** 加载更多结束, hasMore 为 false 时关闭自动加载 */
    public void onLoadMoreComplete(boolean hasMore) {
        mIsLoadingMore = false;
        // Passing false removes the footer, and no further loads are triggered until auto-load is
        // turned on again.
        setAutoLoadMoreEnable(hasMore);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mIsLoadingMore = false;
        // Every adapter set on this view is wrapped, so the header, footer and position offsets
        // always apply. The loading flag is reset for the new data.
        mAutoLoadAdapter = new AutoLoadAdapter(adapter);
        super.setAdapter(mAutoLoadAdapter);
    }

    public void addHeaderView(int resId) {
        // A non-zero resource id makes headerCount 1. Dropping the old header view forces the
        // header to be inflated again from the new resource on the next bind.
        mHeaderResId = resId;
        mHeaderView = null;
        if (mAutoLoadAdapter != null) {
            mAutoLoadAdapter.notifyDataSetChanged();
        }
    }

    /** 设置头部的余额, 头部还没创建时在创建后显示 */
    public void init(String balance, Context context) {
        // The balance is stored so that a header created later still shows it when bound. If the
        // header already exists it is updated right away.
        mBalance = balance;
        if (mHeaderView != null) {
            bindHeader(mHeaderView);
        }
    }

    private void bindHeader(View header) {
        ((TextView) header.findViewById(R.id.reserve_head_balance)).setText(mBalance);
    }

    private class AutoLoadAdapter extends Adapter<ViewHolder> {

        private Adapter mInnerAdapter;

        AutoLoadAdapter(Adapter adapter) {
            mInnerAdapter = adapter;
            // Inner change events are forwarded with the header offset added. For example, an
            // insert at inner position 2 becomes position 3 when a header is shown. Moves fall
            // back to a full refresh.
            mInnerAdapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + headerCount(), itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + headerCount(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + headerCount(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        private int headerCount() {
            return mHeaderResId != 0 ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            // The footer slot is counted only while auto-load is on, so the footer check in
            // getItemViewType is never reached when it is off.
            return headerCount() + mInnerAdapter.getItemCount() + (mAutoLoadMore ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCount()) {
                return TYPE_HEADER;
            }
            if (position == headerCount() + mInnerAdapter.getItemCount()) {
                return TYPE_FOOTER;
            }
            return mInnerAdapter.getItemViewType(position - headerCount());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                // The inflated header is kept in mHeaderView so init can update the balance
                // directly after creation.
                mHeaderView = LayoutInflater.from(parent.getContext()).inflate(mHeaderResId, parent, false);
                return new ViewHolder(mHeaderView) {
                };
            }
            if (viewType == TYPE_FOOTER) {
                View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.widgets_list_footer, parent, false);
                ((ProgressBar) footer.findViewById(R.id.widgets_footer_progress)).setVisibility(View.VISIBLE);
                ((TextView) footer.findViewById(R.id.widgets_footer_text)).setText("正在加载...");
                return new ViewHolder(footer) {
                };
            }
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_HEADER) {
                // The header is re-bound from mBalance every time it is shown. The footer needs no
                // binding, and every other position is passed to the inner adapter without the
                // header offset.
                bindHeader(holder.itemView);
            } else if (type != TYPE_FOOTER) {
                mInnerAdapter.onBindViewHolder(holder, position - headerCount());
            }
        }
    }
}
