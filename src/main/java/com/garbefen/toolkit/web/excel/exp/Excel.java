/*
 * Plain bean for one Excel export definition, with four string properties and three lists holding
 * Request, Record and Table objects.
 */
package com.garbefen.toolkit.web.excel.exp;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个Excel导出定义：模板文件、下载文件名、查询BEX及request/record/table各段
 */
public class Excel {
	private String id;
	private String sFile;
	private String sXls;
	private String sBex;
	/**
	 * The lists start empty and keep insertion order. The getters hand out the live lists, so
	 * callers can change them directly.
	 */
	private List<Request> listRequest = new ArrayList<Request>();
	private List<Record> listRecord = new ArrayList<Record>();
	private List<Table> listTable = new ArrayList<Table>();

	/**
	 * Named getID and setID, unlike the other accessors.
	 */
	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getFile() {
		return sFile;
	}

	public void setFile(String file) {
		sFile = file;
	}

	public String getXls() {
		return sXls;
	}

	public void setXls(String xls) {
		sXls = xls;
	}

	public String getBex() {
		return sBex;
	}

	public void setBex(String bex) {
		sBex = bex;
	}

	public void addRequest(Request request) {
		listRequest.add(request);
	}

	public List getRequest() {
		return listRequest;
	}

	public void addRecord(Record record) {
		listRecord.add(record);
	}

	public List getRecord() {
		return listRecord;
	}

	public void addTable(Table table) {
		listTable.add(table);
	}

	public List getTable() {
		return listTable;
	}
}
