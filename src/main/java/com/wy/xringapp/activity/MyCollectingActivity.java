/*
 * Shows the user's liked rings. On creation it asks PostDataHandler for the list, and on a "200"
 * reply it fills the ListView with a RingtoneListAdapter. The back bar closes the screen,
 * MusicPlayer is stopped when the screen is destroyed, and Umeng is told of pause and resume.
 */
package com.wy.xringapp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.wy.xringapp.R;
import com.wy.xringapp.adapter.RingtoneListAdapter;
import com.wy.xringapp.handle.PostDataHandler;
import com.wy.xringapp.model.GetRingResultInfo;
import com.wy.xringapp.tools.MusicPlayer;

public class MyCollectingActivity extends FragmentActivity {
    private RelativeLayout my_collecting_back;
    private ListView my_collecting_list;
    private RingtoneListAdapter ringtoneListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collecting_activity);
        my_collecting_back=(RelativeLayout)findViewById(R.id.my_collecting_back);
        my_collecting_list=(ListView)findViewById(R.id.my_collecting_list);
        // Listeners are attached before the request starts, so the back bar works while the list
        // is still loading.
        setListener();

        PostDataHandler.getMyLike(new PostDataHandler.CallBack() {
            @Override
            public void result(String json) {

                GetRingResultInfo getRingResultInfo = new Gson().fromJson(json, GetRingResultInfo.class);
                String code=getRingResultInfo.getCode();
                if (code.equals("200")){
                    // Adapter creation and binding are posted with runOnUiThread, so they run on
                    // the main thread whatever thread delivered the reply. A code other than "200"
                    // leaves the list empty.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ringtoneListAdapter=new RingtoneListAdapter(MyCollectingActivity.this,getRingResultInfo.getData(),0);
                            my_collecting_list.setAdapter(ringtoneListAdapter);
                        }
                    });
                }
            }

            @Override
            public void failure() {

            }
        });
    }

    private void setListener(){
        my_collecting_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static MusicPlayer is stopped when this screen is destroyed, so playback does not
        // continue after the list closes.
        MusicPlayer.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
