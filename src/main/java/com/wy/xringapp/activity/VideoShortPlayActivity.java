/*
 * Plays one short video full screen from the ShortVideoInfo passed under "videoData", and lets the
 * user set it as their video ring. The cover image shows first. A MediaPlayer drawing into a
 * TextureView is created when the surface becomes available; once prepared it fades out the cover
 * and starts. The player is paused and resumed with the activity and released on destroy. The
 * setting button sends the ring id to the server for members and reports the outcome through
 * updateUI; non-members get a tips dialog instead. isPrepared guards every start and pause outside
 * onPrepared, so the player is not driven before preparation completes.
 */
package com.wy.xringapp.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wy.xringapp.R;
import com.wy.xringapp.dialog.DialogTipsFragment;
import com.wy.xringapp.dialog.DialogVideoTipsFragment;
import com.wy.xringapp.handle.DataHandler;
import com.wy.xringapp.handle.PostDataHandler;
import com.wy.xringapp.model.NewGetCodeInfo;
import com.wy.xringapp.model.ShortVideoInfo;
import com.wy.xringapp.model.UserInfo;
import com.wy.xringapp.tools.AppManager;
import com.wy.xringapp.tools.DisplayUtil;
import com.wy.xringapp.tools.GsonTool;
import com.wy.xringapp.tools.HttpUtils;
import com.wy.xringapp.tools.PermissionTools;
import com.wy.xringapp.tools.StatusBarUtil;
import com.wy.xringapp.tools.UserManager;
import com.wy.xringapp.tools.ValueUtil;
import com.wy.xringapp.tools.VideoUtil;

import java.io.IOException;
import java.util.List;

public class VideoShortPlayActivity extends AppCompatActivity implements View.OnClickListener {
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private HttpUtils httpUtils = new HttpUtils();
    private int pagenum = 1;
    private boolean isMore = true;
    private final int TYPE_ADD_PLAY = 1;
    private final int TYPE_ADD_SHARE = 2;
    private final int TYPE_ADD_DOWNLOAD = 3;
    private int startPosition = -1;
    private boolean is_update_video_progress = true;
    private ImageView ivVideoBack;
    private TextView tvVideoSetting;
    private ImageView ivVideoHangUp;
    private String pre_image, video_path;
    RelativeLayout rlShortVideoPlay;
    ImageView ivVideoPreImage;

    private RecyclerView recyclerView;
    private PagerSnapHelper snapHelper;
    private List<ShortVideoInfo> shortVideoInfos;

    private ShortVideoInfo videoInfo;
    private String mTabId;
    private String videoId;
    private String mVideoId, mVideoImg, mVideoUrl;
    private String outputFile;

    LinearLayout ll_ttv_video;
    private MediaPlayer mPlayer;
    /**
     * Created once, on the first available surface, and reused when the texture is recreated.
     */
    private MediaPlayer mediaPlayer;
    TextureView video_diy_crop_textureview;
    /**
     * Wraps the current SurfaceTexture. It is replaced and the old one released whenever a new
     * texture arrives, and released in onDestroy.
     */
    private Surface mSurface;
    /**
     * Set to true only in onPrepared and never reset.
     */
    private boolean isPrepared;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        //全屏显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the layout extends behind a transparent status bar; on KitKat
            // the status bar is made translucent instead. Older versions keep the normal status
            // bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }

        setContentView(R.layout.activity_short_video_play);
        ivVideoBack = findViewById(R.id.ivVideoBack);
        tvVideoSetting = findViewById(R.id.tvVideoSetting);
        ivVideoHangUp = findViewById(R.id.ivVideoHangUp);
        rlShortVideoPlay = findViewById(R.id.rlShortVideoPlay);
        ivVideoPreImage = findViewById(R.id.iv_video_pre_image);
        ll_ttv_video = findViewById(R.id.ll_ttv_video);
        video_diy_crop_textureview = findViewById(R.id.video_diy_crop_textureview);

        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(this, 50.0f));
        layoutParams.topMargin = statusBarHeight;
        // All three views share this activity's onClick, which tells them apart by id.
        ivVideoBack.setOnClickListener(this);
        ivVideoHangUp.setOnClickListener(this);
        tvVideoSetting.setOnClickListener(this);
        // If the extra is missing, video_path and pre_image stay null, so no player is made.
        if (getIntent() != null) {
            videoInfo = (ShortVideoInfo) getIntent().getSerializableExtra("videoData");
            if (videoInfo != null) {
                video_path = videoInfo.getVideoUrl();
                pre_image = videoInfo.getShowIcon();
            }
            Glide.with(this).load(pre_image).into(ivVideoPreImage);
            // The listener is registered in onCreate so it is in place when the texture becomes
            // available after layout.
            initTextureview();
        }
    }

    private void initTextureview() {
        video_diy_crop_textureview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
                // The first available surface creates and prepares the player. Later surfaces,
                // after the texture is recreated, reuse that player: the new Surface is attached
                // and playback resumes without preparing again. Without a video address no player
                // is made and the cover stays.
                if (ValueUtil.StringEmpty(video_path)) {
                    return;
                }
                if (mediaPlayer == null) {
                    mSurface = new Surface(surface);
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setSurface(mSurface);
                    try {
                        if (!ValueUtil.StringEmpty(video_path)) {
                            // The data source must be set before prepareAsync. An IOException here
                            // skips preparation and goes to the catch below.
                            mediaPlayer.setDataSource(video_path);
                        }
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Starts a 1500 ms fade of the cover with fillAfter and hides the
                                // view, revealing the video underneath.
                                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                alphaAnimation.setDuration(1500);
                                alphaAnimation.setFillAfter(true);
                                ivVideoPreImage.startAnimation(alphaAnimation);
                                ivVideoPreImage.setVisibility(View.GONE);

                                // Runs after preparation, when the player can report the video's
                                // size.
                                VideoUtil.adaptiveSize(VideoShortPlayActivity.this, mediaPlayer, video_diy_crop_textureview);

                                isPrepared = true;
                                mediaPlayer.start();
                            }
                        });
                        // Prepares without blocking; playback starts only from onPrepared.
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        // Releasing and clearing the player means the next
                        // onSurfaceTextureAvailable goes through the creation branch again.
                        e.printStackTrace();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } else {
                    // The previous Surface is released before the new texture is wrapped, so the
                    // player never holds a surface for a texture that is gone.
                    mSurface.release();
                    mSurface = new Surface(surface);
                    mediaPlayer.setSurface(mSurface);
                    if (isPrepared) {
                        mediaPlayer.start();
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false leaves the SurfaceTexture unreleased by the TextureView.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    //请求联系人、通话记录和电话权限
    private boolean requestPermission() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String[] permission = new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.ANSWER_PHONE_CALLS
            };
            if (PermissionTools.checkPermissions(this, permission)) {
                return true;
            } else {
                PermissionTools.requestPermissions(this, permission, 123);
                return false;
            }
        } else {
            String[] permission = new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.CALL_PHONE
            };
            if (PermissionTools.checkPermissions(this, permission)) {
                return true;
            } else {
                PermissionTools.requestPermissions(this, permission, 123);
                return false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mediaPlayer stays null until the first surface is available, and is not started before it
        // is prepared, so on first launch playback starts from onPrepared rather than from here.
        if (mediaPlayer != null && isPrepared) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing before preparation is skipped, because MediaPlayer does not allow pause in that
        // state.
        if (mediaPlayer != null && isPrepared) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released before its Surface, and the field is cleared so later lifecycle
        // checks see no player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvVideoSetting:
                if (UserManager.isVideoVip()) {
                    // Members send the video's ring id to the server. A reply with code "200"
                    // shows the type 2 dialog and records the ring name. A non-200 reply, an empty
                    // reply or a failed request shows the type 3 dialog.
                    PostDataHandler.videoSettingRing(videoInfo.getVrbtId(), new PostDataHandler.CallBack() {
                        @Override
                        public void result(String s) {
                            if (!TextUtils.isEmpty(s)) {
                                NewGetCodeInfo newGetCodeInfo = GsonTool.fromJson(s, NewGetCodeInfo.class);
                                if (newGetCodeInfo != null && newGetCodeInfo.getCode().equalsIgnoreCase("200")) {
                                    updateUI(2);
                                    DataHandler.setCrbtName(videoInfo.getName());
                                } else {
                                    updateUI(3);
                                }
                            } else {
                                updateUI(3);
                            }
                        }

                        @Override
                        public void failure() {
                            updateUI(3);
                        }
                    });
                } else {
                    // Non-members get a type 4 dialog that carries this video's ring id and name.
                    DialogVideoTipsFragment dialogFragment = new DialogVideoTipsFragment();
                    Bundle args = new Bundle();
                    args.putInt("type", 4);
                    args.putString("ringId", videoInfo.getVrbtId());
                    args.putString("ringName", videoInfo.getName());
                    dialogFragment.setArguments(args);
                    dialogFragment.show(getSupportFragmentManager(), DialogTipsFragment.class.getName());
                }
                break;
            // The back and hang-up buttons both just close the screen.
            case R.id.ivVideoBack:
            case R.id.ivVideoHangUp:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * type is passed straight to the dialog as its "type" argument. Type 2 also hides the setting
     * button, run through runOnUiThread so the view is changed on the main thread whichever thread
     * the callback used.
     */
    private void updateUI(int type) {
        if (type == 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvVideoSetting.setVisibility(View.GONE);
                }
            });
        }
        // Once the screen has saved its state (the user left it), the result dialog can't be shown.
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }
        //提示是否设置成功的弹窗
        DialogVideoTipsFragment dialogFragment = new DialogVideoTipsFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        // Both the success and failure dialogs are given the ring id and name of the video being
        // shown.
        args.putString("ringId", videoInfo.getVrbtId());
        args.putString("ringName", videoInfo.getName());
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), DialogTipsFragment.class.getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
