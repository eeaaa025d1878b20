/*
 * Serializable bean for one goods item as used in the store, cart and order flows, with plain
 * getters and setters and no checks on any value. Three counts are kept apart: goodsAmout is the
 * quantity used when placing an order, goodsNum is the count shown in the cart, and goodsLimit is
 * the stock. Store identity is held twice, in storeId and goods_storeid, and nothing here keeps
 * the two in step.
 */
package com.belvatix.medical.modle;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing
 * fields changes it, and instances serialized before the change no longer deserialize.
 */
public class GoodsModle implements  Serializable{
	private String goodsName;
	private String goodsPic;
	private int goodsId;
	private double goodsPrice;
	/** 商品购买数量 用于下单 */
	private int goodsAmout;
	/** 商品库存 */
	private int goodsLimit;
	/** 所选商品所在商店名称 */
	private String StoreName; 
	/** 商店id */ 
	private int storeId;
	/** 商品数量 购物车显示用 */
	private int goodsNum;
	/** 运费*/
	private int freight;
	/** 收藏状态 */
	private boolean iscollect;
	/** 活动名称*/
	private String  promot_name;
	private int goods_storeid;
	/** 购物车ID */
	private int cartId;
	/** 是否免费发布（0：收费，1：免费）*/
	private String isFree;
	/**是否显示本人姓名*/
	private int isShow;
	/** 商品子名称*/
	private String  goodsSubNmae;
	/** 商品详情地址*/
	private String goods_detail_url;

	public void setGoods_detail_url(String goods_detail_url) {
		this.goods_detail_url = goods_detail_url;
	}

	public String getGoods_detail_url() {
		return goods_detail_url;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	public int getIsShow() {
		return isShow;
	}

	/**
	 * isFree holds the flag as a String, so compare it with "0" or "1" rather than as a number.
	 */
	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setCartId(int cartId) {
		this.cartId = cartId;
	}

	public int getCartId() {
		return cartId;
	}

	public void setGoods_storeid(int goods_storeid) {
		this.goods_storeid = goods_storeid;
	}

	public int getGoods_storeid() {
		return goods_storeid;
	}

	public void setPromot_name(String promot_name) {
		this.promot_name = promot_name;
	}

	public String getPromot_name() {
		return promot_name;
	}

	public void setIscollect(boolean iscollect) {
		this.iscollect = iscollect;
	}

	/**
	 * This boolean getter follows the isX pattern, so bean tooling sees the property as iscollect.
	 */
	public boolean isIscollect() {
		return iscollect;
	}

	public void setFreight(int freight) {
		this.freight = freight;
	}

	public int getFreight() {
		return freight;
	}

	public void setGoodsSubNmae(String goodsSubNmae) {
		this.goodsSubNmae = goodsSubNmae;
	}

	public String getGoodsSubNmae() {
		return goodsSubNmae;
	}

	/**
	 * Assigns the capitalized StoreName field. The parameter's lowercase name is what keeps it
	 * from shadowing that field.
	 */
	public void setStoreName(String storeName) {
		StoreName = storeName;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return StoreName;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}

	public int getGoodsNum() {
		return goodsNum;
	}

	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getGoodsPic() {
		return goodsPic;
	}
	public void setGoodsPic(String goodsPic) {
		this.goodsPic = goodsPic;
	}
	public int getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}
	public double getGoodsPrice() {
		return goodsPrice;
	}
	public void setGoodsPrice(double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}  
	public int getGoodsAmout() {
		return goodsAmout;
	}
	public void setGoodsAmout(int goodsAmout) {
		this.goodsAmout = goodsAmout;
	} 
	public void setGoodsLimit(int goodsLimit) {
		this.goodsLimit = goodsLimit;
	}
	public int getGoodsLimit() {
		return goodsLimit;
	}

	/**
	 * Prints only the core goods fields and leaves out the cart, freight, collect, promotion and
	 * URL fields.
	 */
	@Override
	public String toString() {
		return "GoodsModle [goodsName=" + goodsName + ", goodsPic=" + goodsPic
				+ ", goodsId=" + goodsId + ", goodsPrice=" + goodsPrice
				+ ", goodsAmout=" + goodsAmout + ", goodsLimit=" + goodsLimit
				+ ", StoreName=" + StoreName + ", storeId=" + storeId
				+ ", goodsNum=" + goodsNum + "]";
	}
	
}
