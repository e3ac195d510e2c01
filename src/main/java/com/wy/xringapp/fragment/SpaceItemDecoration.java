/*
 * Adds the same fixed gaps around every RecyclerView item: the constructor converts the four dp
 * values to pixels once, and getItemOffsets copies them into each item's offsets.
 */
package com.wy.xringapp.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wy.xringapp.tools.DisplayUtil;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int mLeftSpace, mTopSpace, mRightSpace, mBottomSpace;

    /**
     * One value is used for all four sides.
     */
    public SpaceItemDecoration(Context context, int space) {
        this(context, space, space, space, space);
    }

    public SpaceItemDecoration(Context context, int left, int top, int right, int bottom) {
        // With a null context nothing is converted and every gap stays 0.
        if (context != null) {
            this.mLeftSpace = DisplayUtil.dp2px(context, left);
            this.mTopSpace = DisplayUtil.dp2px(context, top);
            this.mRightSpace = DisplayUtil.dp2px(context, right);
            this.mBottomSpace = DisplayUtil.dp2px(context, bottom);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = mTopSpace;
        outRect.left = mLeftSpace;
        outRect.right = mRightSpace;
        outRect.bottom = mBottomSpace;
    }
}
