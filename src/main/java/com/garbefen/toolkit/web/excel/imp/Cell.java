/*
 * Plain bean for one column of an Excel import definition, with an int property read through getID
 * and five string properties. Regex and replace are only stored here; nothing in this class
 * compiles or applies them.
 */
package com.garbefen.toolkit.web.excel.imp;

/**
 * 导入列定义：列号、字段、名称、类型、替换正则及替换内容
 */
public class Cell {
	private int id;
	private String sField;
	private String sName;
	private String sType;
	private String sRegex;
	private String sReplace;

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getField() {
		return sField;
	}

	public void setField(String field) {
		sField = field;
	}

	public String getName() {
		return sName;
	}

	public void setName(String name) {
		sName = name;
	}

	public String getType() {
		return sType;
	}

	public void setType(String type) {
		sType = type;
	}

	public String getRegex() {
		return sRegex;
	}

	public void setRegex(String regex) {
		sRegex = regex;
	}

	public String getReplace() {
		return sReplace;
	}

	public void setReplace(String replace) {
		sReplace = replace;
	}
}
