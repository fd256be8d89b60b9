/*
 * Pairs a clothes id with a count, both held as strings rather than numbers, set by the
 * constructor or plain setters.
 */
package com.example.washbus.bean;

public class DetailBean {
	private String ClothesId;
	
	private String Count;

	public String getClothesId() {
		return ClothesId;
	}

	public void setClothesId(String clothesId) {
		ClothesId = clothesId;
	}

	public String getCount() {
		return Count;
	}

	public void setCount(String count) {
		Count = count;
	}

	public DetailBean(String clothesId, String count) {
		super();
		ClothesId = clothesId;
		Count = count;
	}
}
