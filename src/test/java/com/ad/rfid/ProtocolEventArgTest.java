/*
 * Checks how ProtocolEventArg splits raw frames into standard and C5 fields. This covers
 * card-search answers, length bytes above 127 read as unsigned, and null for frames shorter than
 * their length byte requires.
 */
package com.ad.rfid;

import static org.junit.Assert.*;

import com.ad.utils.ConverterUtil;

import org.junit.Test;

public class ProtocolEventArgTest {

	@Test
	public void standardFrame() {
		ProtocolStandard p = new ProtocolEventArg(new byte[] { (byte) 0xAA, 0x34, 0x12, 0x25, 0x01, 0x02, 0x41, 0x42, 0x7F }).getProtocolStandard();
		assertEquals((byte) 0xAA, p.Preamble);
		assertArrayEquals(new byte[] { 0x34, 0x12 }, p.Address);
		assertEquals(0x25, p.Code);
		assertEquals(0x01, p.Type);
		assertEquals(2, p.Length);
		// the check byte after the arguments is kept too
		assertArrayEquals(new byte[] { 0x41, 0x42, 0x7F, 0 }, ConverterUtil.GetData(p.Payload, 0, 4));
	}

	@Test
	public void cardSearchWithTwoCards() {
		// Length byte 2 is the card count, and the 28 card bytes follow the 0x0e marker.
		byte[] frame = { (byte) 0xAA, 0x01, 0x00, 0x11, 0x00, 0x02, 0x0E, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
				15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 0x55 };
		ProtocolStandard p = new ProtocolEventArg(frame).getProtocolStandard();
		assertEquals(0x11, p.Code);
		assertEquals(28, p.Length);
		assertArrayEquals(ConverterUtil.GetData(frame, 7, 28), ConverterUtil.GetData(p.Payload, 0, 28));
		// Unlike a plain standard frame, the byte after the cards is not kept.
		assertEquals(0, p.Payload[28]);
	}

	@Test
	public void lengthsOver127() {
		// Ten cards make 140 card bytes, ending at index 146, and the frame's last byte follows
		// them.
		byte[] frame = new byte[8 + 140];
		frame[3] = 0x11;
		frame[5] = 10;
		frame[6] = 0x0E;
		frame[146] = 9;
		ProtocolStandard p = new ProtocolEventArg(frame).getProtocolStandard();
		assertEquals(140, p.Length);
		assertEquals(9, p.Payload[139]);
		// As a plain frame, length byte 140 reads as 140, and the 148 bytes cover the 147 needed.
		frame[3] = 0x25;
		frame[5] = (byte) 140;
		assertEquals(140, new ProtocolEventArg(frame).getProtocolStandard().Length);
		frame[1] = (byte) 140;
		assertEquals(140, new ProtocolEventArg(frame).getProtocolImpinj().Length);
	}

	@Test
	public void shortOrMisfitFramesGiveNull() {
		// Six bytes are below the 7-byte minimum, five arguments need 12 bytes, and two cards need
		// 36.
		assertNull(new ProtocolEventArg(new byte[] { (byte) 0xAA, 1, 0, 0x25, 0, 0 }).getProtocolStandard());
		assertNull(new ProtocolEventArg(new byte[] { (byte) 0xAA, 1, 0, 0x25, 0, 5, 0x41, 0x42 }).getProtocolStandard());
		assertNull(new ProtocolEventArg(new byte[] { (byte) 0xAA, 1, 0, 0x11, 0, 2, 0x0E, 1, 2, 3 }).getProtocolStandard());
	}

	@Test
	public void impinjFrame() {
		ProtocolImpinj p = new ProtocolEventArg(new byte[] { (byte) 0xC5, 0x05, 0x01, 0x21, 0x11, 0x22, 0x33 }).getProtocolImpinj();
		assertEquals((byte) 0xC5, p.Preamble);
		assertEquals(5, p.Length);
		assertEquals(1, p.Address);
		assertEquals(0x21, p.Code);
		assertArrayEquals(new byte[] { 0x11, 0x22, 0x33, 0 }, ConverterUtil.GetData(p.Payload, 0, 4));
		// Length 5 needs 7 bytes in all, but only 5 are given.
		assertNull(new ProtocolEventArg(new byte[] { (byte) 0xC5, 0x05, 0x01, 0x21, 0x11 }).getProtocolImpinj());
	}
}
