/*
 * Adapter callbacks: a row tap, or a tap on view viewId within a row.
 */
package com.wy.xringapp.interfaces;

public interface AdapterItemClickListener {
    void onItemClick(String type, Object data, int index);

    void onBtnClick(String type, Object data, int index, int viewId);
}
