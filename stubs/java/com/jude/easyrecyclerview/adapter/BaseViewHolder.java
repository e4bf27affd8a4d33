/*
 * Small working replacement for EasyRecyclerView's BaseViewHolder (not served), written from its
 * callers: a ViewHolder that finds its views with $(id) and is handed its row with setData.
 */
package com.jude.easyrecyclerview.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) itemView.findViewById(id);
    }

    /** Shows a row; the footers have none, and the screens' holders override it. */
    public void setData(M data) {
    }
}
