/*
 * Stand-in for the integration server's adapter API, which can't be had here.
 */
package de.lanritro.integration.adapter.core;

/**
 * The result code of an operation, read by the server after each call.
 */
public class Status {
	private static final int OK = 1;
	private static final int ERROR = -1;
	private static final int TIMEOUT_EXCEED = -2;

	private int status;

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setOk() {
		status = OK;
	}

	public void setError() {
		status = ERROR;
	}

	public void setTimeoutExceed() {
		status = TIMEOUT_EXCEED;
	}
}
