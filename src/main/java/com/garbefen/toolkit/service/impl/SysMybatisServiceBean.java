/*
 * Runs a mapped statement chosen at request time against the data source named defaultDataSource,
 * through an IBatisDao that must be set with setBatisDaoImpl before any call. The statement id and
 * the operation come from the HashMap stored under bexproperty in the request map. Insert, delete
 * and update change rows, and any other operation is a query. Queries are paged only when isPage
 * finds both pageNumber and pageSize, and getPage turns those into the PageInfo passed to the DAO.
 */
package com.garbefen.toolkit.service.impl;

import com.garbefen.core.exception.WsException;
import com.garbefen.core.exception.WsRuntimeException;
import com.garbefen.core.response.IResult;
import com.garbefen.core.response.Result;
import com.garbefen.dao.IBatisDao;
import com.garbefen.dao.page.PageInfo;
import com.garbefen.toolkit.service.SysMybatisService;
import com.garbefen.utils.LogUtil;

import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Service;

@Service("sysMybatisServiceBean")
public class SysMybatisServiceBean implements SysMybatisService {

	private IBatisDao batisDaoImpl;


	
	
	
	public IBatisDao getBatisDaoImpl() {
		return batisDaoImpl;
	}




	public void setBatisDaoImpl(IBatisDao batisDaoImpl) {
		this.batisDaoImpl = batisDaoImpl;
	}




	/**
	 * Each key is read from bexproperty first and falls back to the top-level map when absent or
	 * empty. For example, bexproperty {ibatis: a.b} with a top-level operate=insert gives
	 * statement a.b and operation insert. bexproperty itself must be present, as it is read
	 * without a null check, and the whole request map, bexproperty included, is the statement
	 * parameter.
	 */
	@Override
	public IResult doCommonIbatis(HashMap mapParam) throws WsException {
		
		IResult rs = new Result();
		//ibatis语句定义在bexProperty中
		HashMap mapProp = (HashMap) mapParam.get("bexproperty");
		String sMyBatis  = "" ;
		String sDataSource = "defaultDataSource";
		if(mapProp.get("ibatis") != null){
			sMyBatis = mapProp.get("ibatis").toString();
		}
		if("".equals(sMyBatis) && mapParam.get("ibatis") != null){
			sMyBatis = mapParam.get("ibatis").toString();
		}
		
		String sOperate = "";
		if(mapProp.get("operate") != null){
			sOperate = mapProp.get("operate").toString();
		}
		if("".equals(sOperate) && mapParam.get("operate") != null){
			sOperate = mapParam.get("operate").toString();
		}
		
		// If either value is still empty, the call is logged and ends with a WsException before
		// any DAO work.
		if("".equals(sOperate) || "".equals(sMyBatis)){
			LogUtil.info("==未指定ibatis："+sMyBatis+"或者operate:" + sOperate);
			throw new WsException("==未指定ibatis："+sMyBatis+"或者operate:" + sOperate);
		}
		
		//数据库插入动作
		if(sOperate.equalsIgnoreCase("insert")){
			// Operation names match case-insensitively, so INSERT also lands here. A DAO failure
			// is rethrown as a WsRuntimeException carrying only the cause's message.
			try {
				batisDaoImpl.insert(sDataSource, sMyBatis, mapParam);
			}catch(Exception e) {
				rs.setErrorCode("-1");
				rs.setErrorMessage("该记录已经存在，新增数据失败");
				throw new WsRuntimeException(e.getMessage());
			}

			rs.setErrorCode("1");
			rs.setErrorMessage("新增成功");
			
		}else if(sOperate.equalsIgnoreCase("delete")){ //数据库删除动作
			
			batisDaoImpl.delete(sDataSource, sMyBatis, mapParam);

			rs.setErrorCode("1");
			rs.setErrorMessage("删除成功");
			
		}else if(sOperate.equalsIgnoreCase("update")){//数据库更新动作
			
			batisDaoImpl.update(sDataSource, sMyBatis, mapParam);
			rs.setErrorCode("1");
			rs.setErrorMessage("更新成功");
			
		}else{//查询
			
			// Any other operation, such as select, is a query whose List result is returned with
			// type 4.
			List listRows = null;
			
			PageInfo pageRows = null;
			
			/*
			 	判断是否分页操作：前端传入了分页信息时分页查询
			 */
			boolean isPage = isPage(mapParam);
			if(isPage){
				
				PageInfo pageParam = getPage(mapParam);
				
				pageRows = batisDaoImpl.queryList(sDataSource, sMyBatis, mapParam,pageParam.getCurrentPage(), pageParam.getNumPerPage());
				
				//结果首行没有字段 row_count 时，补入总行数
				listRows = pageRows.getResultList();
				// When the first row lacks row_count, the DAO's total is stored there, raised to
				// the page's row count if smaller. For example, totalRows 0 with 3 rows returned
				// stores 3. Only the first row gets it, and it must be a HashMap.
				if((listRows != null) && (listRows.size() > 0)){
					HashMap mapFirstRow = (HashMap) listRows.get(0);
					if(false == mapFirstRow.containsKey("row_count")){
						int row_count = pageRows.getTotalRows();
						if(listRows.size() > row_count){
							row_count = listRows.size();
						}
						mapFirstRow.put("row_count", row_count);
					}
				}
				
			}else{
				// Without paging info the DAO returns the full list instead of a PageInfo.
				listRows = batisDaoImpl.queryList(sDataSource, sMyBatis, mapParam);
			}
			
			
			rs.setErrorCode("1");
			rs.setErrorMessage("查询成功");
			rs.setResType(4);
			rs.setResult(listRows);			
		}
		return rs;
	}
	
	
	/**
	 * Reads statement and operation only from bexproperty, with no fallback or empty check, so
	 * operate must be present there as a String. Only insert uses the List under row as its
	 * parameter. Delete, update and queries get the whole map, and queries follow the same paging
	 * and row_count rules as doCommonIbatis.
	 */
	public IResult doCommonIbatisBatch(HashMap mapParam) throws WsException {
		
		IResult rs = new Result();
		//ibatis语句定义在bexProperty中
		HashMap mapProp = (HashMap) mapParam.get("bexproperty");
		String sMyBatis = (String)mapProp.get("ibatis");
		
		String sOperate = (String)mapProp.get("operate");
		
		List list=(List) mapParam.get("row");

		String sDataSource = "defaultDataSource";
		
		if(sOperate.equalsIgnoreCase("insert")){
			try {
				batisDaoImpl.insert(sDataSource, sMyBatis, list);
			}catch(Exception e) {
				rs.setErrorCode("-1");
				rs.setErrorMessage("该记录已经存在，新增数据失败");
				throw new WsRuntimeException(e.getMessage());
			}

			rs.setErrorCode("1");
			rs.setErrorMessage("新增成功");
			
		}else if(sOperate.equalsIgnoreCase("delete")){
			
			batisDaoImpl.delete(sDataSource, sMyBatis, mapParam);

			rs.setErrorCode("1");
			rs.setErrorMessage("删除成功");
			
		}else if(sOperate.equalsIgnoreCase("update")){
			
			batisDaoImpl.update(sDataSource, sMyBatis, mapParam);
			rs.setErrorCode("1");
			rs.setErrorMessage("更新成功");
			
		}else{
			
			List listRows = null;
			
			PageInfo pageRows = null;
			
			boolean isPage = isPage(mapParam);
			if(isPage){
				
				PageInfo pageParam = getPage(mapParam);
				
				pageRows = batisDaoImpl.queryList(sDataSource, sMyBatis, mapParam,pageParam.getCurrentPage(), pageParam.getNumPerPage());
				
				//结果首行没有字段 row_count 时，补入总行数
				listRows = pageRows.getResultList();
				if((listRows != null) && (listRows.size() > 0)){
					HashMap mapFirstRow = (HashMap) listRows.get(0);
					if(false == mapFirstRow.containsKey("row_count")){
						int row_count = pageRows.getTotalRows();
						if(listRows.size() > row_count){
							row_count = listRows.size();
						}
						mapFirstRow.put("row_count", row_count);
					}
				}
				
			}else{
				listRows = batisDaoImpl.queryList(sDataSource, sMyBatis, mapParam);
			}
			
			
			rs.setErrorCode("1");
			rs.setErrorMessage("查询成功");
			rs.setResType(4);
			rs.setResult(listRows);			
		}
		return rs;
	}
	
	/**
	 * True only for a non-null map holding non-null pageNumber and pageSize; otherwise the query
	 * is unpaged.
	 */
	public boolean isPage(HashMap mapParam){
		
		/*
		 	判断是否分页操作：前端是否传入了pageNumber和pageSize 
		 */
		if(mapParam == null){
			return false;
		}else{
			

			Object pageNumber = mapParam.get("pageNumber");
			Object pageSize = mapParam.get("pageSize");
			
			if((pageNumber != null) &&(pageSize != null)){
				return true;
			}else{
				return false;
			}
			
		}

	}

	/**
	 * Expects both keys, as isPage checks, and parses their string forms. For example, 2 and "20"
	 * give current page 2 with 20 rows per page, and a non-numeric value throws
	 * NumberFormatException.
	 */
	public PageInfo getPage(HashMap mapParam){
		
		Integer pageNumber = Integer.valueOf(mapParam.get("pageNumber").toString()) ; 
		Integer pageSize = Integer.valueOf(mapParam.get("pageSize").toString()) ;
		
		//construct page bean
		PageInfo pageParam = new PageInfo() ;
		pageParam.setNumPerPage(pageSize);
		pageParam.setCurrentPage(pageNumber);
		
		return pageParam;
	}
	
}
