/*
 * Pairs an ids string with a list of ArticleQh lists; unlike most entities here, neither field
 * carries @Expose.
 */
package com.soldatix.entity;

import java.util.List;

public class IDS implements IEntity {
	private static final long serialVersionUID = 1L;
	private String ids;
	private List<List<ArticleQh>> list;

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public List<List<ArticleQh>> getList() {
		return list;
	}

	public void setList(List<List<ArticleQh>> list) {
		this.list = list;
	}

}
