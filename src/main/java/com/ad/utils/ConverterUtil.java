/*
 * Static byte helpers: an XOR check over a range, copying a range, and decoding GBK text.
 */
package com.ad.utils;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 数据转换
 */
public class ConverterUtil {

	/**
	 * 异或校验
	 */
	public static byte XOR(byte[] data, int offset, int length) {
		byte x = 0;
		for (int i = offset; i < offset + length; i++) {
			x ^= data[i];
		}
		return x;
	}

	/**
	 * 截取数据
	 */
	public static byte[] GetData(byte[] data, int offset, int length) {
		// Returns a copy; positions past the end of data come back as zeros.
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	/**
	 * GBK字节转字符串
	 */
	public static String SGBKToString(byte[] data, int offset, int length) {
		return new String(data, offset, length, Charset.forName("GBK"));
	}
}
