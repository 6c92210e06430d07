/*
 * Turns query results into a downloadable CSV. Acting as a LoadConfigDefine, it reads every csv
 * element from the XML files listed under exportFile into mapExport, keyed by id, each holding its
 * columns as Cell objects. exportCsv looks up a definition by CSVID and writes a header. It then
 * fetches rows in pages of 5000 through the core entry's doBex and appends them to a temporary
 * file. Finally it optionally runs an after-bex, streams the file to the response and deletes it.
 */
package com.garbefen.toolkit.web.csv.exp;

import com.garbefen.core.IEntry;
import com.garbefen.core.context.ContextProperties;
import com.garbefen.core.context.SpringContextHelper;
import com.garbefen.core.exception.WsException;
import com.garbefen.core.request.WsHttpServletRequest;
import com.garbefen.core.request.XMLBex;
import com.garbefen.core.response.IResult;
import com.garbefen.core.response.Result;
import com.garbefen.core.response.WsHttpServletResponse;
import com.garbefen.toolkit.web.csv.LoadConfigDefine;
import com.garbefen.toolkit.web.csv.imp.Csv;
import com.garbefen.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.servlet.ServletOutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class Export extends LoadConfigDefine {
	
	/**
	 * Definitions in load order by csv id; a later definition with the same id replaces an earlier
	 * one.
	 */
	private LinkedHashMap<String, Csv> mapExport  = new LinkedHashMap<String, Csv>();

	@Override
	public String getInitLoadProperty() {
		return ContextProperties.getPropertyContext().getProperty("garbefen.init.load.exportcsvfiles");
	}
	
	@Override
	public Iterator getFileIterator(Document doc) {
		return doc.selectNodes("//exportFile").iterator();
	}

	/**
	 * Only paths ending in xml are parsed; other files are skipped silently.
	 */
	@Override
	public void loadFile(String filePath) {
		/*
		 * 过滤非XML格式文件
		 */
		if(false == fileNamesFilter(".*.(xml)$", filePath)){
			return;
		}
		SAXReader saxXML = new SAXReader(); // 创建SAXReader
		try{
			Document docXML = saxXML.read(new File(filePath));
			Iterator itCsv = docXML.selectNodes("//csv").iterator();
			while (itCsv.hasNext()) {
				Csv csv = new Csv();
				Element eleCsv = (Element) itCsv.next();
				 getCsvAttribute( eleCsv,  csv);
				 getCsvCell(eleCsv,csv);
				 String sID = csv.getId();
				 mapExport.put(sID, csv);
			}
			LogUtil.info("load csv export file from " + filePath + "  successful!");
		}catch (DocumentException e) {
			LogUtil.error("找不到配置文件:" + filePath);
		}
	
	}
	
	/**
	 * Each child element of csv becomes one column, in document order. It must carry id, field,
	 * text and type, since a missing attribute makes attribute() return null before getText runs.
	 */
	private void getCsvCell(Element eleCsv, Csv csv) {
		Iterator cellsList = eleCsv.elementIterator();
		for ( ; cellsList.hasNext(); ) {
			Element element = (Element) cellsList.next();
			Cell cell = new Cell();
			cell.setId(element.attribute("id").getText());
			cell.setField(element.attribute("field").getText());
			cell.setText(element.attribute("text").getText());
			cell.setType(element.attribute("type").getText());
			csv.addCell(cell);
		}
	}

	/**
	 * bex and afterbex are set only when non-empty, leaving the Csv's own values otherwise.
	 */
	private void getCsvAttribute(Element eleCsv,Csv csv){
		String sID = eleCsv.attributeValue("id");
        String sFile = eleCsv.attributeValue("file");
        String sBex = eleCsv.attributeValue("bex");
        String sAfterBex = eleCsv.attributeValue("afterbex");
        csv.setId(sID);
        csv.setsFile(sFile);
        if(sBex != null && !sBex.equals("")){
        	csv.setSBex(sBex); 
        }
        if(sAfterBex != null && !sAfterBex.equals("")){
        	csv.setsAfterBex(sAfterBex); 
        }
	}
	
	/**
	 * mapParam must hold CSVID and, under xmlbex, the XMLBex whose parameters drive the paged
	 * query. An unknown id marks the passed result failed and throws.
	 */
	public void exportCsv(WsHttpServletRequest wsRequest,WsHttpServletResponse wsResponse,HashMap mapParam,IResult rs) throws Exception{
		//1 获取CSV实体
		String sID = (String)mapParam.get("CSVID");
		HashMap aftermap = new HashMap();
		if(!mapExport.containsKey(sID)){
			rs.failed("导出Csv失败,原因:["+ sID +"]转换配置不存在!");
			throw new WsException("导出Csv失败,原因:["+ sID +"]转换配置不存在!");
		}else{
		   Csv csv = mapExport.get(sID);
		   // The name joins export, a random UUID and the configured file name, relative to the
		   // working directory, so concurrent exports of one definition use distinct files.
		   File f = new File("export"+UUID.randomUUID().toString()+csv.getsFile());
		   if(!f.exists()){
			   f.createNewFile();
		   }else{
			   f.delete();
			   f.createNewFile();
		   }
		   FileWriter fw = new FileWriter(f);
		   BufferedWriter bw = new BufferedWriter(fw);
		   List<Cell> lst = csv.getListCell();
		   int i = 0;
		   // The header puts each column's text in quotes, separated by commas, and ends with a
		   // tab and CRLF. v keeps the field names, and only its size is used later to place
		   // separators.
		   Vector<String> v = new Vector<String>(1,1);
		   for(Cell cell:lst){
			   bw.write("\""+cell.getText()+"\"");
			   if(i < lst.size()-1){
				   bw.write(",");
			   }
			   i++;
			   v.add(cell.getField());
		   }
		   bw.write("\t\r\n");
		   //2 分批次取数据
		   boolean flag = true;
		   int j = 0 ;
		   
		   // Each pass requests page j (starting at 1) of 5000 rows, replacing the request's bex
		   // with the csv's bex. Paging stops on an empty page, or unless the reported length
		   // exceeds 5000 and the page came back full. For example, 12000 rows come back as pages
		   // of 5000, 5000 and 2000, and the short third page ends the loop.
		   while(flag){
		       j++;
			   String sBex = csv.getSBex();
			   IEntry entry = (IEntry)SpringContextHelper.getBean("core");
			   XMLBex xmlBex = (XMLBex) mapParam.get("xmlbex");
			   // aftermap keeps the XMLBex parameters as read at the start of the last pass, for
			   // the after-bex step.
			   aftermap = (HashMap)xmlBex.getParams();
			   xmlBex.addParam("pageSize",5000);
			   xmlBex.addParam("pageNumber",j);
			   xmlBex.putBex(sBex);// 使用新的BEX覆盖原有的BEX
			   rs = entry.doBex(wsRequest, wsResponse, xmlBex);
			   if(rs.getListLen() == 0){
				   flag=false;
				   break;
			   }
			   List<Map> data = (List)rs.getResult();
			   //3 写入到文件中
			   int m = 0;
			   for (Map map : data) {
				   m++;
			       int n = 0;
			       StringBuffer line = new StringBuffer();
			       for(Cell cell:lst){
			    	  String fieldvalue="";
			    	  // Number cells lose their commas and stay unquoted, so 1,234 becomes 1234.
			    	  // Other cells are quoted with a leading tab. The append below strips every
			    	  // comma from either form, so a text value a,b is written as ab.
			    	  if(cell.getType().equalsIgnoreCase("number")){
			    		  fieldvalue = ""+((map.get(cell.getField()) == null ? "" : map.get(cell.getField()).toString()).replaceAll(",", ""));
			    	  }else{
				    	  fieldvalue = "\"\t"+(map.get(cell.getField()) == null ? "" : map.get(cell.getField()).toString())+"\"";
			    	  }
			       	  line.append(fieldvalue.replaceAll(",", ""));
			          if(n < v.size()-1){
			          	  line.append(",");
			          }
			          n++;
			       }
			       bw.write(line.toString());
			       bw.write("\t\r\n");
			       bw.flush();
			   }
			   if(rs.getLengths() > 5000 && data.size() >= 5000){
			      flag = true;
			   }else{
				   flag=false;
				   break;
			   }
		   }
		   bw.flush();
		   bw.close();
		   fw.close();
		   //4 写入后处理
		   if(csv.getsAfterBex() != null && !csv.getsAfterBex().isEmpty()){
				   // The after-bex receives every request entry except bexproperty, plus aftermap.
				   // On failure the file is deleted and its error message thrown; otherwise its
				   // result is copied into rs.
				   XMLBex xmlBex = new XMLBex();
				   xmlBex.putBex(csv.getsAfterBex());
				   Iterator itMap = mapParam.entrySet().iterator();
				   while (itMap.hasNext()) {
					  Map.Entry element = (Map.Entry) itMap.next();
					  String strKey = element.getKey().toString();
					  Object oValue = element.getValue();
					  if("bexproperty".equals(strKey)){
						  continue;
					  }
					  xmlBex.addObject(strKey, oValue);
				   }
				   xmlBex.addMap(aftermap);
				   IEntry entry = (IEntry)SpringContextHelper.getBean("core");
				   IResult rs0 = entry.doBex(wsRequest, wsResponse, xmlBex);
				   if(!rs0.isSuccessful()){
					   f.delete();
					   throw new WsException(rs0.getErrorMessage());
				   }
				   rs.copy(rs0);
		   }
		   //5 将文件内容作为流返回给客户端  
		   wsResponse.setContentType("application/octet-stream");
		   // The download name is the configured file name URL-encoded as UTF-8. The file is
		   // copied in 10240-byte chunks and deleted once sent.
		   wsResponse.addHeader("Content-Disposition", "attachment;filename=\""+URLEncoder.encode(csv.getsFile(), "utf-8")+"\"");  
		   ServletOutputStream out = wsResponse.getOutputStream();
		   InputStream fis = new BufferedInputStream(new FileInputStream(f));
		   byte[] b = new byte[10240];  
		   int i1;  
		   while ((i1 = fis.read(b)) != -1) {  
		       out.write(b, 0, i1);  
		       out.flush();
		       b = new byte[10240];
		   }
		   fis.close();
		   f.delete();
		   out.close();
		   // A fresh result of type 2 carrying a success message replaces rs after the download.
		   rs = new Result();  
		   rs.setResType(2);
		   rs.setResult("导出成功");
		   rs.successful("导出csv文件成功!");
	   }
	 }
	
}
