/*
 * Drives the CSV import and export jobs end to end through mocked HTTP requests and checks the
 * dictionary table with SQL row counts. Each test sets up rows or a temporary CSV file, calls a
 * job through bex or export, then asserts on the XML answer or on the downloaded lines. Before
 * each test, an Export and an Import built from testDefine are registered as testCsvExport and
 * testCsvImport, so tests can reach the definitions plain, noload, trunc and after besides the
 * csvImport and csvExport jobs.
 */
package com.garbefen.toolkit.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbefen.WebTestSupport;
import com.garbefen.toolkit.web.csv.exp.Export;
import com.garbefen.toolkit.web.csv.imp.Import;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletResponse;

public class CsvJobTest extends WebTestSupport {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so import files from one
	 * test never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void registerTestDefinitions() throws Exception {
		Export export = new Export();
		export.setConfigDefine(testDefine());
		registerTestTool("testCsvExport", export);
		Import imp = new Import();
		imp.setConfigDefine(testDefine());
		registerTestTool("testCsvImport", imp);
	}

	/**
	 * Writes one line per argument in the platform default charset and returns the absolute path,
	 * which import jobs take as importFileServerAbsolutePath.
	 */
	private String file(String... lines) throws Exception {
		File f = folder.newFile();
		Files.write(f.toPath(), Arrays.asList(lines), Charset.defaultCharset());
		return f.getAbsolutePath();
	}

	/**
	 * Requires an octet-stream download, decodes it with the same default charset used for
	 * writing, and splits on CRLF; String.split drops trailing empty strings, so a final CRLF adds
	 * no empty line.
	 */
	private List<String> export(String bex, String... namesAndValues) throws Exception {
		MockHttpServletResponse response = call(request(bex, namesAndValues));
		assertEquals("application/octet-stream", response.getContentType());
		return Arrays.asList(new String(response.getContentAsByteArray(), Charset.defaultCharset()).split("\r\n"));
	}

	@Test
	public void importStoresRowsAndAnswersBatchno() throws Exception {
		// The header line is not stored, so three records give three rows.
		String path = file("字典类型,字典值,字典名称", "sex,1,male", "sex,2,female", "color,1,red");
		String xml = bex("csvImport", "CSVID", "dict", "importFileServerAbsolutePath", path, "BATCHNO", "B1");
		assertTrue(xml, xml.contains("<errorCode>1</errorCode>") && xml.contains("<data>B1</data>"));
		assertEquals(3, count("batchno = 'B1'"));
		assertEquals(1, count("dict_type = 'color' and dict_value = '1' and dict_name = 'red'"));

		path = file("字典类型,字典值,字典名称", "size,s,small");
		xml = bex("csvImport", "CSVID", "dict", "importFileServerAbsolutePath", path);
		// Without BATCHNO the data element comes back empty, in either serialised form, and the
		// stored batchno stays null.
		assertTrue(xml, xml.contains("<data></data>") || xml.contains("<data/>"));
		assertEquals(1, count("dict_type = 'size' and batchno is null"));
	}

	@Test
	public void exportDownloadsEveryRowAndImportsAgain() throws Exception {
		insertDict("sex", "1", "male");
		insertDict("sex", "2", "female");
		// Comparing the working directory's entry count before and after shows the export leaves
		// no file behind there.
		int files = new File(".").list().length;
		List<String> lines = export("csvExport", "CSVID", "dict");
		assertEquals(files, new File(".").list().length);
		// Header cells are quoted and each value starts with a tab inside its quotes; every line
		// also ends with a tab.
		assertEquals(Arrays.asList("\"字典类型\",\"字典值\",\"字典名称\"\t", "\"\tsex\",\"\t1\",\"\tmale\"\t",
				"\"\tsex\",\"\t2\",\"\tfemale\"\t"), lines);

		emptyDictionary();
		// Feeding the exported lines back into an empty table checks the round trip: both rows
		// return, so the import reads this tab-prefixed format.
		String xml = bex("csvImport", "CSVID", "dict", "importFileServerAbsolutePath", file(lines.toArray(new String[0])));
		assertTrue(xml, xml.contains("<errorCode>1</errorCode>"));
		assertEquals(1, count("dict_type = 'sex' and dict_value = '2' and dict_name = 'female'"));
		assertEquals(2, count("1 = 1"));
	}

	@Test
	public void importWithoutOptionalAttributes() throws Exception {
		// The plain definition stores the first line as data, and the short line "sex,2" leaves
		// dict_name null.
		String xml = bex("testCsvImport", "CSVID", "plain", "importFileServerAbsolutePath", file("sex,1,male", "sex,2"));
		assertTrue(xml, xml.contains("<errorCode>1</errorCode>"));
		assertEquals(1, count("dict_value = '1' and dict_name = 'male'"));
		assertEquals(1, count("dict_value = '2' and dict_name is null"));

		// The row count stays at 2, so the line "x,9" is not stored, and the answer lists
		// dict_value 2 for the dict_type parameter.
		xml = bex("testCsvImport", "CSVID", "noload", "importFileServerAbsolutePath", file("x,9"), "dict_type", "sex");
		assertTrue(xml, xml.contains("<dict_value>2</dict_value>"));
		assertEquals(2, count("1 = 1"));
	}

	@Test
	public void exportPagesPastFiveThousandRows() throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		// 5003 rows is just over five thousand, the count the test name points at.
		for (int i = 0; i < 5003; i++) {
			rows.add(new Object[] {"big", String.valueOf(i)});
		}
		jdbcTemplate.batchUpdate("insert into sys_dict_value (dict_type, dict_value) values (?, ?)", rows);
		List<String> lines = export("csvExport", "CSVID", "dict");
		// 5004 lines is the header plus 5003 records; 5003 distinct non-header lines show no
		// record was written twice.
		assertEquals(5004, lines.size());
		assertEquals(5003, new HashSet<String>(lines.subList(1, lines.size())).size());
	}

	@Test
	public void unknownCsvIdAnswersFailure() throws Exception {
		String xml = bex("csvExport", "CSVID", "none");
		// An unknown CSVID answers errorCode 0 with a message naming the id in brackets.
		assertTrue(xml, xml.contains("<errorCode>0</errorCode>") && xml.contains("[none]转换配置不存在"));
	}

	@Test
	public void importTruncatesAndAnswersFollowingBex() throws Exception {
		// This row must be gone after the trunc import, which shows the table is emptied before
		// loading.
		insertDict("sex", "9", "old");
		String path = file("sex,1", "sex,2", "sex,3");
		String xml = bex("testCsvImport", "CSVID", "trunc", "importFileServerAbsolutePath", path, "dict_type", "sex");
		assertTrue(xml, xml.contains("查询字典信息成功") && xml.contains("<dict_value>3</dict_value>"));
		assertEquals(0, count("dict_value = '9'"));
		assertEquals(3, count("dict_type = 'sex'"));
	}

	@Test
	public void exportRunsAfterBexWithRequestParameters() throws Exception {
		insertDict("sex", "1", "male");
		insertDict("sex", "2", "female");
		// Three lines come back, while afterwards the row with value 1 is gone and the row with
		// value 2 remains.
		List<String> lines = export("testCsvExport", "CSVID", "after", "dict_type", "sex", "dict_value", "1");
		assertEquals(3, lines.size());
		assertEquals(0, count("dict_value = '1'"));
		assertEquals(1, count("dict_value = '2'"));
	}
}
