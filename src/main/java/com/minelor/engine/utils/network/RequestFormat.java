/*
 * Numeric HTTP payload formats, converted both ways through value() and valueOf(int).
 */
package com.minelor.engine.utils.network;

public enum RequestFormat {
	EXT_HTTP_UNKNOWN(0), EXT_HTTP_TEXT(1), EXT_HTTP_BINARY(2), EXT_HTTP_JSON(3);
	private int value = 0;

	private RequestFormat(int i) {
		value = i;
	}

	/**
	 * Every code outside 1 to 3, 0 included, maps to EXT_HTTP_UNKNOWN, so valueOf(7) returns it.
	 */
	public static RequestFormat valueOf(int value) { // 手写的从int到enum的转换函数	
		switch (value) {
		case 1:
			return EXT_HTTP_TEXT;
		case 2:
			return EXT_HTTP_BINARY;
		case 3:
			return EXT_HTTP_JSON;
		default:
			return EXT_HTTP_UNKNOWN;
		}
	}

	public int value() {
		return value;
	}
}
