/*
 * Holds one garment line of an order, its clothes name, piece count and unit price, behind plain
 * accessors; OrderBean keeps a list of these and the order list prints each as name X count.
 */
package com.example.washbus.bean;

public class ClothDetailBean {
	private String Clothes;
	private int Count;
	private int UnitPrice;
	public String getClothes() {
		return Clothes;
	}
	public void setClothes(String clothes) {
		Clothes = clothes;
	}
	public int getCount() {
		return Count;
	}
	public void setCount(int count) {
		Count = count;
	}
	public int getUnitPrice() {
		return UnitPrice;
	}
	public void setUnitPrice(int unitPrice) {
		UnitPrice = unitPrice;
	}
	public ClothDetailBean(String clothes, int count, int unitPrice) {
		super();
		Clothes = clothes;
		Count = count;
		UnitPrice = unitPrice;
	}
}
