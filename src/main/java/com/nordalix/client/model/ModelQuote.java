/*
 * Price quote for one car model; both prices are kept as text, so any numeric comparison needs
 * parsing first.
 */
package com.nordalix.client.model;

/**
 *车型报价
 */
public class ModelQuote {

	private String modelName; // 车型
	private String srcPrice; // 厂商指导价
	private String dealerPrice; // 经销商报价
	/**
	 * Primitive int, so an id that was never set reads as 0 rather than null.
	 */
	private int modelID; // 车型ID

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getSrcPrice() {
		return srcPrice;
	}

	public void setSrcPrice(String srcPrice) {
		this.srcPrice = srcPrice;
	}

	public String getDealerPrice() {
		return dealerPrice;
	}

	public void setDealerPrice(String dealerPrice) {
		this.dealerPrice = dealerPrice;
	}

	public int getModelID() {
		return modelID;
	}

	public void setModelID(int modelID) {
		this.modelID = modelID;
	}

}
