/*
 * Declares the dictionary-value query: a parameter map in, an IResult out.
 */
package com.garbefen.toolkit.service;

import com.garbefen.core.response.IResult;

import java.util.HashMap;

public interface SysDictValueService
{
	public IResult queryDictValue(HashMap mapParam)
		throws Exception;

}
