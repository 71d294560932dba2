/*
 * Callbacks by which ADRcp reports link status and each parsed frame.
 */
package com.ad.rfid;

import com.ad.comm.StatusEventArg;

/**
 * 协议事件
 */
public interface OnProtocolListener {
	void onStatus(Object sender, StatusEventArg e);

	void onReceived(Object sender, ProtocolEventArg e);
}
