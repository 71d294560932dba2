/*
 * Builds and cuts apart standard frames: head 0xAA, address low then high byte, command, type,
 * argument length, arguments and an XOR of all the earlier bytes. Received chunks are appended to
 * a shared buffer, and each complete frame in it is checked and parsed.
 */
package com.ad.rfid;

import com.ad.comm.ADSio;
import com.ad.comm.ByteEventArg;
import com.ad.utils.ConverterUtil;

/**
 * 标准协议：帧头、地址（低、高）、命令、类型、长度、参数、异或校验
 */
public class ADRcpStandard extends ADRcp {

	/**
	 * 帧头
	 */
	public static final byte HEAD = (byte) 0xAA;

	public ADRcpStandard() {
	}

	public ADRcpStandard(ADSio sio) {
		super(sio);
	}

	@Override
	public byte[] buildCmdPacketByte(int nAddr, byte nType, byte nCmd, byte[] ArgByte) {
		return buildCmdPacketByte(HEAD, nAddr, nType, nCmd, ArgByte);
	}

	/**
	 * 当前读写器地址，命令为0
	 */
	@Override
	public byte[] buildCmdPacketByte(byte nHead, byte nType, byte[] ArgByte) {
		return buildCmdPacketByte(nHead, m_Address, nType, (byte) 0, ArgByte);
	}

	@Override
	protected void dealPacketByte(ByteEventArg e) {
		m_oByteRxPkt.put(e.getData());
		byte[] buf = m_oByteRxPkt.array();
		while (m_oByteRxPkt.position() >= 7) {
			// 寻卡返回多卡：长度为卡数，0x0e之后每卡14字节
			int size = 7 + (buf[5] & 0xff);
			if (buf[3] == 0x11 && buf[6] == 0x0e) {
				size = 8 + (buf[5] & 0xff) * 14;
			}
			if (m_oByteRxPkt.position() < size) {
				return;
			}
			byte[] frame = ConverterUtil.GetData(buf, 0, size);
			// Drops the frame's bytes and moves what follows to the front, so buf, still the same
			// backing array, starts with the next frame.
			m_oByteRxPkt.flip().position(size);
			m_oByteRxPkt.compact();
			if (ConverterUtil.XOR(frame, 0, size - 1) != frame[size - 1]) {
				// A wrong check byte discards everything buffered, including any bytes after this
				// frame.
				m_oByteRxPkt.clear();
				m_bRcpReceivedPacketCrcError = true;
			} else {
				parseMsgRspType(new ProtocolEventArg(frame, m_DeviceMode));
			}
			m_bRcpReceivedPacket = true;
		}
	}
}
