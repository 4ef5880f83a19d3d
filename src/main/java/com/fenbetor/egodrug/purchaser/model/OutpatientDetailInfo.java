/*
 * Carries the list of OutpatientDetail charge lines for one payment as data, on top of what the
 * BaseBean base type holds.
 */
package com.fenbetor.egodrug.purchaser.model;

import com.fenbetor.android.base.BaseBean;

import java.util.List;

/**
 * 门诊缴费历史详情实体
 * 
 */
public class OutpatientDetailInfo extends BaseBean {
	
	private static final long serialVersionUID = 1597957189821403202L;
	
	private List<OutpatientDetail> data;// 药品收费明细list

	public List<OutpatientDetail> getData() {
		return data;
	}

	public void setData(List<OutpatientDetail> data) {
		this.data = data;
	}

	public static Long getSerialversionuid() {
		return serialVersionUID;
	}

	

}
