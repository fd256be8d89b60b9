/*
 * Holds an order list answer's Data list of orders.
 */
package com.example.washbus.bean;

import java.util.List;

public class GetOrderListBean {
	private List<OrderBean> Data;

	public List<OrderBean> getData() {
		return Data;
	}
}
