/*
 * Holds a raw received frame and decodes it on request into a ProtocolStandard or a ProtocolImpinj
 * layout, with no checksum check. Each getter parses the bytes again and returns a new object, or
 * null when the frame is too short or declares a length that its array or the payload buffer
 * cannot hold.
 */
package com.ad.rfid;

/**
 * 协议解析后事件所带参数
 */
public class ProtocolEventArg {
	/**
	 * 原始数据事件对象
	 */
	private byte[] m_oData;

	public byte[] getData() {
		return m_oData;
	}

	/**
	 * 设备工作模式 0 --Sio 1 --Tcp 2 -WebSocket 3 -Flora
	 */
	private int m_DeviceMode = 1;

	public int getDeviceMode() {
		return m_DeviceMode;
	}

	// ------------------------------------------------------
	// Constructor
	// ------------------------------------------------------
	/**
	 * 构造函数
	 * 
	 * @param dataArray
	 */
	public ProtocolEventArg(byte[] dataArray) {
		m_oData = dataArray;
	}

	/**
	 * 构造函数
	 * 
	 * @param dataArray
	 * @param devicemode
	 */
	public ProtocolEventArg(byte[] dataArray, int devicemode) {
		m_oData = dataArray;
		m_DeviceMode = devicemode;
	}

	// ------------------------------------------------------
	// Methods
	// ------------------------------------------------------
	/**
	 * 获取ProtocolStandard对象
	 * 
	 * @return
	 */
	public ProtocolStandard getProtocolStandard() {
		// The frame is parsed again on every call, so callers that call this repeatedly do the
		// work each time.
		return BytesToStandard(m_oData);
	}

	/**
	 * 获取ProtocolImpinj对象
	 * 
	 * @return
	 */
	public ProtocolImpinj getProtocolImpinj() {
		return BytesToImpinj(m_oData);
	}

	/**
	 * 转换成标准协议 注意：没有做校验
	 * 
	 * @param iData
	 * @return
	 */
	public ProtocolStandard BytesToStandard(byte[] iData) {
		// Seven bytes is the minimum: six header bytes plus at least one byte after them.
		if (iData.length < 7) { // 长度不够的时候直接返回
			return null;
		}

		ProtocolStandard pst = new ProtocolStandard();
		pst.Preamble = iData[0];
		pst.Address[0] = iData[1];
		pst.Address[1] = iData[2];
		pst.Code = iData[3];
		pst.Type = iData[4];
		// Masking gives an unsigned length from 0 to 255.
		pst.Length = iData[5] & 0xff;
		// 寻卡返回多卡判断
		if (pst.Code == 0x11 && iData[6] == 0x0e) {
			// Multi-card search replies multiply the count byte by byte 6 (0x0e); for example a
			// count of 3 gives 42 bytes copied from offset 7.
			pst.Length = (iData[5] & 0xff) * iData[6];
			if (pst.Length < 0 || pst.Length > pst.Payload.length) {
				return null;
			}
			if (iData.length < 7 + pst.Length) {
				return null;
			}
			System.arraycopy(iData, 7, pst.Payload, 0, pst.Length);
		}
		else {
			// Length+1 bytes are copied from offset 6, so the byte after the payload is included
			// as well; for Length 4 the frame needs 11 bytes.
			if (pst.Length < 0 || pst.Length + 1 > pst.Payload.length) {
				return null;
			}
			if (iData.length < 7 + pst.Length) {
				return null;
			}
			System.arraycopy(iData, 6, pst.Payload, 0, pst.Length + 1);
		}

		return pst;
	}

	// C5
	public ProtocolImpinj BytesToImpinj(byte[] iData) {
		if (iData.length < 5) { // 长度不够的时候直接返回
			return null;
		}

		ProtocolImpinj pst = new ProtocolImpinj();
		pst.Preamble = iData[0];
		pst.Length = iData[1] & 0xff;
		pst.Address = iData[2];
		pst.Code = iData[3];
		// Length covers address, code and payload, so Length-2 payload bytes start at offset 4;
		// for Length 6 that is 4 bytes, and the frame needs 8 bytes.
		if (pst.Length < 2 || pst.Length - 2 > pst.Payload.length) {
			return null;
		}
		if (iData.length < 2 + pst.Length) {
			return null;
		}
		System.arraycopy(iData, 4, pst.Payload, 0, pst.Length - 2);

		return pst;
	}

}
