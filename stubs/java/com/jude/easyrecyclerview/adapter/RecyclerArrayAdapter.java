/*
 * Small working replacement for EasyRecyclerView's RecyclerArrayAdapter (not served), written
 * from its callers: the rows of a list, then one footer that shows "more" (calling onMoreShow
 * when it is bound), "error" (pauseMore; a tap calls onErrorClick) or "no more" (stopMore);
 * resumeMore brings back "more". The footer spans the whole grid.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int FOOTER_MORE = 0;
    private static final int FOOTER_ERROR = 1;
    private static final int FOOTER_NOMORE = 2;

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final int maxCount;

        public GridSpanSizeLookup(int maxCount) {
            this.maxCount = maxCount;
        }

        @Override
        public int getSpanSize(int position) {
            return position < getCount() ? 1 : maxCount;
        }
    }

    private final Context context;
    private final List<T> objects;
    private final int[] footerRes = new int[3];
    private int footer = FOOTER_MORE;
    private OnMoreListener moreListener;
    private OnErrorListener errorListener;
    private OnItemClickListener itemClickListener;

    public RecyclerArrayAdapter(Context context, List<T> objects) {
        this.context = context;
        this.objects = objects;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public Context getContext() {
        return context;
    }

    public List<T> getAllData() {
        return objects;
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    public int getCount() {
        return objects.size();
    }

    public void addAll(Collection<? extends T> collection) {
        int start = objects.size();
        objects.addAll(collection);
        notifyItemRangeInserted(start, collection.size());
    }

    public void setMore(int res, OnMoreListener listener) {
        moreListener = listener;
        setFooterRes(FOOTER_MORE, res);
    }

    public void setError(int res, OnErrorListener listener) {
        errorListener = listener;
        setFooterRes(FOOTER_ERROR, res);
    }

    public void setNoMore(int res) {
        setFooterRes(FOOTER_NOMORE, res);
    }

    public void pauseMore() {
        showFooter(FOOTER_ERROR);
    }

    public void resumeMore() {
        showFooter(FOOTER_MORE);
    }

    public void stopMore() {
        showFooter(FOOTER_NOMORE);
    }

    public GridSpanSizeLookup obtainGridSpanSizeLookUp(int maxCount) {
        return new GridSpanSizeLookup(maxCount);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private void setFooterRes(int which, int res) {
        int old = footerRes[footer];
        footerRes[which] = res;
        footerChanged(old);
    }

    private void showFooter(int which) {
        int old = footerRes[footer];
        footer = which;
        footerChanged(old);
    }

    private void footerChanged(int oldRes) {
        int res = footerRes[footer];
        if (res == oldRes) {
            return;
        }
        if (oldRes == 0) {
            notifyItemInserted(objects.size());
        } else if (res == 0) {
            notifyItemRemoved(objects.size());
        } else {
            notifyItemChanged(objects.size());
        }
    }

    @Override
    public int getItemCount() {
        return objects.size() + (footerRes[footer] != 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // the footer's type is its layout; the rows are type 0
        return position < objects.size() ? 0 : footerRes[footer];
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(holder.getBindingAdapterPosition());
                    }
                });
            }
            return holder;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == footerRes[FOOTER_ERROR] && errorListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorListener.onErrorClick();
                }
            });
        } else if (viewType == footerRes[FOOTER_MORE] && moreListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreListener.onMoreClick();
                }
            });
        }
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < objects.size()) {
            OnBindViewHolder(holder, position);
        } else if (footer == FOOTER_MORE && moreListener != null) {
            moreListener.onMoreShow();
        } else if (footer == FOOTER_ERROR && errorListener != null) {
            errorListener.onErrorShow();
        }
    }

    @SuppressWarnings("unchecked")
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
    }
}
