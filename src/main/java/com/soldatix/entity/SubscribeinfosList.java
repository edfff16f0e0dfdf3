/*
 * Wraps a list of Subscribeinfos entries so the whole list can be passed around as one IEntity.
 */
package com.soldatix.entity;

import java.util.List;

public class SubscribeinfosList implements IEntity {
	private static final long serialVersionUID = 1L;

	private List<Subscribeinfos> list;

	public List<Subscribeinfos> getList() {
		return list;
	}

	public void setList(List<Subscribeinfos> list) {
		this.list = list;
	}

}
