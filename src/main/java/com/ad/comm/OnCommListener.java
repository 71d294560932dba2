/*
 * Callbacks by which ADSio reports received chunks and the link's end.
 */
package com.ad.comm;

/**
 * 通信事件
 */
public interface OnCommListener {
	void onStatus(Object sender, StatusEventArg e);

	void onReceived(Object sender, ByteEventArg e);
}
