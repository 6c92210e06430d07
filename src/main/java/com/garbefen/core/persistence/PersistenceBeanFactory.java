/*
 * A single shared factory that maps a class to a Spring bean name by lowering the first letter of
 * its simple name, so a class DictQuery is looked up as dictQuery.
 */
package com.garbefen.core.persistence;

import com.garbefen.core.context.SpringContextHelper;

import org.springframework.util.StringUtils;

/**
 * 持久层bean工厂：按类取Spring中以类名（首字母小写）命名的bean
 */
public class PersistenceBeanFactory {

	private static final PersistenceBeanFactory persistenceBeanFactory = new PersistenceBeanFactory();

	public static PersistenceBeanFactory getPersistenceBeanFactory() {
		return persistenceBeanFactory;
	}

	public PersistenceBean getBean(Class clazz) {
		// Only the first letter changes, so URLLoader becomes uRLLoader. A bean of another type
		// gives ClassCastException.
		return (PersistenceBean) SpringContextHelper.getBean(StringUtils.uncapitalize(clazz.getSimpleName()));
	}
}
