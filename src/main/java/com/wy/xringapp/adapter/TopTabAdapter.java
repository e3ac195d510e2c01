/*
 * Renders a row of text tabs in a RecyclerView and tracks which one is selected, drawing it red,
 * larger and with its underline shown. Tab widths come from setItem_w, which splits the screen
 * width evenly among the tabs. That width is used only when space is 0; otherwise each tab gets
 * horizontal padding of space dp. A click reports the tab to the registered listener first and
 * then moves the selection, which rebinds every row so the old highlight is cleared.
 */
package com.wy.xringapp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wy.xringapp.R;
import com.wy.xringapp.interfaces.AdapterItemClickListener;
import com.wy.xringapp.tools.DisplayUtil;

import java.util.List;

public class TopTabAdapter extends BaseRecyclerViewAdapter {


    private Activity activity;
    private List<String> dataList;
    /**
     * Position of the highlighted tab; starts at the first tab and is changed only through
     * setClickIndex.
     */
    private int mClickIndex = 0;
    /**
     * Horizontal padding in dp for each tab; 0 switches to equal fixed-width tabs instead.
     */
    private int space;
    private int item_w;
    private AdapterItemClickListener mItemClickListener;


    public TopTabAdapter(Activity activity, List<String> dataList, int space) {
        this.activity = activity;
        this.dataList = dataList;
        this.space = space;
        setItem_w();
    }

    /**
     * Splits the full display width evenly: a 1080 px wide screen with 4 tabs gives 270 px per
     * tab. Integer division drops any remainder, and an empty list skips the division and leaves
     * the previous width untouched.
     */
    private void setItem_w() {
        if (dataList.size() > 0) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            android.view.Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
            item_w = dm.widthPixels / dataList.size();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(activity, R.layout.ring_library_top_tab_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        mHolder.ring_library_top_tab_item_txt.setText(dataList.get(position));
        // setTextSize takes sp, so the selected tab is drawn at 14 sp and the others at 13 sp.
        if (mClickIndex == position) {
            mHolder.ring_library_top_tab_item_txt.setTextColor(ContextCompat.getColor(activity, R.color.new_red));
            mHolder.ring_library_top_tab_item_txt.setTextSize(14);
            mHolder.ring_library_top_tab_item_line.setVisibility(View.VISIBLE);
        } else {
            mHolder.ring_library_top_tab_item_txt.setTextColor(ContextCompat.getColor(activity, R.color.black));
            mHolder.ring_library_top_tab_item_txt.setTextSize(13);
            mHolder.ring_library_top_tab_item_line.setVisibility(View.GONE);

        }
        // With space 0 each tab is item_w wide and 40 dp high, so the tabs together span the
        // screen width; otherwise the tab keeps its layout size and gets space dp of padding on
        // both sides.
        if (space == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item_w, DisplayUtil.dp2px(activity, 40));
            mHolder.ring_library_top_tab_item_rl.setLayoutParams(params);
        } else {
            mHolder.ring_library_top_tab_item_rl.setPadding(DisplayUtil.dp2px(activity, space), 0, DisplayUtil.dp2px(activity, space), 0);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(TopTabAdapter.class.getName(), dataList.get(position), position);
                }
                // Runs after the listener call, so during that call mClickIndex still holds the
                // previous selection.
                setClickIndex(position);
            }
        });
    }


    public void setClickIndex(int index) {
        this.mClickIndex = index;
        // A full refresh is used because both the previously selected row and the newly selected
        // row must rebind.
        notifyDataSetChanged();
    }

    @Override
    public void setData(List data) {
        this.dataList = data;
        // The width is recomputed because the tab count may have changed with the new list.
        setItem_w();
        notifyDataSetChanged();
    }

    @Override
    public void setData(List data, boolean isNeedAdd) {

    }

    @Override
    public void setAdapterItemClickListener(AdapterItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView ring_library_top_tab_item_txt;
        public RelativeLayout ring_library_top_tab_item_line, ring_library_top_tab_item_rl;

        public ViewHolder(View itemView) {
            super(itemView);
            ring_library_top_tab_item_txt = (TextView) itemView.findViewById(R.id.ring_library_top_tab_item_txt);
            ring_library_top_tab_item_line = (RelativeLayout) itemView.findViewById(R.id.ring_library_top_tab_item_line);
            ring_library_top_tab_item_rl = (RelativeLayout) itemView.findViewById(R.id.ring_library_top_tab_item_rl);
        }
    }
}
