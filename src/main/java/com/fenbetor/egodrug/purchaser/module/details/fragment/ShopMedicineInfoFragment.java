/*
 * Shows a medicine's basic attributes as label/value rows in a ListView backed by infoItems. The
 * view is inflated once and cached in contentView; showMedicine then adds one row per non-empty
 * attribute and refreshes the adapter.
 */
package com.fenbetor.egodrug.purchaser.module.details.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.MapModel;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.module.details.adapter.MapAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShopMedicineInfoFragment extends BaseFragment {

	private ListView infoList;
	private MapAdapter infoAdapter;
	private List<MapModel> infoItems = new ArrayList<MapModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating and wiring run only on the first call; later calls reuse the cached view.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_shop_medicine_basic_info, null);
			initViews();
			createViewState();
			initListeners();
		} else {
			// 缓存的rootView需要判断是否已经被加过parent，
			// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
		}
		return contentView;
	}

	private void initViews() {
		infoList = (ListView) contentView.findViewById(R.id.lv_container);
		infoAdapter = new MapAdapter(activity, infoItems);
		infoList.setAdapter(infoAdapter);
		infoList.setFocusable(false);
	}

	private void createViewState() {
	}

	private void initListeners() {
	}

	/**
	 * Needs onCreateView to have run, since infoAdapter is created there; rows follow the fixed
	 * order below, each call appends to infoItems, and the adapter is notified once at the end.
	 */
	public void showMedicine(MedicineInfoBean medicine) {
		addItem("通用名", medicine.getCommonName());
		addItem("商品名", medicine.getProductName());
		addItem("包装规格", medicine.getSpecification());
		addItem("剂型/型号", medicine.getDosageForm());
		addItem("英文名称", medicine.getCommonEnName());
		addItem("汉语拼音", medicine.getCommonPyName());
		addItem("生产厂家", medicine.getManufacturer());
		addItem("批准文号", medicine.getApprovalNumber());
		infoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Values that StringUtil2.isEmpty reports as empty are skipped, so a medicine with no English
	 * name gets no 英文名称 row.
	 */
	private void addItem(String key, String value) {
		if (!StringUtil2.isEmpty(value))
			infoItems.add(new MapModel(key, value));
	}
}
