/*
 * Holds one call: the BEX id and a parameter map. Entry copies that map before adding its own
 * entries.
 */
package com.garbefen.core.request;

import com.garbefen.core.exception.WsException;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次BEX调用：BEX编号及其参数
 */
public class XMLBex {

	private String sBex;
	/**
	 * getParams returns this map itself, so changes made by callers show up here.
	 */
	private HashMap params = new HashMap();

	public void putBex(String sBex) {
		this.sBex = sBex;
	}

	public String getBex() {
		return sBex;
	}

	/**
	 * 加入参数，按字符串保存
	 */
	public void addParam(String name, Object value) {
		// For example, 5000 is stored as the string 5000, and null stays null.
		params.put(name, value == null ? null : value.toString());
	}

	/**
	 * 加入对象参数（列表、文件流等），原样保存
	 */
	public void addObject(String name, Object value) {
		params.put(name, value);
	}

	public void addMap(Map map) {
		params.putAll(map);
	}

	public HashMap getParams() {
		return params;
	}

	public Object getParamObject(String name) throws WsException {
		// Checks the key rather than the value, so a parameter added as null returns null instead
		// of throwing.
		if (!params.containsKey(name)) {
			throw new WsException("参数[" + name + "]不存在");
		}
		return params.get(name);
	}
}
