/*
 * Resolves each data source name to a configured SqlSession and forwards the call to it. Insert,
 * update and delete return MyBatis's affected-row count. The paged query streams every row through
 * a result handler, counting all rows and keeping only the requested page.
 */
package com.garbefen.dao.impl;

import com.garbefen.core.exception.WsRuntimeException;
import com.garbefen.dao.IBatisDao;
import com.garbefen.dao.page.PageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * IBatisDao的MyBatis实现，sqlSessions以数据源名称为键
 */
public class BatisDaoImpl implements IBatisDao {

	private Map<String, SqlSession> sqlSessions;

	public void setSqlSessions(Map<String, SqlSession> sqlSessions) {
		this.sqlSessions = sqlSessions;
	}

	/**
	 * An unknown name fails with WsRuntimeException instead of returning null.
	 */
	private SqlSession getSqlSession(String dataSource) {
		SqlSession sqlSession = sqlSessions.get(dataSource);
		if (sqlSession == null) {
			throw new WsRuntimeException("数据源[" + dataSource + "]未配置");
		}
		return sqlSession;
	}

	public int insert(String dataSource, String statementId, Object param) {
		return getSqlSession(dataSource).insert(statementId, param);
	}

	public int update(String dataSource, String statementId, Object param) {
		return getSqlSession(dataSource).update(statementId, param);
	}

	public int delete(String dataSource, String statementId, Object param) {
		return getSqlSession(dataSource).delete(statementId, param);
	}

	public List queryList(String dataSource, String statementId, Object param) {
		return getSqlSession(dataSource).selectList(statementId, param);
	}

	public PageInfo queryList(String dataSource, String statementId, Object param, int currentPage, int numPerPage) {
		//一次查询：数出总行数，同时取出该页的行
		int firstRow = (currentPage - 1) * numPerPage;
		List resultList = new ArrayList();
		// A one-slot array is used because the lambda cannot assign to a local int.
		int[] totalRows = {0};
		getSqlSession(dataSource).select(statementId, param, context -> {
			// Rows are still read and counted after the page fills, so totalRows is the full
			// count. With 3 rows, page 2 of size 2 keeps one row and totalRows is 3.
			if (totalRows[0] >= firstRow && resultList.size() < numPerPage) {
				resultList.add(context.getResultObject());
			}
			totalRows[0]++;
		});

		PageInfo page = new PageInfo();
		page.setCurrentPage(currentPage);
		page.setNumPerPage(numPerPage);
		page.setTotalRows(totalRows[0]);
		page.setResultList(resultList);
		return page;
	}
}
