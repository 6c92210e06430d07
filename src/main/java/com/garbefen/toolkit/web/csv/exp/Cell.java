/*
 * Plain bean for one CSV export column, with four string properties that start null and are set
 * without any checks.
 */
package com.garbefen.toolkit.web.csv.exp;

/**
 * CSV列定义：编号、字段、标题、类型
 */
public class Cell {
	private String id;
	private String field;
	private String text;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
