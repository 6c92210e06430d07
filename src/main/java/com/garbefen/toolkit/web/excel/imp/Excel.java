/*
 * Holds one import rule built by Import.loadFile: target BEX, numeric id, zero-based sheet index,
 * how many leading rows to skip, and column cells in configuration order, which importExcel walks
 * for each data row.
 */
package com.garbefen.toolkit.web.excel.imp;

import java.util.ArrayList;
import java.util.List;

public class Excel {
	private List<Cell> listCell = new ArrayList<Cell>();
	private String sBex;
	private int iRow;
	private int iSheet;
	private int id;

	public String getBex() {
		return sBex;
	}

	public void setBex(String bex) {
		sBex = bex;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public void addCell(Cell cell){
		listCell.add(cell);
	}

	public List getCell() {
		return listCell;
	}

	public int getRow() {
		return iRow;
	}

	public void setRow(int iRow) {
		this.iRow = iRow;
	}
	public int getSheet() {
		return iSheet;
	}

	public void setSheet(int iSheet) {
		this.iSheet = iSheet;
	}
}
