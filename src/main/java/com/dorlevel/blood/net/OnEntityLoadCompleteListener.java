package com.dorlevel.blood.net;

/**
 * 要获得对象数据的接口
 */
public interface OnEntityLoadCompleteListener<T> extends OnErrorListener{

	/**
	 * 实体数据加载完成
	 * @param t
	 */
	void  onEntityLoadComplete(T t);

	/**
	 * 数据加载出错
	 * @param t
	 */
	void onError(T t);
}
