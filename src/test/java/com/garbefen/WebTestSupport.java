package com.garbefen;

import com.garbefen.core.BexServlet;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.web.context.WebApplicationContext;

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
		jdbcTemplate.update("delete from sys_dict_value");
	}

	protected MockHttpServletRequest request(String bex, String... namesAndValues) {
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "POST", "/bex");
		request.addParameter("bex", bex);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			request.addParameter(namesAndValues[i], namesAndValues[i + 1]);
		}
		return request;
	}

	protected MockHttpServletResponse call(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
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
		return jdbcTemplate.queryForObject("select count(*) from sys_dict_value where " + where, Integer.class);
	}
}
