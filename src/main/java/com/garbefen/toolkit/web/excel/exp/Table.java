/*
 * Holds a BEX name, a type string, a row number, a marker-column string and an ordered list of
 * cells. addCell appends, so insertion order and duplicate cells are kept.
 */
package com.garbefen.toolkit.web.excel.exp;

import java.util.ArrayList;
import java.util.List;

public class Table implements IType {

	//输出的BEXID
	private String sBex = null;
	//存放的参数
	private List<Cell> listCell = new ArrayList<Cell>();
	//类型
	private String sType = null;
	//行号
	private int iRow ;
	//标志列
	private String sRowIndex = null;

	public String getRowIndex() {
		return sRowIndex;
	}

	public void setRowIndex(String rowIndex) {
		sRowIndex = rowIndex;
	}

	public String getBex() {
		return sBex;
	}

	public void setBex(String sBex) {
		this.sBex = sBex;
	}

	public String getType() {
		return sType;
	}

	public void setType(String sType) {
		this.sType = sType;
	}

	public int getRow() {
		return iRow;
	}

	public void setRow(int iRow) {
		this.iRow = iRow;
	}

	public void addCell(Cell cell){
		listCell.add(cell);
	}

	/**
	 * Returns the internal list itself, so a caller's changes alter this table's cells.
	 */
	public List getCell() {
		return listCell;
	}

}
