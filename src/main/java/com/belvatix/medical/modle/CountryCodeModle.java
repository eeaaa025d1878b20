/*
 * Holds one area name and dialling code pair, for choosing the prefix of an SMS number.
 */
package com.belvatix.medical.modle;

/**
 * 短信地区码，如 中国大陆 +86
 */
public class CountryCodeModle {
	private String name;// area_name
	private String code;// area_code

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
