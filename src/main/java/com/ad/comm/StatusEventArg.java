/*
 * Carries a status code with its message; ADSio sends code 4 once its input has ended.
 */
package com.ad.comm;

/**
 * 状态事件所带参数
 */
public class StatusEventArg {
	private int m_Status;

	private String m_Msg;

	public StatusEventArg(int status, String msg) {
		m_Status = status;
		m_Msg = msg;
	}

	public int getStatus() {
		return m_Status;
	}

	public String getMsg() {
		return m_Msg;
	}
}
