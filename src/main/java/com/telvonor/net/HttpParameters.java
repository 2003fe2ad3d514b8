package com.telvonor.net;

/**
 * Parameters of one request: the command number (URL.CMD) that its reply is handed back under.
 */
public class HttpParameters {
	private int cmd;

	public HttpParameters(int cmd) {
		this.cmd = cmd;
	}

	public int getCmd() {
		return cmd;
	}

	@Override
	public String toString() {
		return "HttpParameters [cmd=" + cmd + "]";
	}
}
