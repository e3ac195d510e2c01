/*
 * Runs the video-ringtone dialog: one inflated layout holds seven panels for setting a ringtone,
 * opening membership and unsubscribing, and onChangeView shows one of them for a numeric type. The
 * caller's "type" argument picks the first panel. Each button starts a PostDataHandler request
 * behind a separate loading dialog, and every callback maps the reply to a result panel through
 * updateUI, which posts the switch to the UI thread. Opening membership hands off to a web page.
 * On return, onResume queries the VIP status and shows the open result, but only when the dialog
 * began as type 4 and an open was started. mTipsType and isOpenVip carry that state between
 * onClick and onResume.
 */
package com.wy.xringapp.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wy.xringapp.R;
import com.wy.xringapp.activity.MyWebView;
import com.wy.xringapp.handle.DataHandler;
import com.wy.xringapp.handle.PostDataHandler;
import com.wy.xringapp.model.NewGetCodeData;
import com.wy.xringapp.model.NewGetCodeInfo;
import com.wy.xringapp.tools.GsonTool;
import com.wy.xringapp.tools.UserManager;
import com.wy.xringapp.tools.ValueUtil;

public class DialogVideoTipsFragment extends DialogFragment implements View.OnClickListener {

    private View view;
    /**
     * Both come from the "ringId" and "ringName" arguments and default to empty. An empty id makes
     * the set-ringtone button show a toast instead of sending a request.
     */
    private String mRingId, mRingName;
    /**
     * For each type from 1 to 10, onChangeView sets all seven of these panels so that exactly one
     * is visible.
     */
    private LinearLayout llCrbtTipsLayout,llCrbtResultLayout,llVipResultLayout,llVipOpenLayout,
            llUnsubTipsLayout,llUnsubResultLayout,llCrbtResultTipsLayout;
    private ImageView ivTipsClose;
    private Button btnCrbtTips,btnCrbtResult,btnVipResult,btnVipOpen,btnUnsubTips,btnUnsubResult,btnCrbtResultTips;
    private TextView tvCrbtTipsName,tvCrbtResultSuccess,tvCrbtResultFail,tvVipResultSuccess,tvVipResultFail,
            tvUnsubResultSuccess,tvUnsubResultFail,tvUnsubTips;
    /**
     * Starts as the "type" argument. It is reset to 0 once an open result has been shown, so a
     * later onResume does not show that result again. With 0, onChangeView leaves the layout's own
     * visibilities as they are.
     */
    private int mTipsType = 0;
    /**
     * Set to true once the open-membership reply carries a data object, and never set back to
     * false. Together with mTipsType == 4, it lets onResume tell an open that has been started
     * from a plain first showing.
     */
    private boolean isOpenVip = false;
    /**
     * Loading dialog with a "please wait" text. It is shown before each request and dismissed
     * first thing in every callback; a touch outside does not close it.
     */
    private Dialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the fragment builds its dialog, for the frameless
        // MyDiaLog theme to apply.
        setStyle(STYLE_NO_FRAME, R.style.MyDiaLog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_video_tips,null);
        ivTipsClose = view.findViewById(R.id.ivTipsClose);
        llCrbtTipsLayout = view.findViewById(R.id.llCrbtTipsLayout);
        llCrbtResultLayout = view.findViewById(R.id.llCrbtResultLayout);
        llVipResultLayout = view.findViewById(R.id.llVipResultLayout);
        llVipOpenLayout = view.findViewById(R.id.llVipOpenLayout);
        llUnsubTipsLayout = view.findViewById(R.id.llUnsubTipsLayout);
        llUnsubResultLayout = view.findViewById(R.id.llUnsubResultLayout);
        llCrbtResultTipsLayout = view.findViewById(R.id.llCrbtResultTipsLayout);
        tvCrbtTipsName = view.findViewById(R.id.tvCrbtTipsName);
        btnCrbtTips = view.findViewById(R.id.btnCrbtTips);
        btnCrbtResult = view.findViewById(R.id.btnCrbtResult);
        btnVipResult = view.findViewById(R.id.btnVipResult);
        btnVipOpen = view.findViewById(R.id.btnVipOpen);
        btnUnsubTips = view.findViewById(R.id.btnUnsubTips);
        btnUnsubResult = view.findViewById(R.id.btnUnsubResult);
        tvCrbtResultSuccess = view.findViewById(R.id.tvCrbtResultSuccess);
        tvCrbtResultFail = view.findViewById(R.id.tvCrbtResultFail);
        tvVipResultSuccess = view.findViewById(R.id.tvVipResultSuccess);
        tvVipResultFail = view.findViewById(R.id.tvVipResultFail);
        tvUnsubResultSuccess = view.findViewById(R.id.tvUnsubResultSuccess);
        tvUnsubResultFail = view.findViewById(R.id.tvUnsubResultFail);
        tvUnsubTips = view.findViewById(R.id.tvUnsubTips);
        btnCrbtResultTips = view.findViewById(R.id.btnCrbtResultTips);

        ivTipsClose.setOnClickListener(this);
        btnCrbtTips.setOnClickListener(this);
        btnCrbtResult.setOnClickListener(this);
        btnVipResult.setOnClickListener(this);
        btnVipOpen.setOnClickListener(this);
        btnUnsubTips.setOnClickListener(this);
        btnUnsubResult.setOnClickListener(this);
        btnCrbtResultTips.setOnClickListener(this);

        // A separate loading dialog is built each time the view is created. It is kept apart from
        // this fragment's own window so the panels stay underneath it while a request runs.
        View loadingView = View.inflate(getActivity(), R.layout.diy_loading_layout, null);
        TextView textMsg = (TextView) loadingView.findViewById(R.id.loading_layout_text);
        textMsg.setText("请稍候...");
        dialog = new Dialog(getActivity(), R.style.MyDiaLog);
        dialog.setContentView(loadingView);
        dialog.setCanceledOnTouchOutside(false);

        // Arguments are optional. Missing keys leave type 0 and empty ring id and name, so no
        // panel is switched.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTipsType = bundle.getInt("type", 0);
            mRingId = bundle.getString("ringId", "");
            mRingName = bundle.getString("ringName", "");
        }
        //更改View的布局
        onChangeView(mTipsType);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first showing. A reply with code "200" (compared
        // ignoring case) always marks the user as VIP "1", whatever the panel.
        PostDataHandler.videoQueryVip(new PostDataHandler.CallBack() {
            @Override
            public void result(String info) {
                if (!ValueUtil.StringEmpty(info)){
                    NewGetCodeInfo mGetCodeInfo = GsonTool.fromJson(info, NewGetCodeInfo.class);
                    if (mGetCodeInfo != null && mGetCodeInfo.getCode().equalsIgnoreCase("200")) {
                        //设置VIP状态
                        UserManager.getInstance().setVip(DataHandler.getUserLevel(), "1");

                        //已发起开通会员时显示开通结果
                        if (mTipsType == 4 && isOpenVip) {
                            updateUI(5);
                            mTipsType = 0;
                        }
                    } else {
                        // Non-200 replies, empty replies and failures all go to showResultTips,
                        // which changes the view only after an open has been started.
                        showResultTips();
                    }
                } else {
                    showResultTips();
                }
            }

            @Override
            public void failure() {
                showResultTips();
            }
        });
    }

    /**
     * Every request callback reaches onChangeView only through here; onCreateView is the one
     * direct caller.
     */
    private void updateUI(final int type){
        if (type == 8) {
            //退订成功后设置VIP状态，level为0
            DataHandler.setVrbtLevel("0");
            UserManager.getInstance().setVip(DataHandler.getUserLevel(), "0");
        }
        // The request callbacks call this, so the view switch is posted to the UI thread whichever
        // thread the callback runs on. The type-8 level and VIP changes happen first, on the
        // calling thread. A dialog closed before the answer came has no activity and nothing to
        // show.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onChangeView(type);
            }
        });
    }

    /**
     * Used when the VIP query does not confirm membership after an open was started. It shows the
     * unconfirmed panel (10) once, then clears mTipsType so a later resume does not repeat it.
     */
    private void showResultTips(){
        if (mTipsType == 4 && isOpenVip) {
            updateUI(10);
            mTipsType = 0;
        }
    }

    /**
     * 根据type来更改View的显示
     * 1--初始化彩铃设置提示
     * 2--彩铃设置成功页面
     * 3--彩铃设置失败页面
     * 4--开通会员提示
     * 5--开通会员成功页面
     * 6--开通会员失败页面
     * 7--退订会员提示
     * 8--成功取消会员服务后
     * 9--取消会员服务失败
     * 10--开通结果未确认提示
     * @param type
     */
    private void onChangeView(int type){
        // Types outside 1–10, such as the default 0, match no case and change no visibility.
        switch (type){
            case 1:
                llCrbtTipsLayout.setVisibility(View.VISIBLE);
                llCrbtResultLayout.setVisibility(View.GONE);
                llVipResultLayout.setVisibility(View.GONE);
                llVipOpenLayout.setVisibility(View.GONE);
                llUnsubTipsLayout.setVisibility(View.GONE);
                llUnsubResultLayout.setVisibility(View.GONE);
                llCrbtResultTipsLayout.setVisibility(View.GONE);
                // The ring name is quoted inside the question text. It is empty when no "ringName"
                // argument was passed.
                tvCrbtTipsName.setText("是否设置“" + mRingName + "”为彩铃？");
                btnCrbtTips.setText("确定");
                break;
            // Types 2 and 3 share the ringtone result panel and differ only in which line is shown
            // and in the button label. Types 5/6 and 8/9 pair up the same way.
            case 2:
                llCrbtTipsLayout.setVisibility(View.GONE);
                llCrbtResultLayout.setVisibility(View.VISIBLE);
                llVipResultLayout.setVisibility(View.GONE);
                llVipOpenLayout.setVisibility(View.GONE);
                llUnsubTipsLayout.setVisibility(View.GONE);
                llCrbtResultTipsLayout.setVisibility(View.GONE);
                llUnsubResultLayout.setVisibility(View.GONE);
                tvCrbtResultSuccess.setVisibility(View.VISIBLE);
                tvCrbtResultFail.setVisibility(View.GONE);
                btnCrbtResult.setText("确定");
                break;
            case 3:
                llCrbtTipsLayout.setVisibility(View.GONE);
                llCrbtResultLayout.setVisibility(View.VISIBLE);
                llVipResultLayout.setVisibility(View.GONE);
                llVipOpenLayout.setVisibility(View.GONE);
                llUnsubTipsLayout.setVisibility(View.GONE);
                llCrbtResultTipsLayout.setVisibility(View.GONE);
                llUnsubResultLayout.setVisibility(View.GONE);
                tvCrbtResultSuccess.setVisibility(View.GONE);
                tvCrbtResultFail.setVisibility(View.VISIBLE);
                btnCrbtResult.setText("好的");
                break;
            // The open prompt sets no text, so its content comes from the layout alone.
            case 4:
                llCrbtTipsLayout.setVisibility(View.GONE);
                llCrbtResultLayout.setVisibility(View.GONE);
                llVipResultLayout.setVisibility(View.GONE);
                llVipOpenLayout.setVisibility(View.VISIBLE);
                llUnsubTipsLayout.setVisibility(View.GONE);
                llUnsubResultLayout.setVisibility(View.GONE);
                llCrbtResultTipsLayout.setVisibility(View.GONE);
                break;
            case 5:
                llCrbtTipsLayout.setVisibility(View.GONE);
                llCrbtResultLayout.setVisibility(View.GONE);
                llVipResultLayout.setVisibility(View.VISIBLE);
                llVipOpenLayout.setVisibility(View.GONE);
                llUnsubTipsLayout.setVisibility(View.GONE);
                llUnsubResultLayout.setVisibility(View.GONE);
                llCrbtResultTipsLayout.setVisibility(View.GONE);
                tvVipResultSuccess.setVisibility(View.VISIBLE);
                tvVipResultFail.setVisibility(View.GONE);
                btnVipResult.setText("确定");
                break;
            case 6:
                llCrbtTipsLayout.setVisibility(View.GONE);
                llCrbtResultLayout.setVisibility(View.GONE);
                llVipResultLayout.setVisibility(View.VISIBLE);
                llVipOpenLayout.setVisibility(View.GONE);
                llUnsubTipsLayout.setVisibility(View.GONE);
                llUnsubResultLayout.setVisibility(View.GONE);
                llCrbtResultTipsLayout.setVisibility(View.GONE);
                tvVipResultSuccess.setVisibility(View.GONE);
                tvVipResultFail.setVisibility(View.VISIBLE);
                btnVipResult.setText("好的");
                break;
            case 7:
                llCrbtTipsLayout.setVisibility(View.GONE);
                llCrbtResultLayout.setVisibility(View.GONE);
                llVipResultLayout.setVisibility(View.GONE);
                llVipOpenLayout.setVisibility(View.GONE);
                llUnsubTipsLayout.setVisibility(View.VISIBLE);
                llUnsubResultLayout.setVisibility(View.GONE);
                llCrbtResultTipsLayout.setVisibility(View.GONE);
                tvUnsubTips.setText("*退订视频彩铃会员服务后不能免费更换视频彩铃哦~~");
                break;
            case 8:
                llCrbtTipsLayout.setVisibility(View.GONE);
                llCrbtResultLayout.setVisibility(View.GONE);
                llVipResultLayout.setVisibility(View.GONE);
                llVipOpenLayout.setVisibility(View.GONE);
                llUnsubTipsLayout.setVisibility(View.GONE);
                llCrbtResultTipsLayout.setVisibility(View.GONE);
                llUnsubResultLayout.setVisibility(View.VISIBLE);
                tvUnsubResultSuccess.setVisibility(View.VISIBLE);
                tvUnsubResultFail.setVisibility(View.GONE);
                break;
            case 9:
                llCrbtTipsLayout.setVisibility(View.GONE);
                llCrbtResultLayout.setVisibility(View.GONE);
                llVipResultLayout.setVisibility(View.GONE);
                llVipOpenLayout.setVisibility(View.GONE);
                llUnsubTipsLayout.setVisibility(View.GONE);
                llUnsubResultLayout.setVisibility(View.VISIBLE);
                llCrbtResultTipsLayout.setVisibility(View.GONE);
                tvUnsubResultSuccess.setVisibility(View.GONE);
                tvUnsubResultFail.setVisibility(View.VISIBLE);
                break;
            case 10:
                llCrbtTipsLayout.setVisibility(View.GONE);
                llCrbtResultLayout.setVisibility(View.GONE);
                llVipResultLayout.setVisibility(View.GONE);
                llVipOpenLayout.setVisibility(View.GONE);
                llUnsubTipsLayout.setVisibility(View.GONE);
                llUnsubResultLayout.setVisibility(View.GONE);
                llCrbtResultTipsLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The close icon and all result buttons just dismiss the fragment,
        // while the three action buttons each start a request.
        switch (v.getId()){
            case R.id.ivTipsClose:
                //关闭弹窗
                dismiss();
                break;
            case R.id.btnCrbtTips:
                //设置视频彩铃
                if (!TextUtils.isEmpty(mRingId)) {
                    dialog.show();
                    PostDataHandler.videoSettingRing(mRingId, new PostDataHandler.CallBack() {
                        @Override
                        public void result(String info) {
                            // The loading dialog is dismissed before the result panel is chosen,
                            // so the result is not hidden behind it.
                            dialog.dismiss();
                            if (!TextUtils.isEmpty(info)) {
                                NewGetCodeInfo mGetCodeInfo = GsonTool.fromJson(info,NewGetCodeInfo.class);
                                if (mGetCodeInfo != null && mGetCodeInfo.getCode().equalsIgnoreCase("200")) {
                                    updateUI(2);
                                    // The ringtone name is stored only on a 200 reply, after the
                                    // success panel has been posted.
                                    DataHandler.setCrbtName(mRingName);
                                } else{
                                    updateUI(3);
                                }
                            } else {
                                updateUI(3);
                            }
                        }

                        @Override
                        public void failure() {
                            dialog.dismiss();
                            updateUI(3);
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "该视频暂不支持设置视频彩铃~", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnCrbtResult:
                //关闭弹窗
                dismiss();
                break;
            case R.id.btnVipResult:
                //关闭弹窗
                dismiss();
                break;
            case R.id.btnVipOpen:
                //开通会员服务
                dialog.show();
                PostDataHandler.videoOpenVip(new PostDataHandler.CallBack() {
                    @Override
                    public void result(String info) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(info)) {
                            NewGetCodeInfo mGetCodeInfo = GsonTool.fromJson(info, NewGetCodeInfo.class);
                            // The open reply is judged by whether a data object is present, not by
                            // its code, so any reply with data counts as started.
                            if (mGetCodeInfo != null) {
                                if (mGetCodeInfo.getData() != null) {
                                    NewGetCodeData data = mGetCodeInfo.getData();
                                    // This is set before the aid is checked. After an empty aid
                                    // shows panel 6 while mTipsType is still 4, a later onResume
                                    // can replace that panel with 5 or 10.
                                    isOpenVip = true;
                                    if (!TextUtils.isEmpty(data.getAid()) && isAdded()) {
                                        // The aid value is the page URL, passed under the "url"
                                        // extra. This dialog stays open, so its onResume shows the
                                        // open result on return. An empty aid shows the
                                        // open-failure view (6) instead; a dialog closed meanwhile
                                        // opens no page.
                                        //跳入webview页面看开通情况
                                        Intent intent = new Intent(getActivity(), MyWebView.class);
                                        intent.putExtra("url", data.getAid());
                                        startActivity(intent);
                                    } else {
                                        //url是空的
                                        updateUI(6);
                                    }
                                } else {
                                    updateUI(6);
                                }
                            } else {
                                updateUI(6);
                            }
                        } else {
                            updateUI(6);
                        }
                    }

                    @Override
                    public void failure() {
                        dialog.dismiss();
                        updateUI(6);
                    }
                });
                break;
            case R.id.btnCrbtResultTips:
                //关闭弹窗
                dismiss();
                break;
            case R.id.btnUnsubTips:
                //取消用户会员服务
                dialog.show();
                PostDataHandler.videoUnsubVip(new PostDataHandler.CallBack() {
                    @Override
                    public void result(String info) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(info)) {
                            NewGetCodeInfo mGetCodeInfo = GsonTool.fromJson(info, NewGetCodeInfo.class);
                            // On success the VIP flag is cleared here, and updateUI(8) clears it
                            // again together with the level.
                            if (mGetCodeInfo != null && mGetCodeInfo.getCode().equalsIgnoreCase("200")) {
                                //set vip=0
                                UserManager.getInstance().setVip(DataHandler.getUserLevel(), "0");
                                //退订成功
                                updateUI(8);
                            } else {
                                //退订失败
                                updateUI(9);
                            }
                        }else {
                            updateUI(9);
                        }
                    }

                    @Override
                    public void failure() {
                        dialog.dismiss();
                        updateUI(9);
                    }
                });
                break;
            case R.id.btnUnsubResult:
                //关闭弹窗
                dismiss();
                break;
            // Clicks on views without a listed id are ignored.
            default:
                break;
        }
    }
}
