package com.soldatix.webservice;

/**
 * WebService调用结果状态
 */
public enum SimpleStatus {
	// 成功
	SUCCESS,
	// 网络错误
	IOERROR,
	// 已取消
	CANCEL,
	// 服务器端错误
	SERVERERROR,
	// 本地错误
	LOCALERROR
}
