/*
 * Holds one delivery address: the recipient, phone, street detail, a default flag, and the
 * province, city and district.
 */
package com.belvatix.medical.modle;

/**
 * 收货地址
 */
public class AddressModle {
	/**
	 * Only setters exist, so values can be written through this class but not read back through
	 * it.
	 */
	private int id;// address_id
	private String name;// 收货人
	private String phone;
	private String address;// 详细地址
	private int isdefalut;// 是否默认地址
	/**
	 * Each region is stored twice, as an id and as a name. The setters are independent, so a
	 * change to one must be matched by a change to the other, or the pair will disagree.
	 */
	private int provinceId;
	private int cityId;
	private int countryId;// 区县id district_id
	private String province;
	private String city;
	private String country;// 区县名 districtname

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setIsdefalut(int isdefalut) {
		this.isdefalut = isdefalut;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
