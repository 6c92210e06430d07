/*
 * Loads Excel export definitions from XML files into a map keyed by excel id. On request, it fills
 * the first sheet of an XLS template with query results, request parameters and session values,
 * then streams the workbook to the HTTP response. loadFile turns each excel element into an Excel
 * object that holds request, record and table sections, each with its Cell definitions.
 * exportExcel picks a definition by the XLSID parameter and runs the excel-level query into the
 * thread-local rsData. It then writes request cells, record rows and table rows, in that order.
 * Sections whose type is not "bex" read a numbered result set from that shared query result.
 */
package com.garbefen.toolkit.web.excel.exp;

import com.garbefen.core.IEntry;
import com.garbefen.core.context.ContextProperties;
import com.garbefen.core.context.SpringContextHelper;
import com.garbefen.core.exception.WsException;
import com.garbefen.core.request.WsHttpServletRequest;
import com.garbefen.core.request.XMLBex;
import com.garbefen.core.response.IResult;
import com.garbefen.core.response.WsHttpServletResponse;
import com.garbefen.toolkit.web.excel.LoadConfigDefine;
import com.garbefen.utils.DataTypeUtil;
import com.garbefen.utils.DateUtil;
import com.garbefen.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpSession;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.Resource;

/**
 * excel文件导出工具
 * 
 * 导入XML格式文件中的excel文件的导出配置，作为公共模块的一部分
 * 1.实现相关的文件加载
 *
 */
public class Export extends LoadConfigDefine {
    
    /**
     * Base resource that each definition's xls template name is resolved against through
     * createRelative in exportExcel, so it must be set through setExportXls before any export.
     */
    private Resource xlsDir;
    /**
     * 保存生成excel配置
     */
    private LinkedHashMap <String,Excel>mapExport = new LinkedHashMap<String,Excel>();
    
    //查询结果集对象
    private ThreadLocal<IResult> rsData = new ThreadLocal<IResult>();
    
    
    public void setExportXls(Resource exportXls) {
        this.xlsDir = exportXls;
    }
    
    /**
     * The id, file and xls attributes are copied as they stand, so a missing attribute becomes
     * null; an empty bex is ignored, which leaves the Excel without its own query and getExcelData
     * then runs nothing.
     */
    private void getExcelAttribute(Element eleExcel,Excel excel)
    {
        String sID =  eleExcel.attributeValue("id");
        String sFile =  eleExcel.attributeValue("file");
        String sXls =  eleExcel.attributeValue("xls");
        
        String sBex = eleExcel.attributeValue("bex");
       
        excel.setID(sID);
        excel.setFile(sFile);
        excel.setXls(sXls);
        if (sBex != null && !sBex.equals(""))
            excel.setBex(sBex);
       
    }
    
    /**
     * One Request is built per direct request child, in document order, and exportExcelRequest
     * later visits them in that same order.
     */
    private void getExcelRequest(Element eleExcel,Excel excel)
    {
        Iterator itRequest = eleExcel.elementIterator("request");
        while (itRequest.hasNext())
        {
            Request request = new Request();
            Element eleRequest = (Element)itRequest.next();
            getRequestAttribute(eleRequest,request);
            getRequestCell(eleRequest,request);
            
            excel.addRequest(request);
        }
    }
    
    /**
     * A type is only recorded when bex is present and defaults to "bex"; with no bex both stay
     * unset, getData returns null, and only cells fed from param, session or login info get
     * values.
     */
    private void  getRequestAttribute(Element eleRequest,Request request)
    {
       
        String sBex = eleRequest.attributeValue("bex");
        if (sBex != null && !sBex.equals("")) {
            request.setBex(sBex);
            String sType = eleRequest.attributeValue("type");
            if (sType == null || sType.equals("")) sType = "bex";
            request.setType(sType);
        }
    }
    
    /**
     * Every child element is read as a cell, whatever its tag; row and col are parsed with new
     * Integer, so a missing or non-numeric value throws NumberFormatException, which loadFile does
     * not catch.
     */
    private void getRequestCell(Element eleRequest,Request request)
    {
        Iterator itCell = eleRequest.elementIterator();
        while (itCell.hasNext())
        {
            Element eleCell = (Element)itCell.next();
            String sCellID = eleCell.attributeValue("id");
            String sCellRow = eleCell.attributeValue("row");
            String sCellCol = eleCell.attributeValue("col");
            String sField = eleCell.attributeValue("field");
            String sType = eleCell.attributeValue("type");
            String sExcepress = eleCell.attributeValue("excepress");
            // The type test ignores case, so "Double" or "STRING" pass; any other type is logged
            // and the cell is dropped, so it never reaches setCellValue.
            if (!sType.equalsIgnoreCase("string") && !sType.equalsIgnoreCase("date") && !sType.equalsIgnoreCase("boolean") && !sType.equalsIgnoreCase("double") && !sType.equalsIgnoreCase("integer")){
                LogUtil.error("导出excel不支持的数据类型["+sType  + "],目前只支持[string,date,boolean,double,integer]");
                continue;
            }
            
            String sFrom = eleCell.attributeValue("from");
            
            String sFormula = eleCell.attributeValue("formula");
            
            Cell cell = new Cell();
            cell.setId(sCellID);
            // Row and col are zero-based sheet indices, used unchanged by sheet.getRow and getCell
            // at export time.
            cell.setRow(new Integer(sCellRow).intValue());
            cell.setCol(new Integer(sCellCol).intValue());
            cell.setField(sField);
            cell.setType(sType);
            cell.setFrom(sFrom);
            cell.setFormula(sFormula);
            cell.setExcepress(sExcepress);
            
            request.addCell(cell);
        }
    }
    
    /**
     * Records are kept in document order because each record's row is offset by the rows inserted
     * for the records before it.
     */
    private void getExcelRecord(Element eleExcel,Excel excel)
    {
        Iterator itRecord = eleExcel.elementIterator("record");
        while (itRecord.hasNext())
        {
            Record record = new Record();
            Element eleRecord = (Element)itRecord.next();
            getRecordAttribute(eleRecord,record);
            getRecordCell(eleRecord,record);
            
            excel.addRecord(record);
        }
    }
    
    /**
     * The row attribute is required and is the zero-based template row that holds the first data
     * row and supplies the cell formats copied to inserted rows.
     */
    private void  getRecordAttribute(Element eleRecord,Record record)
    {
        String sCellRow = eleRecord.attributeValue("row");
        record.setRow(new Integer(sCellRow).intValue());
       
        String sBex = eleRecord.attributeValue("bex");
        if (sBex != null && !sBex.equals("")) {
            record.setBex(sBex);
            String sType = eleRecord.attributeValue("type");
            if (sType == null || sType.equals("")) sType = "bex";
            record.setType(sType);
        }
    }
    
    /**
     * Record cells carry no row or col: the id is matched against the column index as a string, so
     * id "3" fills column D; unlike table cells, the formula attribute is kept here.
     */
    private void getRecordCell(Element eleRecord,Record record)
    {
        Iterator itCell = eleRecord.elementIterator();
        while (itCell.hasNext())
        {
            Element eleCell = (Element)itCell.next();
            String sCellID = eleCell.attributeValue("id");
            String sField = eleCell.attributeValue("field");
            String sType = eleCell.attributeValue("type");
            String sExcepress = eleCell.attributeValue("excepress");
            if (!sType.equalsIgnoreCase("string") && !sType.equalsIgnoreCase("date") && !sType.equalsIgnoreCase("boolean") && !sType.equalsIgnoreCase("double") && !sType.equalsIgnoreCase("integer")){
                LogUtil.error("导出excel不支持的数据类型["+sType  + "],目前只支持[string,date,boolean,double,integer]");
                continue;
            }
            
            String sFrom = eleCell.attributeValue("from");
            String sFormula = eleCell.attributeValue("formula");
            
            Cell cell = new Cell();
            cell.setId(sCellID);
            cell.setField(sField);
            cell.setType(sType);
            cell.setFrom(sFrom);
            cell.setFormula(sFormula);
            cell.setExcepress(sExcepress);
            
            record.addCell(cell);
        }
    }
    
    /**
     * Tables are written after records, so their configured rows refer to sheet positions after
     * record rows have been inserted.
     */
    private void getExcelTable(Element eleExcel,Excel excel)
    {
        Iterator itTable = eleExcel.elementIterator("table");
        while (itTable.hasNext())
        {
            Table table = new Table();
            Element eleTable = (Element)itTable.next();
            getTableAttribute(eleTable,table);
            getTableCell(eleTable,table);
            
            excel.addTable(table);
        }
    }
    
    /**
     * Both row and rowindex are optional; when a rowindex attribute is present, with any value,
     * each data row's own "rowindex" field picks the target row instead of the counter that starts
     * at row.
     */
    private void getTableAttribute(Element eleTable,Table table)
    {
        if(eleTable.attributeValue("row") != null){
            table.setRow(new Integer(eleTable.attributeValue("row")).intValue());
        }
        if(eleTable.attributeValue("rowindex") != null){
            table.setRowIndex(eleTable.attributeValue("rowindex"));
        }
       
        String sBex = eleTable.attributeValue("bex");
        if (sBex != null && !sBex.equals("")) {
            table.setBex(sBex);
            String sType = eleTable.attributeValue("type");
            if (sType == null || sType.equals("")) sType = "bex";
            table.setType(sType);
        }
    }
    
    /**
     * The id of each table cell is parsed as an integer column index at export time; no formula is
     * read for table cells.
     */
    private void getTableCell(Element eleTable,Table table)
    {
        Iterator itCell = eleTable.elementIterator();
        while (itCell.hasNext())
        {
            Element eleCell = (Element)itCell.next();
            String sCellID = eleCell.attributeValue("id");
            String sField = eleCell.attributeValue("field");
            String sType = eleCell.attributeValue("type");
            String sExcepress = eleCell.attributeValue("excepress");
            if (!sType.equalsIgnoreCase("string") && !sType.equalsIgnoreCase("date") && !sType.equalsIgnoreCase("boolean") && !sType.equalsIgnoreCase("double") && !sType.equalsIgnoreCase("integer")){
                LogUtil.error("导出excel不支持的数据类型["+sType  + "],目前只支持[string,date,boolean,double,integer]");
                continue;
            }
            
            String sFrom = eleCell.attributeValue("from");
            
            Cell cell = new Cell();
            cell.setId(sCellID);
            cell.setField(sField);
            cell.setType(sType);
            cell.setFrom(sFrom);
            cell.setExcepress(sExcepress);
            
            table.addCell(cell);
        }
    }

    @Override
    public String getInitLoadProperty() {
        return ContextProperties.getPropertyContext().getProperty("garbefen.init.load.exportexcelfiles");
    }
    
    /**
     * Uses XPath to select every exportFile element at any depth of the given document.
     */
    @Override
    public Iterator getFileIterator(Document doc){
        return doc.selectNodes("//exportFile").iterator();
    }
    
    
   
    /**
     * Only paths that match the pattern .*.(xml)$ are parsed; any other path returns without a log
     * entry.
     */
    @Override
    public void loadFile(String filePath){
        
        //文件类型过虑
        if (false == fileNamesFilter(".*.(xml)$", filePath)) return;
        
        SAXReader saxXML = new SAXReader();
        try
        {
            org.dom4j.Document docXML = saxXML.read(new File(filePath));
            Iterator itExcel = docXML.selectNodes("//excel").iterator();
            while (itExcel.hasNext())
            {
                // The sections are filled in the order request, record, table, and each is stored
                // under the excel id; a later element or file with the same id replaces the
                // earlier definition.
                Excel excel = new Excel();
                Element eleExcel = (Element)itExcel.next();
                
                getExcelAttribute(eleExcel,excel);
                getExcelRequest(eleExcel,excel);
                getExcelRecord(eleExcel,excel);
                
                getExcelTable(eleExcel,excel);
                
                String  sID = excel.getID();
                mapExport.put(sID,excel);
            }
            LogUtil.info("load excel export file from " + filePath + "  successful!");
        }
        catch (DocumentException e) {
            // A read or parse failure of any kind raises DocumentException and is only logged; no
            // definition from this file is added, and those already loaded stay.
            LogUtil.error("找不到配置文件:" + filePath);
        }
    }
    
    //执行单个对象，获取结果
    private void getExcelData(WsHttpServletRequest wsRequest,WsHttpServletResponse wsResponse,HashMap mapParam,Excel excel) throws WsException
    {
        //如果有查询内容则执行查询
        String sBex = excel.getBex();
        // The excel-level query runs only when bex is set, and its result is stored in rsData for
        // the current thread. Section queries reuse the same XMLBex from mapParam, and putBex
        // replaces its bex before each query.
        if (sBex != null)
        {
            IEntry entry = (IEntry)SpringContextHelper.getBean("core");
            
            XMLBex xmlBex = (XMLBex)mapParam.get("xmlbex");
            xmlBex.putBex(sBex);
            rsData.set(entry.doBex(wsRequest,wsResponse,xmlBex));
            LogUtil.info(rsData.get().toXml());
        }
    }
    
    /**
     * Returns null when the section lacks a bex or a type. Type "bex" runs the section's own
     * query, while any other type reads bex as an index into the shared result; for example, bex
     * "1" with type "index" returns getResult(1) of the query that getExcelData ran.
     */
    private List getData(WsHttpServletRequest wsRequest,WsHttpServletResponse wsResponse,HashMap mapParam,IType dataType) throws WsException
    {
        String sBex = dataType.getBex();
        String sType = dataType.getType();
        List listRows = null;
        if (sBex != null && sType !=null)
        {
            //如果类型为bex则执行查询
            if (sType.equals("bex"))
            {
                IEntry entry = (IEntry)SpringContextHelper.getBean("core");
                XMLBex xmlBex = (XMLBex)mapParam.get("xmlbex");
                xmlBex.putBex(sBex);
                // This local rsData shadows the field, so a section's own query never replaces the
                // shared result that other sections index into.
                IResult rsData =  entry.doBex(wsRequest,wsResponse,xmlBex);
                LogUtil.info(rsData.toXml());
                listRows = (List)rsData.getResult();
            }
            else
            {
                //否则bex为索引，直接返回结果集中该索引的数据
                int nIndex = new Integer(sBex).intValue();
                // This path needs getExcelData to have stored a result for this thread first;
                // otherwise rsData.get() returns null.
                listRows = rsData.get().getResult(nIndex);
            }
        }   
        return listRows;
    }
    
    //request的数据只做一行处理
    private void exportExcelRequest(WsHttpServletRequest wsRequest,WsHttpServletResponse wsResponse,HashMap mapParam,Excel excel,HSSFSheet sheet) throws WsException
    {
        // Request cells write single values into fixed template cells at their configured row and
        // col, so the template must already hold that row and cell.
        Iterator itRequst = excel.getRequest().iterator();
        while (itRequst.hasNext())
        {
            Request request = (Request)itRequst.next();
            
            List listRows = getData(wsRequest,wsResponse,mapParam,request);
           
            //替换request中的内容
            Iterator itRequstCell = request.getCell().iterator();
            while (itRequstCell.hasNext())
            {
                
                Cell cell = (Cell)itRequstCell.next();
                int iRow = cell.getRow();
                int iCol = cell.getCol();
                String sField = cell.getField();
                String sType = cell.getType();
                String sFrom = cell.getFrom();
                String sValue = "";
                // The from attribute decides the source, and it must be set, because it is
                // compared with equals here.
                if (sFrom.equals("param"))
                {
                    // The param value is read by field name; when excepress is set, the expression
                    // text replaces the raw value after substitution.
                    sValue = (String)mapParam.get(sField);
                    String exp = cell.getExcepress();
                    if(exp != null){
                        // Every "[field]" placeholder in the expression is replaced by the
                        // parameter value, or by nothing when the parameter is absent. Example:
                        // "Total: [cnt]" with cnt "5" becomes "Total: 5".
                        sValue = exp.replace("["+sField+"]", sValue == null ? "" : sValue);
                    }
                }
                else if (sFrom.equals("session"))
                {
                    // The session attribute named by field is used directly as the cell value.
                    HttpSession session = wsRequest.getSession();
                    sValue = (String)session.getAttribute(sField);
                    
                }
                else if (sFrom.equals("splogininfo"))
                {
                    HttpSession session = wsRequest.getSession();
                    // The login info is read from a map stored in the session under "splogininfo",
                    // keyed by field.
                    HashMap mapLoginInfo = (HashMap)session.getAttribute("splogininfo");
                    sValue = (String)mapLoginInfo.get(sField);
                    
                }
                else if (sFrom.equals("kcbplogininfo"))
                {
                    HttpSession session = wsRequest.getSession();
                    HashMap mapLoginInfo = (HashMap)session.getAttribute("kcbplogininfo");
                    sValue = (String)mapLoginInfo.get(sField);
                    
                }
                else
                {
                    //如果查询结果为空则直接跳过
                    if (listRows == null || listRows.size() == 0 ) continue;
                    
                    // Only the first row of the section's result is used, which is why a request
                    // section is treated as a single line.
                    HashMap mapData = (HashMap)listRows.get(0);
                    sValue = (String)mapData.get(sField);
                }
                
                //获取cell
                HSSFCell hCell = sheet.getRow(iRow).getCell(iCol);
        
                //写值
                setCellValue(hCell,sValue,sType);
                
            }
        }
    }
    
    //record的数据做多行处理
    private void exportExcelRecord(WsHttpServletRequest wsRequest,WsHttpServletResponse wsResponse,HashMap mapParam,Excel excel,HSSFSheet sheet) throws WsException
    {
        //excel已新增的行数
        int iDataRow = 0;
        
        // iDataRow starts at zero and grows by the return value of each record, so it always holds
        // the total number of rows inserted so far on this sheet.
        Iterator itRecord = excel.getRecord().iterator();
        while (itRecord.hasNext())
        {
            Record record = (Record)itRecord.next();
            
            // iDataRow adds up the template rows inserted by every earlier record (its rows - 1),
            // and each later record's configured row is offset by it. Example: if the first record
            // returns 3 rows, a second record configured at row 12 starts at row 14.
            iDataRow += exportExcelRecordSimple(wsRequest, wsResponse, mapParam, excel,sheet, record, iDataRow);
        }
    }
    /**
     * Inserts rows for one record's data and fills them. It returns the number of extra rows
     * inserted (size minus one), or 0 when the query gives no rows. The sheet is then left
     * unchanged for this record.
     */
    private int exportExcelRecordSimple(WsHttpServletRequest wsRequest,WsHttpServletResponse wsResponse,HashMap mapParam,Excel excel,HSSFSheet sheet,Record record,int iDataRow) throws WsException{
        List listRows = getData(wsRequest, wsResponse, mapParam, record);
        if (listRows == null || listRows.size() == 0) {
            return 0;
        }
        // 数据插入开始行遍历
        int iRow = record.getRow();
        // 新增数据行数
        int iNewRows = listRows.size();
        // 数据插入开始行标识
        int iOldRowsIndex = iRow + iDataRow;
        // 原cell格式模板结束行
        int lastRowNum = sheet.getLastRowNum();
        // Rows below the start row move down only when template rows exist below it and there is
        // more than one data row. For example, with start 5, last row 10 and 4 data rows, rows 6
        // to 10 move to 9 to 13, which frees rows 6, 7 and 8. Row heights are copied.
        if ((lastRowNum - 1 - iOldRowsIndex) >= 0 && (iNewRows - 1) > 0) {
            // 模板excel格式行后移
            sheet.shiftRows(iOldRowsIndex + 1, lastRowNum, iNewRows - 1, true,
                    false);
        }
        // When the template has no row at the start position, one is created with blank cells 0 to
        // n-1, where n is the number of configured cells. Those cells only get filled when the ids
        // are "0" to "n-1"; if the first data map is null, no cells are created.
        HSSFRow firstRow = sheet.getRow(iOldRowsIndex);
        if(firstRow == null){
            firstRow = sheet.createRow(iOldRowsIndex);
            Map row= (Map)listRows.get(0);
            
            int cellCount = 0;
            if(row!=null){
                cellCount = record.getCellMap().size();
            }
            for(short  i = 0; i < cellCount; i++){
                firstRow.createCell(i);
            }
        }
        // 增加的cell格式数据行添加到Excel中
        for (int i = iOldRowsIndex + 1; i < iOldRowsIndex + iNewRows; i++) {
            // Each inserted row copies the cell type and style of the first row column by column;
            // null template cells are skipped, so gaps in the template row stay gaps.
            HSSFRow newRow = sheet.createRow(i);
            for (short j = firstRow.getFirstCellNum(); j <= firstRow
                    .getLastCellNum(); j++) {
                HSSFCell fisrtCell = firstRow.getCell(j);
                if (fisrtCell != null) {
                    HSSFCell newCell = newRow.createCell(j);
                    newCell.setCellType(fisrtCell.getCellType());
                    newCell.setCellStyle(fisrtCell.getCellStyle());
                }
            }
        }
        // 将查询的结集赋值到excel中并保留筛选等样式
        for (int i = iOldRowsIndex; i < iOldRowsIndex + iNewRows; i++) {
            // Data row k goes to sheet row start plus k, so the first result row fills the
            // template row itself.
            HSSFRow newRow = sheet.getRow(i);
            Map mapRow = (HashMap) listRows.get(i - iOldRowsIndex);
            for (short j = newRow.getFirstCellNum(); j <= newRow
                    .getLastCellNum(); j++) {
                HSSFCell newCell = newRow.getCell(j);

                // The column index is turned into a string so it matches the configured cell id,
                // for example column 2 matches id "2".
                String sId = new Integer(j).toString();
                
                if(newCell == null){
                    continue;
                }
                
                // xml配置文件中含有该id才放值
                if (record.isExist(sId)) {
                    Cell cell = record.getCell(sId);
                    String sType = cell.getType();
                    String sField = cell.getField();
                    String sFormula = cell.getFormula();
                    // 没有公式则直接赋值，否则替换公式中的行列后赋值
                    if (sFormula == null){
                        // A null field value becomes an empty string, so string cells are blanked
                        // while integer and double cells are left without a value by setCellValue.
                        Object valObj = mapRow.get(sField); 
                        String sValue = null;
                        if(valObj == null){
                            LogUtil.info("查询结果【"+sField+"】为NULL,处理成空。");
                            sValue = "";
                        }else{
                            sValue = valObj.toString();
                        }
                        setCellValue(newCell, sValue, sType);
                    }else{
                        // {R} is replaced with the cell's own 1-based Excel row number and {C} with
                        // the zero-based POI column index. Example: "SUM(A{R}:C{R})" at i = 7
                        // becomes "SUM(A8:C8)", the cell's own row.
                        String sCellFormula = sFormula.replace("{R}", new Integer(i + 1).toString());
                        // {C} becomes the zero-based POI column index as a number, not a column
                        // letter, so at column 2 it is replaced with "2".
                        sCellFormula = sCellFormula.replace("{C}", new Integer(j).toString());
                        newCell.setCellFormula(sCellFormula);
                    }
                } 
            }
        }
        // Only the extra rows are returned, because the first data row reuses the template row;
        // for example, 3 rows returned moves later records down by 2.
        return iNewRows - 1;
    }
    /**
     * Tables write into existing template cells and insert no rows. The row counter starts at the
     * table's row and grows by one per data row, unless rowindex is set; then each data row
     * chooses its own row.
     */
    private void exportExcelTable(WsHttpServletRequest wsRequest,WsHttpServletResponse wsResponse,HashMap mapParam,Excel excel,HSSFSheet sheet) throws WsException
    {
        Iterator itTable = excel.getTable().iterator();
        while (itTable.hasNext())
        {
            Table table = (Table)itTable.next();
            
            List listRows = getData(wsRequest,wsResponse,mapParam,table);
            
            if (listRows == null || listRows.size() == 0) continue;
            
            int iRow = table.getRow();
            //配置文件中rowindex表示行索引，该索引从查询中来
            String rowIndex = table.getRowIndex();
            Iterator itDataRows = listRows.iterator();
           
            
            while (itDataRows.hasNext())
            {
                HashMap mapData = (HashMap)itDataRows.next();
                
                Iterator itRequstCell = table.getCell().iterator();
                
                //如果行索引从查询结果来，那么需要取得查询结果中存储的索引
                if (rowIndex != null)
                {
                    // The "rowindex" field of the data row is 1-based, so "3" targets sheet row
                    // index 2; it must be a numeric string.
                    iRow = Integer.valueOf((String)mapData.get("rowindex")).intValue() - 1;
                }
                while (itRequstCell.hasNext())
                {
                    Cell cell = (Cell)itRequstCell.next();
                    String sId = cell.getId();
                    // The cell id must be numeric, because it is used directly as the zero-based
                    // column index.
                    int iCol = new Integer(sId).intValue();
                    
                    String sField = cell.getField();
                    String sType = cell.getType();
                    String sFrom = cell.getFrom();
                    String sValue = "";
                    
                    //行索引来自查询结果时，跳过索引列
                    if(rowIndex != null && "rowindex".equals(sField))
                    {
                       continue;
                    }
                    
                    if (sFrom.equals("param"))
                    {
                        // Unlike request cells, a table cell fed from a param uses the raw value,
                        // with no excepress substitution.
                        sValue = (String)mapParam.get(sField);
                    }
                    else if (sFrom.equals("session"))
                    {
                        HttpSession session = wsRequest.getSession();
                        sValue = (String)session.getAttribute(sField);
                        
                    }
                    else if (sFrom.equals("splogininfo"))
                    {
                        HttpSession session = wsRequest.getSession();
                        HashMap mapLoginInfo = (HashMap)session.getAttribute("splogininfo");
                        sValue = (String)mapLoginInfo.get(sField);
                        
                    }
                    else if (sFrom.equals("kcbplogininfo"))
                    {
                        HttpSession session = wsRequest.getSession();
                        HashMap mapLoginInfo = (HashMap)session.getAttribute("kcbplogininfo");
                        sValue = (String)mapLoginInfo.get(sField);
                        
                    }
                    else
                    {
                        
                        sValue = (String)mapData.get(sField);
                    }
      
                    // The target row must exist in the template, because no row is created here
                    // before getCell.
                    HSSFCell hCell = sheet.getRow(iRow).getCell(iCol);   
                    
                    //写值
                    setCellValue(hCell,sValue,sType);
                    
                }
                
                //如果没有索引则循环下一行
                if(rowIndex == null)
                    iRow += 1;
            }
        }
    }
    
    /**
     * 导出excel根据xml配置文件和excel模板文件
     * @param wsRequest
     * @param wsResponse
     * @param mapParam
     * @param rs
     * @throws WsException 
     */
    public void exportExcel(WsHttpServletRequest wsRequest,WsHttpServletResponse wsResponse,HashMap mapParam,IResult rs) throws WsException
    {
        //打印传入参数
        Iterator it = mapParam.entrySet().iterator();
        // Every incoming parameter is logged as key and value through toString.
        while (it.hasNext()) {
            Map.Entry element = (Map.Entry) it.next();
            String strKey = element.getKey().toString();
            String strValue = element.getValue().toString();
            LogUtil.info("key:"+strKey +"  value:"+strValue);
        }
        
        //根据XLSID取导出配置
        String sID =  (String)mapParam.get("XLSID");
        
        //xml配置不存在则抛异常
        if (!mapExport.containsKey(sID))
        {
            // An unknown XLSID marks the result failed and throws before any template is opened.
            rs.failed("导出Excel失败,原因:[" + sID +"]转换配置不存在!");
            throw new WsException("导出Excel失败,原因:[" + sID +"]转换配置不存在!");
        }
        
        //处理
        InputStream xlsStream = null;
        try
        {
            Excel excel = mapExport.get(sID);
            //系统现在只支持单个sheet导出
            xlsStream = xlsDir.createRelative(excel.getXls()).getInputStream();
            
            //文件名可以写静态的，也可以动态设置
            String fileName = excel.getFile();
            // A non-empty filename parameter overrides the static file name from the definition.
            if(mapParam.get("filename")!=null && !"".equals(mapParam.get("filename"))){
                // The name is encoded to GBK bytes and read back as ISO-8859-1, so each character
                // of the result is one byte in 0 to 255 and the header carries the GBK bytes
                // unchanged.
                fileName = new String(((String)mapParam.get("filename")).getBytes("gbk"),"iso8859-1");
            }
            
            // The template is read through POIFSFileSystem into an HSSFWorkbook, so it must be an
            // .xls file.
            POIFSFileSystem fs = new POIFSFileSystem(xlsStream);
            HSSFWorkbook workbook = new HSSFWorkbook(fs);
            // Only the first sheet is filled; all sections write to it.
            HSSFSheet sheet = workbook.getSheetAt(0);
            
            //执行查询
            getExcelData(wsRequest,wsResponse,mapParam,excel);
            
            //处理传入参数数据
            exportExcelRequest(wsRequest,wsResponse,mapParam,excel,sheet);
            
            //处理列表数据
            exportExcelRecord(wsRequest,wsResponse,mapParam,excel,sheet);
            
            //处理表格数据
            exportExcelTable(wsRequest,wsResponse,mapParam,excel,sheet);
           
            // Headers are set only after all sections have filled the sheet, so a failure while
            // filling throws before anything is sent.
            wsResponse.setContentType("application/vnd.ms-excel");
            wsResponse.addHeader("Content-Disposition","attachment;filename=\"" + toUtf8String(fileName) + "\"");
            
            ServletOutputStream out = wsResponse.getOutputStream();
            workbook.write(out);
            // The workbook goes straight to the servlet output stream, which is closed here after
            // the write.
            out.close();
        }
        catch (FileNotFoundException e)
        {
            // Every failure is reported the same way: the result is marked failed and a
            // WsException with a generic message is thrown, and the original cause is only
            // printed.
            e.printStackTrace();
            rs.failed("导出Excel文件失败!");
            throw new WsException("导出Excel文件失败!");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            rs.failed("导出Excel文件失败!");
            throw new WsException("导出Excel文件失败!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            rs.failed("导出Excel文件失败!");
            throw new WsException("导出Excel文件失败!");
        }
        finally
        {
            // rsData is cleared even on failure, so a pooled thread does not carry one export's
            // query result into the next request.
            rsData.remove();
            if (xlsStream != null) {
                try {
                    xlsStream.close();
                } catch (IOException e) {
                    
                    e.printStackTrace();
                }
            }
        }
        // This is reached only when no exception escaped, so a result is never marked both failed
        // and successful.
        rs.successful("导出Excel文件成功!");
    }
    
    /**
     * Writes sValue into the cell according to its type, compared without case. An empty value
     * leaves integer cells unset, and a null or empty value leaves double cells unset. Date values
     * are parsed with the pattern yyyyMMdd.
     */
    void setCellValue(HSSFCell cell,String sValue,String sType) throws WsException
    {
        if (sType.equalsIgnoreCase("string"))
        {
            cell.setCellValue(sValue);
        }
        else if(sType.equalsIgnoreCase("integer"))
        {
            if (!("").equals(sValue)) {
                cell.setCellValue(DataTypeUtil.String2Integer(sValue).intValue());
            }
        }
        else if(sType.equalsIgnoreCase("double"))
        {
            if(sValue != null && !"".equals(sValue)){
                cell.setCellValue(DataTypeUtil.String2Double(sValue).doubleValue());
            }
            
        }
        else if(sType.equalsIgnoreCase("boolean"))
        {
            cell.setCellValue((DataTypeUtil.String2Boolean(sValue)).booleanValue());
        }
        else if(sType.equalsIgnoreCase("date"))
        {
            Date dt = DateUtil.toDate(sValue,"yyyyMMdd");
            cell.setCellValue(dt);
            
        }
        else
        {
            // This branch is reached only for types the load-time check did not admit, since every
            // cell reader drops other types.
            throw new WsException("导出Excel失败,原因:类型[!" + sType +"]不被支持，目前只支持[string、numeric、boolean、date]!");
        }
    }
    
    // 导出文件名 特殊字符转换
    public static String toUtf8String(String s) {
        // Percent-encodes control characters, DEL, double quote and backslash as two-digit %XX.
        // Other characters from 0x20 to 0xFF are copied as they are. Any other character is
        // written as its UTF-8 bytes, each as %XX; for example, a tab becomes %09 and '"' becomes
        // %22.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == 0x7F || c == '"' || c == '\\') {
                sb.append('%');
                // Hex codes below 0x10 get a leading zero, so tab prints as %09 and not %9.
                if (c < 0x10)
                    sb.append('0');
                sb.append(Integer.toHexString(c).toUpperCase());
            } else if (c >= 0 && c <= 255) {
                sb.append(c);
            } else {
                byte[] b;
                try {
                    // The Java platform is required to support UTF-8, and on a failure the
                    // character is simply dropped because the byte array is empty.
                    b = Character.toString(c).getBytes("UTF-8");
                } catch (Exception ex) {
                    System.out.println(ex);
                    b = new byte[0];
                }
                for (int j = 0; j < b.length; j++) {
                    // Java bytes are signed, so adding 256 maps a negative byte such as -28 to
                    // 228, which prints as E4.
                    int k = b[j];
                    if (k < 0)
                        k += 256;
                    sb.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        return sb.toString();
    }
}
