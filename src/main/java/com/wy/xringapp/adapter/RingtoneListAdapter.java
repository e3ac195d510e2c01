/*
 * Adapts a list of RingInfo items into rows that each show a ring's number, name, singer,
 * duration, play count, favourite state and a ringback badge. Each row also wires four actions:
 * play/stop preview, like, set as ringback, and download-then-set-as-system-sound. Playback state
 * is shared across all adapters through static fields on Constant. Those fields hold the playing
 * RingInfo and its row views, so starting a new ring first resets the previous row. Like, ringback
 * and download go through LoginView first when the user login type is "4", and run only on its
 * success callback.
 */
package com.wy.xringapp.adapter;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wy.xringapp.R;
import com.wy.xringapp.handle.Constant;
import com.wy.xringapp.handle.DataHandler;
import com.wy.xringapp.handle.DownloadFileHandle;
import com.wy.xringapp.handle.PostDataHandler;
import com.wy.xringapp.model.ClickCommentResultInfo;
import com.wy.xringapp.model.RingInfo;
import com.wy.xringapp.tools.DialogTool;
import com.wy.xringapp.tools.FileUtil;
import com.wy.xringapp.tools.MusicPlayer;
import com.wy.xringapp.tools.RingtoneUtils;
import com.wy.xringapp.tools.ValueUtil;
import com.wy.xringapp.view.LoginView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RingtoneListAdapter extends BaseAdapter {

	FragmentActivity activity;

	/**
	 * Backing rows for getView; getCount treats null as zero rows, and the one-argument
	 * constructor leaves it null until setData or replaceList supplies a list.
	 */
	List<RingInfo> data;

	/**
	 * Created with the adapter, so it posts to that thread's looper; showBellSetLayout uses it for
	 * the delayed popup dismiss.
	 */
	private Handler myHandler = new Handler();

	/**
	 * Passed to PostDataHandler.doLike and also picks the behaviour after a successful like: zero
	 * removes the row, any other value toggles the heart in place.
	 */
	int type;

	public RingtoneListAdapter(FragmentActivity activity, List<RingInfo> data, int type) {
		super();
		this.activity = activity;
		this.data = data;
		this.type = type;
	}

	public void setData(List<RingInfo> data) {
		this.data = data;
	}

	public List<RingInfo> getData() {
		return data;
	}

	public RingtoneListAdapter(FragmentActivity activity) {
		super();
		this.activity = activity;

	}

	@Override
	public int getCount() {
		if (data == null || data.size() == 0)
			return 0;
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		// Rows are recycled, so every view state and click listener below is rebound on each call
		// rather than only when the row is first inflated.
		if (convertView == null) {
			v = View.inflate(activity, R.layout.ringtone_list_item, null);
		} else {
			v = convertView;
		}

		final RingInfo ringInfo = data.get(position);

		final TextView ringtone_list_item_num = (TextView) v.findViewById(R.id.ringtone_list_item_num);

		final ImageView ringtone_list_item_play_icon = (ImageView) v.findViewById(R.id.ringtone_list_item_play_icon);
		final ImageView ringtone_list_item_sc_img = (ImageView) v.findViewById(R.id.ringtone_list_item_sc_img);
		ImageView ringtone_list_item_crbt_img = (ImageView) v.findViewById(R.id.ringtone_list_item_crbt_img);

		// Both branches set the icon so a recycled row never keeps the previous item's favourite
		// state.
		if (ringInfo.getIsLike() == 0) {
			ringtone_list_item_sc_img.setBackgroundResource(R.drawable.x_collection_n);
		} else {
			ringtone_list_item_sc_img.setBackgroundResource(R.drawable.x_collection_y);
		}

		final TextView ringtone_list_item_name = (TextView) v.findViewById(R.id.ringtone_list_item_name);
		TextView ringtone_list_item_singerName = (TextView) v.findViewById(R.id.ringtone_list_item_singerName);

		final TextView ringtone_list_item_time = (TextView) v.findViewById(R.id.ringtone_list_item_time);
		TextView ringtone_list_item_play_num = (TextView) v.findViewById(R.id.ringtone_list_item_play_num);
		final TextView tvCrbtIcon = (TextView) v.findViewById(R.id.tvCrbtIcon);

		final LinearLayout ringtone_list_item_ll = (LinearLayout) v.findViewById(R.id.ringtone_list_item_ll);

		LinearLayout xlibrary_type_list_item_sc_ll = (LinearLayout) v.findViewById(R.id.xlibrary_type_list_item_sc_ll);
		LinearLayout xlibrary_type_list_item_crbt_ll = (LinearLayout) v
				.findViewById(R.id.xlibrary_type_list_item_crbt_ll);
		LinearLayout ringtone_list_item_sls_ll = (LinearLayout) v.findViewById(R.id.ringtone_list_item_sls_ll);
		ringtone_list_item_name.setText(ringInfo.getRingName());
		ringtone_list_item_singerName.setText(ringInfo.getSingerName());

		String ringPlayTime = ringInfo.getRingPlayTime();
		final String ringType = ringInfo.getRingingType();
		final String ringingId = ringInfo.getRingingId();
		final String operateType = ringInfo.getOperateType();

		// The ringback badge shows only when type, id and operate type are all non-empty and both
		// type fields equal "2"; the ringback click handler applies the same test.
		if (!TextUtils.isEmpty(ringType) && !TextUtils.isEmpty(ringingId) && !TextUtils.isEmpty(operateType)) {
			if (ringType.equalsIgnoreCase("2") && operateType.equalsIgnoreCase("2")) {
				tvCrbtIcon.setVisibility(View.VISIBLE);
			} else {
				tvCrbtIcon.setVisibility(View.GONE);
			}
		} else {
			tvCrbtIcon.setVisibility(View.GONE);
		}

		// An empty primary duration falls back to the alternate duration field.
		if (ringPlayTime == null || "".equals(ringPlayTime)) {
			ringPlayTime = ringInfo.getRingingPalyTime();
		}
		long time = 0;
		// A value with the seconds character is read as seconds, e.g. "15秒" gives 15; a bare
		// number is read as milliseconds, e.g. "30000" gives 30. Parse errors are swallowed and
		// leave time at 0.
		try {
			if (ringPlayTime != null && !"".equals(ringPlayTime)) {
				if (ringPlayTime.contains("秒")) {
					time = Long.parseLong(ringPlayTime.replace("秒", ""));
				} else {
					time = Long.parseLong(ringPlayTime);
					time = time / 1000;
				}
			}

		} catch (Exception e) {
		}

		// A zero or unparsed duration displays formatTime(48) instead of formatTime(0).
		ringtone_list_item_time.setText(ValueUtil.formatTime(time == 0 ? 48 : time));
		ringtone_list_item_play_num.setText(ringInfo.getRingingPlayAmount());

		// One-based, zero-padded below ten: position 0 shows "01", position 9 shows "10".
		int num = position + 1;
		ringtone_list_item_num.setText(num < 10 ? "0" + num : "" + num);

		updateUI(ringtone_list_item_play_icon, ringtone_list_item_num, ringtone_list_item_name, ringInfo);

		ringtone_list_item_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A different ring was playing, possibly in another adapter, so its flag is
				// cleared and its row views are reset before this row takes over the shared
				// Constant fields.
				if (Constant.current_play_ring != null && Constant.current_play_ring != ringInfo) {
					Constant.current_play_ring.setPlay(false);
					updateUI(Constant.current_ringtone_list_item_play_icon, Constant.current_ringtone_list_item_num,
							Constant.current_ringtone_list_item_name, Constant.current_play_ring);
				}
				Constant.current_play_ring = ringInfo;
				Constant.current_ringtone_list_item_play_icon = ringtone_list_item_play_icon;
				Constant.current_ringtone_list_item_num = ringtone_list_item_num;
				Constant.current_ringtone_list_item_name = ringtone_list_item_name;

				// Clicking the playing row stops it; otherwise playback starts at offset 0 from
				// the listen URL.
				if (ringInfo.isPlay()) {
					ringInfo.setPlay(false);
					MusicPlayer.stop();

				} else {
					ringInfo.setPlay(true);
					MusicPlayer.play(activity, ringInfo.getRingingListenUrl(), 0, new MusicPlayer.OnCompletionListener() {

						@Override
						public void updateRange(float range) {

						}

						@Override
						public void onCompletion() {
							// Playback ended, so the row returns to its number view. The duration
							// text keeps the last progress value written by start.
							ringInfo.setPlay(false);
							updateUI(ringtone_list_item_play_icon, ringtone_list_item_num, ringtone_list_item_name,
									ringInfo);
						}

						@Override
						public void start(long currentTime) {
							// Progress in milliseconds replaces the duration text with elapsed
							// seconds.
							ringtone_list_item_time.setText(ValueUtil.formatTime(currentTime / 1000));
						}

					});
				}
				// Applied right after the toggle, so the icon and colour change immediately rather
				// than waiting for a player callback.
				updateUI(ringtone_list_item_play_icon, ringtone_list_item_num, ringtone_list_item_name, ringInfo);

			}
		});
		xlibrary_type_list_item_sc_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Login type "4" first shows LoginView; the like runs only on success, and a
				// failed login does nothing.
				if ("4".equals(DataHandler.getUserLoginType())) {
					new LoginView(activity, new LoginView.LoginListener() {

						@Override
						public void success() {
							doLike(ringInfo, ringtone_list_item_sc_img, position);

						}

						@Override
						public void failure() {

						}
					}).showLogin();
				} else {
					doLike(ringInfo, ringtone_list_item_sc_img, position);

				}

			}
		});
		xlibrary_type_list_item_crbt_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(ringType) || TextUtils.isEmpty(ringingId) || TextUtils.isEmpty(operateType)
						|| !ringType.equalsIgnoreCase("2") || !operateType.equalsIgnoreCase("2")) {
					// The same eligibility rule as the badge; ineligible rings stop here before
					// any login prompt.
					Toast.makeText(activity, "该歌曲暂不支持设置彩铃~", Toast.LENGTH_SHORT).show();
					return;
				}

				if ("4".equals(DataHandler.getUserLoginType())) {

					new LoginView(activity, new LoginView.LoginListener() {

						@Override
						public void success() {
							doSetCrbt(ringInfo, position);

						}

						@Override
						public void failure() {

							Toast.makeText(activity, "登录失败，请稍候再试~", Toast.LENGTH_SHORT).show();
						}
					}).showLogin();

				} else {
					doSetCrbt(ringInfo, position);

				}

			}
		});
		ringtone_list_item_sls_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// From Android M on, writing system ringtones needs WRITE_SETTINGS. Without it,
				// the app's system settings page opens and the click ends, so the user must tap
				// again after granting.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					boolean settingsCanWrite = Settings.System.canWrite(activity);
					if (!settingsCanWrite) {
						Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:" + activity.getPackageName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
						return;
					}

				}

				if ("4".equals(DataHandler.getUserLoginType())) {
					new LoginView(activity, new LoginView.LoginListener() {

						@Override
						public void success() {
							download(ringInfo);
						}

						@Override
						public void failure() {

						}
					}).showLogin();
				} else {
					download(ringInfo);
				}

			}
		});

		return v;
	}

	private void doSetCrbt(RingInfo info, int position) {

		// A user level of "1" gets tips dialog type 1 with the ring's id and name; every other
		// level gets type 4.
		if (DataHandler.getUserLevel().equalsIgnoreCase("1")) {
			new DialogTool().showTips(activity, 1, info.getRingingId(), info.getRingName());

			return;
		} else {

			new DialogTool().showTips(activity, 4);

			return;
		}

	}

	/**
	 * The server reply is parsed as ClickCommentResultInfo. Only code "200" changes anything, and
	 * the UI work is posted with runOnUiThread. A failure leaves the row as it was.
	 */
	private void doLike(final RingInfo ringInfo, final ImageView ringtone_list_item_sc_img, final int position) {
		PostDataHandler.doLike(type, ringInfo.getId(), new PostDataHandler.CallBack() {

			@Override
			public void result(String data) {
				ClickCommentResultInfo info = new Gson().fromJson(data, ClickCommentResultInfo.class);
				if (info.getCode().equals("200")) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (type != 0) {
								if (ringInfo.getIsLike() == 1) {
									ringInfo.setIsLike(0);
									ringtone_list_item_sc_img.setBackgroundResource(R.drawable.x_collection_n);
								} else {
									ringInfo.setIsLike(1);
									ringtone_list_item_sc_img.setBackgroundResource(R.drawable.x_collection_y);
								}
							} else {
								// With type zero the row itself is dropped. The matching ring in
								// other adapters is then found by id and marked unliked.
								ringInfo.setIsLike(0);
								RingtoneListAdapter.this.data.remove(position);
								RingtoneListAdapter.this.notifyDataSetChanged();
								// Only entries from Constant.xlibrary_view_lists whose adapter is
								// a RingtoneListAdapter are scanned.
								for (int u = 0; u < Constant.xlibrary_view_lists.size(); u++) {
									if (!(Constant.xlibrary_view_lists.get(u).getRingtoneListAdapter() instanceof RingtoneListAdapter)) {
										continue;
									}
									RingtoneListAdapter rla = (RingtoneListAdapter) Constant.xlibrary_view_lists.get(u)
											.getRingtoneListAdapter();
									List<RingInfo> otherData = rla.getData();
									for (int y = 0; y < otherData.size(); y++) {
										RingInfo temp = otherData.get(y);
										if (ringInfo.getId().equals(temp.getId())) {
											temp.setIsLike(0);
											rla.notifyDataSetChanged();
											// This return leaves run() entirely, so only the first
											// adapter holding a matching id is updated.
											return;
										}
									}
								}

							}

						}
					});

				}
			}

			@Override
			public void failure() {
			}
		});
	}

	/**
	 * Swaps in a new list reference, whereas updateList appends to the current list.
	 */
	public void replaceList(List<RingInfo> data2) {
		data = data2;
		this.notifyDataSetChanged();
	}

	/**
	 * A null page is ignored. Otherwise data must already be non-null, since the items are added
	 * to it in place.
	 */
	public void updateList(List<RingInfo> i_data) {
		if (i_data == null) {
			return;
		}
		data.addAll(i_data);
		this.notifyDataSetChanged();
	}

	private void download(final RingInfo info) {
		// The file is named after the ring name under a fixed ring directory, and an existing file
		// is reused without downloading again.
		final File ringDir = new File(FileUtil.getSdcardPath() + "/my_xlibrary/ring/");
		final File outfile = new File(FileUtil.getSdcardPath() + "/my_xlibrary/ring/" + info.getRingName() + ".mp3");
		// A name such as "../x" resolves outside the ring directory, so it is refused with the
		// same toast as a network failure.
		if (!isInsideDir(ringDir, outfile)) {
			Toast.makeText(activity, "下载失败，请查看网络是否正常", Toast.LENGTH_SHORT).show();
			return;
		}
		if (outfile.exists()) {
			showBellSetLayout(outfile.getAbsolutePath());
		} else {
			// The loading popup is dismissed on both the failure and complete paths, each time on
			// the UI thread.
			final PopupWindow popupWindow = DialogTool.showLoading(activity, "下载中...");
			DownloadFileHandle.downloadFile(info.getRingingDownloadUrl(), outfile, new DownloadFileHandle.DownloadListener() {

				@Override
				public void progress(int step) {

				}

				@Override
				public void failure() {
					// The partial file is deleted so a later tap does not find it and treat it as
					// a finished download.
					if (outfile.exists()) {
						outfile.delete();
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(activity, "下载失败，请查看网络是否正常", Toast.LENGTH_SHORT).show();
							popupWindow.dismiss();
						}
					});
				}

				@Override
				public void complete() {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							popupWindow.dismiss();
							showBellSetLayout(outfile.getAbsolutePath());
						}
					});

				}
			});
		}
	}

	/**
	 * Compares canonical paths with a trailing separator, so a sibling such as "ring2" does not
	 * pass as inside "ring". Any IOException while resolving counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A playing ring hides its number, shows the play icon and turns the name yellow; otherwise
	 * the number and white name return.
	 */
	private void updateUI(ImageView ringtone_list_item_play_icon, TextView ringtone_list_item_num,
			TextView ringtone_list_item_name, RingInfo ringInfo) {

		if (ringInfo.isPlay()) {
			ringtone_list_item_num.setVisibility(View.GONE);
			ringtone_list_item_play_icon.setVisibility(View.VISIBLE);
			ringtone_list_item_name.setTextColor(activity.getResources().getColor(R.color.xlibrary_yellow));

		} else {
			ringtone_list_item_num.setVisibility(View.VISIBLE);
			ringtone_list_item_play_icon.setVisibility(View.GONE);
			ringtone_list_item_name.setTextColor(activity.getResources().getColor(R.color.xlibrary_white));
		}

	}

	/**
	 * 显示设置铃声布局
	 */
	private void showBellSetLayout(final String path) {
		// Cancel dismisses the popup at once. Each of the three options highlights its label,
		// schedules the dismiss 800 ms later on myHandler, then sets the file as the ringtone,
		// alarm or notification sound through RingtoneUtils.
		View v = View.inflate(activity, R.layout.bell_set_layout, null);
		final PopupWindow popupWindow = DialogTool.showPopupWindow(v, Gravity.CENTER);
		TextView bell_set_layout_qx = (TextView) v.findViewById(R.id.bell_set_layout_qx);
		final LinearLayout bell_set_layout_swld = (LinearLayout) v.findViewById(R.id.bell_set_layout_swld);
		LinearLayout bell_set_layout_swnz = (LinearLayout) v.findViewById(R.id.bell_set_layout_swnz);
		LinearLayout bell_set_layout_swdx = (LinearLayout) v.findViewById(R.id.bell_set_layout_swdx);
		final TextView bell_set_layout_swld_text = (TextView) v.findViewById(R.id.bell_set_layout_swld_text);
		final TextView bell_set_layout_swnz_text = (TextView) v.findViewById(R.id.bell_set_layout_swnz_text);
		final TextView bell_set_layout_swdx_text = (TextView) v.findViewById(R.id.bell_set_layout_swdx_text);

		bell_set_layout_qx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		bell_set_layout_swld.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bell_set_layout_swld_text.setTextColor(activity.getResources().getColor(R.color.xlibrary_yellow));
				myHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						popupWindow.dismiss();
					}
				}, 800);
				RingtoneUtils.setMyRingtone(path, activity);
				RingtoneUtils.setSoundWithToast(path, activity, RingtoneManager.TYPE_RINGTONE, "设置来电铃声成功！");
			}
		});
		bell_set_layout_swnz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bell_set_layout_swnz_text.setTextColor(activity.getResources().getColor(R.color.xlibrary_yellow));
				myHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						popupWindow.dismiss();
					}
				}, 800);
				RingtoneUtils.setMyAlarm(path, activity);
				RingtoneUtils.setSoundWithToast(path, activity, RingtoneManager.TYPE_ALARM, "设置闹钟铃声成功！");
			}
		});
		bell_set_layout_swdx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bell_set_layout_swdx_text.setTextColor(activity.getResources().getColor(R.color.xlibrary_yellow));
				myHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						popupWindow.dismiss();
					}
				}, 800);
				RingtoneUtils.setMyNotification(path, activity);
				RingtoneUtils.setSoundWithToast(path, activity, RingtoneManager.TYPE_NOTIFICATION, "设置短信铃声成功！");
			}
		});

	}

}
