/*
 * Works out a priced medicine line's unit price and line total from each other, so whichever one
 * is filled can stand in for the missing one. getPrice and getSumPrice both use the same count:
 * quantity first, then totalQuantity, else 1.
 */
package com.fenbetor.egodrug.purchaser.model;

public class ShopOfferMedicineBean extends MedicineInfoBean {
	/**
	 * 当前选择的平替药
	 */
	private ShopOfferMedicineChildBean matchDrug;
	/**
	 * Returns the stored total when it is above 0.001, otherwise the inherited price times the
	 * count. For example, price 2.5 with quantity 0 and totalQuantity 4 gives 10. It calls
	 * super.getPrice rather than the overridden getPrice, which keeps the two methods from calling
	 * each other without end.
	 */
	public double getSumPrice() {
		if(sumPrice>0.001){
			return sumPrice;
		}
		int num = 1;
		if(getQuantity()>0){
			num = getQuantity();
		}else if(getTotalQuantity()>0){
			num = getTotalQuantity();
		}
		if(super.getPrice()>0.001){
			return super.getPrice() * (double)num;
		}
		return 0;
	}
	public void setSumPrice(double sumPrice) {
		this.sumPrice = sumPrice;
	}
	/**
	 * 总金额
	 */
	private double sumPrice;

	public ShopOfferMedicineChildBean getMatchDrug() {
		return matchDrug;
	}

	public void setMatchDrug(ShopOfferMedicineChildBean matchDrug) {
		this.matchDrug = matchDrug;
	}
	/**
	 * Returns the inherited price when it is above 0.001, otherwise the total divided by the
	 * count. For example, sumPrice 10 with quantity 5 gives 2. When neither value is set it
	 * returns 0, so the count is never used as a divisor against a zero total.
	 */
	@Override
	public float getPrice() {
		if(super.getPrice()>0.001){
			return super.getPrice();
		}
		int num = 1;
		if(getQuantity()>0){
			num = getQuantity();
		}else if(getTotalQuantity()>0){
			num = getTotalQuantity();
		}
		if(getSumPrice()>0.001){
			return (float) (getSumPrice() / num);
		}
		return 0;
	}
}
