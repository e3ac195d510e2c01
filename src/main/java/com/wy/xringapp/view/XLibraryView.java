/*
 * Builds the library screen: a horizontal scroll strip of category tabs over a ViewPager, plus a
 * search entry. The constructor inflates the layout, has DataHandler work on the shared category
 * list in Constant, and then hands that list, the tab container, the pager and the scroll view to
 * XlibraryTypeListAdapter, which builds the tabs and pages. The caller gets the root view through
 * getView.
 */
package com.wy.xringapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wy.xringapp.R;
import com.wy.xringapp.activity.SearchActivity;
import com.wy.xringapp.adapter.XlibraryTypeListAdapter;
import com.wy.xringapp.handle.Constant;
import com.wy.xringapp.handle.DataHandler;

public class XLibraryView {
    private RelativeLayout xlibrary_view;
    private LinearLayout xlibrary_view_type_list_ll;
    private RelativeLayout xlibrary_view_list_rl;
    private ViewPager xlibrary_view_list_vp;
    private HorizontalScrollView xlibrary_view_type_list_sv;
    private Activity activity;
    private XlibraryTypeListAdapter xlibraryTypeListAdapter;
    private TextView xlibrary_view_search;
    @SuppressLint("NewApi")
    public XLibraryView(FragmentActivity activity) {
        this.activity=activity;
        xlibrary_view = (RelativeLayout) View.inflate(activity, R.layout.xlibrary_view, null);
        xlibrary_view_type_list_ll = (LinearLayout) xlibrary_view.findViewById(R.id.xlibrary_view_type_list_ll);
        xlibrary_view_list_rl = (RelativeLayout) xlibrary_view.findViewById(R.id.xlibrary_view_list_rl);
        xlibrary_view_list_vp = (ViewPager)xlibrary_view.findViewById(R.id.xlibrary_view_list_vp);
        xlibrary_view_type_list_sv = (HorizontalScrollView) xlibrary_view.findViewById(R.id.xlibrary_view_type_list_sv);
        // Runs before the adapter is built, so the adapter is created from the list as this call
        // leaves it.
        DataHandler.addXLibraryType(Constant.xlibrary_view_type_list);
        xlibraryTypeListAdapter = new XlibraryTypeListAdapter(activity, Constant.xlibrary_view_type_list);
        // The adapter receives the tab layout, the pager and the scroll view together, so it
        // builds the tabs and pages from the same category list.
        xlibraryTypeListAdapter.addView1(xlibrary_view_type_list_ll,xlibrary_view_list_vp,xlibrary_view_type_list_sv);
        xlibrary_view_search = (TextView) xlibrary_view.findViewById(R.id.xlibrary_view_search);
        setListener();
    }

    private void setListener() {
        // The search label only starts SearchActivity; it passes no extras.
        xlibrary_view_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,SearchActivity.class);
                activity.startActivity(intent);

            }
        });

    }


    /**
     * Returns the inflated root, which the host must attach itself; the constructor has already
     * wired it up.
     */
    public RelativeLayout getView() {
        return xlibrary_view;
    }

}
