/*
 * Outcome of one BEX call: a status code and message, a resType number, and a result object that
 * may be a row list or a list of row lists. toXml renders all of it for the servlet.
 */
package com.garbefen.core.response;

import java.util.List;

/**
 * BEX调用结果
 * errorCode为"1"表示成功，其他（"0"、"-1"）表示失败
 */
public interface IResult {

	public void successful(String message);

	public void failed(String message);

	public boolean isSuccessful();

	public String getErrorCode();

	public void setErrorCode(String errorCode);

	public String getErrorMessage();

	public void setErrorMessage(String errorMessage);

	public int getResType();

	public void setResType(int resType);

	public Object getResult();

	public void setResult(Object result);

	/**
	 * 结果含多个结果集时，返回第i个结果集
	 */
	public List getResult(int i);

	/**
	 * 结果列表的行数
	 */
	public int getListLen();

	/**
	 * 总行数：首行含row_count时取row_count，否则取结果列表的行数
	 */
	public int getLengths();

	/**
	 * 复制另一个结果的全部内容
	 */
	public void copy(IResult other);

	/**
	 * BexServlet sends this string as the response body unless the response is already committed.
	 */
	public String toXml();
}
