/*
 * Runs MyBatis statements by id on a data source chosen by name, and every call names its own data
 * source.
 */
package com.garbefen.dao;

import com.garbefen.dao.page.PageInfo;

import java.util.List;

/**
 * MyBatis数据访问，按数据源名称执行语句
 */
public interface IBatisDao {

	public int insert(String dataSource, String statementId, Object param);

	public int update(String dataSource, String statementId, Object param);

	public int delete(String dataSource, String statementId, Object param);

	/**
	 * Returns every row the statement selects, with no paging.
	 */
	public List queryList(String dataSource, String statementId, Object param);

	/**
	 * 分页查询：返回该页的行及语句的总行数
	 */
	public PageInfo queryList(String dataSource, String statementId, Object param, int currentPage, int numPerPage);
}
