/*
 * Thin static front over one java.util.logging logger named com.garbefen, where info logs at INFO
 * and error logs at SEVERE.
 */
package com.garbefen.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志工具
 */
public class LogUtil {

	private static final Logger logger = Logger.getLogger("com.garbefen");

	public static void info(String message) {
		logger.info(message);
	}

	public static void error(String message) {
		logger.log(Level.SEVERE, message);
	}
}
