/*
 * Base for DAO-backed beans. query runs a MyBatis list statement through the injected IBatisDao,
 * always on the data source named defaultDataSource, so the DAO must be set before the first
 * query.
 */
package com.garbefen.core.persistence;

import com.garbefen.dao.IBatisDao;

import java.util.List;

/**
 * 持久层基类，通过DAO在默认数据源上执行MyBatis语句
 */
public class PersistenceBean {

	private IBatisDao batisDaoImpl;

	public void setBatisDaoImpl(IBatisDao batisDaoImpl) {
		this.batisDaoImpl = batisDaoImpl;
	}

	public List query(String statementId, Object param) {
		return batisDaoImpl.queryList("defaultDataSource", statementId, param);
	}
}
