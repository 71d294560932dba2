/*
 * Carries one chunk as read from the link, not yet cut into frames.
 */
package com.ad.comm;

/**
 * 接收数据事件所带参数
 */
public class ByteEventArg {
	/**
	 * 一次读取到的数据
	 */
	private byte[] m_oData;

	public byte[] getData() {
		return m_oData;
	}

	public ByteEventArg(byte[] dataArray) {
		m_oData = dataArray;
	}
}
