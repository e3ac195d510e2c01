/*
 * Static holders shared by every screen: preference access set up at startup, storage paths, lists
 * preloaded on the launch screen, and the ring now playing together with the row views that show
 * it.
 */
package com.wy.xringapp.handle;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import com.wy.xringapp.model.BillboardInfo;
import com.wy.xringapp.model.RingInfo;
import com.wy.xringapp.tools.UserDir;
import com.wy.xringapp.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局数据
 */
public class Constant {
    // Filled in MyApplication.onCreate.
    public static Context context;
    public static SharedPreferences sharedPreferences;
    /**
     * The one editor DataHandler writes through; each of its setters commits right after putting.
     */
    public static SharedPreferences.Editor editor;

    public static final String appPath = UserDir.appPath;
    public static final String ringCachePath = UserDir.ringCachePath;

    // 启动页预加载的数据：最新、彩铃、真人铃音、banner
    public static List<RingInfo> data_zx = new ArrayList<RingInfo>();
    public static List<RingInfo> data_crbt = new ArrayList<RingInfo>();
    public static List<RingInfo> data_zr = new ArrayList<RingInfo>();
    public static List<TopViewModel> data_banner = new ArrayList<TopViewModel>();
    /**
     * Source of the library tab names copied out by DataHandler.addXLibraryType.
     */
    public static List<BillboardInfo> hotAlbumInfos = new ArrayList<BillboardInfo>();

    public static List<String> search_type_list = new ArrayList<String>();
    public static List<String> xlibrary_view_type_list = new ArrayList<String>();
    public static List<MyListView> xlibrary_view_lists = new ArrayList<MyListView>();

    // 当前播放的铃音及其所在行
    public static RingInfo current_play_ring;
    /**
     * Play icon, number and name views of the row that shows current_play_ring.
     */
    public static ImageView current_ringtone_list_item_play_icon;
    public static TextView current_ringtone_list_item_num;
    public static TextView current_ringtone_list_item_name;
}
