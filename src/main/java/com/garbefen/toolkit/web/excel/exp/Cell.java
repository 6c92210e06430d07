/*
 * Plain bean for one cell of an Excel export definition, whose getters and setters drop the s or i
 * prefix of their fields. Nothing is checked: strings start null, and row and column start at 0.
 */
package com.garbefen.toolkit.web.excel.exp;

/**
 * 导出单元格定义：编号、行、列、字段、类型、来源、公式、表达式
 */
public class Cell {
	private String sId;
	private int iRow;
	private int iCol;
	private String sField;
	private String sType;
	private String sFrom;
	private String sFormula;
	/**
	 * Read and written through getExcepress and setExcepress, spelled the same as the field.
	 */
	private String sExcepress;

	public String getId() {
		return sId;
	}

	public void setId(String id) {
		sId = id;
	}

	public int getRow() {
		return iRow;
	}

	public void setRow(int row) {
		iRow = row;
	}

	public int getCol() {
		return iCol;
	}

	public void setCol(int col) {
		iCol = col;
	}

	public String getField() {
		return sField;
	}

	public void setField(String field) {
		sField = field;
	}

	public String getType() {
		return sType;
	}

	public void setType(String type) {
		sType = type;
	}

	public String getFrom() {
		return sFrom;
	}

	public void setFrom(String from) {
		sFrom = from;
	}

	public String getFormula() {
		return sFormula;
	}

	public void setFormula(String formula) {
		sFormula = formula;
	}

	public String getExcepress() {
		return sExcepress;
	}

	public void setExcepress(String excepress) {
		sExcepress = excepress;
	}
}
