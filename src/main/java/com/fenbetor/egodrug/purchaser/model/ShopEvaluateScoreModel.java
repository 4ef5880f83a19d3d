/*
 * Holds a shop's three review scores and its review counts, all read-only. The total is stored as
 * sent and is not summed from the good, middle and bad counts.
 */
package com.fenbetor.egodrug.purchaser.model;

/**
 * A shop's review scores and the number of good, middle and bad reviews.
 */
public class ShopEvaluateScoreModel {

	private float overallScore;
	private float describeScore;
	private float serviceScore;
	/**
	 * Not computed from countGood, countMiddle and countBad.
	 */
	private int allOrderCommentNum;
	private int countGood;
	private int countMiddle;
	private int countBad;

	public float getOverallScore() {
		return overallScore;
	}

	public float getDescribeScore() {
		return describeScore;
	}

	public float getServiceScore() {
		return serviceScore;
	}

	public int getAllOrderCommentNum() {
		return allOrderCommentNum;
	}

	public int getCountGood() {
		return countGood;
	}

	public int getCountMiddle() {
		return countMiddle;
	}

	public int getCountBad() {
		return countBad;
	}

}
