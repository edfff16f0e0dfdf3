/*
 * Adds a completion callback that receives a string error code, alongside the inherited
 * no-argument error.
 */
package com.dorlevel.blood.net;

public interface OnStatusLoadCompleteListener extends OnErrorListener{
	/**
	 * 返回错误代码值.
	 * @param error
	 */
	void onStatusLoadComplete(String  error);
}
