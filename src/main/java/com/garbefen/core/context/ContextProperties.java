/*
 * Loads garbefen.properties from the classpath on the first call and returns that same instance
 * afterwards. The method is synchronized, so concurrent first calls load the file only once. A
 * failed read throws WsRuntimeException and leaves the cache empty, so the next call tries again.
 */
package com.garbefen.core.context;

import com.garbefen.core.exception.WsRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 系统参数，来自classpath下的garbefen.properties
 */
public class ContextProperties extends Properties {

	private static final long serialVersionUID = 1L;

	private static ContextProperties propertyContext;

	public static synchronized ContextProperties getPropertyContext() {
		if (propertyContext == null) {
			ContextProperties properties = new ContextProperties();
			InputStream in = ContextProperties.class.getClassLoader().getResourceAsStream("garbefen.properties");
			try {
				properties.load(in);
				in.close();
			} catch (IOException e) {
				throw new WsRuntimeException("加载garbefen.properties失败:" + e.getMessage());
			}
			propertyContext = properties;
		}
		return propertyContext;
	}
}
