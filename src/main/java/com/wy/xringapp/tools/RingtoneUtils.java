/*
 * Registers an audio file in the media store and makes it the system default for one sound type,
 * and reads back the title of the current default. Every setter goes through setSound; changing
 * the default needs the app's write-settings permission.
 */
package com.wy.xringapp.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * 设置来电、短信、闹钟铃声。type 与 RingtoneManager 相同：1 来电，2 短信（通知），4 闹钟
 */
public class RingtoneUtils {

    public static void setMyRingtone(String path, Context context) {
        setSound(path, context, RingtoneManager.TYPE_RINGTONE);
    }

    public static void setMyAlarm(String path, Context context) {
        setSound(path, context, RingtoneManager.TYPE_ALARM);
    }

    public static void setMyNotification(String path, Context context) {
        setSound(path, context, RingtoneManager.TYPE_NOTIFICATION);
    }

    public static void setSoundWithToast(String path, Context context, int type, String message) {
        setSound(path, context, type);
        // The toast shows whatever happened in setSound, which reports no result, and must be
        // called on a thread with a Looper such as the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 当前该类型铃声的标题
     */
    public static String getRingtoneTitle(int type, Context context) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        if (uri == null) {
            // No default set for this type gives an empty title.
            return "";
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.TITLE}, null, null, null);
        String title = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                title = cursor.getString(0);
            }
            cursor.close();
        }
        return title;
    }

    /**
     * 把文件登记到媒体库（同一路径先删除旧记录），再设为该类型的默认铃声
     */
    private static void setSound(String path, Context context, int type) {
        File file = new File(path);
        ContentResolver resolver = context.getContentResolver();
        // Picks the internal or external audio table from the path; both the delete and the insert
        // use it.
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
        // Removing rows with the same DATA path first keeps a repeat call from leaving two records
        // for one file.
        resolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});

        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        // The extension is stripped at the last dot: "song.v2.mp3" becomes "song.v2", and a name
        // without a dot is used whole.
        values.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // Only the flag for the requested type is true; any type other than 1, 2 or 4 leaves all
        // three false.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri uri = resolver.insert(contentUri, values);
        // When insertion fails the current default is left unchanged, with no signal to the
        // caller.
        if (uri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
        }
    }
}
