/*
 * Drives the dictionary BEXes end to end and checks both the XML answer and the rows left in
 * sys_dict_value. Most calls go through the servlet via bex, and some go straight to the core bean
 * or the service bean. Every test begins with the table empty.
 */
package com.garbefen.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garbefen.WebTestSupport;
import com.garbefen.core.IEntry;
import com.garbefen.core.exception.WsException;
import com.garbefen.core.request.XMLBex;
import com.garbefen.core.response.IResult;
import com.garbefen.toolkit.service.impl.SysMybatisServiceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class DictJobTest extends WebTestSupport {

	/**
	 * The same Entry instance the servlet reaches as the core bean.
	 */
	@Autowired
	private IEntry core;

	@Autowired
	private SysMybatisServiceBean sysMybatisServiceBean;

	@Test
	public void insertAnswersSuccessAndStoresRow() throws Exception {
		// Success is read from the errorCode element of the XML answer.
		String xml = bex("dictInsert", "dict_type", "sex", "dict_value", "1", "dict_name", "male");
		assertTrue(xml, xml.contains("<errorCode>1</errorCode>"));
		assertEquals(1, count("dict_type = 'sex' and dict_value = '1' and dict_name = 'male'"));
	}

	@Test
	public void updateChangesName() throws Exception {
		insertDict("sex", "1", "male");
		assertTrue(bex("dictUpdate", "dict_type", "sex", "dict_value", "1", "dict_name", "M").contains("<errorCode>1</errorCode>"));
		assertEquals(1, count("dict_name = 'M'"));
	}

	@Test
	public void deleteRemovesRow() throws Exception {
		insertDict("sex", "1", "male");
		insertDict("sex", "2", "female");
		assertTrue(bex("dictDelete", "dict_type", "sex", "dict_value", "1").contains("<errorCode>1</errorCode>"));
		assertEquals(0, count("dict_value = '1'"));
		assertEquals(1, count("dict_value = '2'"));
	}

	@Test
	public void queryAnswersAllRows() throws Exception {
		insertDict("sex", "1", "male");
		insertDict("sex", "2", "female");
		// With no paging parameters every row comes back, no row_count is added, and the answer
		// carries resType 4.
		String xml = bex("dictQuery");
		assertTrue(xml, xml.contains("<resType>4</resType>"));
		assertTrue(xml.contains("<dict_name>male</dict_name>") && xml.contains("<dict_name>female</dict_name>"));
		assertFalse(xml.contains("row_count"));
	}

	@Test
	public void pagedQueryAnswersPageWithRowCount() throws Exception {
		insertDict("sex", "1", "male");
		insertDict("sex", "2", "female");
		insertDict("sex", "3", "other");
		// Page 2 of size 2 over three rows leaves only the third row, which carries row_count 3
		// for the whole set. The absence check on male also rules out female, which contains it.
		String xml = bex("dictQuery", "pageNumber", "2", "pageSize", "2");
		assertTrue(xml, xml.contains("<dict_name>other</dict_name><dict_value>3</dict_value><row_count>3</row_count></row></data>"));
		assertFalse(xml.contains("male"));
	}

	@Test
	public void queryDictValueAnswersRowsOfOneType() throws Exception {
		insertDict("sex", "1", "male");
		insertDict("color", "1", "red");
		String xml = bex("queryDictValue", "dict_type", "color");
		assertTrue(xml, xml.contains("<errorCode>1</errorCode>") && xml.contains("<dict_name>red</dict_name>"));
		// Checking for male shows that rows of the sex type are left out.
		assertFalse(xml.contains("male"));
	}

	@Test
	public void batchInsertStoresEveryRow() {
		List<HashMap> rows = new ArrayList<HashMap>();
		for (String value : new String[] {"1", "2"}) {
			HashMap row = new HashMap();
			row.put("dict_type", "sex");
			row.put("dict_value", value);
			rows.add(row);
		}
		// Built by hand so the row list goes in as an object, since servlet parameters only carry
		// strings.
		XMLBex xmlBex = new XMLBex();
		xmlBex.putBex("dictBatchInsert");
		xmlBex.addObject("row", rows);
		// Called on the core bean with a null request and response, since no servlet is involved.
		assertTrue(core.doBex(null, null, xmlBex).isSuccessful());
		assertEquals(2, count("dict_type = 'sex'"));
	}

	@Test
	public void failuresAnswerMessage() throws Exception {
		insertDict("sex", "1", "male");
		// Inserting a type and value that already exist fails, and the message carries the
		// database error naming the table.
		String xml = bex("dictInsert", "dict_type", "sex", "dict_value", "1", "dict_name", "again");
		assertTrue(xml, xml.contains("<errorCode>0</errorCode>") && xml.contains("sys_dict_value"));

		// An id missing from the definitions gives the undefined-BEX message.
		xml = bex("noSuchBex");
		assertTrue(xml, xml.contains("<errorCode>0</errorCode>") && xml.contains("BEX[noSuchBex]未定义"));

		HashMap bexProperty = new HashMap();
		bexProperty.put("ibatis", "insertDictValue");
		HashMap param = new HashMap();
		param.put("bexproperty", bexProperty);
		try {
			// Without an operate entry the service bean throws a WsException whose message names
			// it.
			sysMybatisServiceBean.doCommonIbatis(param);
			fail();
		} catch (WsException e) {
			assertTrue(e.getMessage().contains("operate"));
		}
		param.put("operate", "insert");
		param.put("dict_type", "sex");
		param.put("dict_value", "2");
		// With operate set to insert, the same call succeeds.
		IResult rs = sysMybatisServiceBean.doCommonIbatis(param);
		assertTrue(rs.isSuccessful());
	}
}
