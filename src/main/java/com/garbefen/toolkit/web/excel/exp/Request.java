/*
 * Holds a BEX name, a type string and an ordered list of cells. addCell appends, keeping insertion
 * order and duplicates, and getCell returns the internal list itself.
 */
package com.garbefen.toolkit.web.excel.exp;

import java.util.ArrayList;
import java.util.List;

public class Request implements IType {
	//输出的BEXID
	private String sBex = null;
	//存放的参数
	private List<Cell> listCell = new ArrayList<Cell>();
	//类型
	private String sType = null;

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

	public void addCell(Cell cell){
		listCell.add(cell);
	}

	public List getCell() {
		return listCell;
	}
}
