/*
 * Plain holder for the outcome of a paged query, filled by BatisDaoImpl after the query ends.
 */
package com.garbefen.dao.page;

import java.util.List;

/**
 * 分页信息：当前页、每页行数、总行数、该页结果
 */
public class PageInfo {

	private int currentPage;
	private int numPerPage;
	/**
	 * Counts every row the statement returned, not only the rows on this page.
	 */
	private int totalRows;
	/**
	 * Holds at most numPerPage rows.
	 */
	private List resultList;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getNumPerPage() {
		return numPerPage;
	}

	public void setNumPerPage(int numPerPage) {
		this.numPerPage = numPerPage;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	public List getResultList() {
		return resultList;
	}

	public void setResultList(List resultList) {
		this.resultList = resultList;
	}
}
