/*
 * About screen: it shows the installed version name, closes on the back bar, runs a manual update
 * check, and opens the privacy policy screen from either of two links. Umeng analytics is told
 * when the screen pauses and resumes.
 */
package com.wy.xringapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.wy.xringapp.R;
import com.wy.xringapp.tools.SystemTool;
import com.wy.xringapp.tools.UpdateTools;

public class AboutActivity extends Activity {
    private RelativeLayout about_activity_back;// 返回按钮
    private TextView about_activity_msg;
    private TextView tv_version_update;
    private TextView tvAboutToPrivacyOne,tvAboutToPrivacyTwo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);

        about_activity_msg = (TextView) findViewById(R.id.about_activity_msg);
        tv_version_update=findViewById(R.id.tv_version_update);

        // The version comes from SystemTool.getLocalVersionName with a literal "v" in front, so a
        // name of 1.0.7 shows as v1.0.7.
        about_activity_msg.setText("当前版本v" + SystemTool.getLocalVersionName(this));

        about_activity_back = (RelativeLayout) findViewById(R.id.about_activity_back);
        tvAboutToPrivacyOne=findViewById(R.id.tvAboutToPrivacyOne);
        tvAboutToPrivacyTwo=findViewById(R.id.tvAboutToPrivacyTwo);
        about_activity_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        tv_version_update.setOnClickListener(new View.OnClickListener() {//手动检查版本更新
            @Override
            public void onClick(View v) {
                // Hands the check to UpdateTools.checkChannel. The callback rewrites this view's
                // own text with a latest-version note and the local version name. The click
                // listener stays attached, so a later tap checks again.
                UpdateTools.checkChannel(AboutActivity.this, new UpdateTools.CheckUpdate() {
                    @Override
                    public void update(boolean flag) {//没有版本更新触发,
                        tv_version_update.setText("当前是最新的版本"+ SystemTool.getLocalVersionName(AboutActivity.this));
                    }
                });
            }
        });

        tvAboutToPrivacyOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both privacy links share toPrivacyTips, so only that one method needs changing
                // to change the target screen.
                toPrivacyTips();
            }
        });
        tvAboutToPrivacyTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPrivacyTips();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reported to Umeng analytics as the counterpart of the onResume call below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    /**
     * 进入隐私政策
     */
    private void toPrivacyTips(){
        startActivity(new Intent(AboutActivity.this,AppPrivacyTipsActivity.class));
    }
}
