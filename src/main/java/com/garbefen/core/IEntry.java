package com.garbefen.core;

import com.garbefen.core.request.WsHttpServletRequest;
import com.garbefen.core.request.XMLBex;
import com.garbefen.core.response.IResult;
import com.garbefen.core.response.WsHttpServletResponse;

/**
 * BEX调用入口
 */
public interface IEntry {

	/**
	 * 按xmlBex中的BEX编号调用其定义的服务方法，失败时返回失败的结果
	 */
	public IResult doBex(WsHttpServletRequest request, WsHttpServletResponse response, XMLBex xmlBex);
}
