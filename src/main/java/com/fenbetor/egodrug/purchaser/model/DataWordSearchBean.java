/*
 * BaseBean subclass whose payload is a list of ShopInfoBean entries; data is null until set, and
 * the getter returns the stored list itself.
 */
package com.fenbetor.egodrug.purchaser.model;

import com.fenbetor.android.base.BaseBean;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;

import java.util.ArrayList;

public class DataWordSearchBean extends BaseBean{

	private static final long serialVersionUID = -8885073438635764688L;

	private ArrayList<ShopInfoBean> data;

	public ArrayList<ShopInfoBean> getData() {
		return data;
	}

	public void setData(ArrayList<ShopInfoBean> data) {
		this.data = data;
	}

}
