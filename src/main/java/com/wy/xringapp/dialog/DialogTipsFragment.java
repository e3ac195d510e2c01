/*
 * Shows one of six panels in a frameless DialogFragment, picked by a number from 1 to 9: the Crbt
 * confirm and result panels, the VIP open and result panels, and the unsubscribe confirm and
 * result panels. The starting number, ring id and ring name come from the arguments in
 * onCreateView. Confirm buttons send a PostDataHandler request under a separate loading dialog,
 * parse any answer into NewOrderCodeInfo and switch to a success or failure panel through
 * updateUI. Opening VIP detours through MyWebView, and onResume reports success on the way back.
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
import com.wy.xringapp.model.NewOrderCodeInfo;
import com.wy.xringapp.tools.GsonTool;

public class DialogTipsFragment extends DialogFragment implements View.OnClickListener {

    private LinearLayout llCrbtTipsLayout;
    private LinearLayout llCrbtResultLayout;
    private LinearLayout llVipOpenLayout;
    private LinearLayout llVipResultLayout;
    private LinearLayout llUnsubTipsLayout;
    private LinearLayout llUnsubResultLayout;
    private ImageView ivTipsClose;
    private View view;
    private TextView tvCrbtTipsName;
    private Button btnCrbtTips;
    private Button btnCrbtResult;
    private Button btnVipResult;
    private Button btnVipOpen;
    private Button btnUnsubTips;
    private Button btnUnsubResult;
    private TextView tvCrbtResultSuccess;
    private TextView tvCrbtResultFail;
    private TextView tvVipResultSuccess;
    private TextView tvVipResultFail;
    private TextView tvUnsubResultSuccess;
    private TextView tvUnsubResultFail;

    /**
     * Set only when openVip returns status "000000" and a page to open. onResume reads it to show
     * the VIP success panel.
     */
    private boolean isOpenVip = false;
    /**
     * Request key for settingCrbt; an empty id sends no request and shows a toast instead.
     */
    private String mRingId;
    /**
     * Shown in the panel 1 question and stored through DataHandler.setCrbtName once that request
     * matches.
     */
    private String mRingName;
    /**
     * Loading dialog shown while a request is out; each callback, on every path, dismisses it
     * first.
     */
    private Dialog dialog;
    /**
     * Current panel number. onChangeView has no case for 0, so a fragment opened without a "type"
     * argument keeps the visibility the layout itself declares. onResume acts only while this is
     * 4.
     */
    private int mTipsType = 0; 

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, drawn with the MyDiaLog theme, which the loading dialog also uses.
        setStyle(STYLE_NO_FRAME, R.style.MyDiaLog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_tips_layout, null);

        ivTipsClose = view.findViewById(R.id.ivTipsClose);
        llCrbtTipsLayout = view.findViewById(R.id.llCrbtTipsLayout);
        llCrbtResultLayout = view.findViewById(R.id.llCrbtResultLayout);
        llVipResultLayout = view.findViewById(R.id.llVipResultLayout);
        llVipOpenLayout = view.findViewById(R.id.llVipOpenLayout);
        llUnsubTipsLayout = view.findViewById(R.id.llUnsubTipsLayout);
        llUnsubResultLayout = view.findViewById(R.id.llUnsubResultLayout);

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

        ivTipsClose.setOnClickListener(this);
        btnCrbtTips.setOnClickListener(this);
        btnCrbtResult.setOnClickListener(this);
        btnVipResult.setOnClickListener(this);
        btnVipOpen.setOnClickListener(this);
        btnUnsubTips.setOnClickListener(this);
        btnUnsubResult.setOnClickListener(this);
        // Built once per view creation and reused by all three requests; its text reads "please
        // wait".
        View loadingView = View.inflate(getActivity(), R.layout.diy_loading_layout, null);
        TextView tv = loadingView.findViewById(R.id.loading_layout_text);
        tv.setText("请稍候...");
        dialog = new Dialog(getActivity(), R.style.MyDiaLog);
        dialog.setContentView(loadingView);
        dialog.setCanceledOnTouchOutside(false);

        // getString with a default returns "" both for a missing key and for a stored null, so
        // with arguments present the id and name are never null. Without arguments they stay null
        // and the type stays 0.
        Bundle args = getArguments();
        if (args != null) {
            mTipsType = args.getInt("type", 0);
            mRingId = args.getString("ringId", "");
            mRingName = args.getString("ringName", "");
        }
        // Chosen before the view is returned, so the first frame already shows the requested
        // panel.
        onChangeView(mTipsType);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only on a resume after the VIP page was opened; the first resume of a type-4 dialog
        // finds isOpenVip false and changes nothing. Example: type 4, the open request matches
        // with a non-empty aid, isOpenVip becomes true and MyWebView starts. When the user
        // returns, this shows panel 5 and sets mTipsType to 0, so later resumes leave panel 5
        // alone.
        if (mTipsType == 4) {
            if (isOpenVip){
                onChangeView(5);
                mTipsType = 0;
            }
        }
    }

    /**
     * 更新UI
     *
     * @param type 更新不同页面 1：彩铃设置 2：彩铃成功 3：彩铃失败 4：开通VIP 5：会员成功 6：会员失败 7：退订提示 8：退订成功 9：退订失败
     */
    private void updateUI(final int type) {
        // Request callbacks may run off the main thread, so the view change is posted with
        // runOnUiThread. When already on the UI thread, it runs immediately. A dialog closed
        // before the answer came has no activity and nothing to show.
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
     * Every case sets all six panel layouts with exactly one visible, so the result never depends
     * on the panel shown before. Result panels also choose the success or failure line, and the
     * Crbt and VIP result buttons read "确定" after success and "好的" after failure. A number outside
     * 1 to 9 changes nothing.
     */
    private void onChangeView(int type) {
        switch (type) {
            case 1:
                llCrbtTipsLayout.setVisibility(View.VISIBLE);
                llCrbtResultLayout.setVisibility(View.GONE);
                llVipResultLayout.setVisibility(View.GONE);
                llVipOpenLayout.setVisibility(View.GONE);
                llUnsubTipsLayout.setVisibility(View.GONE);
                llUnsubResultLayout.setVisibility(View.GONE);
                tvCrbtTipsName.setText("是否设置“" + mRingName + "”为彩铃？");
                btnCrbtTips.setText("确定");
                break;
            case 2:
                llCrbtTipsLayout.setVisibility(View.GONE);
                llCrbtResultLayout.setVisibility(View.VISIBLE);
                llVipResultLayout.setVisibility(View.GONE);
                llVipOpenLayout.setVisibility(View.GONE);
                llUnsubTipsLayout.setVisibility(View.GONE);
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
                llUnsubResultLayout.setVisibility(View.GONE);
                tvCrbtResultSuccess.setVisibility(View.GONE);
                tvCrbtResultFail.setVisibility(View.VISIBLE);
                btnCrbtResult.setText("好的");
                break;
            // Cases 4 and 7 are confirm panels with fixed text, so only visibility changes.
            case 4:
                llCrbtTipsLayout.setVisibility(View.GONE);
                llCrbtResultLayout.setVisibility(View.GONE);
                llVipResultLayout.setVisibility(View.GONE);
                llVipOpenLayout.setVisibility(View.VISIBLE);
                llUnsubTipsLayout.setVisibility(View.GONE);
                llUnsubResultLayout.setVisibility(View.GONE);
                break;
            case 5:
                llCrbtTipsLayout.setVisibility(View.GONE);
                llCrbtResultLayout.setVisibility(View.GONE);
                llVipResultLayout.setVisibility(View.VISIBLE);
                llVipOpenLayout.setVisibility(View.GONE);
                llUnsubTipsLayout.setVisibility(View.GONE);
                llUnsubResultLayout.setVisibility(View.GONE);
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
                break;
            // The unsubscribe result button keeps its layout text in both outcomes.
            case 8:
                llCrbtTipsLayout.setVisibility(View.GONE);
                llCrbtResultLayout.setVisibility(View.GONE);
                llVipResultLayout.setVisibility(View.GONE);
                llVipOpenLayout.setVisibility(View.GONE);
                llUnsubTipsLayout.setVisibility(View.GONE);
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
                tvUnsubResultSuccess.setVisibility(View.GONE);
                tvUnsubResultFail.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; all seven listeners set in onCreateView point here.
        switch (v.getId()) {
            case R.id.ivTipsClose:
                this.dismiss();
                break;
            case R.id.btnCrbtTips:
                if (!TextUtils.isEmpty(mRingId)) {
                    // Shown before the request so it covers the wait until a callback dismisses
                    // it.
                    dialog.show();
                    PostDataHandler.settingCrbt(mRingId, new PostDataHandler.CallBack() {
                        @Override
                        public void result(String result) {
                            dialog.dismiss();
                            // An empty answer, an answer that parses to null, any status other
                            // than "000000" (compared ignoring case) and failure() all end on
                            // panel 3.
                            if (!TextUtils.isEmpty(result)) {
                                NewOrderCodeInfo orderCodeInfo = GsonTool.fromJson(result, NewOrderCodeInfo.class);
                                if (orderCodeInfo != null && orderCodeInfo.getStatus().equalsIgnoreCase("000000")) {
                                    // updateUI may only post the panel change, so the ring name
                                    // can be stored before panel 2 actually appears.
                                    updateUI(2);
                                    DataHandler.setCrbtName(mRingName);
                                } else {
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
                    Toast.makeText(getActivity(), "该歌曲暂不支持设置彩铃~", Toast.LENGTH_SHORT).show();
                }
                break;
            // Each result button only closes the fragment; any stored state was already written in
            // the callback.
            case R.id.btnCrbtResult:
                this.dismiss();
                break;
            case R.id.btnVipResult:
                this.dismiss();
                break;
            case R.id.btnVipOpen:
                dialog.show();
                // Same shape as the Crbt request, but every path other than a matching status with
                // a non-empty aid ends on panel 6.
                PostDataHandler.openVip(new PostDataHandler.CallBack() {
                    @Override
                    public void result(String result) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(result)) {
                            NewOrderCodeInfo orderCodeInfo = GsonTool.fromJson(result, NewOrderCodeInfo.class);
                            if (orderCodeInfo != null && orderCodeInfo.getStatus().equalsIgnoreCase("000000")) {
                                // A non-empty aid is opened as a URL in MyWebView, and on return
                                // onResume shows success. An empty aid shows failure (6) at once and
                                // leaves isOpenVip false. A dialog closed meanwhile opens no page.
                                if (!TextUtils.isEmpty(orderCodeInfo.getAid()) && isAdded()) {
                                    isOpenVip = true;
                                    Intent intent = new Intent(getActivity(), MyWebView.class);
                                    intent.putExtra("url", orderCodeInfo.getAid());
                                    startActivity(intent);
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
            case R.id.btnUnsubTips:
                dialog.show();
                // Unsubscribing needs only the status compare; unlike opening VIP, there is no
                // follow-up page.
                PostDataHandler.unsubVip(new PostDataHandler.CallBack() {
                    @Override
                    public void result(String result) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(result)) {
                            NewOrderCodeInfo orderCodeInfo = GsonTool.fromJson(result, NewOrderCodeInfo.class);
                            if (orderCodeInfo != null && orderCodeInfo.getStatus().equalsIgnoreCase("000000")) {
                                // The local user level is reset to "0" only on a matching status,
                                // before panel 8; on panel 9 it is left as it was.
                                DataHandler.setUserLevel("0");
                                updateUI(8);
                            } else {
                                updateUI(9);
                            }
                        } else {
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
                this.dismiss();
                break;
        }
    }
}
