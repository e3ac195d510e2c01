/*
 * Shows search-history strings held in a JSONArray, one row per entry. Each row's delete button
 * removes its entry, saves the shortened array through DataHandler.saveSearch and refreshes the
 * list.
 */
package com.wy.xringapp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wy.xringapp.R;
import com.wy.xringapp.handle.DataHandler;

import org.json.JSONArray;
import org.json.JSONException;

public class SeachHistoryListAdapter extends BaseAdapter {

	private JSONArray data;

	Activity activity;

	public SeachHistoryListAdapter(Activity activity, JSONArray data) {

		this.data = data;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Data must be non-null; setData and updateList replace the reference.
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only the first inflation is conditional; the text and delete listener are rebound
			// for every position.
			convertView = View.inflate(activity, R.layout.seach_history_list_item, null);
		}
		TextView seach_history_list_item_name = (TextView) convertView.findViewById(R.id.seach_history_list_item_name);
		RelativeLayout seach_history_list_item_delete = (RelativeLayout) convertView
				.findViewById(R.id.seach_history_list_item_delete);

		seach_history_list_item_delete.setOnClickListener(new View.OnClickListener() {
			
			// JSONArray.remove exists only from API 19, hence the lint suppression.
			@SuppressLint("NewApi") 
			@Override
			public void onClick(View v) {
				data.remove(position);
				DataHandler.saveSearch(data);
				SeachHistoryListAdapter.this.notifyDataSetChanged();
			}
		});
		try {
			// A failed read is only logged, so a recycled row keeps its previous text.
			seach_history_list_item_name.setText(data.getString(position));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public void updateList(JSONArray data2) {
		data = data2;
		this.notifyDataSetChanged();
	}

	public JSONArray getData() {
		return data;
	}

	public void setData(JSONArray data) {
		this.data = data;
	}

}
