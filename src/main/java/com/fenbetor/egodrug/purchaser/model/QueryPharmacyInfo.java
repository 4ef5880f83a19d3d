/*
 * Wraps a list of QueryPharmacy records in the data field, on top of whatever BaseBean provides.
 * The list is null until setData is called.
 */
package com.fenbetor.egodrug.purchaser.model;

import com.fenbetor.android.base.BaseBean;

import java.util.List;

public class QueryPharmacyInfo extends BaseBean{

	private static final long serialVersionUID = -7188473928804309745L;

	private List<QueryPharmacy> data;

	public List<QueryPharmacy> getData() {
		return data;
	}

	public void setData(List<QueryPharmacy> data) {
		this.data = data;
	}

	public static Long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
