/*
 * Wraps the container's request without changing any behaviour, so framework signatures use this
 * type while every call goes to the wrapped request.
 */
package com.garbefen.core.request;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 框架内传递的HTTP请求
 */
public class WsHttpServletRequest extends HttpServletRequestWrapper {

	public WsHttpServletRequest(HttpServletRequest request) {
		super(request);
	}
}
