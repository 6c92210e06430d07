/*
 * Holds one import definition read from a `csv` XML element: the target file, the bex to run, the
 * table, the load flags, the number of leading lines to skip, and an ordered list of Cell column
 * mappings. Import fills it through the setters while parsing and reads it back on each import
 * request.
 */
package com.garbefen.toolkit.web.csv.imp;

import com.garbefen.toolkit.web.csv.exp.Cell;

import java.util.ArrayList;
import java.util.List;

public class Csv {
	private String id;
	private String sFile;
	private String sBex;
	private String sAfterBex;
	private String sTable;
	private String  sIsautoloaddata;
	/**
	 * Batch size for flushing inserts; null or a value of zero or less means rows are only written
	 * once, after the whole file is read.
	 */
	private Integer sPerloadcount;
	/**
	 * Import skips every file line whose 1-based count is at most this value, so row=1 skips a
	 * single header line; null means no line is skipped.
	 */
	private Integer row ;
	public Integer getRow() {
		return row;
	}

	public void setRow(Integer row) {
		this.row = row;
	}

	private String sIstruntable;
	/**
	 * The list order fixes both the column list of the insert statement and which split value goes
	 * to which column.
	 */
	private List<Cell> listCell = new ArrayList<Cell>();

	public String getsBex() {
		return sBex;
	}

	public void setsBex(String sBex) {
		this.sBex = sBex;
	}

	public String getsAfterBex() {
		return sAfterBex;
	}

	public void setsAfterBex(String sAfterBex) {
		this.sAfterBex = sAfterBex;
	}

	public String getsTable() {
		return sTable;
	}

	public void setsTable(String sTable) {
		this.sTable = sTable;
	}

	public String getsIsautoloaddata() {
		return sIsautoloaddata;
	}

	public void setsIsautoloaddata(String sIsautoloaddata) {
		this.sIsautoloaddata = sIsautoloaddata;
	}

	public Integer getsPerloadcount() {
		return sPerloadcount;
	}

	public void setsPerloadcount(Integer sPerloadcount) {
		this.sPerloadcount = sPerloadcount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getsFile() {
		return sFile;
	}

	public void setsFile(String sFile) {
		this.sFile = sFile;
	}

	/**
	 * This pair reads and writes the same sBex field as getsBex/setsBex.
	 */
	public String getSBex() {
		return sBex;
	}

	public void setSBex(String sBex) {
		this.sBex = sBex;
	}

	public List<Cell> getListCell() {
		return listCell;
	}

	public void setListCell(List<Cell> listCell) {
		this.listCell = listCell;
	}

	public void addCell(Cell cell) {
		listCell.add(cell);
	}
	public String getsIstruntable() {
		return sIstruntable;
	}

	public void setsIstruntable(String sIstruntable) {
		this.sIstruntable = sIstruntable;
	}
}
