/*
 * Empty PersistenceBean subclass; its class is the factory key for dictionary queries.
 */
package com.garbefen.toolkit.persistence;

import com.garbefen.core.persistence.PersistenceBean;

public class SysDictValuePersistence extends PersistenceBean {

}
