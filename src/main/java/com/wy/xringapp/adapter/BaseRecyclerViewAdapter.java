/*
 * Abstract base for RecyclerView adapters that declares a click-listener hook, two setData forms,
 * two view-type constants and an empty-row holder. Its own onCreateViewHolder returns null and
 * getItemCount returns 0, so a subclass that shows rows overrides both.
 */
package com.wy.xringapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.wy.xringapp.interfaces.AdapterItemClickListener;

import java.util.List;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;

    /**
     * Values for a subclass's getItemViewType: 0 for the empty placeholder row, 1 for a normal
     * item.
     */
    protected static final int VIEW_TYPE_EMPTY = 0;
    protected static final int VIEW_TYPE_ITEM = 1;

    public abstract void setAdapterItemClickListener(AdapterItemClickListener adapterItemClickListener);

    /**
     * isAppend chooses whether the new list is added after the current rows or replaces them.
     */
    public abstract void setData(List data, boolean isAppend);

    public abstract void setData(List data);



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * An inner class, so an instance needs an enclosing adapter and is made from subclass code.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
