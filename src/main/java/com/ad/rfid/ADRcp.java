/*
 * Base class for reader protocols: it builds outgoing command frames, sends them over an ADSio
 * link, and blocks until a response is flagged, then passes status and parsed packets on to
 * listeners. setSio registers a comm listener that sends incoming bytes to the subclass's
 * dealPacketByte and link status to raiseStatus. sendBytePktNoMsg clears m_bRcpReceivedPacket and
 * then polls it, so dealPacketByte must set that flag (and the CRC error flag) for a send to
 * succeed. A static field holds one shared instance that callers register with setADRcp.
 */
package com.ad.rfid;

import com.ad.comm.ADSio;
import com.ad.comm.ByteEventArg;
import com.ad.comm.OnCommListener;
import com.ad.comm.StatusEventArg;
import com.ad.utils.ConverterUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 具体协议需要继承此接口（抽象类）
 * 
 * 创建发送命令byte数组的INTERFACE，buildCmdPacketByte
 * 
 * 接收数据时，实现dealPacketByte，解析头、地址、参数、以及检测CRC
 * 
 * 
 */

public abstract class ADRcp {

	/**
	 * Single listener slot, independent of the list below; it is notified before any listener in
	 * the list.
	 */
	private OnProtocolListener mOnProtocolListener = null;

	/**
	 * 设置事件
	 */
	public void setOnProtocolListener(OnProtocolListener event) {
		mOnProtocolListener = event;
	}
	
	/**
	 * 多事件添加，有效
	 * @param event
	 */
	public void addOnProtocolListener(OnProtocolListener event){
		// The list is created on the first add; ArrayList allows duplicates, so adding the same
		// listener twice makes it fire twice, and one remove call drops only one copy.
		if (mOnProtocolListeners==null){
			mOnProtocolListeners = new ArrayList<OnProtocolListener>();
		}
		mOnProtocolListeners.add(event);
	}
	/**
	 * 多事件移除
	 * @param event
	 */
	public void removeOnProtocolListener(OnProtocolListener event){
		if (mOnProtocolListeners==null){
			return;
		}
		mOnProtocolListeners.remove(event);
	}
	
	private List<OnProtocolListener> mOnProtocolListeners;
	/**
	 * 向外抛状态
	 * 
	 * @param sender
	 * @param e
	 */
	protected void raiseStatus(Object sender, StatusEventArg e) {
		// Runs on whatever thread the comm layer uses for its status callback, because setSio
		// routes link status here.
		if (null != mOnProtocolListener) {
			mOnProtocolListener.onStatus(sender, e);
		}
		if (mOnProtocolListeners!=null&&mOnProtocolListeners.size()>0){
			for (OnProtocolListener listener : mOnProtocolListeners) {
				listener.onStatus(sender, e);
			}
		}
	}

	/**
	 * 向外抛接收数据
	 * 
	 * @param sender
	 * @param e
	 */
	protected void raiseDataReceived(Object sender, ProtocolEventArg e) {
		if (null != mOnProtocolListener) {
			mOnProtocolListener.onReceived(sender, e);
		}
		if (mOnProtocolListeners!=null&&mOnProtocolListeners.size()>0){
			for (OnProtocolListener listener : mOnProtocolListeners) {
				listener.onReceived(sender, e);
			}
		}
	}

	/**
	 * 接收缓存
	 */
	protected ByteBuffer m_oByteRxPkt = ByteBuffer.allocate(4096);

	/**
	 * 响应标志
	 */
	protected volatile boolean m_bRcpReceivedPacket = false;

	/**
	 * 获取是否得到（Rcp）数据包
	 * @return
	 */
	public boolean getRcpReceivedPacket(){
		return m_bRcpReceivedPacket;
	}
	
	/**
	 * 响应校验标志
	 */
	protected boolean m_bRcpReceivedPacketCrcError = false;

	/**
	 * 响应等待计数上限（每次10毫秒）
	 * */
	protected int m_Delay = 250;

	/**
	 * 获取响应等待计数上限
	 * 
	 * @return
	 */
	public int getDelay() {
		return m_Delay;
	}

	/**
	 * 设置响应等待计数上限
	 * 
	 * @param value
	 */
	public void setDelay(int value) {
		// The value counts 10 ms sleeps, so the default 250 waits about 2.5 s; unlike
		// sendBytePkt(pkt, delay), this setter does not clamp the value.
		m_Delay = value;
	}

	/**
	 * 默认读写器地址
	 */
	protected int m_Address = 0xffff;

	public int getAddress() {
		return m_Address;
	}

	public void setAddress(int value) {
		m_Address = value;
	}

	/**
	 * 当前输出模式 R-电控锁控制（韦根26） G-电控锁控制（韦根34） T-串口透传 W-状态输出支持电脑wemod A-C2状态输出 B-伪韦根
	 * C-电控锁（继电器）控制 U-USB透传？ J-电控锁控制（韦根34+韦根26） Z-电控锁控制（韦根26+韦根34） H-Android
	 * Mobile
	 */
	protected String m_Mode = "R";

	public String getMode() {
		return m_Mode;
	}

	public void setMode(String value) {
		m_Mode = value;
	}

	/**
	 * 机型S/N-C1 R-C2 N-C3 T-C4 C-C6 U-C7 Z-C8 H-M9 B-CB
	 * */
	protected String m_Type = "";

	public String getType() {
		return m_Type;
	}

	public void setType(String value) {
		String types = "WTHUJZGB";
		m_Type = value;
		// The value is kept only if it occurs within the string "WTHUJZGB", otherwise the type
		// becomes "C"; for example "H" stays "H" and "S" becomes "C".
		if (types.indexOf(value) < 0) {
			m_Type = "C";
		}
	}

	/**
	 * 当前版本信息
	 */
	protected String m_Version = "V2.50";

	public String getVersion() {
		return m_Version;
	}

	public void setVersion(String value) {
		m_Version = value;
	}

	/**
	 * 设备工作模式 0 --Sio 1 --Tcp 2 -WebSocket 3 -flora
	 */
	protected int m_DeviceMode = 0;

	public int getDeviceMode() {
		return m_DeviceMode;
	}

	/**
	 * 通信
	 */
	protected ADSio mSio = null;

	public void setSio(ADSio sio) {
		mSio = sio;
		if (mSio != null) {
			// Inside this anonymous listener, this is the listener object itself, so re-raised
			// status events carry it as sender rather than the ADRcp.
			mSio.setOnCommListener(new OnCommListener() {

				@Override
				public void onStatus(Object sender, StatusEventArg e) {
					raiseStatus(this, e);
				}

				@Override
				public void onReceived(Object sender, ByteEventArg e) {
					dealPacketByte(e);
				}
			});
		}
	}

	public boolean isConnected() {
		// Reports false when no link is attached, which makes sendBytePkt fail before touching
		// mSio.
		if (mSio != null) {
			return mSio.isConnected();
		}
		return false;
	}

	/**
	 * 单例,需传入
	 */
	protected static ADRcp mADRcp = null;
	public static ADRcp getADRcp() throws Exception{
		// Neither constructor registers the instance, so setADRcp must be called first or this
		// throws.
		if (mADRcp==null){
			throw new NullPointerException("mADRcp is Null!");
		}
		return mADRcp;
	}
	public static void setADRcp(ADRcp rcp) throws Exception{
		mADRcp = rcp;
	}

	/**
	 * 构造
	 */
	public ADRcp() {

	}

	/**
	 * 构造
	 * 
	 * @param sio
	 */
	public ADRcp(ADSio sio) {
		setSio(sio);
	}

	/**
	 * 创建发送指令byte数组
	 * 
	 * @param nHead
	 * @param nType
	 * @param ArgByte
	 * @return
	 */
	public abstract byte[] buildCmdPacketByte( byte nHead,  byte nType,  byte[] ArgByte);

	/**
	 * 创建发送指令byte数组
	 * 
	 * @param nAddr
	 * @param nType
	 * @param nCmd
	 * @param ArgByte
	 * @return
	 */
	public abstract byte[] buildCmdPacketByte( int nAddr,  byte nType,  byte nCmd,  byte[] ArgByte);

	/**
	 * 创建发送指令byte数组
	 * 
	 * @param nHead
	 * @param nAddr
	 * @param nType
	 * @param nCmd
	 * @param ArgByte
	 * @return
	 */
	public byte[] buildCmdPacketByte(byte nHead, int nAddr, byte nType, byte nCmd, byte[] ArgByte) {
		// Frame layout is head, address low byte, address high byte, command, type, argument
		// length, arguments, then one XOR byte; 262 bytes fits 6 header bytes, 255 arguments and
		// the checksum. For example nAddr 0x1234 is written as 0x34 then 0x12, and command comes
		// before type even though the parameters list type first.
		ByteBuffer bb = ByteBuffer.allocate(262);
		byte ArgLen = 0;
		if (ArgByte != null) {
			ArgLen = (byte) ArgByte.length;
		}

		bb.put(nHead); // 帧头
		bb.put((byte) nAddr);
		bb.put((byte) (nAddr >> 8));
		bb.put(nCmd);
		bb.put(nType);
		bb.put(ArgLen);
		if (ArgByte != null) {
			bb.put(ArgByte);
		}
		// The checksum covers every byte written so far, head included.
		bb.put(ConverterUtil.XOR(bb.array(), 0, bb.position()));
		// Passing position as the length keeps the result to the written frame rather than the
		// whole 262-byte buffer.
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}

	/**
	 * 发送指令和参数
	 * 
	 * @param pkt
	 */
	public boolean sendBytePkt(byte[] pkt) {
		// Status code 4 means no link; code 0x22 covers both a timeout and a response flagged with
		// a CRC error.
		if (!isConnected()) {
			raiseStatus(mSio, new StatusEventArg(4, "Not connect device..."));
			return false;
		}
		if (!sendBytePktNoMsg(pkt)) {
			raiseStatus(mSio,new StatusEventArg(0x22, "Failure to receive response message ..."));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 发送指令和参数，自定义响应等待计数上限（最小80）
	 * 
	 * @param pkt
	 * @param delay
	 * @return
	 */
	public boolean sendBytePkt(byte[] pkt, int delay) {
		// The new limit is stored and stays in effect for later sends; values below 80 become 80,
		// so 50 gives about 0.8 s.
		m_Delay = delay;
		if (m_Delay < 80) {
			m_Delay = 80;
		}
		return sendBytePkt(pkt);
	}

	/**
	 * 发送指令和参数
	 * 
	 * @param pkt
	 */
	protected boolean sendBytePktNoMsg(byte[] pkt) {
		// Both flags are cleared before sending so that an earlier response cannot satisfy this
		// wait.
		m_bRcpReceivedPacket = false;
		m_bRcpReceivedPacketCrcError = false; 
		if(!mSio.send(pkt)) {
			return false;
		}
		int Count = 0; // 设置等待计数变量
		// Count is incremented before the check, so the loop sleeps at most m_Delay times; an
		// interrupt is ignored and waiting goes on.
		while (!m_bRcpReceivedPacket) {// 成功操作后返回处理结果
			Count++;
			if (Count > m_Delay)
				return false;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		// The CRC flag is read only after a packet arrives, so a corrupt response ends the wait at
		// once but still returns false.
		if (m_bRcpReceivedPacketCrcError)
			return false;
		return true;
	}

	/**
	 * 解析Rsp中的设备相关信息
	 * 
	 * @param e
	 */
	protected void parseMsgRspType(ProtocolEventArg e) {
		if (m_DeviceMode != 3)// flora 模式不解析
		{
			try {
				// A 0x82 response with more than 10 payload bytes is read as device info text at
				// fixed character positions: 17 is type, 18 is mode, 19–23 is version, and 29–33
				// is the address with spaces removed. Short text, a non-numeric address or a null
				// parsed frame throws, and the empty catch lets delivery continue.
				if (e.getProtocolStandard().Code == (byte) 0x82 && e.getProtocolStandard().Length>10) {
					String strInfo = ConverterUtil.SGBKToString(e.getProtocolStandard().Payload, 0, e.getProtocolStandard().Length);
					setType(strInfo.substring(17, 18));
					setMode(strInfo.substring(18, 19));
					setVersion(strInfo.substring(19, 24));
					setAddress(Integer.valueOf(strInfo.substring(29, 34).replace(" ", "")));
				}
			} catch (Exception o) {

			}
		}
		// Listeners get the event in every device mode and whether or not the info parse
		// succeeded.
		raiseDataReceived(mSio, e);
	}

	/**
	 * 解析接收到的数据byte[]，并判断校验数据正确性
	 * 
	 * @param e
	 */
	protected abstract void dealPacketByte(ByteEventArg e);
}
