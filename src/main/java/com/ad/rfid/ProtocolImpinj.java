/*
 * Holds a parsed C5 frame; Length counts the address, command and argument bytes.
 */
package com.ad.rfid;

/**
 * C5协议帧：帧头、长度、地址、命令、参数
 */
public class ProtocolImpinj {
	public byte Preamble;
	public int Length;
	public byte Address;
	public byte Code;
	public byte[] Payload = new byte[256];
}
