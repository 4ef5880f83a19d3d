/*
 * Shows a shop's qualification entries in a list, or an empty view in its place when there are
 * none; tapping an entry's image opens a preview for that image URL. Data arrives through
 * setAptitudes, which may run before or after the view exists. It copies the entries into a list
 * shared with the adapter and sets dataLoaded, and whichever of setAptitudes or onCreateView runs
 * second switches the visibility. setDispatchLayout has to be called before any image is tapped,
 * because the click handler consults it.
 */
package com.fenbetor.egodrug.purchaser.module.details.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenbetor.android.base.BaseFragment;
import com.velbera.yfhyd.activity.ImgPreviewActivity;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.ShopQualificationItemModel;
import com.fenbetor.egodrug.purchaser.module.details.adapter.AptitudeAdapter;
import com.fenbetor.egodrug.purchaser.widget.ScrollDispatchLayout;

import java.util.ArrayList;
import java.util.List;

public class AptitudeFragment extends BaseFragment {

	private EndlessListView listView;
    private AptitudeAdapter adapter;
    private View emptyView;
    //数据是否已设置，可更新UI
    private boolean dataLoaded;
    /**
     * One list instance lasts for the fragment's life and is handed to the adapter, so
     * setAptitudes refills it in place instead of replacing it.
     */
    private List<ShopQualificationItemModel> aptitudes = new ArrayList<ShopQualificationItemModel>();

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // contentView survives when the fragment's view is torn down and rebuilt; the else branch
        // detaches it from its old parent, because a view that still has a parent cannot be added
        // to the new container.
        if (contentView == null) {
        	contentView = mInflater.inflate(R.layout.fragment_shop_detail_aptitude_new, container, false);
            initViews();
            initListeners();
            // Handles data set before the view existed; if none has arrived yet, refreshList
            // returns early and setAptitudes updates the view later.
            refreshList();
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }


    /** 初始化组件 */
    private void initViews() {
        listView = (EndlessListView) contentView.findViewById(R.id.lv_aptitude);
        adapter = new AptitudeAdapter(activity, aptitudes);
        listView.setAdapter(adapter);
        //设置是否上拉加载
        listView.setCanLoadMore(false);

        emptyView = contentView.findViewById(R.id.lay_empty);
    }

    /** 设置监听事件 */
    private void initListeners() {
        adapter.setCallback(new AptitudeAdapter.AptitudeClickListener() {
            @Override
            public void onAptitudeImageClick(String imgUrl) {
                // The preview opens only when the dispatch layout allows a click.
                if (dispatchLayout.canClick()) {
                    ImgPreviewActivity.showImagePreview(activity, imgUrl);
                }
            }
        });
    }

    private void refreshList() {
        // Until data is set, neither the empty view nor the list is toggled, so the layout's
        // initial state stays.
        if (!dataLoaded) {
            return;
        }
        if (aptitudes.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    private ScrollDispatchLayout dispatchLayout;
    public void setDispatchLayout(ScrollDispatchLayout dispatchLayout) {
        this.dispatchLayout = dispatchLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        
    }
    
    
	public void onPageShown() {
		
	}
	
	private boolean loadMoreEnabled = true;
	
	

	public void setAptitudes(List<ShopQualificationItemModel> datas) {
		// Null is treated as an empty list, which leads to the empty view being shown.
		if(datas == null){
			datas = new ArrayList<ShopQualificationItemModel>();
		}
        // The entries are copied into the adapter's list, so later changes to the caller's list do
        // not reach the adapter.
        aptitudes.clear();
        aptitudes.addAll(datas);
        dataLoaded = true;
        // emptyView stays null until onCreateView has run; in that case the dataLoaded flag lets
        // refreshList apply the data once the view is created.
        if (emptyView != null) {
            if (aptitudes.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
