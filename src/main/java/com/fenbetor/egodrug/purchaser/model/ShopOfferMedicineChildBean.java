/*
 * Child item type used for a parent offer's matchDrug. It derives unit price and line total from
 * each other with the same count as its parent.
 */
package com.fenbetor.egodrug.purchaser.model;

public class ShopOfferMedicineChildBean extends MedicineInfoBean{

	/**
	 * A stored total above 0.001 wins; otherwise the result is super.getPrice() times the count,
	 * for example 3.0 × quantity 2 = 6.0.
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
	
	/**
	 * Reads the sumPrice field directly instead of calling getSumPrice, so a subclass override of
	 * getSumPrice does not change this result.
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
		if(sumPrice>0.001){
			return (float) (sumPrice / num);
		}
		return 0;
	}
	
	
}
