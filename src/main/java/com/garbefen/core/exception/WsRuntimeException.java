/*
 * Unchecked exception carrying only a message. It is thrown for a failed properties load or an
 * unconfigured data source.
 */
package com.garbefen.core.exception;

/**
 * 业务处理异常（非受检）
 */
public class WsRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WsRuntimeException(String message) {
		super(message);
	}
}
