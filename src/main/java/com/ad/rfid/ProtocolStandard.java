/*
 * Holds a parsed standard frame; Address is low byte first, and Payload may keep the check byte.
 */
package com.ad.rfid;

/**
 * 标准协议帧：帧头、地址（低、高）、命令、类型、长度、参数
 */
public class ProtocolStandard {
	public byte Preamble;
	public byte[] Address = new byte[2];
	public byte Code;
	public byte Type;
	public int Length;
	public byte[] Payload = new byte[256];
}
