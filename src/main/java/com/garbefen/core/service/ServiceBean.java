package com.garbefen.core.service;

/**
 * 服务基类
 */
public abstract class ServiceBean {

}
