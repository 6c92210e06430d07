/*
 * Spring calls setApplicationContext when it creates this bean and the context is kept in a static
 * field. Static getBean calls from the servlet, Entry and others can then look up beans by name,
 * so this bean must be registered before the first lookup.
 */
package com.garbefen.core.context;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 持有运行中的Spring上下文，按名称取bean
 */
public class SpringContextHelper implements ApplicationContextAware {

	private static ApplicationContext context;

	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static Object getBean(String name) {
		return context.getBean(name);
	}
}
