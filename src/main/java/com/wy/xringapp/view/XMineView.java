/*
 * Builds the "mine" screen and keeps it in step with the login and VIP state stored by
 * DataHandler. updateLogin reads the stored login type, phone, coloured-ring name and user level
 * and switches the header, logout row and VIP button between the logged-out and logged-in layouts,
 * then queries VIP status and may upgrade the display when the reply arrives. Login and logout
 * popups call updateLogin again after they change the stored state, and setMsg fills the ringtone
 * labels when the host calls it.
 */
package com.wy.xringapp.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vondear.rxtool.RxDataTool;
import com.wy.xringapp.R;
import com.wy.xringapp.activity.AboutActivity;
import com.wy.xringapp.activity.MyCollectingActivity;
import com.wy.xringapp.activity.UserFeedbackActivity;
import com.wy.xringapp.handle.DataHandler;
import com.wy.xringapp.handle.PostDataHandler;
import com.wy.xringapp.handle.PostDataHandler.CallBack;
import com.wy.xringapp.model.NewOrderCodeInfo;
import com.wy.xringapp.tools.DialogTool;
import com.wy.xringapp.tools.GsonTool;
import com.wy.xringapp.tools.RingtoneUtils;
import com.wy.xringapp.view.LoginView.LoginListener;

public class XMineView {
	private RelativeLayout xmine_view;
	private ImageView xmine_view_login_img;
	private TextView xmine_view_login;
	private LinearLayout xmine_view_about;
	private LinearLayout xmine_view_wdsc;
	private LinearLayout xmine_view_yhfk;
	private LinearLayout xmine_view_tcdl;
	private TextView xmine_view_wddx_txt;
	private TextView xmine_view_wdnz_txt;
	private TextView xmine_view_wdld_txt;
	private TextView xmine_view_tcdl_txt;
	private TextView xmine_view_wdcl_txt;
	private FragmentActivity activity;
	private LoginView loginView;
	private ImageView ivVipLogo;
	private TextView tvVipButton;

	public XMineView(FragmentActivity activity) {
		this.activity=activity;
		xmine_view = (RelativeLayout) View.inflate(activity, R.layout.xmine_view, null);
		xmine_view_login_img = (ImageView) xmine_view.findViewById(R.id.xmine_view_login_img);
		xmine_view_login = (TextView) xmine_view.findViewById(R.id.xmine_view_login);
		xmine_view_about = (LinearLayout) xmine_view.findViewById(R.id.xmine_view_about);
		xmine_view_wdsc = (LinearLayout) xmine_view.findViewById(R.id.xmine_view_wdsc);
		xmine_view_yhfk = (LinearLayout) xmine_view.findViewById(R.id.xmine_view_yhfk);
		xmine_view_tcdl = (LinearLayout) xmine_view.findViewById(R.id.xmine_view_tcdl);
		xmine_view_wddx_txt = (TextView) xmine_view.findViewById(R.id.xmine_view_wddx_txt);
		xmine_view_wdnz_txt = (TextView) xmine_view.findViewById(R.id.xmine_view_wdnz_txt);
		xmine_view_wdld_txt = (TextView) xmine_view.findViewById(R.id.xmine_view_wdld_txt);
		xmine_view_tcdl_txt = (TextView) xmine_view.findViewById(R.id.xmine_view_tcdl_txt);
		xmine_view_wdcl_txt = (TextView) xmine_view.findViewById(R.id.xmine_view_wdcl_txt);
		ivVipLogo = (ImageView) xmine_view.findViewById(R.id.ivVipLogo);
		tvVipButton = (TextView) xmine_view.findViewById(R.id.tvVipButton);
		// Opens an external web page for the coloured-ring service in a browser rather than inside
		// the app.
		xmine_view.findViewById(R.id.rl_ring).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://club.10155.com/h5/ring/index.html" + "?" + "c=YOUR_CHANNEL_ID"));
				// Prefers the stock browser; where it is absent, any browser opens the page.
				intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Clearing the component turns the explicit intent into a plain view intent,
					// so the system picks any app that can open the page.
					intent.setComponent(null);
					activity.startActivity(intent);
				}
			}
		});
		// One LoginView shared by the header text, head image and logout row; on success it
		// refreshes this screen.
		loginView=new LoginView(activity, new LoginListener() {
			@Override
			public void success() {
				Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
				updateLogin();
			}

			@Override
			public void failure() {

			}


		} );
		// The initial state is drawn before the listeners are attached, and the listeners read the
		// stored login type again on each click.
		updateLogin();
		setListener();


	}

	/**
	 * Chooses between two layouts from stored data: login type "4" gives the logged-out layout,
	 * otherwise a non-empty phone gives the logged-in layout; if neither holds, the views keep
	 * their current state.
	 */
	public void updateLogin() {
		DataHandler.getNickName();
		String icon=DataHandler.getIconUrl();
		String phone=DataHandler.getUserPhone();
		// The stored coloured-ring name, or the layout's 未设置 when none is stored.
		String crbtName = TextUtils.isEmpty(DataHandler.getCrbtName()) ? activity.getString(R.string.mine_not_set) : DataHandler.getCrbtName();
		// The logged-out layout hides the logout row but still shows the coloured-ring name.
		if("4".equals(DataHandler.getUserLoginType())){
			xmine_view_login.setText("请点击登录");
			xmine_view_login_img.setBackgroundResource(R.drawable.default_head_img);
			xmine_view_tcdl_txt.setText("立即登录");
			xmine_view_tcdl.setVisibility(View.GONE);
			xmine_view_wdcl_txt.setText(crbtName);
		}else if (!RxDataTool.isEmpty(phone)) {
			// The VIP button is made visible here because exitLogin hides it.
			xmine_view_tcdl.setVisibility(View.VISIBLE);
			tvVipButton.setVisibility(View.VISIBLE);
			// 隐藏手机号中间四位
			char[] p=phone.toCharArray();
			// Needs a phone of at least seven characters; an 11-digit number keeps its first three
			// and last four digits, with the four between shown as *.
			p[3]='*';
			p[4]='*';
			p[5]='*';
			p[6]='*';
			xmine_view_tcdl_txt.setText("退出登录");
			xmine_view_login.setText("用户"+new String(p));
			xmine_view_login_img.setBackgroundResource(R.drawable.head_img );
			if(icon!=null && !icon.equals("")){
			}

			// A stored level of "1" shows the VIP state at once, before the query below replies;
			// any other level shows the non-member state the layout starts with.
			ivVipLogo.setVisibility(View.GONE);
			tvVipButton.setText(R.string.mine_open_vip);
			String userLevel = DataHandler.getUserLevel();
			if (!TextUtils.isEmpty(userLevel)) {
				if (userLevel.equalsIgnoreCase("1")) { //vip
					ivVipLogo.setVisibility(View.VISIBLE);
					tvVipButton.setText("退订");
				}
			}

			// query vip info
			PostDataHandler.queryVip(new CallBack() {
				// Runs after the stored level has already been drawn; a "000000" status stores
				// level "1" and switches to the VIP display, and any other reply leaves the
				// display unchanged.
				@Override
				public void result(String result) {
					// Empty or unparsable replies are ignored.
					if (!TextUtils.isEmpty(result)) {
						NewOrderCodeInfo orderCodeInfo = GsonTool.fromJson(result, NewOrderCodeInfo.class);
						if (orderCodeInfo != null) {
							if (orderCodeInfo.getStatus().equalsIgnoreCase("000000")) {
								DataHandler.setUserLevel("1"); // vip
								// The level is saved first, so a VIP button tapped after this
								// reply uses the unsubscribe path.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ivVipLogo.setVisibility(View.VISIBLE);
										tvVipButton.setText("退订");
									}
								});
							}
						}
					}
				}

				@Override
				public void failure() {

				}
			});


			xmine_view_wdcl_txt.setText(crbtName);
		}

	}

	private void setListener() {

		xmine_view_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the header opens the login popup only in the logged-out state; once
				// logged in it does nothing.
				if("4".equals(DataHandler.getUserLoginType())){
					loginView.showLogin();
				}
			}
		});
		xmine_view_login_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if("4".equals(DataHandler.getUserLoginType())){
					loginView.showLogin();
				}
			}
		});

		xmine_view_about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,AboutActivity.class);
				activity.startActivity(intent);
			}
		});

		xmine_view_wdsc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("4".equals(DataHandler.getUserLoginType())) {
					// A separate LoginView is used so that a successful login goes straight to the
					// collection screen instead of refreshing this view.
					LoginView loginView = new LoginView(activity, new LoginListener() {
						@Override
						public void success() {
							Intent intent = new Intent(activity, MyCollectingActivity.class);
							activity.startActivity(intent);
						}

						@Override
						public void failure() {
						}
					});
					loginView.showLogin();
				} else {
					Intent intent = new Intent(activity, MyCollectingActivity.class);
					activity.startActivity(intent);
				}

			}
		});

		xmine_view_yhfk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UserFeedbackActivity.class);
				activity.startActivity(intent);
			}
		});

		xmine_view_tcdl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same row means "log in" or "log out" depending on the stored login type at
				// click time.
				if("4".equals(DataHandler.getUserLoginType())){
					loginView.showLogin();
				}else {
					exitLogin();
				}
			}
		});

		tvVipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the level at click time; an empty level or any level other than "1" opens
				// the same dialog, code 4.
				String userLevel = DataHandler.getUserLevel();
				if (!TextUtils.isEmpty(userLevel)) {
					if (userLevel.equalsIgnoreCase("1")) { //vip
						//退订
						DialogTool dialogTool = new DialogTool();
						dialogTool.showTips(activity, 7);
					} else {
						//订阅包月
						DialogTool dialogTool1 = new DialogTool();
						dialogTool1.showTips(activity, 4);
					}
				} else {
					DialogTool dialogTool1 = new DialogTool();
					dialogTool1.showTips(activity, 4);
				}
			}
		});

	}
	
	public RelativeLayout getView(){
		return xmine_view;
	}

	/**
	 * Reads the current notification, alarm and phone ringtone titles; the constructor does not
	 * call it, so the labels keep their layout text until the host does.
	 */
	public void setMsg() {
		xmine_view_wddx_txt.setText(RingtoneUtils.getRingtoneTitle(RingtoneManager.TYPE_NOTIFICATION, activity));
		xmine_view_wdnz_txt.setText(RingtoneUtils.getRingtoneTitle(RingtoneManager.TYPE_ALARM, activity));
		xmine_view_wdld_txt.setText(RingtoneUtils.getRingtoneTitle(RingtoneManager.TYPE_RINGTONE, activity));
	}
	/**
	 * Shows a confirmation popup; nothing is cleared unless the confirm button is tapped.
	 */
	private void  exitLogin(){
		View contentView = View.inflate(activity, R.layout.exit_login, null);
		final PopupWindow popupWindow =DialogTool.showPopupWindow(contentView, Gravity.CENTER);
		ImageView exit_login_close = (ImageView) contentView.findViewById(R.id.exit_login_close);
		TextView exit_login_qr = (TextView) contentView.findViewById(R.id.exit_login_qr);
		exit_login_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		exit_login_qr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored data is cleared before updateLogin so that the refresh reads the
				// logged-out state.
				DataHandler.exitLogin();
				updateLogin();
				Toast.makeText(activity, "已退出登录", Toast.LENGTH_SHORT).show();
				popupWindow.dismiss();
				// Hidden after updateLogin so that the VIP logo and button end up hidden whichever
				// branch the refresh took.
				ivVipLogo.setVisibility(View.GONE);
				tvVipButton.setVisibility(View.GONE);

			}
		});
	}
}
