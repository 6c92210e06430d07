package com.garbefen.toolkit.service;

import com.garbefen.core.response.IResult;

import java.util.HashMap;

public interface SysMybatisService {

	/**
	 * 通用化Ibatis调用，
	 * 查询返回resType=4, IResult.getResult()为List对象
	 * operate取值含义：
	 * 
	 * insert update delete 其他为查询
	 * 
	 * @param mapParam
	 * @return
	 * @throws Exception
	 */
	public IResult doCommonIbatis(HashMap mapParam) throws Exception;


}
