/*
 * Wraps the container's response without changing its behaviour. Services write through it to the
 * real response, which BexServlet then sees as committed.
 */
package com.garbefen.core.response;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 框架内传递的HTTP响应
 */
public class WsHttpServletResponse extends HttpServletResponseWrapper {

	public WsHttpServletResponse(HttpServletResponse response) {
		super(response);
	}
}
