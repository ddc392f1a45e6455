/*
 * A Serializable holder that pairs an index letter with the brand models filed under it. The brand
 * list is stored and returned by reference, and both fields start as null.
 */
package com.nordalix.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *  车辆品牌索引Model
 */
public class AutoBrandIndex implements Serializable {
	/**
	 * 索引字母
	 */
	private String aleph;

	/**
	 * 此索引下所有品牌Model列表
	 */
	private ArrayList<AutoBrand> autoBrands;

	public String getAleph() {
		return aleph;
	}

	public void setAleph(String aleph) {
		this.aleph = aleph;
	}

	public ArrayList<AutoBrand> getAutoBrands() {
		return autoBrands;
	}

	public void setAutoBrands(ArrayList<AutoBrand> autoBrands) {
		this.autoBrands = autoBrands;
	}
}
