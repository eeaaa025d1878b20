/*
 * Holds one int flag for each report type the user may access, and every flag defaults to 0.
 * Accessors use the lowercase settype_/gettype_ naming, and Globe.has14ItemsPaperRight calls these
 * exact names, counting a flag as granted only when it equals 1. Of the twenty-five flags,
 * type_ov, type_Pregnancy and type_4_blue are stored and exposed but not read by that check.
 * Fields are declared in scattered groups among their accessors, and in Java the order of instance
 * field declarations does not affect the methods, so they can be regrouped freely.
 */
package com.belvatix.medical.modle;

public class PaperRightsModle {
	/**
	 * Any value other than 1, such as 2, counts as not granted.
	 */
	private int type_2_red_14;//云转红，单产品，红线
	private int type_2_red_15;//云转红，单产品，红线
	private int type_2_red_16;
	private int type_2_blue_17;
	private int type_2_blue_18;
	private int type_2_blue_19;
	public void settype_2_red_14(int type_2_red_14) {
		this.type_2_red_14 = type_2_red_14;
	}
	public int gettype_2_red_14() {
		return type_2_red_14;
	}

	public void settype_2_red_15(int type_2_red_15) {
		this.type_2_red_15 = type_2_red_15;
	}
	public int gettype_2_red_15() {
		return type_2_red_15;
	}

	public void settype_2_red_16(int type_2_red_16) {
		this.type_2_red_16 = type_2_red_16;
	}
	public int gettype_2_red_16() {
		return type_2_red_16;
	}

	public void settype_2_blue_17(int type_2_blue_17) {
		this.type_2_blue_17 = type_2_blue_17;
	}
	public int gettype_2_blue_17() {
		return type_2_blue_17;
	}

	public void settype_2_blue_18(int type_2_blue_18) {
		this.type_2_blue_18 = type_2_blue_18;
	}
	public int gettype_2_blue_18() {
		return type_2_blue_18;
	}

	public void settype_2_blue_19(int type_2_blue_19) {
		this.type_2_blue_19 = type_2_blue_19;
	}
	public int gettype_2_blue_19() {
		return type_2_blue_19;
	}
	
	private int type_4_red_10;//云转蓝，单产品，红线
	private int type_4_red_11;//云转蓝，单产品，缺省红线
	public void settype_4_red_10(int type_4_red_10) {
		this.type_4_red_10 = type_4_red_10;
	}
	public int gettype_4_red_10() {
		return type_4_red_10;
	}
	
	public void settype_4_red_11(int type_4_red_11) {
		this.type_4_red_11 = type_4_red_11;
	}
	public int gettype_4_red_11() {
		return type_4_red_11;
	}
	
	private int type_4_blue_12;
	private int type_4_blue_13;
	public void settype_4_blue_12(int type_4_blue_12) {
		this.type_4_blue_12 = type_4_blue_12;
	}
	public int gettype_4_blue_12() {
		return type_4_blue_12;
	}
	
	public void settype_4_blue_13(int type_4_blue_13) {
		this.type_4_blue_13 = type_4_blue_13;
	}
	public int gettype_4_blue_13() {
		return type_4_blue_13;
	}
	
	/**
	 * The five flags declared here each have a setter and getter further down, and all five feed
	 * Globe's check.
	 */
	private int type_11_red_3;//七合一，单产品，红线
	
	private int type_8_red_6; //八合一，单产品，缺省红线
	private int type_8_red_7; //八合一，单产品，红线
	private int type_8_blue_8; //八合一，单产品，蓝线
	private int type_8_blue_9; //八合一，单产品，缺省蓝线
	
	
	
	private int type_11_blue_4;//七合一，单产品，蓝线

	private int type_14_green;//十四合一，多产品，缺省水平
	private int type_14_orange;//十四合一，单产品，缺省红线
	private int type_14;//地中海复选多产品，高级版本

	private int type_ov;

	private int type_14_green_1;//十四合一，单产品，缺省绿线

	
	



	private int type_14_blue;//十四合一，单产品，缺省蓝线
	private int type_11;//七合一测孕版,填比例报告
		
	private int type_Pregnancy;//孕10项，无报告，根本不显示

	public void settype_11_red_3(int type_11_red_3) {
		this.type_11_red_3 = type_11_red_3;
	}
	public int gettype_11_red_3() {
		return type_11_red_3;
	}
	
	public void settype_11_blue_4(int type_11_blue_4) {
		this.type_11_blue_4 = type_11_blue_4;
	}
	public int gettype_11_blue_4() {
		return type_11_blue_4;
	}
	
	public void settype_8_red_6(int type_8_red_6) {
		this.type_8_red_6 = type_8_red_6;
	}
	
	public int gettype_8_red_6() {
		return type_8_red_6;
	}
	
	public void settype_8_red_7(int type_8_red_7) {
		this.type_8_red_7 = type_8_red_7;
	}
	
	public int gettype_8_red_7() {
		return type_8_red_7;
	}
	
	public void settype_8_blue_8(int type_8_blue_8) {
		this.type_8_blue_8 = type_8_blue_8;
	}
	
	public int gettype_8_blue_8() {
		return type_8_blue_8;
	}
	
	public void settype_8_blue_9(int type_8_blue_9) {
		this.type_8_blue_9 = type_8_blue_9;
	}
	
	/**
	 * This getter's name has three t's, and Globe calls it by this name, so renaming it means
	 * changing both places.
	 */
	public int getttype_8_blue_9() {
		return type_8_blue_9;
	}
	
	public void settype_14_green_1(int type_14_green_1) {
		this.type_14_green_1 = type_14_green_1;
	}

	public int gettype_14_green_1() {
		return type_14_green_1;
	}
	
	
	public void settype_11(int type_11) {
		this.type_11 = type_11;
	}
	public void settype_14(int type_14) {
		this.type_14 = type_14;
	}

	public void settype_ov(int type_ov) {
		this.type_ov = type_ov;
	}

	
	public void settype_Pregnancy(int type_Pregnancy) {
		this.type_Pregnancy = type_Pregnancy;
	}

	
	
	public void settype_14_blue(int type_14_blue) {
		this.type_14_blue = type_14_blue;
	}

	
	
	public void settype_14_orange(int type_14_orange) {
		this.type_14_orange = type_14_orange;
	}

	
	
	/**
	 * Writes type_4_blue, which is declared at the bottom of the class.
	 */
	public void settype_4_blue(int type_4_blue) {
		this.type_4_blue = type_4_blue;
	}

	
	public void settype_14_green(int type_14_green) {
		this.type_14_green = type_14_green;
	}

	
	public int gettype_11() {
		return type_11;
	}
	public int gettype_14() {
		return type_14;
	}

	public int gettype_ov() {
		return type_ov;
	}

	

	public int gettype_Pregnancy() {
		return type_Pregnancy;
	}

	
	public int gettype_14_blue() {
		return type_14_blue;
	}

	
	public int gettype_14_orange() {
		return type_14_orange;
	}

	
	public int gettype_4_blue() {
		return type_4_blue;
	}

	
	public int gettype_14_green() {
		return type_14_green;
	}

	/**
	 * Because this flag is outside Globe's check, setting it to 1 on its own does not make
	 * has14ItemsPaperRight return true.
	 */
	private int type_4_blue;//云转蓝，单产品，缺省水平

	
	
	
	
	
	
}
