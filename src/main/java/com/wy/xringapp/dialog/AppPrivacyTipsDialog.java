/*
 * Shows a full-screen privacy-terms prompt over a host Activity and acts on its four text buttons.
 * Declining finishes the host, calls AppManager's exit and then ends the process. Accepting marks
 * the first open as done, closes the dialog and moves to MainActivity while finishing the host.
 * Both link texts open AppPrivacyTipsActivity from the host without dismissing, so the prompt is
 * still waiting when the user returns. Views and listeners are wired only in onCreate, which runs
 * when the dialog is first shown.
 */
package com.wy.xringapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vondear.rxtool.RxActivityTool;
import com.wy.xringapp.R;
import com.wy.xringapp.activity.AppPrivacyTipsActivity;
import com.wy.xringapp.activity.MainActivity;
import com.wy.xringapp.handle.DataHandler;
import com.wy.xringapp.tools.AppManager;

public class AppPrivacyTipsDialog extends Dialog {

    /**
     * Kept as an Activity, not a plain Context, because the buttons must finish it and start other
     * screens from it.
     */
    private Activity activity;
    private TextView tvAppPrivacyNo;
    private TextView tvAppPrivacyOk;
    private TextView tvToPrivacyOne;
    private TextView tvToPrivacyTwo;

    public AppPrivacyTipsDialog(@NonNull Activity context) {
        // Defaults to the MyDiaLog style.
        this(context, R.style.MyDiaLog);
    }

    public AppPrivacyTipsDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's own size is dropped and the window size set
        // below decides it.
        View view = inflater.inflate(R.layout.dialog_app_privacy_tips, null);
        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        tvAppPrivacyNo = findViewById(R.id.tvAppPrivacyNo);
        tvAppPrivacyOk = findViewById(R.id.tvAppPrivacyOk);
        tvToPrivacyOne = findViewById(R.id.tvToPrivacyOne);
        tvToPrivacyTwo = findViewById(R.id.tvToPrivacyTwo);

        tvAppPrivacyNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                // Runs after the host is finished and before System.exit(0) ends the process, so
                // nothing after this handler runs.
                AppManager.getAppManager().exit(true);
                System.exit(0);
            }
        });

        tvAppPrivacyOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainActivity();
            }
        });


        tvToPrivacyOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPrivacyTips();
            }
        });

        tvToPrivacyTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPrivacyTips();
            }
        });
    }

    /**
     * Shared by both privacy links; the dialog stays shown underneath.
     */
    private void toPrivacyTips(){
        Intent intent = new Intent(activity, AppPrivacyTipsActivity.class);
        activity.startActivity(intent);
    }


    private void startMainActivity() {
        // Runs before the host is finished by the skip call below, and the dialog closes first so
        // its window does not outlive the host.
        DataHandler.setFirstOpen();
        dismiss();
        RxActivityTool.skipActivityAndFinish(activity, MainActivity.class);
    }
}
