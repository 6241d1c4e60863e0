package com.bradelin.hdwificambrazil.base.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds a "load more" row after the rows of the wrapped adapter. Showing that row asks the listener
 * for the next page, until setNoMoreData hides it for good.
 */
public class LoadMoreWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * An inner adapter's view type equal to this value would be taken for the load-more row.
     */
    private static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;
    private int mLoadMoreLayoutId;
    private boolean noMoreData;
    private OnLoadMoreListener mOnLoadMoreListener;

    public LoadMoreWrapper(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        mInnerAdapter = adapter;
    }

    /**
     * Layout id 0 means no load-more row, so every position belongs to the inner adapter.
     */
    private boolean isLoadMoreRow(int position) {
        return mLoadMoreLayoutId != 0 && position >= mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadMoreRow(position) ? ITEM_TYPE_LOAD_MORE : mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOAD_MORE) {
            return ViewHolder.createViewHolder(parent.getContext(), parent, mLoadMoreLayoutId);
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * The row stays in the count (so the list never changes size unannounced) and is only hidden
     * once there is no more data.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isLoadMoreRow(position)) {
            mInnerAdapter.onBindViewHolder(holder, position);
            return;
        }
        // Each bind of the row asks again, so the listener may be called repeatedly for one page.
        if (!noMoreData && mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMoreRequested();
        }
        holder.itemView.setVisibility(noMoreData ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // One extra slot for the load-more row, counted even after setNoMoreData.
        return mInnerAdapter.getItemCount() + (mLoadMoreLayoutId != 0 ? 1 : 0);
    }

    public void setLoadMoreView(int layoutId) {
        mLoadMoreLayoutId = layoutId;
    }

    public void setNoMoreData() {
        // Takes effect when the row is next bound. Nothing clears it again.
        noMoreData = true;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        mOnLoadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }
}
