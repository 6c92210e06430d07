/*
 * Holds a BEX name, a type string, a row number and a map of cells keyed by each cell's id, so
 * adding a second cell with the same id replaces the first.
 */
package com.garbefen.toolkit.web.excel.exp;

import com.garbefen.core.exception.WsException;

import java.util.HashMap;
import java.util.Map;

public class Record implements IType {
	//输出的BEXID
	private String sBex = null;
	//存放的参数
	private HashMap<String,Cell> mapCell = new HashMap<String,Cell>();
	//类型
	private String sType = null;
	//行号
	private int iRow;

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

	/**
	 * An unknown id gives "" here. The getType(String) and getCell lookups below throw a
	 * WsException that names the missing id instead.
	 */
	public String getField(String sId) {
		if(mapCell.containsKey(sId)){
			Cell cell = mapCell.get(sId);
			return cell.getField();
		}
		return "";
	}
	public boolean isExist(String sId){
		return mapCell.containsKey(sId);
	}

	public String getType(String sId) throws WsException {
		if(mapCell.containsKey(sId)){
			Cell cell = mapCell.get(sId);
			return cell.getType();
		}
		throw new WsException("未配置列"+sId+"的信息");
	}

	public Cell getCell(String sId) throws WsException {
		if(mapCell.containsKey(sId)){
			return mapCell.get(sId);
		}
		throw new WsException("未配置列"+sId+"的信息");
	}

	public int getRow() {
		return iRow;
	}

	public void setRow(int iRow) {
		this.iRow = iRow;
	}

	public void addCell(Cell cell){
		mapCell.put(cell.getId(), cell);
	}

	/**
	 * Returns the internal map itself, so a caller's changes alter this record's cells.
	 */
	public Map getCellMap() {
		return mapCell;
	}
}
