package com.soldatix.webservice;

/**
 * WebService调用的基础信息
 */
public abstract class WSOBase {
	/**
	 * WebService地址，由SystemEnv.setWebServiceURL设置
	 */
	public static String WEBSERVICEURL = null;
}
