/*
 * Loads Excel import rules from XML files into a map keyed by id, then applies them to an uploaded
 * .xls workbook and hands the extracted rows to a BEX call. loadFile must have stored a rule
 * before importExcel asks for its id, or the import fails. For each requested id, importExcel
 * skips the configured leading rows and turns each configured column of each later row into a
 * string according to the cell's type. It drops rows whose values are all empty and gathers the
 * workbook's JPEG pictures. It then builds a new XMLBex with the rows, the pictures and the
 * caller's parameters, runs it through the "core" entry bean, and copies the result into rs.
 */
package com.garbefen.toolkit.web.excel.imp;

import com.garbefen.core.IEntry;
import com.garbefen.core.context.ContextProperties;
import com.garbefen.core.context.SpringContextHelper;
import com.garbefen.core.exception.WsException;
import com.garbefen.core.request.WsHttpServletRequest;
import com.garbefen.core.request.XMLBex;
import com.garbefen.core.response.IResult;
import com.garbefen.core.response.WsHttpServletResponse;
import com.garbefen.toolkit.web.excel.LoadConfigDefine;
import com.garbefen.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFPictureData;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellValue;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class Import  extends LoadConfigDefine{

	/**
	 * Insertion-ordered map from the excel element's id attribute text to its rule. An element
	 * with an id already loaded, from the same or a later file, replaces the earlier rule.
	 */
	private HashMap<String,Excel> mapImport = new LinkedHashMap<String, Excel>();

	/**
	 * <p>
	 * 获取系统初始化时加载的XXX-config.xml文件所在的路径, 配置文件在properties中的属性名称.
	 * </p>
	 *
	 * @return String
	 */
	public String getInitLoadProperty() {
		return ContextProperties.getPropertyContext().getProperty(
				"garbefen.init.load.importexcelfiles");
	}

	/**
	 * <p>
	 * 获取某个XXX-config.xml配置文件中需要加载的导入配置文件iterator.
	 * </p>
	 *
	 * @param document
	 * @return Iterator
	 */
	public Iterator getFileIterator(Document document) {
		// Selects every importFile element at any depth of the document.
		return document.selectNodes("//importFile").iterator();
	}

	/**
	 * 加载excel转换参数
	 * @param filePath
	 */
	public void loadFile(String filePath) {
		// Paths that don't match the pattern, which requires a name ending in xml, are ignored
		// without any log.
		if (false == this.fileNamesFilter(".*.(xml)$", filePath)) {
			return;
		}

		SAXReader saxXML = new SAXReader();
		try {
			Document docXML = saxXML.read(new File(filePath));

			// Every excel element at any depth becomes one rule. The id and row attributes are
			// required, because new Integer(null) throws a NumberFormatException that this method
			// does not catch. A missing sheet attribute means the first sheet.
			Iterator itExcel = docXML.selectNodes("//excel").iterator();
			while(itExcel.hasNext()){
				Element eleExcel = (Element)itExcel.next();
				String sID = eleExcel.attributeValue("id");
				String sBex = eleExcel.attributeValue("bex");
				String sRow = eleExcel.attributeValue("row");
				String sSheet = eleExcel.attributeValue("sheet");
				if(sSheet==null)
					sSheet = "0";

				Excel excel =new Excel();
				excel.setID(new Integer(sID));
				excel.setRow(new Integer(sRow));
				excel.setBex(sBex);
				excel.setSheet(new Integer(sSheet));

				// Only direct col children are read, in document order, and that order fixes the
				// key order of each imported row map. A missing name, regex or replace becomes "",
				// and a missing type becomes string.
				Iterator itCell = eleExcel.selectNodes("col").iterator();
				while(itCell.hasNext()){
					Element eleCell = (Element)itCell.next();
					String sCellID = eleCell.attributeValue("id");
					String sField = eleCell.attributeValue("field");
					String sName = eleCell.attributeValue("name");
					String sType = eleCell.attributeValue("type");
					String sRegex = eleCell.attributeValue("regex");
					String sReplace = eleCell.attributeValue("replace");

					if(sName==null) sName="";
					if(sType==null) sType="string";
					if(sRegex==null) sRegex="";
					if(sReplace==null) sReplace="";

					Cell cell = new Cell();
					cell.setID(new Integer(sCellID));
					cell.setField(sField);
					cell.setName(sName);
					cell.setType(sType);
					cell.setRegex(sRegex);
					cell.setReplace(sReplace);

					excel.addCell(cell);
				}

				// The key is the raw attribute text, so importExcel must be given the same text,
				// e.g. "7" will not find a rule whose id was written as "07".
				mapImport.put(sID, excel);

			}
			LogUtil.info("load excel import file from " + filePath + "  successful!");
		}catch(DocumentException e){
			// A file that cannot be read or parsed is logged and skipped entirely. Rules from
			// other files stay loaded.
			LogUtil.error("找不到配置文件:"+filePath );
		}

	}

	/**
	 * 解析Excel
	 * @param request
	 * @param response
	 * @param mapParam
	 * @param rs
	 * @throws WsException
	 */
	@SuppressWarnings("unchecked")
	public void importExcel(WsHttpServletRequest request,WsHttpServletResponse response,
			HashMap mapParam,IResult rs) throws WsException{
		//获取XleID
		String sIDs = (String)mapParam.get("XLSID");
		// XLSID must be present and lists one or more rule ids separated by commas, e.g. "1,3".
		// Each id is applied in turn to the same workbook.
		String[] sIdarr = sIDs.split(",");
		//获取上传文件
		XMLBex xmlBex = (XMLBex)mapParam.get("xmlbex");
		ByteArrayInputStream in = null;
		HSSFWorkbook workbook = null;
		// The upload must sit under data as a ByteArrayInputStream; the cast is not guarded.
		try {
			in = (ByteArrayInputStream) xmlBex.getParamObject("data");
		} catch (WsException e1) {
			throw new WsException("导入Excel失败,原因:获取data失败!");
		}

		try {
			// HSSFWorkbook reads only the binary .xls format, which is why the failure message
			// asks for an Excel 97-2003 workbook.
			workbook = new HSSFWorkbook(in);
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new WsException("导入失败,数据文件非法,请将数据文件保存为Microsoft Excel 97-Excel 2003格式工作薄!");
		}
		//循环处理所有的XleID
		for(int k=0;k<sIdarr.length;k++){
			// Ids are handled in order and any failure throws at once. Rules earlier in the list
			// have then already run their BEX, and later ones never run.
			String sID = sIdarr[k];
			//获取配置的Excel信息
			if(!mapImport.containsKey(sID))
				throw new WsException("导入Excel失败,原因:["+sID+"]转换配置不存在!");

			try{
				List<HashMap<String,Object>> listRow= new ArrayList<HashMap<String,Object>>();
				int iReadRow = 0;

				Excel excel = mapImport.get(sID);
				// The rule's sheet attribute is a zero-based index, so 0 is the first sheet.
				HSSFSheet sheet = workbook.getSheetAt(excel.getSheet());

				// Used only for formula cells of this sheet.
				HSSFFormulaEvaluator evaluator = new HSSFFormulaEvaluator(sheet,workbook);
				//总的行数应该是多少
				int iTotalRow = sheet.getLastRowNum();
				iTotalRow = iTotalRow>0?iTotalRow:300;
				//应该从第多少行开始读取数据
				int iStepRow = excel.getRow();
				//开始读取数据
				Iterator rit = sheet.rowIterator();
				// rowIterator yields only rows that exist in the file, so missing rows do not
				// count toward the skip. With row="1", the first existing row (e.g. a header) is
				// skipped and every later row is read.
				while(rit.hasNext()){
					HSSFRow row = (HSSFRow)rit.next();
					if(iStepRow==0){
						// A one-based count of processed data rows, used only in error messages.
						// It also counts rows later dropped as empty.
						iReadRow++;
						HashMap<String,Object> mapCol = new LinkedHashMap<String,Object>();
						List listCell = excel.getCell();
						Iterator itCell = listCell.iterator();
						//列信息读取
						while(itCell.hasNext()){
							Cell cell = (Cell)itCell.next();
							int id = cell.getID();
							String sField = cell.getField();
							String sName = cell.getName();
							String sFieldType = cell.getType();
							String sRegex = cell.getRegex();
							String sReplace = cell.getReplace();

							// Cell ids are zero-based column indexes. A column with no cell in
							// this row yields "" for its field.
							HSSFCell hcell = row.getCell(id);
							if (hcell != null) {
								//获取单元格类型
								int iCellType = hcell.getCellType();
								//按单元格类型取值
								if(iCellType==HSSFCell.CELL_TYPE_STRING){
									//返回字符串类型的数据
									String sValue = hcell.getStringCellValue();

								    // For date columns, text containing '-' is parsed strictly as
								    // yyyy-MM-dd and rewritten as yyyyMMdd, e.g. "2011-6-12"
								    // becomes "20110612". Text without '-' is kept as typed. An
								    // impossible date such as "2011-02-30" aborts the whole
								    // import.
								    if (sFieldType.equals("date") && sValue.indexOf("-") !=-1){
										SimpleDateFormat formatVerify = new SimpleDateFormat("yyyy-MM-dd");
	    									try {
	    									   formatVerify.setLenient(false);
											   Date cellDate = formatVerify.parse(sValue);
	                                           SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
	                                           sValue = format.format(cellDate);
	    									} catch (ParseException e) {
												 throw new WsException("解析第"+new Integer(iReadRow).toString()+"笔数据的列【"+sName+"】失败，原因：日期数据格式不正确，正确的格式如：2011-06-12/2011-6-12/20110612");
										    }
								    }


									// The regex replacement is applied after any date rewrite.
									if(!sRegex.equals("")){
										mapCol.put(sField, sValue.replaceAll(sRegex, sReplace));
									}else{
										mapCol.put(sField, sValue);
									}
								}else if(iCellType==HSSFCell.CELL_TYPE_NUMERIC){
									//返回数字类型的数据
									if(sFieldType.equals("date")){
										// Numeric date cells are read as dates and formatted
										// yyyyMMdd; regex and replace are not applied on this
										// path.
										SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
										String sDate = format.format(hcell.getDateCellValue());

										try {
										    SimpleDateFormat formatVerify = new SimpleDateFormat("yyyyMMdd");
		    								formatVerify.setLenient(false);
											formatVerify.parse(sDate);
										} catch (ParseException e) {
											throw new WsException("解析第"+new Integer(iReadRow).toString()+"笔数据的列【"+sName+"】失败，原因：日期数据格式不正确，正确的格式如：2011-06-12");
									    }

										mapCol.put(sField, sDate);
									}else if(sFieldType.equals("string")){
										// Double.toString always adds a decimal part and switches
										// to exponent form for large values. For example, 42 gives
										// "42.0" and 12345678901 gives "1.2345678901E10", which a
										// regex/replace pair can then reshape.
										double dbValue = hcell.getNumericCellValue();
										String sValue = new Double(dbValue).toString();


										if(!sRegex.equals("")){
											sValue = sValue.replaceAll(sRegex, sReplace);
											mapCol.put(sField, sValue);
										}else{
											mapCol.put(sField, sValue);
										}
									}else{
										// Other configured types get the same number text, but
										// without regex processing. Boolean cells below become
										// "true" or "false".
										mapCol.put(sField,Double.toString(hcell.getNumericCellValue()));
									}
								}else if (iCellType==HSSFCell.CELL_TYPE_BOOLEAN){
									//返回布尔类型的数据
									mapCol.put(sField, new Boolean(hcell.getBooleanCellValue()).toString());
								}else if(iCellType==HSSFCell.CELL_TYPE_FORMULA){
									//返回公式类型的数据
									CellValue actualValue = evaluator.evaluate(hcell);
									// A numeric formula result is rendered like a numeric cell,
									// e.g. "42.0", and a string result is kept as is. Any other
									// result type leaves "" before the regex step.
									String sValue = "";
									int iFormulaCellType = actualValue.getCellType();
									if(iFormulaCellType==HSSFCell.CELL_TYPE_NUMERIC){
										double dbValue = actualValue.getNumberValue();
										sValue = new Double(dbValue).toString();
									}else if(iFormulaCellType==HSSFCell.CELL_TYPE_STRING){
										sValue = actualValue.getStringValue();
									}
									if(!sRegex.equals("")){
										sValue = sValue.replaceAll(sRegex, sReplace);
									}
									mapCol.put(sField, sValue);
								}else if(iCellType==HSSFCell.CELL_TYPE_BLANK){
									// Blank cells are stored as "" and logged with their field
									// name.
									mapCol.put(sField, new String(""));
									LogUtil.info("空白单元格["+sField+"]");
								}else{
									// Error cells become "". Any other remaining cell type is read
									// as a string.
									String sValue = iCellType==HSSFCell.CELL_TYPE_ERROR ? "" : hcell.getStringCellValue();
									sValue = sValue.replaceAll(sRegex, sReplace);
									mapCol.put(sField, sValue);
								}

							} else{
								mapCol.put(sField, new String(""));
							}

						}
      		            // 如果map里面值全是空或者是""，不插入list中
                         boolean mapCol_flag = false;
                         // A row is kept only if at least one field is non-empty. For example, a
                         // trailing row of blank cells is dropped, while a row whose only value is
                         // "0.0" is kept.
                         Iterator key_it=mapCol.keySet().iterator();
                          while(key_it.hasNext()){
  	                          String key=key_it.next().toString();
  	                          if(mapCol.get(key) != null && mapCol.get(key).toString().length() > 0){
                                 mapCol_flag = true;
  	                             break;
                              }
                           
                          }
                          if(mapCol_flag){
                          	 listRow.add(mapCol);
                          }
                           
                        System.out.println(mapCol);
					}else{
						// Counts down the leading rows to skip; reading starts with the row after
						// the one that brings this to zero.
						iStepRow--;
					}

				}

			   //read the picture from the excel
			   List<byte[]> listPic= new ArrayList<byte[]>();
			   // Pictures come from the whole workbook rather than the rule's sheet, and only
			   // those suggesting the jpeg extension are kept. Every id in XLSID therefore
			   // receives the same pictures.
			   List lst = workbook.getAllPictures();		  
			   for (Iterator it = lst.iterator(); it.hasNext();) {		  
				   HSSFPictureData pict = (HSSFPictureData)it.next();
				   String ext = pict.suggestFileExtension();
				   if (ext.equals("jpeg")) {				   
					   listPic.add(pict.getData());
				   }
			   }			

				//执行关联bex操作
				IEntry entry = (IEntry) SpringContextHelper.getBean("core");

				String sBex = excel.getBex();

				// The rule's BEX is called with row, a list of field-to-string maps, and pic, a
				// list of JPEG byte arrays.
				XMLBex xmlBex1 = new XMLBex();
		        xmlBex1.putBex(sBex);
		        
		        xmlBex1.addObject("row", listRow);
		        xmlBex1.addObject("pic", listPic);
		
		        // Every caller parameter except bexproperty is added after row and pic, including
		        // XLSID and the incoming xmlbex.
		        Iterator itMap = mapParam.entrySet().iterator();
		        while (itMap.hasNext()) {
		            Map.Entry element = (Map.Entry) itMap.next();
		            String strKey = element.getKey().toString();
		            Object oValue = element.getValue();
		            
		            if ( "bexproperty".equals(strKey) ) continue;
		            
		            xmlBex1.addObject(strKey, oValue);
		        }   

		        IResult rs0 = entry.doBex(request, response, xmlBex1);
		        // A failed BEX result becomes an exception carrying its error message. Each
		        // successful result is copied into rs.
		        if(!rs0.isSuccessful()){
		        	throw new WsException(rs0.getErrorMessage());
				}
		        rs.copy(rs0);

			}catch(Exception e){
				// Any exception for this id, including the WsExceptions thrown above, is rethrown
				// as a new WsException that carries only the original message.
				e.printStackTrace();
				throw new WsException(e.getMessage());
			}

		}


	}


}
