/*
 * SimpleTask creates this with an empty item and fills it. status stays SUCCESS unless executeTask
 * throws; then it holds one of the three error codes and message holds the exception's message.
 * GenericTask chooses onSuccess or onError from the status.
 */
package com.soldatix.common.task;

/**
 * 任务执行结果：状态、错误信息和结果项
 */
public class TaskResult {
	public static final int SUCCESS = 0;
	public static final int LOCAL_ERROR = 1;
	public static final int NETWORK_ERROR = 2;
	public static final int SERVER_ERROR = 3;

	/**
	 * Starting at SUCCESS means a task that returns normally never has to set it.
	 */
	private int status = SUCCESS;
	private String message;
	private TaskResultItem item;

	public TaskResult(TaskResultItem item) {
		this.item = item;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public TaskResultItem getItem() {
		return item;
	}

	/**
	 * rawResult为原始返回内容（下载任务为保存的文件路径），result为解析后的对象
	 */
	public static class TaskResultItem {
		private String rawResult;
		private Object result;

		public String getRawResult() {
			return rawResult;
		}

		public void setRawResult(String rawResult) {
			this.rawResult = rawResult;
		}

		public Object getResult() {
			return result;
		}

		public void setResult(Object result) {
			this.result = result;
		}
	}
}
