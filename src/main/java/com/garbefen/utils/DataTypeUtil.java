/*
 * Parsers that trim their input first, so " 12 " gives 12.
 */
package com.garbefen.utils;

/**
 * 数据类型转换工具
 */
public class DataTypeUtil {

	public static Integer String2Integer(String sValue) {
		// A non-numeric string throws NumberFormatException.
		return Integer.valueOf(sValue.trim());
	}

	public static Double String2Double(String sValue) {
		return Double.valueOf(sValue.trim());
	}

	public static Boolean String2Boolean(String sValue) {
		// Null gives false, and so does any text other than true in any letter case.
		return Boolean.valueOf(sValue == null ? null : sValue.trim());
	}
}
