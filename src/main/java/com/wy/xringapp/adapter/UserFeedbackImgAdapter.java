/*
 * Backs a list of feedback image slots: an entry equal to "default" shows the add button and its
 * label, and any other entry is treated as an image file path, shown with a delete button.
 * Deleting removes the entry from the list the caller passed in and refreshes the rows. Tapping
 * add opens the system content picker for images with request code 1, so the result arrives in the
 * activity's onActivityResult. When the list already holds four entries, a toast is shown instead
 * of opening the picker.
 */
package com.wy.xringapp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wy.xringapp.R;

import java.util.List;

public class UserFeedbackImgAdapter extends BaseAdapter {

    private List<String> data;
    private Activity activity;

    public UserFeedbackImgAdapter(Activity activity, List<String> data) {
        this.data = data;
        this.activity = activity;
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row view, so each row gets its own widgets and listeners.
        View inflate = View.inflate(activity, R.layout.user_feed_back_img_item, null);
        ImageView image = inflate.findViewById(R.id.user_feed_back_img);
        ImageView add = inflate.findViewById(R.id.user_feed_back_img_add);
        TextView text = inflate.findViewById(R.id.user_feed_back_img_text);
        TextView delete = inflate.findViewById(R.id.user_feed_back_img_delete);
        String imgString = data.get(position);
        if ("default".equals(imgString)) {
            image.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
            // The path is decoded from the file at full size on every getView call.
            image.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(imgString)));
        }
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was built; the removal changes the
                // caller's list itself, since the adapter holds that same list object.
                data.remove(position);
                notifyDataSetChanged();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 上传图片
                if (data.size() == 4) {
                    Toast.makeText(activity, "只能上传3张图片哦", Toast.LENGTH_LONG).show();
                } else {
                    Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    pickImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    pickImageIntent.setType("image/*");
                    // The picker result is delivered to the activity under request code 1, not to
                    // this adapter.
                    activity.startActivityForResult(pickImageIntent, 1);
                }
            }
        });

        return inflate;
    }
}
