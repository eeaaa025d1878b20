/*
 * Holds one shop order: its id and number, amount, state, payment method, buyer message and goods
 * list.
 */
package com.belvatix.medical.modle;

import java.util.List;

/**
 * 商城订单（一个付款单下的单个订单）
 */
public class OrderModle {
	private int orderId;// goods_order_id
	private String orderNumber;// 订单号
	/**
	 * The amount is a string, so it is neither parsed nor rounded here.
	 */
	private String price;// 订单金额
	private int state;// 订单状态
	private int payment;// 付款方式
	private String msg;// 买家留言
	private List<GoodsModle> goodsModles;// 订单商品

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setPayment(int payment) {
		this.payment = payment;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * The caller's list is stored by reference, so later changes to that list show through this
	 * order.
	 */
	public void setGoodsModles(List<GoodsModle> goodsModles) {
		this.goodsModles = goodsModles;
	}
}
