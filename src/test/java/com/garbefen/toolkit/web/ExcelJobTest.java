/*
 * Tests the Excel import and export jobs with .xls workbooks built in memory by POI, sent as
 * multipart uploads or read back from downloads. Setup writes a template workbook, branches.xls,
 * under target/test-xls, then registers an Export pointed at that directory, an Import and the
 * Rows query tool. Each test then asserts on stored dictionary rows through count, or on cells of
 * the first sheet of the downloaded workbook.
 */
package com.garbefen.toolkit.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbefen.WebTestSupport;
import com.garbefen.core.response.IResult;
import com.garbefen.core.response.Result;
import com.garbefen.toolkit.web.excel.exp.Export;
import com.garbefen.toolkit.web.excel.imp.Import;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.FormulaError;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPart;

public class ExcelJobTest extends WebTestSupport {

	/**
	 * Test query answering two result sets, as MyBatis does for several result maps.
	 */
	public static class Rows {
		/**
		 * The payload is a list of two result lists: two rows with key a, then one row carrying
		 * rowindex 13 and a = x. The export test finds r0 and r1 at sheet rows 10 and 11 and x at
		 * row index 12, the thirteenth row.
		 */
		public IResult rows(HashMap mapParam) {
			IResult rs = new Result();
			rs.setResult(Arrays.asList(Arrays.asList(row("a", "r0"), row("a", "r1")), Arrays.asList(row("rowindex", "13", "a", "x"))));
			return rs;
		}
	}

	/**
	 * Pairs arguments as name then value, so it needs an even count.
	 */
	private static HashMap row(String... namesAndValues) {
		HashMap row = new HashMap();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			row.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return row;
	}

	/**
	 * A string starting with = becomes a formula without the =, other strings become text, a
	 * Double becomes numeric, any other non-null value is cast to Date, and a null leaves that
	 * cell absent.
	 */
	private static HSSFRow sheetRow(HSSFSheet sheet, int r, Object... values) {
		HSSFRow row = sheet.createRow(r);
		for (int c = 0; c < values.length; c++) {
			if (values[c] instanceof String && ((String) values[c]).startsWith("=")) {
				row.createCell(c).setCellFormula(((String) values[c]).substring(1));
			} else if (values[c] instanceof String) {
				row.createCell(c).setCellValue((String) values[c]);
			} else if (values[c] instanceof Double) {
				row.createCell(c).setCellValue((Double) values[c]);
			} else if (values[c] != null) {
				row.createCell(c).setCellValue((java.util.Date) values[c]);
			}
		}
		return row;
	}

	private static byte[] bytes(HSSFWorkbook workbook) throws Exception {
		// Evaluating formulas before writing stores their cached results, so =1+2 is read back as
		// 3.0.
		HSSFFormulaEvaluator.evaluateAllFormulaCells(workbook);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		workbook.write(out);
		return out.toByteArray();
	}

	@Before
	public void registerTestDefinitions() throws Exception {
		// The template has six blank cells in row 0, the markers H, M and E at rows 1, 3 and 5,
		// and blank two-cell rows 6 to 9. After three records, M moves from row 3 to 5 and E from
		// row 5 to 9.
		File dir = new File("target/test-xls");
		dir.mkdirs();
		HSSFWorkbook template = new HSSFWorkbook();
		HSSFSheet sheet = template.createSheet();
		sheetRow(sheet, 0, "", "", "", "", "", "");
		sheetRow(sheet, 1, "H");
		sheetRow(sheet, 2, "", "", "", "");
		sheetRow(sheet, 3, "M");
		sheetRow(sheet, 4, "");
		sheetRow(sheet, 5, "E");
		for (int r = 6; r < 10; r++) {
			sheetRow(sheet, r, "", "");
		}
		// The file name matches the XLSID branches used by exportSectionsFillTemplate.
		FileOutputStream out = new FileOutputStream(new File(dir, "branches.xls"));
		template.write(out);
		out.close();

		Export export = new Export();
		export.setExportXls(new FileSystemResource("target/test-xls/"));
		export.setConfigDefine(testDefine());
		registerTestTool("testExcelExport", export);
		Import imp = new Import();
		imp.setConfigDefine(testDefine());
		registerTestTool("testExcelImport", imp);
		registerTestTool("testRows", new Rows());
	}

	private MockHttpServletResponse upload(String bex, byte[] data, String... namesAndValues) throws Exception {
		MockHttpServletRequest request = request(bex, namesAndValues);
		// The workbook goes in a part named data with file name dict.xls.
		request.setContentType("multipart/form-data; boundary=x");
		request.addPart(new MockPart("data", "dict.xls", data));
		return call(request);
	}

	/**
	 * Requires the Excel content type and parses the body as a workbook, returning its first
	 * sheet.
	 */
	private HSSFSheet download(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = call(request);
		assertEquals("application/vnd.ms-excel", response.getContentType());
		return new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
	}

	private static String text(HSSFSheet sheet, int r, int c) {
		// Throws NullPointerException when the row or cell is missing, so asserting "" shows a
		// cell exists.
		return sheet.getRow(r).getCell(c).toString();
	}

	@Test
	public void importPutsRowsIntoDictionary() throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		sheetRow(sheet, 0, "字典类型", "字典值", "字典名称");
		sheetRow(sheet, 1, "size", "s", "small");
		sheetRow(sheet, 2, "size", "m", "medium");
		sheetRow(sheet, 3, "size", "l", "large");
		// The header row is skipped, so three records give three rows.
		String xml = upload("excelImport", bytes(workbook), "XLSID", "1").getContentAsString();
		assertTrue(xml, xml.contains("<errorCode>1</errorCode>"));
		assertEquals(3, count("dict_type = 'size'"));
		assertEquals(1, count("dict_value = 'm' and dict_name = 'medium'"));
	}

	@Test
	public void exportFillsTitleAndRecordRows() throws Exception {
		insertDict("sex", "1", "male");
		insertDict("sex", "2", "female");
		// The title parameter fills A1, the header is row 1, records start at row 2 so female
		// lands in row 3, and the fixed footer text follows in row 4.
		HSSFSheet sheet = download(request("excelExport", "XLSID", "dict", "title", "字典清单"));
		assertEquals("字典清单", text(sheet, 0, 0));
		assertEquals("字典值", text(sheet, 1, 1));
		assertEquals("female", text(sheet, 3, 2));
		assertEquals("以上为全部字典", text(sheet, 4, 0));
	}

	@Test
	public void importConvertsCellTypesOverSeveralDefinitions() throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		sheetRow(sheet, 0, "类型", "日期", "名称");
		// Rows cover a dashed type, a date cell, a number, a dash-separated date string, a
		// formula, an empty string, a row with no cells and an error cell. The second sheet is
		// read through the second id in "91,92". Five rows result, because the row with no cells
		// adds nothing.
		sheetRow(sheet, 1, "a-b", new SimpleDateFormat("yyyyMMdd").parse("20260102"), 12.0);
		sheetRow(sheet, 2, "c", "2026-1-5", "=1+2");
		sheetRow(sheet, 3, "d", "20260107", "");
		sheetRow(sheet, 4, null, null, null);
		sheetRow(sheet, 5, "f", "20260108").createCell(2).setCellErrorValue(FormulaError.DIV0.getCode());
		sheetRow(workbook.createSheet(), 0, "e", "1", "x");
		String xml = upload("testExcelImport", bytes(workbook), "XLSID", "91,92").getContentAsString();
		assertTrue(xml, xml.contains("<errorCode>1</errorCode>"));
		assertEquals(1, count("dict_type = 'ab' and dict_value = '20260102' and dict_name = '12.0'"));
		assertEquals(1, count("dict_type = 'c' and dict_value = '20260105' and dict_name = '3.0'"));
		assertEquals(1, count("dict_type = 'd' and dict_value = '20260107' and dict_name = ''"));
		assertEquals(1, count("dict_type = 'e' and dict_value = '1' and dict_name = 'x'"));
		assertEquals(1, count("dict_type = 'f' and dict_name = ''"));
		assertEquals(5, count("1 = 1"));
	}

	@Test
	public void importFailuresAnswerMessage() throws Exception {
		// Bytes that are not a workbook answer errorCode 0 with the invalid-file message.
		String xml = upload("excelImport", "not a workbook".getBytes(), "XLSID", "1").getContentAsString();
		assertTrue(xml, xml.contains("<errorCode>0</errorCode>") && xml.contains("数据文件非法"));

		HSSFWorkbook workbook = new HSSFWorkbook();
		sheetRow(workbook.createSheet(), 0, "x");
		xml = upload("excelImport", bytes(workbook), "XLSID", "77").getContentAsString();
		assertTrue(xml, xml.contains("[77]转换配置不存在"));

		// An impossible date string fails on record 1, column 日期, and nothing is stored.
		sheetRow(workbook.getSheetAt(0), 1, "a", "2026-13-45", "n");
		xml = upload("testExcelImport", bytes(workbook), "XLSID", "91").getContentAsString();
		assertTrue(xml, xml.contains("解析第1笔数据的列【日期】失败"));
		assertEquals(0, count("1 = 1"));

		// With a valid first sheet and a second sheet, a row matching the first record inserted
		// beforehand makes the whole import answer errorCode 0.
		sheetRow(workbook.getSheetAt(0), 1, "a", "20260102", "n");
		sheetRow(workbook.createSheet(), 0, "e", "1", "x");
		insertDict("a", "20260102", "old");
		xml = upload("testExcelImport", bytes(workbook), "XLSID", "91,92").getContentAsString();
		assertTrue(xml, xml.contains("<errorCode>0</errorCode>"));
	}

	@Test
	public void exportSectionsFillTemplate() throws Exception {
		insertDict("a", "1", "n1");
		insertDict("a", "2", "n2");
		insertDict("a", "3", "n3");
		MockHttpServletRequest request = request("testExcelExport", "XLSID", "branches", "title", "T",
				"num", "5", "amt", "1.5", "flag", "true", "day", "20260102");
		// The session attribute user is expected in cell B1.
		request.getSession().setAttribute("user", "u1");
		HSSFSheet sheet = download(request);

		assertEquals("标题:T", text(sheet, 0, 0));
		assertEquals("u1", text(sheet, 0, 1));
		// The request strings come back as typed cells: num and amt numeric, flag boolean, day a
		// date.
		assertEquals(5.0, sheet.getRow(0).getCell(2).getNumericCellValue(), 0);
		assertEquals(1.5, sheet.getRow(0).getCell(3).getNumericCellValue(), 0);
		assertTrue(sheet.getRow(0).getCell(4).getBooleanCellValue());
		assertEquals("20260102", new SimpleDateFormat("yyyyMMdd").format(sheet.getRow(0).getCell(5).getDateCellValue()));

		// For record i, its value sits at row 2+i, column D holds a COUNTA formula over that row's
		// own 1-based number 3+i, and its name repeats in the later section at row 6+i.
		for (int i = 0; i < 3; i++) {
			assertEquals(String.valueOf(i + 1), text(sheet, 2 + i, 1));
			assertEquals("COUNTA(A" + (3 + i) + ":C" + (3 + i) + ")", sheet.getRow(2 + i).getCell(3).getCellFormula());
			assertEquals("n" + (i + 1), text(sheet, 6 + i, 0));
		}
		assertEquals("M", text(sheet, 5, 0));
		assertEquals("E", text(sheet, 9, 0));
		assertEquals("r0", text(sheet, 10, 0));
		assertEquals("r1", text(sheet, 11, 0));
		assertEquals("x", text(sheet, 12, 1));
		assertEquals("", text(sheet, 12, 0));

		request = request("testExcelExport", "XLSID", "branches", "num", "5", "amt", "1.5", "flag", "true", "day", "20260102");
		// Without a title parameter, the prefix text stays with nothing after it.
		assertEquals("标题:", text(download(request), 0, 0));
		// The noQuery definition answers errorCode 0 with the export failure message.
		String xml = bex("testExcelExport", "XLSID", "noQuery");
		assertTrue(xml, xml.contains("<errorCode>0</errorCode>") && xml.contains("导出Excel文件失败"));
	}

	@Test
	public void exportUnknownIdFailsAndBadTypeIsSkipped() throws Exception {
		String xml = bex("excelExport", "XLSID", "none");
		assertTrue(xml, xml.contains("<errorCode>0</errorCode>") && xml.contains("[none]转换配置不存在"));
		// The badType definition still downloads a sheet, but A1 is left empty.
		assertEquals("", text(download(request("testExcelExport", "XLSID", "badType", "title", "T")), 0, 0));
	}
}
