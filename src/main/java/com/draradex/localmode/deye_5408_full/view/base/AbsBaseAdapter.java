/*
 * Base RecyclerView adapter that keeps its own copy of the row data and leaves the row layout and
 * binding to subclasses. Each row gets one click listener when its holder is created. That
 * listener reads the row's current position at click time and forwards it only while clicks are
 * enabled and a listener is set. setDatas replaces all rows, while setDatasPreserveScroll rebinds
 * in place when the size is unchanged.
 */
package com.draradex.localmode.deye_5408_full.view.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of data rows, each shown by the row layout of the subclass; rows report clicks while they
 * are clickable.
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

    private final List<T> mDatas = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * On by default; callers switch it off to lock the rows against taps.
     */
    private boolean mItemClickable = true;

    protected abstract int getItemLayoutId();

    protected abstract void bindItem(View itemView, T data, int position);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so that
        // the layout's params apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        itemView.setOnClickListener(v -> {
            // The position is read at click time, not captured at creation, because a recycled
            // holder shows other rows; NO_POSITION means the row is being removed or the data
            // changed and has not been laid out yet.
            int position = holder.getBindingAdapterPosition();
            if (mItemClickable && mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Subclasses look up their child views on this row view at each bind.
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
        // A null list empties the adapter; the copy is taken before clear, so later changes to the
        // caller's list do not reach the rows.
        List<T> copy = datas == null ? new ArrayList<>() : new ArrayList<>(datas);
        mDatas.clear();
        mDatas.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Like {@link #setDatas(List)}, but a list of the same length only rebinds the rows, so the
     * list keeps its scroll position.
     */
    public void setDatasPreserveScroll(List<T> datas) {
        // e.g. 5 rows replaced by 5 rebinds rows 0 to 4, while 5 replaced by 6, or by a null list,
        // falls back to setDatas and a full reset.
        if (datas == null || datas.size() != mDatas.size()) {
            setDatas(datas);
            return;
        }
        List<T> copy = new ArrayList<>(datas);
        mDatas.clear();
        mDatas.addAll(copy);
        // Marks rows 0 to size-1 as changed, so RecyclerView rebinds them in place.
        notifyItemRangeChanged(0, copy.size());
    }

    /**
     * @return a copy of the rows' data
     */
    public List<T> getDatas() {
        // A shallow copy: the list is new, but the elements are the same objects the rows show.
        return new ArrayList<>(mDatas);
    }

    public T getData(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount()-1.
        return mDatas.get(position);
    }

    public void setItemClickable(boolean clickable) {
        // Read on each click, so the change applies at once to the rows already on screen.
        mItemClickable = clickable;
    }
}
