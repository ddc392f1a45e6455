/*
 * Holds the invoice header choice and a unit string; no validation is done, so any string or null
 * is accepted.
 */
package com.nordalix.client.model;

/**
 * 发票信息
 */
public class InvoiceInfo {

	public static String INVOICE_HEAD_PEPOLE = "个人"; // 发票抬头:个人
	public static String INVOICE_HEAD_UNIT = "单位"; // 发票抬头:单位

	/**
	 * Takes the value INVOICE_HEAD_PEPOLE holds when the object is created.
	 */
	private String head = INVOICE_HEAD_PEPOLE;
	private String unit;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
