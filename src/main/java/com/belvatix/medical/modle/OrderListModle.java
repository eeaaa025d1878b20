/*
 * Groups the orders paid together: the total price, the service-fee payment deadline, the payment
 * serial number and the order list, all set through plain accessors.
 */
package com.belvatix.medical.modle;

import java.util.List;

public class OrderListModle {
    /**总价*/
    private String totalPrice;

	/*付服务费截止时间*/
    private long time;
	
	/*付款单号*/
    private String paysn;

	/*订单json*/
    private List<OrderModle> orderModles;

    /**
     * The total is a String, so it must be parsed before any arithmetic.
     */
    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPaysn() {
        return paysn;
    }

    public void setPaysn(String paysn) {
        this.paysn = paysn;
    }

    /**
     * Returns the stored list itself, which is null until setOrderModles is called.
     */
    public List<OrderModle> getOrderModles() {
        return orderModles;
    }

    public void setOrderModles(List<OrderModle> orderModles) {
        this.orderModles = orderModles;
    }

    /**
     * Prints the list through its own toString, which calls toString on each OrderModle.
     */
    @Override
    public String toString() {
        return "OrderListModle [totalPrice=" + totalPrice + ", time=" + time
                + ", paysn=" + paysn + ", orderModles=" + orderModles + "]";
    }
    
}
