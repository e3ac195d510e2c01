/*
 * Shows modal overlays: full-screen popup windows with a translucent dark backdrop, a loading view
 * added inline to a layout, and tip dialogs that receive a type and optional ring details through
 * fragment arguments. Both showPopupWindow overloads make the popup focusable and dismissable by
 * an outside touch, then show it at the given gravity over an activity's decor view. The
 * showLoading overloads inflate the loading layout and pass it to one of them. Callers keep the
 * returned PopupWindow or View to dismiss or remove it later, since nothing here does.
 */
package com.wy.xringapp.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vondear.rxtool.RxDeviceTool;
import com.wy.xringapp.R;
import com.wy.xringapp.dialog.DialogTipsFragment;

public class DialogTool {

    /**
     * Sizes the popup to match the parent in both directions. The anchor comes from the view's
     * context, so a view inflated with a context that is not an Activity becomes its own anchor.
     */
    public static PopupWindow showPopupWindow(View view, int gravity) {
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);//获取焦点
        popupWindow.setOutsideTouchable(true);//点击外部关闭
        popupWindow.update();
        // 0x6F000000 is ARGB: alpha 0x6F (111 of 255, about 44% opaque) over black, which gives
        // the dimmed backdrop.
        ColorDrawable dw = new ColorDrawable(0x6F000000);
        popupWindow.setBackgroundDrawable(dw);
        // 新建的 view 还没有窗口，以所在 Activity 的窗口为锚点
        View anchor = view.getContext() instanceof Activity ? ((Activity) view.getContext()).getWindow().getDecorView() : view;
        popupWindow.showAtLocation(anchor, gravity, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        return popupWindow;
    }

    /**
     * Unlike the first overload, height is the screen height from RxDeviceTool and clipping is
     * turned off. The window can therefore extend past the screen bounds instead of stopping at
     * the parent's size.
     */
    public static PopupWindow showPopupWindow(Activity activity, View view, int gravity) {
        PopupWindow popupWindow = new PopupWindow(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(RxDeviceTool.getScreenHeight(activity));
        popupWindow.setFocusable(true);//获取焦点
        popupWindow.setOutsideTouchable(true);//点击外部关闭
        popupWindow.update();
        ColorDrawable dw = new ColorDrawable(0x6F000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), gravity, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        return popupWindow;
    }

    public static PopupWindow showLoading(Context context, String text) {
        View view = View.inflate(context, R.layout.diy_loading_layout, null);
        TextView loading_layout_text = (TextView) view.findViewById(R.id.loading_layout_text);
        loading_layout_text.setText(text);

        // Returns true only for KEYCODE_BACK, so back presses that reach this view are reported as
        // consumed; an outside touch still dismisses the popup.
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 拦截返回键
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        return showPopupWindow(view, Gravity.CENTER);
    }

    /**
     * Shows the loading layout with whatever text the layout itself defines, because this overload
     * neither sets the text nor adds a key listener.
     */
    public static PopupWindow showLoading(Activity activity) {
        View view = View.inflate(activity, R.layout.diy_loading_layout, null);
        return showPopupWindow(activity, view, Gravity.CENTER);
    }

    /**
     * Adds the loading view as the last child of viewGroup instead of opening a window. The caller
     * must remove the returned view from viewGroup to hide it.
     */
    public static View addLoading(Context context, ViewGroup viewGroup, String text) {
        View view = View.inflate(context, R.layout.diy_loading_layout, null);
        TextView loading_layout_text = (TextView) view.findViewById(R.id.loading_layout_text);
        loading_layout_text.setText(text);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps touches that land on the overlay from reaching the
                // views under it.
                return true;
            }
        });
        viewGroup.addView(view);

        return view;
    }

    /**
     * Unlike the static helpers above, this is an instance method, so it needs a DialogTool
     * object. It passes only the "type" argument, and the fragment's class name serves as its tag.
     */
    public void showTips(FragmentActivity activity, int type) {
        DialogTipsFragment dialogTipsFragment = new DialogTipsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        dialogTipsFragment.setArguments(bundle);
        dialogTipsFragment.show(activity.getSupportFragmentManager(), DialogTipsFragment.class.getName());
    }

    /**
     * The name parameter is stored under the key "ringName", not "name", so the fragment must read
     * it by that key.
     */
    public void showTips(FragmentActivity activity, int type, String ringId, String name) {
        DialogTipsFragment dialogTipsFragment = new DialogTipsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("ringId", ringId);
        bundle.putString("ringName", name);
        dialogTipsFragment.setArguments(bundle);
        dialogTipsFragment.show(activity.getSupportFragmentManager(), DialogTipsFragment.class.getName());
    }
}
