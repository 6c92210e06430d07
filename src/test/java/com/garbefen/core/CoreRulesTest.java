/*
 * Unit tests of Result and XMLBex that need no Spring context. They cover row counts, picking
 * result sets by index, success codes, copying, XML escaping and parameter storage.
 */
package com.garbefen.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garbefen.core.exception.WsException;
import com.garbefen.core.request.XMLBex;
import com.garbefen.core.response.IResult;
import com.garbefen.core.response.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class CoreRulesTest {

	/**
	 * Builds a map holding one entry.
	 */
	private static HashMap row(String key, Object value) {
		HashMap row = new HashMap();
		row.put(key, value);
		return row;
	}

	@Test
	public void lengthsComeFromRowCountOrListSize() {
		IResult rs = new Result();
		// An unset result counts as zero rows.
		assertEquals(0, rs.getListLen());
		assertEquals(0, rs.getLengths());

		rs.setResult(new ArrayList(Arrays.asList(row("a", "1"), row("a", "2"))));
		assertEquals(2, rs.getListLen());
		assertEquals(2, rs.getLengths());

		rs.setResult(new ArrayList(Arrays.asList(row("row_count", 12), row("a", "2"))));
		assertEquals(2, rs.getListLen());
		// row_count 12 in the first row takes precedence over the list size of 2.
		assertEquals(12, rs.getLengths());
	}

	@Test
	public void resultByIndexPicksResultSet() {
		List first = Arrays.asList(row("a", "1"));
		List second = Arrays.asList(row("b", "2"), row("b", "3"));
		IResult rs = new Result();
		// A list of lists makes each element its own result set.
		rs.setResult(Arrays.asList(first, second));
		assertSame(first, rs.getResult(0));
		assertSame(second, rs.getResult(1));

		rs.setResult(first);
		assertSame(first, rs.getResult(0));
		// A plain row list is result set 0 only.
		assertNull(rs.getResult(1));
	}

	@Test
	public void successStateAndCopy() {
		IResult rs = new Result();
		assertTrue(rs.isSuccessful());
		rs.failed("失败");
		assertFalse(rs.isSuccessful());
		// Any code other than 1, here -1, still counts as failure.
		rs.setErrorCode("-1");
		assertFalse(rs.isSuccessful());

		IResult copy = new Result();
		copy.copy(rs);
		assertFalse(copy.isSuccessful());
		assertEquals("失败", copy.getErrorMessage());

		rs.successful("成功");
		rs.setResType(4);
		rs.setResult(Arrays.asList(row("dict_name", "a<b")));
		copy.copy(rs);
		assertTrue(copy.isSuccessful());
		assertEquals(4, copy.getResType());
		assertTrue(copy.toXml().contains("<errorCode>1</errorCode>"));
		// copy brings over the row list, and toXml escapes the < in the value.
		assertTrue(copy.toXml().contains("<row><dict_name>a&lt;b</dict_name></row>"));
	}

	@Test
	public void xmlBexParams() throws WsException {
		XMLBex xmlBex = new XMLBex();
		// The int is stored in its string form.
		xmlBex.addParam("pageSize", 5000);
		xmlBex.addObject("row", new ArrayList());
		assertEquals("5000", xmlBex.getParams().get("pageSize"));
		assertTrue(xmlBex.getParamObject("row") instanceof List);
		try {
			xmlBex.getParamObject("data");
			fail();
		} catch (WsException e) {
			// A missing name throws, and the message names the parameter.
			assertTrue(e.getMessage().contains("data"));
		}
	}
}
