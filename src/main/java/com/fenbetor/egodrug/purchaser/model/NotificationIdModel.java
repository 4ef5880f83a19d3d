/*
 * Holds a list of Integer ids that starts empty rather than null, though setConsultOfferList can
 * swap in any list, including null.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.util.ArrayList;
import java.util.List;

public class NotificationIdModel {
	/**
	 * 找药需要清空通知的数据
	 */
	private List<Integer> consultOfferList = new ArrayList<Integer>();

	public List<Integer> getConsultOfferList() {
		return consultOfferList;
	}

	public void setConsultOfferList(List<Integer> consultOfferList) {
		this.consultOfferList = consultOfferList;
	}
	
}
