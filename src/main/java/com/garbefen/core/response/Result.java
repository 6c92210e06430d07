/*
 * Default IResult in which the status is a string code and only "1" counts as success. The result
 * may be any object. The list helpers treat it as a list of row maps or a list of such lists, and
 * toXml walks it recursively into nested elements.
 */
package com.garbefen.core.response;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Result implements IResult {

	/**
	 * A new Result counts as successful until failed or setErrorCode changes that.
	 */
	private String errorCode = "1";
	private String errorMessage = "";
	private int resType;
	private Object result;

	public void successful(String message) {
		errorCode = "1";
		errorMessage = message;
	}

	public void failed(String message) {
		errorCode = "0";
		errorMessage = message;
	}

	public boolean isSuccessful() {
		return "1".equals(errorCode);
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * For example, result [[r1],[r2,r3]] with i 1 gives [r2,r3]. An index past the end throws from
	 * List.get.
	 */
	public List getResult(int i) {
		List list = (List) result;
		//多结果集时每个元素是一个结果集，否则整个列表就是第0个结果集
		if (list != null && list.size() > 0 && list.get(0) instanceof List) {
			return (List) list.get(i);
		}
		// An empty or null list falls through to here, so index 0 returns it unchanged.
		return i == 0 ? list : null;
	}

	public int getListLen() {
		return (result instanceof List) ? ((List) result).size() : 0;
	}

	public int getLengths() {
		int iLen = getListLen();
		// With row maps [{row_count=12},{a=2}] this returns 12 even though only two rows are held.
		// A non-numeric row_count throws NumberFormatException.
		if (iLen > 0 && ((List) result).get(0) instanceof Map) {
			Object rowCount = ((Map) ((List) result).get(0)).get("row_count");
			if (rowCount != null) {
				return Integer.parseInt(rowCount.toString());
			}
		}
		return iLen;
	}

	public void copy(IResult other) {
		errorCode = other.getErrorCode();
		errorMessage = other.getErrorMessage();
		resType = other.getResType();
		// Shares the same result object instead of copying it.
		result = other.getResult();
	}

	public String toXml() {
		Document doc = DocumentHelper.createDocument();
		Element eleRoot = doc.addElement("result");
		eleRoot.addElement("errorCode").setText(String.valueOf(errorCode));
		eleRoot.addElement("errorMessage").setText(errorMessage == null ? "" : errorMessage);
		eleRoot.addElement("resType").setText(String.valueOf(resType));
		// dom4j escapes text, so a<b is written as a&lt;b.
		addValue(eleRoot.addElement("data"), result);
		return doc.asXML();
	}

	/**
	 * Lists become row children. Map entries become children named after their keys, in the map's
	 * iteration order. Other non-null values become text, and null leaves the element empty.
	 */
	private void addValue(Element ele, Object value) {
		if (value instanceof List) {
			for (Object o : (List) value) {
				addValue(ele.addElement("row"), o);
			}
		} else if (value instanceof Map) {
			Iterator it = ((Map) value).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				addValue(ele.addElement(entry.getKey().toString()), entry.getValue());
			}
		} else if (value != null) {
			ele.setText(value.toString());
		}
	}
}
