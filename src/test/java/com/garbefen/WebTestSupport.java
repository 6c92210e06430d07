/*
 * Base for tests that start the real web application context and drive BexServlet with mock
 * requests. Tests check the XML it answers and the sys_dict_value table through JdbcTemplate, and
 * each test starts with that table empty. Subclasses build a request with request, run it with
 * call, or do both at once with bex.
 */
package com.garbefen;

import com.garbefen.core.BexServlet;
import com.garbefen.core.Entry;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.ServletContextResource;

/**
 * Runs the web application's own Spring context over src/main/webapp and calls the front servlet.
 */
@RunWith(SpringRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration("file:src/main/webapp/WEB-INF/applicationContext.xml")
public abstract class WebTestSupport {

	@Autowired
	protected WebApplicationContext context;

	@Autowired
	protected JdbcTemplate jdbcTemplate;

	@Before
	public void emptyDictionary() {
		// Clears the table before each test so counts see only the rows that test inserted.
		jdbcTemplate.update("delete from sys_dict_value");
	}

	/**
	 * The test definitions under src/test/resources/toolkit, as the loaders read them.
	 */
	protected ServletContextResource testDefine() {
		// The mock context is rooted at the toolkit test folder, so /define.xml resolves to the
		// file inside that folder.
		return new ServletContextResource(new MockServletContext("src/test/resources/toolkit", new FileSystemResourceLoader()), "/define.xml");
	}

	/**
	 * Adds a toolkit bean loaded with the test definitions, and the test BEXes that call it.
	 */
	protected void registerTestTool(String name, Object tool) throws Exception {
		// The context can outlive a single test, so a name that is already present is left alone
		// and the BEX file is not loaded again.
		if (!context.containsBean(name)) {
			((ConfigurableApplicationContext) context).getBeanFactory().registerSingleton(name, tool);
			// Loading adds the test BEXes to those already defined, because setBexDefine does not
			// clear earlier entries.
			context.getBean(Entry.class).setBexDefine(new FileSystemResource("src/test/resources/toolkit/bex.xml"));
		}
	}

	protected MockHttpServletRequest request(String bex, String... namesAndValues) {
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "POST", "/bex");
		request.addParameter("bex", bex);
		// Reads names and values in pairs, so an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			request.addParameter(namesAndValues[i], namesAndValues[i + 1]);
		}
		return request;
	}

	protected MockHttpServletResponse call(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A fresh servlet with no init call works because service finds the core bean through
		// SpringContextHelper.
		new BexServlet().service(request, response);
		return response;
	}

	protected String bex(String bex, String... namesAndValues) throws Exception {
		return call(request(bex, namesAndValues)).getContentAsString();
	}

	protected void insertDict(String type, String value, String name) {
		jdbcTemplate.update("insert into sys_dict_value (dict_type, dict_value, dict_name) values (?, ?, ?)", type, value, name);
	}

	protected int count(String where) {
		// The where text goes into the SQL unchanged, so callers pass complete conditions with
		// quoted values.
		return jdbcTemplate.queryForObject("select count(*) from sys_dict_value where " + where, Integer.class);
	}
}
