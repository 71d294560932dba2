/*
 * Wraps an input and output stream that are already open as a link. A daemon thread reads chunks
 * of up to 1024 bytes and hands a copy of each to the one OnCommListener, while send writes and
 * flushes whole packets from the caller's thread. When input ends or fails, the link is marked
 * closed, status 4 is reported and later sends return false.
 */
package com.ad.comm;

import com.ad.utils.ConverterUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 通信链路：已打开的串口设备文件或TCP连接的输入输出流
 */
public class ADSio {

	private OutputStream mOut;

	private volatile boolean m_bConnected = true;

	private volatile OnCommListener mOnCommListener = null;

	/**
	 * 构造，启动接收线程
	 * 
	 * @param in
	 * @param out
	 */
	public ADSio(final InputStream in, OutputStream out) {
		mOut = out;
		Thread rx = new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] buf = new byte[1024];
				try {
					int n;
					while ((n = in.read(buf)) >= 0) {
						if (mOnCommListener != null) {
							// The copy is needed because buf is refilled by the next read; a chunk
							// read before any listener is set is dropped.
							mOnCommListener.onReceived(ADSio.this, new ByteEventArg(ConverterUtil.GetData(buf, 0, n)));
						}
					}
				} catch (IOException e) {
				}
				// 输入结束或出错：断开
				m_bConnected = false;
				if (mOnCommListener != null) {
					mOnCommListener.onStatus(ADSio.this, new StatusEventArg(4, "Connection closed"));
				}
			}
		});
		rx.setDaemon(true);
		rx.start();
	}

	public void setOnCommListener(OnCommListener event) {
		mOnCommListener = event;
	}

	public boolean isConnected() {
		return m_bConnected;
	}

	/**
	 * 发送数据
	 * 
	 * @param data
	 * @return 写入成功为true
	 */
	public boolean send(byte[] data) {
		if (!m_bConnected) {
			return false;
		}
		try {
			mOut.write(data);
			mOut.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
