/*
 * No-argument failure callback that the entity and status load listeners both extend.
 */
package com.dorlevel.blood.net;

/**
 * 用来回调网络处理中出错的接口
 */
public interface OnErrorListener {

	void onError();
}
