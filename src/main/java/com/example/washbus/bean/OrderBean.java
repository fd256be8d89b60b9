/*
 * Holds one order from the server's latest-orders reply: who placed it, where and when to pick up
 * and deliver, its state and prices, and a list of ClothDetailBean garment lines. Fragment1 gets
 * these through a default Gson instance, so the capitalised field names are exactly the JSON keys
 * read, and renaming a field changes which key fills it. Fragment1 then reads them to fill its
 * order rows and to spot new orders by Id.
 */
package com.example.washbus.bean;

import java.util.ArrayList;
import java.util.List;

public class OrderBean {
	/**
	 * Fragment1 compares the first listed order's Id with the saved LastId to detect a new order,
	 * and sends it back as OrderId when claiming.
	 */
	private int Id;
	private String UserName;
	
	private String UserPhoneNumber;
	
	private String PickUpAddressId;
	private String DeliceryAddressId;
	/**
	 * Kept apart from DeliveryTime below, with its own JSON key; the order row displays
	 * DeliveryTime, not this field.
	 */
	private String DeliceryTime;
	private String PickUpTime;
	private String DeliveryTime;
	private String OrderDate;
	/**
	 * Fragment1 shows the row's state button for values 0 to 3 and hides it for 4.
	 */
	private int State;
	private int PayWay;
	private String BranchOffice;
	private String Cupon;
	private int Point;
	private int TotalPrice;
	public String getDeliveryTime() {
		return DeliveryTime;
	}
	public void setDeliveryTime(String deliveryTime) {
		DeliveryTime = deliveryTime;
	}
	/**
	 * Starts as an empty list, so an order built without detail lines still gives Fragment1 a list
	 * whose size it can loop over.
	 */
	private List<ClothDetailBean> OrderDetail =new ArrayList<ClothDetailBean>() ;;
	
	
	public String getUserPhoneNumber() {
		return UserPhoneNumber;
	}
	public void setUserPhoneNumber(String userPhoneNumber) {
		UserPhoneNumber = userPhoneNumber;
	}
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getDeliceryAddressId() {
		return DeliceryAddressId;
	}
	public void setDeliceryAddressId(String deliceryAddressId) {
		DeliceryAddressId = deliceryAddressId;
	}
	public String getPickUpAddressId() {
		return PickUpAddressId;
	}
	public void setPickUpAddressId(String pickUpAddressId) {
		PickUpAddressId = pickUpAddressId;
	}
	public String getDeliceryTime() {
		return DeliceryTime;
	}
	public void setDeliceryTime(String deliceryTime) {
		DeliceryTime = deliceryTime;
	}
	public String getPickUpTime() {
		return PickUpTime;
	}
	public void setPickUpTime(String pickUpTime) {
		PickUpTime = pickUpTime;
	}
	public String getOrderDate() {
		return OrderDate;
	}
	public void setOrderDate(String orderDate) {
		OrderDate = orderDate;
	}
	public int getState() {
		return State;
	}
	public void setState(int state) {
		State = state;
	}
	public int getPayWay() {
		return PayWay;
	}
	public void setPayWay(int payWay) {
		PayWay = payWay;
	}
	public String getBranchOffice() {
		return BranchOffice;
	}
	public void setBranchOffice(String branchOffice) {
		BranchOffice = branchOffice;
	}
	public String getCupon() {
		return Cupon;
	}
	public void setCupon(String cupon) {
		Cupon = cupon;
	}
	public int getPoint() {
		return Point;
	}
	public void setPoint(int point) {
		Point = point;
	}
	public int getTotalPrice() {
		return TotalPrice;
	}
	public void setTotalPrice(int totalPrice) {
		TotalPrice = totalPrice;
	}
	public List<ClothDetailBean> getOrderDetail() {
		return OrderDetail;
	}
	public void setOrderDetail(List<ClothDetailBean> orderDetail) {
		OrderDetail = orderDetail;
	}
}
