/*
 * Checked exception carrying only a message. Here it is used for missing parameters and bad date
 * strings.
 */
package com.garbefen.core.exception;

/**
 * 业务处理异常（受检）
 */
public class WsException extends Exception {

	private static final long serialVersionUID = 1L;

	public WsException(String message) {
		super(message);
	}
}
