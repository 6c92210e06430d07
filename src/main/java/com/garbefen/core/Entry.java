/*
 * Loads BEX definitions from an XML resource into mapBex and runs one by reflection when asked.
 * setBexDefine must be called first. doBex then looks up the definition by BEX id, fetches the
 * named Spring bean and calls its first public method with the configured name. Every failure,
 * including an unknown id, an unknown method or an exception thrown by the service, ends as a
 * failed IResult rather than a thrown exception.
 */
package com.garbefen.core;

import com.garbefen.core.context.SpringContextHelper;
import com.garbefen.core.request.WsHttpServletRequest;
import com.garbefen.core.request.XMLBex;
import com.garbefen.core.response.IResult;
import com.garbefen.core.response.Result;
import com.garbefen.core.response.WsHttpServletResponse;
import com.garbefen.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.Resource;

/**
 * BEX调用入口（Spring bean "core"）
 * BEX定义文件中每个bex元素的全部属性构成bexproperty，其中service为Spring bean名称，method为方法名。
 * 方法可为 IResult m(HashMap)，或 void m(WsHttpServletRequest, WsHttpServletResponse, HashMap, IResult)。
 */
public class Entry implements IEntry {

	/**
	 * Keyed by the id attribute. setBexDefine fills it and doBex only reads it.
	 */
	private HashMap<String, HashMap<String, String>> mapBex = new HashMap<String, HashMap<String, String>>();

	public void setBexDefine(Resource bexDefine) throws Exception {
		SAXReader saxReader = new SAXReader();
		try {
			Document doc = saxReader.read(bexDefine.getInputStream());
			// Selects bex elements at any depth of the document.
			Iterator itBex = doc.selectNodes("//bex").iterator();
			while (itBex.hasNext()) {
				Element eleBex = (Element) itBex.next();
				HashMap<String, String> mapProp = new HashMap<String, String>();
				for (Object o : eleBex.attributes()) {
					Attribute attr = (Attribute) o;
					mapProp.put(attr.getName(), attr.getValue());
				}
				// A later element with the same id replaces an earlier one. A repeated call adds
				// to the map without clearing it, which the test support relies on when it loads
				// extra definitions.
				mapBex.put(mapProp.get("id"), mapProp);
			}
			LogUtil.info("load bexs define from " + bexDefine + "  successful!");
		} catch (DocumentException e) {
			LogUtil.error("找不到配置文件:" + bexDefine);
			throw e;
		}
	}

	public IResult doBex(WsHttpServletRequest request, WsHttpServletResponse response, XMLBex xmlBex) {
		IResult rs = new Result();
		HashMap<String, String> mapProp = mapBex.get(xmlBex.getBex());
		if (mapProp == null) {
			rs.failed("BEX[" + xmlBex.getBex() + "]未定义");
			return rs;
		}
		// Copies the request parameters, so the bexproperty and xmlbex entries added next do not
		// show up in xmlBex's own map.
		HashMap mapParam = new HashMap(xmlBex.getParams());
		mapParam.put("bexproperty", mapProp);
		mapParam.put("xmlbex", xmlBex);
		try {
			Object service = SpringContextHelper.getBean(mapProp.get("service"));
			// Overloads are not told apart by type, so the first method with the name wins. One
			// parameter means the map-only form, and any other count is given all four arguments.
			for (Method method : service.getClass().getMethods()) {
				if (!method.getName().equals(mapProp.get("method"))) {
					continue;
				}
				if (method.getParameterTypes().length == 1) {
					return (IResult) method.invoke(service, mapParam);
				}
				method.invoke(service, request, response, mapParam, rs);
				return rs;
			}
			rs.failed("BEX[" + xmlBex.getBex() + "]的方法[" + mapProp.get("method") + "]不存在");
		} catch (Exception e) {
			// Unwraps reflection's wrapper so the failed result carries the service's own
			// exception message. When that message is null it falls back to toString.
			Throwable t = (e instanceof InvocationTargetException) ? ((InvocationTargetException) e).getTargetException() : e;
			LogUtil.error("执行BEX[" + xmlBex.getBex() + "]失败:" + t);
			rs.failed(t.getMessage() == null ? t.toString() : t.getMessage());
		}
		return rs;
	}
}
