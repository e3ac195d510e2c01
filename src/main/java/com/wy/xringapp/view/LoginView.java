/*
 * Shows a phone-number login popup that works in two steps: "get code" checks the number, asks the
 * server for an SMS code and starts a 60-second countdown, and "log in" sends the phone, the typed
 * code and the stored SMS reply. The phone number and SMS reply are kept in fields between the two
 * taps, and the countdown counter is shared by the click handler and the timer. On a "200" reply
 * the login data is saved, a broadcast is sent and the caller's listener is told.
 */
package com.wy.xringapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wy.xringapp.R;
import com.wy.xringapp.handle.DataHandler;
import com.wy.xringapp.handle.PostDataHandler;
import com.wy.xringapp.handle.PostDataHandler.CallBack;
import com.wy.xringapp.model.LoginInfo;
import com.wy.xringapp.model.SmsCodeInfo;
import com.wy.xringapp.tools.DialogTool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginView {
    private Activity activity;
    private LoginListener loginListener;
    /**
     * Set only when "get code" is tapped; the login tap reuses it, so it stays null if the user
     * logs in without first requesting a code.
     */
    private String phone;
    /**
     * Filled asynchronously by the SMS-code reply and passed to the login request; it is null
     * until that reply has been parsed.
     */
    private SmsCodeInfo smsCodeInfo;
    private TextView login_layout_hqyzm;
    private EditText login_layout_phone;
    /**
     * Shared by the click handler, which sizes the timer from it, and by CountDown, which
     * decrements it and puts it back to 60 when it finishes.
     */
    int secondsLeft = 60;

    public LoginView(Activity activity, LoginListener loginListener) {
        this.activity = activity;
        this.loginListener = loginListener;
    }

    /**
     * Builds a fresh popup each time it is called and wires the close, get-code and login buttons;
     * the popup is dismissed by the close icon or by a successful login.
     */
    @SuppressLint("NewApi")
    public void showLogin() {
        View contentView = View.inflate(activity, R.layout.login_layout, null);
        final PopupWindow popupWindow = DialogTool.showPopupWindow(contentView, Gravity.CENTER);
        ImageView login_layout_close = (ImageView) contentView.findViewById(R.id.login_layout_close);
        login_layout_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        TextView login_layout_ljdl = (TextView) contentView.findViewById(R.id.login_layout_ljdl);
        login_layout_hqyzm = (TextView) contentView.findViewById(R.id.login_layout_hqyzm);
        final EditText login_layout_yzm = (EditText) contentView.findViewById(R.id.login_layout_yzm);
        login_layout_phone = (EditText) contentView.findViewById(R.id.login_layout_phone);
        login_layout_ljdl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = login_layout_yzm.getText().toString();
                // Codes shorter than six characters are rejected with a toast and no request is
                // made.
                if (code.isEmpty() || code.length() < 6) {
                    Toast.makeText(activity, "请输6位数的验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                PostDataHandler.phoneLogin(phone, code, smsCodeInfo, new CallBack() {
                    @Override
                    public void result(String result) {
                        Gson gson = new Gson();
                        LoginInfo loginInfo = gson.fromJson(result, LoginInfo.class);
                        // Only a "200" code counts as success; any other code leaves the popup
                        // open with no message.
                        if (loginInfo.getCode().equals("200")) {
                            DataHandler.saveLoginInfo(loginInfo.getData());
                            DataHandler.setLogin();
                            // The broadcast, listener call and dismiss run through runOnUiThread,
                            // so they happen on the main thread whatever thread delivers the
                            // result.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent("com.wyapp.xring.LOGIN_SUCCESS_ACTION");
                                    activity.sendBroadcast(intent);
                                    loginListener.success();
                                    popupWindow.dismiss();
                                }
                            });
                        }

                    }

                    // A failed request gives no feedback and leaves the popup open.
                    @Override
                    public void failure() {

                    }
                });

            }
        });
        login_layout_hqyzm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = login_layout_phone.getText().toString();
                // Numbers shorter than 11 characters stop here; longer ones go on to the pattern,
                // which is anchored to exactly 11 digits and so rejects them.
                if (phone.isEmpty() || phone.length() < 11) {
                    Toast.makeText(activity, "请输入11位的手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    // The first two or three digits must be one of the listed prefixes, followed
                    // by eight digits; for example, a number starting 154 fails because 15
                    // excludes a third digit of 4.
                    Pattern p = Pattern.compile("^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147)|(166))\\d{8}$");
                    Matcher m = p.matcher(phone);
                    if (!m.matches()) {
                        Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The button is disabled before the request so that repeated taps cannot start
                    // a second request and timer; only CountDown.onFinish enables it again.
                    login_layout_hqyzm.setTextColor(activity.getResources().getColor(R.color.xlibrary_red));
                    login_layout_hqyzm.setClickable(false);
                    PostDataHandler.getSmsCode(phone, new CallBack() {
                        @Override
                        public void result(String result) {
                            Log.e("result", result);
                            Gson gson = new Gson();
                            smsCodeInfo = gson.fromJson(result, SmsCodeInfo.class);
                        }

                        @Override
                        public void failure() {
                        }
                    });
                    // secondsLeft is 60 here, giving 60000 ms with a tick every 1000 ms.
                    CountDown countDown = new CountDown(secondsLeft * 1000, 1000);
                    countDown.start();

                }
            }
        });
    }

    /**
     * Drives the "resend" label once per second and restores the get-code button when the time
     * runs out.
     */
    class CountDown extends CountDownTimer {
        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            login_layout_hqyzm.setText("获取验证码");
            login_layout_hqyzm.setTextColor(activity.getResources().getColor(R.color.xlibrary_white));
            login_layout_hqyzm.setClickable(true);
            // Resetting here lets the next tap start a full 60-second countdown again.
            secondsLeft = 60;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // secondsLeft is decremented before it is shown, so the label counts down from 59. At 0 the
            // text is left as it was until onFinish.
            secondsLeft--;
            if (secondsLeft > 0) {
                login_layout_hqyzm.setText("重新发送(" + secondsLeft + ")");
            }
        }
    }

    /**
     * Callback for the login result; this class only ever calls success.
     */
    public interface LoginListener {
        void success();

        void failure();
    }
}
