/*
 * Collects user feedback text plus picked images and submits both through
 * PostDataHandler.setFeedBack. data_list holds the picked image paths followed by one trailing
 * "default" entry, and it is shared with the grid adapter. A picker result with request code 1 is
 * turned into a file path by getPath and inserted before that trailing entry. Submitting sends
 * every entry except the last as a File. After a "200" reply the form is reset to the single
 * "default" entry.
 */
package com.wy.xringapp.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.wy.xringapp.R;
import com.wy.xringapp.adapter.UserFeedbackImgAdapter;
import com.wy.xringapp.handle.PostDataHandler;
import com.wy.xringapp.model.InfoResult;
import com.wy.xringapp.tools.DialogTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class UserFeedbackActivity extends Activity {


    private RelativeLayout user_feedback_back;      //返回
    private GridView user_feedback_gv;
    private EditText user_feedback_edt;             //输入内容
    private TextView user_feedback_fb;              //反馈


    /**
     * Invariant: the last element is always "default"; the submit loop (size()-1) and
     * onActivityResult (removing the last element) both depend on it.
     */
    private List<String> data_list;

    private UserFeedbackImgAdapter userFeedbackImgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_feedback_activity);


        user_feedback_back = (RelativeLayout) findViewById(R.id.user_feedback_back);
        user_feedback_gv = (GridView) findViewById(R.id.user_feedback_gv);
        user_feedback_edt = (EditText)findViewById(R.id.user_feedback_edt);
        user_feedback_fb = (TextView) findViewById(R.id.user_feedback_fb);


        data_list = new ArrayList<>();
        data_list.add("default");
        userFeedbackImgAdapter = new UserFeedbackImgAdapter(this, data_list);
        user_feedback_gv.setAdapter(userFeedbackImgAdapter);


        setListener();
    }

    private void setListener() {
        user_feedback_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        user_feedback_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a fully empty text is rejected; whitespace-only content is sent.
                final String content = "" + user_feedback_edt.getText();
                if("".equals(content)) {
                    Toast.makeText(UserFeedbackActivity.this,"请填写反馈内容",Toast.LENGTH_SHORT).show();
                }else {
                    List<File> files = new ArrayList<>();
                    // Skips the trailing "default" entry, e.g. ["/a.jpg", "/b.jpg", "default"]
                    // sends two files and a lone ["default"] sends none.
                    for(int i = 0; i < data_list.size()-1; i++) {
                        files.add(new File(data_list.get(i)));
                    }
                    final PopupWindow popupWindow = DialogTool.showLoading(UserFeedbackActivity.this,"正在上传您的反馈...");
                    PostDataHandler.setFeedBack(UserFeedbackActivity.this, content, files, new PostDataHandler.CallBack() {
                        @Override
                        public void result(String result) {
                            InfoResult infoResult = new Gson().fromJson(result,InfoResult.class);
                            // Only "200" resets the form; any other code keeps the text and images
                            // so the user can submit again.
                            if(infoResult.getCode().equals("200")) {
                                Toast.makeText(UserFeedbackActivity.this,"提交成功，感谢您的反馈。",Toast.LENGTH_SHORT).show();
                                user_feedback_edt.setText("");
                                // Rebuilds the list as the single placeholder, restoring the
                                // trailing "default" invariant.
                                data_list.clear();
                                data_list.add("default");
                                userFeedbackImgAdapter.notifyDataSetChanged();


                            }else {
                                Toast.makeText(UserFeedbackActivity.this,"提交失败，请稍候再次尝试。",Toast.LENGTH_SHORT).show();
                            }
                            popupWindow.dismiss();
                        }

                        @Override
                        public void failure() {
                            Toast.makeText(UserFeedbackActivity.this,"提交失败，请稍候再次尝试。",Toast.LENGTH_SHORT).show();
                            popupWindow.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick delivers no Intent, so the list stays unchanged.
        if(data == null) {
            return;
        }
        if (requestCode == 1) {
            // Any failure here, e.g. a docId without ':', is swallowed and the list stays unchanged;
            // so does a picked file with no readable path (null or "").
            try {
                String picPath = getPath(this,data.getData());
                if (TextUtils.isEmpty(picPath)) {
                    return;
                }
                // Rejects a path already in the list, so picking the same image twice shows a
                // toast and adds nothing.
                for(int i = 0; i < data_list.size(); i++) {
                    if(picPath.equals(data_list.get(i))) {
                        Toast.makeText(this,"该图片已存在，请再次选择图片。",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Swaps the placeholder out and back in so the new path lands before it, e.g.
                // ["/a.jpg", "default"] becomes ["/a.jpg", "/b.jpg", "default"].
                data_list.remove(data_list.size()-1);
                data_list.add(picPath);
                data_list.add("default");
                userFeedbackImgAdapter.notifyDataSetChanged();
                Toast.makeText(this, "" + picPath, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Logs the URI parts at verbose level, then resolves document URIs through their id on KitKat
     * and later, and queries any other URI directly. A null uri throws on the log line, and
     * onActivityResult's catch absorbs it.
     */
    public String getPath(final Context context, final Uri uri) {
        Log.v(" File -",
                "Authority: " + uri.getAuthority() +
                        ", Fragment: " + uri.getFragment() +
                        ", Port: " + uri.getPort() +
                        ", Query: " + uri.getQuery() +
                        ", Scheme: " + uri.getScheme() +
                        ", Host: " + uri.getHost() +
                        ", Segments: " + uri.getPathSegments().toString()
        );

        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            return getRealPathFromUriKitKatPlus(context, uri);
        } else {
            return getRealPathFromUriMinusKitKat(context, uri);
        }
    }

    /**
     * Reads the DATA column of the given URI; null when the query returns no row.
     */
    private String getRealPathFromUriMinusKitKat(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        // moveToFirst runs before the count check; with zero rows the count test returns null and
        // the column is never read.
        cursor.moveToFirst();
        int column_index = cursor.getColumnIndex(proj[0]);
        String picPath = cursor.getCount() > 0 ? cursor.getString(column_index) : null;
        cursor.close();
        System.out.println(picPath);
        return picPath;
    }

    private String getRealPathFromUriKitKatPlus(final Context context, final Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // document id has the form "type:id"
            String docId = DocumentsContract.getDocumentId(uri);
            // A document id such as "image:42" gives doc_id "42", which is then matched against
            // _ID in the external images table.
            String[] split = docId.split(":");
            String doc_id = split[1];

            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Images.Media._ID + "=?", new String[]{doc_id}, null);
                int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
                // Stays "" when no image row has that id, and onActivityResult then ignores the
                // pick.
                String picPath = "";
                if (cursor.moveToFirst()) {
                    picPath = cursor.getString(columnIndex);
                }
                cursor.close();
                return picPath;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        // Only reached below KitKat, where getPath never calls this method.
        return "";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics session tracking, kept paired with MobclickAgent.onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
