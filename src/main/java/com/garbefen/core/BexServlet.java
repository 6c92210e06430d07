/*
 * Takes each HTTP request, builds an XMLBex from it and hands it to the Spring bean named core.
 * The bex parameter picks the BEX; every other parameter is copied as a string, and every uploaded
 * file is copied as an in-memory stream. When the called service has not already committed the
 * response, the returned IResult is written back as UTF-8 XML.
 */
package com.garbefen.core;

import com.garbefen.core.context.SpringContextHelper;
import com.garbefen.core.request.WsHttpServletRequest;
import com.garbefen.core.request.XMLBex;
import com.garbefen.core.response.IResult;
import com.garbefen.core.response.WsHttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.springframework.util.StreamUtils;

/**
 * 前端Servlet：参数bex为BEX编号，其他参数及上传文件交给core执行，
 * 工具未直接输出文件时以XML返回结果
 */
public class BexServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Must run before the first getParameter call, or the servlet container may already have
		// decoded the parameters with another charset.
		request.setCharacterEncoding("UTF-8");
		XMLBex xmlBex = new XMLBex();
		xmlBex.putBex(request.getParameter("bex"));
		for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
			if (!"bex".equals(param.getKey())) {
				// Only the first value of a repeated parameter is kept.
				xmlBex.addParam(param.getKey(), param.getValue()[0]);
			}
		}
		String contentType = request.getContentType();
		if (contentType != null && contentType.startsWith("multipart/")) {
			for (Part part : request.getParts()) {
				// Plain form fields also arrive as parts but have no submitted file name, so only
				// real uploads are added here.
				if (part.getSubmittedFileName() != null) {
					// The bytes are read fully into memory, so the stream stays readable after the
					// part is gone.
					xmlBex.addObject(part.getName(), new ByteArrayInputStream(StreamUtils.copyToByteArray(part.getInputStream())));
				}
			}
		}
		IEntry entry = (IEntry) SpringContextHelper.getBean("core");
		IResult rs = entry.doBex(new WsHttpServletRequest(request), new WsHttpServletResponse(response), xmlBex);
		// Skipped when a service has already written to and committed the response, for example a
		// direct file download.
		if (!response.isCommitted()) {
			response.setContentType("text/xml;charset=UTF-8");
			response.getWriter().write(rs.toXml());
		}
	}
}
