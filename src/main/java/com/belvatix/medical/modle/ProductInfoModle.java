/*
 * Holds the product name, version and certificate number for display. These can only be set
 * through this class.
 */
package com.belvatix.medical.modle;

/**
 * 产品信息：名称、版本、注册证号
 */
public class ProductInfoModle {
	private String name;// product_name
	private String version;// version
	private String certificate;// certificate_number

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
}
