package com.soldatix.webservice;

/**
 * 一次WebService调用，R为其响应类型
 */
public interface IWSO<R> {
	/**
	 * 调用结束后的状态
	 */
	SimpleStatus getStatus();

	/**
	 * 调用的响应，调用未完成或失败时可能为null
	 */
	R getResult();

	/**
	 * 请求取消调用
	 */
	void cancel();
}
