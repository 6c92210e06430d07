package com.garbefen.toolkit.web.excel.exp;

/**
 * Common view of an export source: the BEX it feeds and where its data comes from.
 */
public interface IType {

	/**
	 * 获取BEX名称
	 * @return
	 */
	public String getBex();
	/**
	 * 获取数据来源，Table,Request,Record
	 * @return request,record.table
	 */
	public String getType();

}
