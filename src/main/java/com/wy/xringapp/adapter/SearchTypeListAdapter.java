/*
 * Builds a wrapping row layout of clickable search tags inside a given vertical LinearLayout,
 * without being a ListView adapter. Tags are added to the current horizontal row one by one. When
 * the measured row gets wider than the screen width read in the constructor, the tag moves to a
 * new row. A click reports the tag's text to the supplied ClickListener.
 */
package com.wy.xringapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wy.xringapp.R;

import java.util.List;

public class SearchTypeListAdapter {

	private List<String> type_list;
	private Activity activity;
	int width;

	public SearchTypeListAdapter(Activity activity, List<String> type_list) {
		this.activity = activity;
		this.type_list = type_list;
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		width = outMetrics.widthPixels;

	}

	public void addView(LinearLayout index_seach_list_ll, final ClickListener clickListener) {

		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		index_seach_list_ll.addView(ll);
		for (int i = 0; i < type_list.size(); i++) {

			View v = View.inflate(activity, R.layout.search_type_list, null);
			final TextView search_type_list_txt = (TextView) v.findViewById(R.id.search_type_list_txt);

			search_type_list_txt.setText(type_list.get(i));

			ll.addView(v);
			
			// Measuring with 0,0 is an unspecified spec, so the row reports its full natural width
			// rather than the width its parent allows.
			ll.measure(0, 0);
			 if (ll.getMeasuredWidth() > width) {

				// The overflowing tag starts a fresh row. A tag wider than the screen on its own
				// still gets a row to itself, since the new row is not measured again.
				ll.removeView(v);

				ll = new LinearLayout(activity);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				ll.addView(v);
				index_seach_list_ll.addView(ll);

			}
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickListener.click(search_type_list_txt.getText() + "");

				}
			});

		}

	}

	public interface ClickListener {
		public void click(String s);
	}

}
