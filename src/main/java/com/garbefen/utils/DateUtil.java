/*
 * Strict date parsing that reports bad input as a checked WsException naming the expected pattern.
 */
package com.garbefen.utils;

import com.garbefen.core.exception.WsException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 按格式将字符串转换为日期
	 */
	public static Date toDate(String sValue, String pattern) throws WsException {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		format.setLenient(false);
		try {
			return format.parse(sValue);
		} catch (ParseException e) {
			throw new WsException("日期[" + sValue + "]格式不正确，正确的格式为:" + pattern);
		}
	}
}
