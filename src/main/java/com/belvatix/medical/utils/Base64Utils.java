/*
 * Wraps android.util.Base64 with NO_WRAP fixed, so every caller gets the same single-line output.
 */
package com.belvatix.medical.utils;

import android.util.Base64;

/**
 * Base64 编码（上传图片用）
 */
public class Base64Utils {

	/**
	 * 标准 Base64，不换行，便于作为请求参数直接发送
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
