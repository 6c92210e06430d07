/*
 * Parses XML definitions in which each `csv` element becomes a Csv keyed by its id, then imports a
 * comma-separated file into a database table and/or runs a configured bex on request. loadFile
 * parses a definition file, getCsvAttribute copies the element's attributes, and getCsvCell turns
 * each child element into a Cell. importCsv looks the definition up in the shared mapImport, so
 * loadFile must have registered the id first. It optionally truncates the table, builds one
 * parameterized insert with createInsertSql, splits each line into values, and sends batches of
 * createInsertArgs arrays to JdbcTemplate.batchUpdate. It then either forwards the request
 * parameters to the core entry's doBex or returns the batch number.
 */
package com.garbefen.toolkit.web.csv.imp;

import com.garbefen.core.IEntry;
import com.garbefen.core.context.ContextProperties;
import com.garbefen.core.context.SpringContextHelper;
import com.garbefen.core.exception.WsException;
import com.garbefen.core.request.WsHttpServletRequest;
import com.garbefen.core.request.XMLBex;
import com.garbefen.core.response.IResult;
import com.garbefen.core.response.WsHttpServletResponse;
import com.garbefen.toolkit.web.csv.LoadConfigDefine;
import com.garbefen.toolkit.web.csv.exp.Cell;
import com.garbefen.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.jdbc.core.JdbcTemplate;

public class Import extends LoadConfigDefine {
	/**
	 * Keeps insertion order; a later csv element with the same id replaces the earlier one.
	 */
	private LinkedHashMap<String, Csv> mapImport = new LinkedHashMap<String, Csv>();

	public String getInitLoadProperty() {
		return ContextProperties.getPropertyContext().getProperty(
				"garbefen.init.load.importcsvfiles");
	}

	public Iterator getFileIterator(Document doc) {
		return doc.selectNodes("//importFile").iterator();
	}

	public void loadFile(String filePath) {
		// Paths that don't match the xml pattern are ignored.
		if (false == this.fileNamesFilter(".*.(xml)$", filePath)) {
			return;
		}
		SAXReader saxXML = new SAXReader();

		try {
			Document docXML = saxXML.read(new File(filePath));
			Iterator itCsv = docXML.selectNodes("//csv").iterator();
			while (itCsv.hasNext()) {
				Csv csv = new Csv();
				Element eleCsv = (Element) itCsv.next();

				getCsvAttribute(eleCsv, csv);
				getCsvCell(eleCsv,csv);

				String sID = csv.getId();
				mapImport.put(sID, csv);
			}
			LogUtil.info("load csv import file from " + filePath + "  successful!");
		} catch (DocumentException e) {
			LogUtil.error("找不到配置文件:" + filePath);
		}
	}

	private void getCsvCell(Element eleCsv, Csv csv) {
		// Every direct child counts as a cell whatever its tag, and each must carry id, field,
		// text and type, because dom4j's attribute() returns null for a missing one and getText()
		// then throws.
		Iterator cellsList = eleCsv.elementIterator();
		while (cellsList.hasNext()){
			Element element = (Element) cellsList.next();
			Cell cell=new Cell();
			cell.setId(element.attribute("id").getText());
			cell.setField(element.attribute("field").getText());
			cell.setText(element.attribute("text").getText());
			cell.setType(element.attribute("type").getText());
			csv.addCell(cell);
		}
		
	}

	private void getCsvAttribute(Element eleCsv, Csv csv) {
		// The id and file values are stored as given, even when null; the other attributes are
		// stored only when non-empty, so an empty one leaves its field null.
		String sID = eleCsv.attributeValue("id");
		String sFile = eleCsv.attributeValue("file");     //Web服务器端文件路径
		String sBex = eleCsv.attributeValue("bex");
		String sTable = eleCsv.attributeValue("table");
		String sIsautoloaddata = eleCsv.attributeValue("isautoloaddata");
		String sPerloadcount = eleCsv.attributeValue("perloadcount");
		String row=eleCsv.attributeValue("row");
		String sIstruntable=eleCsv.attributeValue("istruntable");

		csv.setId(sID);
		csv.setsFile(sFile);
		if (sBex != null && !(sBex.equals(""))) {
			csv.setSBex(sBex);
		}

		if (sTable != null && !(sTable.equals(""))) {
			csv.setsTable(sTable);
		}

		if (sIsautoloaddata != null && !(sIsautoloaddata.equals(""))) {
			csv.setsIsautoloaddata(sIsautoloaddata);
		}

		if (sPerloadcount != null && !(sPerloadcount.equals(""))) {
			// Non-numeric text throws NumberFormatException, which the DocumentException handler
			// in loadFile does not catch.
			csv.setsPerloadcount(Integer.valueOf(sPerloadcount));
		}

		if (row != null && !(row.equals(""))) {
			csv.setRow(Integer.valueOf(row));
		}
		//导入前是否清空表
		if (sIstruntable != null && !(sIstruntable.equals(""))) {
			csv.setsIstruntable(sIstruntable);
		}
		

	}
	
	public void importCsv(WsHttpServletRequest request, WsHttpServletResponse response, HashMap mapParam,IResult rs)
			throws WsException, IOException {
		// A missing CSVID becomes the lookup key "null" through String.valueOf.
		String sID = String.valueOf(mapParam.get("CSVID"));
		//web服务器上存储的导入文件路径
		String importFileServerAbsolutePath = mapParam.get("importFileServerAbsolutePath").toString();
		Csv csv = mapImport.get(sID);
		if (csv == null) {
			throw new WsException("导入Csv失败,原因:["+ sID +"]转换配置不存在!");
		}
		// The request's path overwrites the file on the shared definition, so the value persists
		// into later calls.
		csv.setsFile(importFileServerAbsolutePath);
		// Only the text "true", in any case, loads data; anything else goes straight to the bex
		// step.
		if ("true".equalsIgnoreCase(csv.getsIsautoloaddata())) {
			JdbcTemplate jdbcTemplate = (JdbcTemplate)SpringContextHelper.getBean("jdbcTemplate");
			// With no table configured, the method reports error code "0" and returns before the
			// bex step.
			if(csv.getsTable() == null){
				rs.setErrorCode("0");
				rs.setResult("自动加载数据时,表名不能为空");
				return;
			}else{
				if(csv.getsIstruntable() != null && csv.getsIstruntable().equalsIgnoreCase("true")){
					// Truncation happens only when istruntable is "true", in any case, and before
					// any line is read.
					jdbcTemplate.execute("truncate table "+csv.getsTable());
				}
				File f = new File(importFileServerAbsolutePath);
				FileReader fr = new FileReader(f);
				BufferedReader br = new BufferedReader(fr);
				String line = "";
				List<Object[]> batch = new ArrayList<Object[]>();
				int row=0;
				Vector<String> cols = new Vector<String>(1,1);
				for(Cell cell : csv.getListCell()){
					cols.add(cell.getField());
				}
				String insertSql = createInsertSql(csv.getsTable(), cols, mapParam);
				// The first empty or blank line stops reading the rest of the file, and so does a
				// line made only of commas: ",,," splits to an empty array because trailing empty
				// strings are dropped.
				while(br.ready()){
					row++;
					line = br.readLine();
					if (line == null || line.isEmpty()
							|| (line.trim().length()) == 0
							|| (line.split(",").length) == 0) {
						break;
					}
					// Quotes and tabs are removed everywhere in the line, but a comma inside
					// quotes still separates values.
					line = line.replaceAll("\"","");
					line = line.replaceAll("\t","");
					//判断是否为所需要读取的行数
					if(csv.getRow() == null || row>csv.getRow().intValue()){
						if(!line.isEmpty()){
					   //定义字段表数组
					     String [] s =new String[csv.getListCell().size()];
						    int x=0;
						// The line is cut at each comma until the last cell, which takes the rest
						// with its commas removed. With three cells, "a,,b,c" gives "a", "" and
						// "bc". With three cells, "a" gives "a" followed by two nulls.
						while(true){
							//最后一个字段取剩余内容
							if(x==csv.getListCell().size()-1){
								s[x]=line.replaceAll(",","");
								break;
							}
							//没有逗号时取剩余内容
							if (line.indexOf(",")==-1) {
								s[x]=line;
								break;
							}
							String str=line.substring(0,line.indexOf(","));
							s[x]=str;
							line =line.substring(line.indexOf(",")+1);
							
							if((++x)>csv.getListCell().size()) break;
						}
						// Because s has exactly one slot per cell, vv reaches that size only at
						// the last value, so each line adds exactly one argument array.
						Vector<String> vv = new Vector<String>(1,1);
						for(String fv :s){
							vv.add(fv);
							if(vv.size()%csv.getListCell().size()==0){
								batch.add(createInsertArgs(vv,mapParam));
								// With perloadcount=500 the batch is sent at 500 rows, 1000 rows
								// and so on; any remainder is sent after the loop.
								if(csv.getsPerloadcount() != null && csv.getsPerloadcount() > 0 && batch.size()%csv.getsPerloadcount() == 0){
									jdbcTemplate.batchUpdate(insertSql, batch);
									vv.clear();
									batch.clear();
								}
							}
						}
					}
					}
					}
				if(batch.size()>0){
					jdbcTemplate.batchUpdate(insertSql, batch);
				}
				br.close();
				fr.close();
			}
		}
		// The bex runs whether or not data was loaded. It receives every request parameter except
		// bexproperty, and a failed result is rethrown as a WsException carrying its message.
		if (csv.getSBex() != null) {
			if (!csv.getSBex().isEmpty()) {
				XMLBex xmlBex = new XMLBex();
				xmlBex.putBex(csv.getSBex());
				Iterator itMap = mapParam.entrySet().iterator();
				while (itMap.hasNext()) {
					Map.Entry element = (Map.Entry) itMap.next();
					String strKey = element.getKey().toString();
					Object oValue = element.getValue();
					if("bexproperty".equals(strKey)){
						continue;
					}else{
						xmlBex.addObject(strKey, oValue);
					}
				}
				IEntry entry = (IEntry) SpringContextHelper.getBean("core");
				IResult bexResult = entry.doBex(request, response,xmlBex);
				if (!bexResult.isSuccessful()) {
					throw new WsException(bexResult.getErrorMessage());
				}else{
					rs.copy(bexResult);
				}
				
			}
		}
		else{
			// Without a bex, the result is type 1 and holds the BATCHNO value, or an empty string
			// when there is none.
			rs.setResType(1);
			rs.setResult(mapParam.get("BATCHNO")==null?"":mapParam.get("BATCHNO").toString());
		}
	}

	/**
	 * For table T, columns [a,b] and a BATCHNO key, this builds "insert into T(
	 * batchno,a,b)values(?,?,?)". The placeholder count always equals the column count plus the
	 * batchno column.
	 */
	private String createInsertSql(String tableName, Vector<String> cols, HashMap param){
		boolean hasBatchNo = param.containsKey("BATCHNO");
		StringBuffer sql = new StringBuffer();
		sql.append("insert into "+tableName +"( ");
		if(hasBatchNo){
			sql.append("batchno,");
		}
		for(int j = 0; j < cols.size(); j++){
			sql.append(cols.get(j));
			if(j<cols.size() - 1){
				sql.append(",");
			}
		}
		sql.append(")values(");
		int count = cols.size() + (hasBatchNo ? 1 : 0);
		for(int i = 0; i < count; i++){
			if(i > 0){
				sql.append(",");
			}
			sql.append("?");
		}
		sql.append(")");
		return sql.toString();
	}

	/**
	 * The argument order must match createInsertSql: the BATCHNO value comes first whenever the
	 * key is present, even if its value is null, followed by the line's values in cell order.
	 */
	private Object[] createInsertArgs(Vector<String> v, HashMap param){
		List<Object> args = new ArrayList<Object>();
		if(param.containsKey("BATCHNO")){
			args.add(param.get("BATCHNO"));
		}
		for(String o : v){
			args.add(o);
		}
		return args.toArray();
	}

	public String[] vector2String(Vector<String> v){
		String[] rs = new String[v.size()];
		int i =0;
		for(String o:v){
			rs[i] = o;
			i++;
		}
		return rs;
	}
	/**
	 * Builds a literal insert rather than a parameterized one. Every value is single-quoted with
	 * embedded quotes doubled, so O'Neil becomes 'O''Neil'. The batch number is added without
	 * quotes.
	 */
	public String createInsertByVector(Vector v,String tableName,Vector<String> cols,HashMap param){
		int i =0;
		int j =0;
		StringBuffer executeSql = new StringBuffer();
		executeSql.append("insert into "+tableName +"( ");
		if(param.containsKey("BATCHNO")){
			executeSql.append("batchno,");
		}
		for(Object o : cols){
			executeSql.append(o);
			if(j<cols.size() - 1){
				executeSql.append(",");
			}
			j++;
		}
		executeSql.append(")values(");
		if(param.containsKey("BATCHNO")){
			executeSql.append(param.get("BATCHNO")==null?"":param.get("BATCHNO").toString()+",");
		}
		for (Object o : v){
			if(o instanceof String){
				executeSql.append("'"+String.valueOf(v.get(i)).replace("'", "''")+"'" );
			}
			else {
				//Integer,Double也用单引号
				executeSql.append("'"+ String.valueOf(v.get(i)).replace("'", "''") +"'");
			}
			if(i<(v.size() - 1)){
				executeSql.append(",");
			}
			i++;
		}
		executeSql.append(")");
		return executeSql.toString() ;
	}

	/**
	 * Traced with "123,,234,67", this prints "123", an empty line and "234", then stops once "67"
	 * has no comma left.
	 */
	public static void main(String[] args) {
		  String line="123,,234,67";
		  String [] strs=new String[5];
		  int i=0;
		  while(true){
			  strs[i]=line.substring(0,line.indexOf(","));
			  System.out.println(strs[i]);
			  line=line.substring(line.indexOf(",")+1);
			  i++;
			  if((line.indexOf(",")==-1)) break;
		  }

    }


}
