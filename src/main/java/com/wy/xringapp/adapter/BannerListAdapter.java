/*
 * Adapter that shows each TopViewModel as a banner image loaded with Glide. Tapping an image opens
 * MyWebView with that item's external link under the extra "url".
 */
package com.wy.xringapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.wy.xringapp.R;
import com.wy.xringapp.activity.MyWebView;
import com.wy.xringapp.handle.TopViewModel;

import java.util.List;

public class BannerListAdapter extends BaseAdapter {

	List<TopViewModel> data;
	Activity activity;

	int type;

	public BannerListAdapter(Activity activity, List<TopViewModel> data, int type) {
		this.activity = activity;
		this.data = data;
		this.type = type;
	}

	/**
	 * Leaves data null; setData must be called before the view asks for getCount, which reads
	 * data.size().
	 */
	public BannerListAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only swaps the list reference; the caller has to notify the view for the rows to redraw.
	 */
	public void setData(List<TopViewModel> data){
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated layout; only the image and the listener are rebound
		// below.
		if (null == convertView) {
			convertView = View.inflate(activity, R.layout.view_item_banner, null);
		}
		final TopViewModel topViewModel = data.get(position);
		ImageView ivBanner = (ImageView) convertView.findViewById(R.id.iv_banner);
		Glide.with(activity).load(topViewModel.getPicture()).into(ivBanner);
		// The listener is set again on each bind, so a recycled row opens the link of the item it
		// shows now, not the one it was first made for.
		ivBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MyWebView.class);
				intent.putExtra("url",topViewModel.getExternalLink());
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
