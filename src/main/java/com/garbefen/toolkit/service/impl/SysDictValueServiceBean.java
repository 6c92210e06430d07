/*
 * Answers dictionary-value queries by running the persistence statement queryDictValue with the
 * caller's map and wrapping the returned rows in a successful result.
 */
package com.garbefen.toolkit.service.impl;

import com.garbefen.core.persistence.PersistenceBeanFactory;
import com.garbefen.core.response.IResult;
import com.garbefen.core.response.Result;
import com.garbefen.core.service.ServiceBean;
import com.garbefen.toolkit.persistence.SysDictValuePersistence;
import com.garbefen.toolkit.service.SysDictValueService;

import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Service;

@Service("sysDictValueService")
public class SysDictValueServiceBean extends ServiceBean
	implements SysDictValueService
{
	@Override
	public IResult queryDictValue(HashMap mapParam) throws Exception {
		// The persistence bean is looked up from the factory by class on each call rather than
		// held in a field.
		SysDictValuePersistence sysDictValuePersistence = (SysDictValuePersistence) PersistenceBeanFactory
				.getPersistenceBeanFactory().getBean(
						SysDictValuePersistence.class);
		List<HashMap<String, String>> sysDictValue = (List<HashMap<String, String>>) sysDictValuePersistence
				.query("queryDictValue", mapParam);
		IResult rs = new Result();
		rs.successful("查询字典信息成功");
		// Result type 4 marks the result as a List, matching the rows set next.
		rs.setResType(4);
		rs.setResult(sysDictValue);
		return rs;
	}
}
