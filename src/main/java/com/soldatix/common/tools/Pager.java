/*
 * Paging state for list screens; isHasNextPage compares items already covered by loaded pages with
 * the total. pageNumber defaults to 20 on its own and is not linked to CommonUtil.pageNumber.
 */
package com.soldatix.common.tools;

import java.util.List;

/**
 * 分页信息：当前页（从1开始，0表示还未加载）、每页条数、总条数和本页数据。
 */
public class Pager<T> {

	private int currentPage = 0;

	private int pageNumber = 20;

	private int totalItems = 0;

	private List<T> datas;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<T> getDatas() {
		return datas;
	}

	public void setDatas(List<T> datas) {
		this.datas = datas;
	}

	/**
	 * 已加载的页数乘每页条数小于总条数时还有下一页，例如第2页、每页20条、共45条时还有下一页。
	 */
	public boolean isHasNextPage() {
		// At page 0 with any items it answers true, so the first page loads. An exact fit such as
		// page 2, 20 per page and 40 items gives 40 < 40, which is false.
		return currentPage * pageNumber < totalItems;
	}
}
