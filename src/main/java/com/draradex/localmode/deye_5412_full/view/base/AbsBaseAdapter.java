/*
 * Generic list adapter: a subclass gives one row layout and a bind method. The base keeps its own
 * list of rows, inflates each cell and turns cell clicks into onItemClick calls carrying the row's
 * current position. setDatas replaces the whole list and redraws every row.
 */
package com.draradex.localmode.deye_5412_full.view.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of data rows, each shown by the row layout of the subclass; rows report clicks.
 */
public abstract class AbsBaseAdapter<T> extends RecyclerView.Adapter<AbsBaseAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Owned by the adapter: setDatas copies the given rows in, so later changes to the caller's
     * list do not show until setDatas is called again.
     */
    private final List<T> mDatas = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    protected abstract int getItemLayoutId();

    protected abstract void bindItem(View itemView, T data, int position);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        itemView.setOnClickListener(v -> {
            // Read at click time, not at creation, because the holder is reused for other rows;
            // NO_POSITION during a pending layout change drops the click.
            int position = holder.getBindingAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindItem(holder.itemView, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setDatas(List<T> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }
}
