/*
 * Drives an ADRcpStandard over pipes. Commands it sends come out of mCmdIn, and answers written to
 * mAnsOut reach the ADSio reading thread, which hands them to the protocol. Listeners record each
 * event as text in mEvents, so a test can assert which listener saw what and in what order.
 */
package com.ad.rfid;

import static org.junit.Assert.*;

import com.ad.comm.ADSio;
import com.ad.comm.ByteEventArg;
import com.ad.comm.StatusEventArg;
import com.ad.utils.ConverterUtil;

import java.io.DataInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;

/**
 * ADRcpStandard over an ADSio on pipes; the test's thread plays the reader.
 */
public class ADRcpStandardTest {

	private PipedInputStream mCmdIn;

	private PipedOutputStream mAnsOut = new PipedOutputStream();

	private ADRcpStandard mRcp;

	/** one sending thread that stays alive, as a pipe's writer must */
	private ExecutorService mSender = Executors.newSingleThreadExecutor();

	/**
	 * Written from ADSio's reading thread while the test thread reads it.
	 */
	private List<String> mEvents = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		mCmdIn = new PipedInputStream();
		mRcp = new ADRcpStandard(new ADSio(new PipedInputStream(mAnsOut), new PipedOutputStream(mCmdIn)));
		mRcp.setOnProtocolListener(recorder("set"));
	}

	private OnProtocolListener recorder(final String name) {
		return new OnProtocolListener() {

			@Override
			public void onStatus(Object sender, StatusEventArg e) {
				mEvents.add(name + " status " + e.getStatus());
			}

			@Override
			public void onReceived(Object sender, ProtocolEventArg e) {
				// Code is a signed byte, so 0x82 shows as -126.
				mEvents.add(name + " code " + e.getProtocolStandard().Code + " length " + e.getProtocolStandard().Length);
			}
		};
	}

	/** Sends cmd, reads it as the reader does and writes the answer, if any. */
	private boolean exchange(final byte[] cmd, byte[] answer) throws Exception {
		// sendBytePkt waits for the answer, so it runs on mSender while this thread reads the
		// command and writes the answer. Its result, true only for an accepted answer, comes back
		// through the Future.
		Future<Boolean> send = mSender.submit(() -> mRcp.sendBytePkt(cmd));
		byte[] got = new byte[cmd.length];
		new DataInputStream(mCmdIn).readFully(got);
		assertArrayEquals(cmd, got);
		if (answer != null) {
			mAnsOut.write(answer);
			mAnsOut.flush();
		}
		return send.get();
	}

	@Test
	public void buildsFrames() {
		// Address 0x1234 goes low byte first, and the check is AA^34^12^25^01^02^41^42 = A9.
		assertArrayEquals(new byte[] { (byte) 0xAA, 0x34, 0x12, 0x25, 0x01, 0x02, 0x41, 0x42, (byte) 0xA9 },
				mRcp.buildCmdPacketByte(0x1234, (byte) 0x01, (byte) 0x25, new byte[] { 0x41, 0x42 }));
		mRcp.setAddress(0x0102);
		// The three-argument form takes the current address and puts 0 as the command and 0x07 as
		// the type; the check is 40^02^01^07 = 44.
		assertArrayEquals(new byte[] { 0x40, 0x02, 0x01, 0x00, 0x07, 0x00, 0x44 }, mRcp.buildCmdPacketByte((byte) 0x40, (byte) 0x07, null));
		// 255 argument bytes give 7 + 255 = 262.
		assertEquals(262, mRcp.buildCmdPacketByte(1, (byte) 0, (byte) 0x25, new byte[255]).length);
	}

	@Test
	public void deviceInfoReachesSetAndAddedListeners() throws Exception {
		OnProtocolListener removed = recorder("removed");
		mRcp.addOnProtocolListener(recorder("added"));
		mRcp.addOnProtocolListener(removed);
		mRcp.removeOnProtocolListener(removed);
		// 34 bytes: type 'T' at 17, mode 'W' at 18, version at 19-23 and address 258 (0x0102) at
		// 29-33.
		byte[] info = "READER 0123456789TWV3.10 addr  258".getBytes("GBK");
		byte[] answer = mRcp.buildCmdPacketByte(ADRcpStandard.HEAD, 258, (byte) 0, (byte) 0x82, info);
		assertTrue(exchange(mRcp.buildCmdPacketByte(mRcp.getAddress(), (byte) 0, (byte) 0x82, null), answer));
		assertEquals("T", mRcp.getType());
		assertEquals("W", mRcp.getMode());
		assertEquals("V3.10", mRcp.getVersion());
		assertEquals(258, mRcp.getAddress());
		// The removed listener sees nothing, and the set listener is called before the added one.
		assertEquals(Arrays.asList("set code -126 length 34", "added code -126 length 34"), mEvents);
	}

	@Test
	public void wrongCheckByteOrNoAnswerIsStatus0x22() throws Exception {
		byte[] cmd = mRcp.buildCmdPacketByte(mRcp.getAddress(), (byte) 0, (byte) 0x25, null);
		byte[] answer = mRcp.buildCmdPacketByte(ADRcpStandard.HEAD, 1, (byte) 0, (byte) 0x25, new byte[] { 1 });
		// Flipping one bit of the check byte makes the XOR test fail.
		answer[answer.length - 1] ^= 1;
		assertFalse(exchange(cmd, answer));
		mRcp.setDelay(5);
		assertFalse(exchange(cmd, null));
		// Both the bad check and the missing answer give status 34 (0x22).
		assertEquals(Arrays.asList("set status 34", "set status 34"), mEvents);
	}

	@Test
	public void endedLinkIsStatus4() throws Exception {
		mAnsOut.close();
		// Waits up to about a second for the reading thread to see the end of the pipe.
		for (int i = 0; i < 100 && mRcp.isConnected(); i++) {
			Thread.sleep(10);
		}
		assertFalse(mRcp.sendBytePkt(mRcp.buildCmdPacketByte(1, (byte) 0, (byte) 0x25, null), 1));
		// the delay given with a send stays, at least 80
		assertEquals(80, mRcp.getDelay());
		ADRcpStandard unlinked = new ADRcpStandard();
		unlinked.setOnProtocolListener(recorder("unlinked"));
		assertFalse(unlinked.sendBytePkt(new byte[1]));
		// One status 4 comes from the link ending and one from the refused send; an ADRcpStandard
		// built without an ADSio also reports 4.
		assertEquals(Arrays.asList("set status 4", "set status 4", "unlinked status 4"), mEvents);
	}

	@Test
	public void framesAreCutOutOfChunks() {
		byte[] cards = new byte[29];
		cards[0] = 0x0E;
		// This makes 28 card bytes after 0x0e. The length byte is then set to the count 2 and the
		// check is recomputed, so the frame is 8 + 2*14 = 36 bytes.
		byte[] card = mRcp.buildCmdPacketByte(1, (byte) 0, (byte) 0x11, cards);
		card[5] = 2;
		card[card.length - 1] = ConverterUtil.XOR(card, 0, card.length - 1);
		byte[] other = mRcp.buildCmdPacketByte(1, (byte) 0, (byte) 0x25, null);
		byte[] rest = new byte[card.length - 10 + other.length];
		System.arraycopy(card, 10, rest, 0, card.length - 10);
		System.arraycopy(other, 0, rest, card.length - 10, other.length);
		// The first 10 bytes are too few, so nothing is parsed until the rest arrives, followed by
		// a whole second frame.
		mRcp.dealPacketByte(new ByteEventArg(ConverterUtil.GetData(card, 0, 10)));
		mRcp.dealPacketByte(new ByteEventArg(rest));
		assertEquals(Arrays.asList("set code 17 length 28", "set code 37 length 0"), mEvents);
	}

	@Test
	public void sharedInstanceAndTypeRule() throws Exception {
		ADRcp.setADRcp(null);
		try {
			ADRcp.getADRcp();
			fail();
		} catch (NullPointerException e) {
		}
		ADRcp.setADRcp(mRcp);
		assertSame(mRcp, ADRcp.getADRcp());
		mRcp.setType("Z");
		assertEquals("Z", mRcp.getType());
		mRcp.setType("S");
		// 'S' is reported as 'C', while other types stay as set.
		assertEquals("C", mRcp.getType());
	}
}
