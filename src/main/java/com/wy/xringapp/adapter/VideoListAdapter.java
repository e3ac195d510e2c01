/*
 * Shows short-video rows in a RecyclerView, each built from a ShortVideoInfo and faded in both on
 * creation and on every bind. Binding fills the text fields and queues two Volley image requests,
 * one for the cover and one for the author avatar. It also decides from the user's login and
 * operator state whether the ring tag icon shows, and wires three handlers per row. A touch
 * listener tracks horizontal drags on any row, broadcasting a slide event and clearing the
 * adapter-wide isClick flag that the row click handler reads. setData either replaces the backing
 * list or appends to it with a ranged insert notification.
 */
package com.wy.xringapp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.wy.xringapp.R;
import com.wy.xringapp.interfaces.AdapterItemClickListener;
import com.wy.xringapp.model.ShortVideoInfo;
import com.wy.xringapp.tools.ApiTools;
import com.wy.xringapp.tools.AppManager;
import com.wy.xringapp.tools.NotificationAction;
import com.wy.xringapp.tools.PhoneUtil;
import com.wy.xringapp.tools.UserManager;
import com.wy.xringapp.tools.ValueUtil;
import com.wy.xringapp.view.CircleImageView;
import com.wy.xringapp.view.LoginView;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseRecyclerViewAdapter {

    private List<ShortVideoInfo> mShortVideoInfos;
    /**
     * One Volley queue is created per adapter and shared by every image request the rows make.
     */
    private RequestQueue mRequestQueue;
    private AdapterItemClickListener mItemClickListener;
    /**
     * Start point of the current gesture, set on ACTION_DOWN and compared with each ACTION_MOVE
     * position.
     */
    private float mPosX;
    private float mPosY;
    private float mCurPosX;
    private float mCurPosY;
    /**
     * These touch fields belong to the adapter, not to an item. They describe the latest gesture
     * on any row, and the row's click handler reads isClick to ignore taps that were really swipes.
     */
    private boolean isClick = true;
    /**
     * Same activity as the inherited mContext; used for API records, analytics events and the
     * login dialog.
     */
    private Activity context;

    public VideoListAdapter(Activity activity) {
        this(activity, null);
    }

    public VideoListAdapter(Activity context, List data) {
        mContext = this.context = context;
        // A null list is replaced by an empty one, so appending in setData always has a list to
        // add to.
        if (data == null) {
            mShortVideoInfos = new ArrayList<>();
        } else {
            mShortVideoInfos = data;
        }
        mRequestQueue = Volley.newRequestQueue(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_recycler_item, null);

        // Fades the new row in from fully transparent over one second; setFillAfter keeps the
        // final opaque state after the animation ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives every position its own type, so RecyclerView
        // never hands a holder to a different position and onCreateViewHolder runs for each new
        // position.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (mShortVideoInfos != null) {
            // The same one-second fade is replayed on every bind, on the row and on both image
            // views.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setFillAfter(true);
            holder.itemView.startAnimation(alphaAnimation);
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.ivVideoListImg.startAnimation(alphaAnimation);
            viewHolder.ivVideoListAuthor.startAnimation(alphaAnimation);
            /** 通过Volley获取图片资源 **/
            final ShortVideoInfo videoInfo = mShortVideoInfos.get(position);
            // Width and height limits of 0 make Volley decode the cover at full size, in RGB_565
            // at two bytes per pixel instead of four for ARGB_8888; on success the image fades in
            // over half a second.
            ImageRequest imageRequest = new ImageRequest(videoInfo.getShowIcon(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setFillAfter(true);
                    viewHolder.ivVideoListImg.startAnimation(alphaAnimation);
                    viewHolder.ivVideoListImg.setImageBitmap(bitmap);
                }
            }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                // On failure nothing is set, so the image view keeps whatever it already showed.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            mRequestQueue.add(imageRequest);
            // Same request and half-second fade for the author avatar.
            ImageRequest authorImageRequest = new ImageRequest(videoInfo.getAuthorIcon(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setFillAfter(true);
                    viewHolder.ivVideoListAuthor.startAnimation(alphaAnimation);
                    viewHolder.ivVideoListAuthor.setImageBitmap(bitmap);
                }
            }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            mRequestQueue.add(authorImageRequest);
            viewHolder.tvVideoListTitle.setText(videoInfo.getName());
            // The play time is concatenated with an empty string to turn it into text.
            viewHolder.tvVideoListTime.setText(videoInfo.getPlayTime()+ "");
            viewHolder.tvVideoListAuthor.setText(videoInfo.getAuthor());
            viewHolder.tvVideoListLike.setText(AppManager.getNum(videoInfo.getLikeNum()));
            viewHolder.tvVideoListComment.setText(AppManager.getNum(videoInfo.getCommentNum()));
            viewHolder.tvVideoListMusicName.setText(videoInfo.getRingName());
            // Logged-in users whose login type is not "4" see the ring tag only when their phone's
            // operator code matches the video: code "1" needs operate type 1, and code "2" needs
            // operate type 2 plus a vrbt id starting with 99639000. Both cases also need video
            // type 1 and a non-empty vrbt id. Everyone else sees the tag for any video of type 1
            // that has a vrbt id.
            if (UserManager.getUser() != null && !"4".equalsIgnoreCase(UserManager.getUser().getUserLoginType())) {
                if (PhoneUtil.getOperator(UserManager.getPhone()).equals("1") && videoInfo.getVideoType() == 1 && videoInfo.getOperateType() == 1 && !ValueUtil.StringEmpty(videoInfo.getVrbtId())) {
                    viewHolder.ivVideoRingTag.setVisibility(View.VISIBLE);
                } else if (PhoneUtil.getOperator(UserManager.getPhone()).equals("2") && videoInfo.getVideoType() == 1 && videoInfo.getOperateType() == 2 && !ValueUtil.StringEmpty(videoInfo.getVrbtId()) && videoInfo.getVrbtId().startsWith("99639000")) {
                    viewHolder.ivVideoRingTag.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivVideoRingTag.setVisibility(View.GONE);
                }
            } else {
                if (videoInfo.getVideoType() == 1 && !ValueUtil.StringEmpty(videoInfo.getVrbtId())) {
                    viewHolder.ivVideoRingTag.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivVideoRingTag.setVisibility(View.GONE);
                }
            }
            if (videoInfo.getIsLike() == 0) {
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its minimum size first; gray marks isLike 0 and red marks any other
                // value.
                Drawable likeIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_video_like_gray);
                likeIcon.setBounds(0,0,likeIcon.getMinimumWidth(),likeIcon.getMinimumHeight());
                viewHolder.tvVideoListLike.setCompoundDrawables(likeIcon,null,null,null);
            } else {
                Drawable likeIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_video_like_red);
                likeIcon.setBounds(0,0,likeIcon.getMinimumWidth(),likeIcon.getMinimumHeight());
                viewHolder.tvVideoListLike.setCompoundDrawables(likeIcon,null,null,null);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap that ends a swipe leaves isClick false, so no type 1 record is sent
                    // and the listener is not told; otherwise the record is sent before the
                    // listener runs.
                    if (mItemClickListener != null && isClick) {
                        ApiTools.addVideoRecordSetNum(context, 1, videoInfo.getVideoId());
                        mItemClickListener.onItemClick(VideoListAdapter.class.getName(), videoInfo, position);
                    }
                }
            });
            // Records the action as type 3, then opens the item for video VIPs or reports a button
            // click for other users. A user who is not logged in gets the login dialog instead. The
            // button's own touches never reach the row's touch listener, so isClick is not read.
            viewHolder.video_list_recycler_item_sls_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        ApiTools.addVideoRecordSetNum(context, 3, videoInfo.getVideoId());
                        MobclickAgent.onEvent(context, "80036");
                        if (UserManager.getInstance().isLogin()) {
                            if (UserManager.isVideoVip()) {
                                mItemClickListener.onItemClick(VideoListAdapter.class.getName(), videoInfo, position);
                            } else {
                                mItemClickListener.onBtnClick(VideoListAdapter.class.getName(), videoInfo,
                                        position, viewHolder.video_list_recycler_item_sls_ll.getId());
                            }
                        } else
                            new LoginView(context, new LoginView.LoginListener() {
                                @Override
                                public void success() {

                                }

                                @Override
                                public void failure() {

                                }
                            }).showLogin();
                    }
                }
            });
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Each new gesture starts out counted as a tap until a move shows
                            // otherwise.
                            mPosX = event.getX();
                            mPosY = event.getY();
                            isClick = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mCurPosX = event.getX();
                            mCurPosY = event.getY();
                            isClick = false;
                            // The horizontal distance from the start point decides the direction:
                            // more than 30 px right broadcasts type 2, and more than 30 px left
                            // broadcasts type 1. From x=100, a move to 140 (dx=40) sends type 2,
                            // while a move to 80 (dx=-20) sends nothing. Each qualifying move
                            // event sends its own broadcast and is consumed here.
                            if (mCurPosX - mPosX > 0 && (Math.abs(mCurPosX - mPosX) > 30)) {
                                Intent i = new Intent();
                                i.putExtra("type", 2);
                                i.setAction(NotificationAction.RECEIVER_VIDEO_TOUCH_SLIDE);
                                mContext.sendBroadcast(i);
                                return true;
                            } else if (mCurPosX - mPosX < 0 && (Math.abs(mCurPosX - mPosX) > 30)) {
                                Intent i = new Intent();
                                i.putExtra("type", 1);
                                i.setAction(NotificationAction.RECEIVER_VIDEO_TOUCH_SLIDE);
                                mContext.sendBroadcast(i);
                                return true;
                            } else {
                                // Drift within 30 px counts as a tap again, even after an earlier
                                // larger move in the same gesture.
                                isClick = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                    }
                    // Returning false passes every other event on to the view's own handling, so a
                    // plain tap still reaches the click listener.
                    return false;
                }
            });
        }
    }

    @Override
    public void setData(List data) {
        // Replaces the whole list through the two-argument form.
        setData(data,false);
    }

    @Override
    public void setData(List data, boolean isNeedAdd) {
        // A null or empty list is ignored, so neither form can clear the rows.
        if (data != null && data.size() > 0) {
            if (isNeedAdd) {
                mShortVideoInfos.addAll(data);
                // The inserted range starts at the old size: 10 rows plus 5 new ones notifies
                // positions 10 to 14.
                notifyItemRangeInserted(mShortVideoInfos.size() - data.size(), data.size());
            } else {
                // The caller's list becomes the backing list itself, so later appends add to that
                // same object.
                mShortVideoInfos = data;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the backing list itself, so changes made through it send no adapter notifications.
     */
    public List<ShortVideoInfo> getmShortVideoInfos() {
        return mShortVideoInfos;
    }

    @Override
    public int getItemCount() {
        if (mShortVideoInfos == null) return 0;
        return mShortVideoInfos.size();
    }

    @Override
    public void setAdapterItemClickListener(AdapterItemClickListener l) {
        mItemClickListener = l;
    }

    /**
     * Looks up each row widget by id once, when the holder is created.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivVideoListImg;
        TextView tvVideoListTitle;
        ImageView ivVideoListPlay;
        TextView tvVideoListTime;
        CircleImageView ivVideoListAuthor;
        TextView tvVideoListAuthor;
        TextView tvVideoListLike;
        TextView tvVideoListComment;
        TextView tvVideoListMusicName;
        ImageView ivVideoRingTag;
        LinearLayout video_list_recycler_item_sls_ll;

        public ViewHolder(View itemView) {
            super(itemView);
            ivVideoListImg = (ImageView) itemView.findViewById(R.id.ivVideoListImg);
            tvVideoListTitle = (TextView) itemView.findViewById(R.id.tvVideoListTitle);
            ivVideoListPlay = (ImageView) itemView.findViewById(R.id.ivVideoListPlay);
            tvVideoListTime = (TextView) itemView.findViewById(R.id.tvVideoListTime);
            ivVideoListAuthor = (CircleImageView) itemView.findViewById(R.id.ivVideoListAuthor);
            tvVideoListAuthor = (TextView) itemView.findViewById(R.id.tvVideoListAuthor);
            tvVideoListLike = (TextView) itemView.findViewById(R.id.tvVideoListLike);
            tvVideoListComment = (TextView) itemView.findViewById(R.id.tvVideoListComment);
            tvVideoListMusicName = (TextView) itemView.findViewById(R.id.tvVideoListMusicName);
            ivVideoRingTag = (ImageView) itemView.findViewById(R.id.ivVideoRingTag);
            video_list_recycler_item_sls_ll = (LinearLayout) itemView.findViewById(R.id.video_list_recycler_item_sls_ll);
        }
    }
}
