/*
 * Unchecked, so executeTask can throw it without declaring it; SimpleTask treats it like any other
 * RuntimeException.
 */
package com.soldatix.common.task;

/**
 * 任务执行时发生的错误（非受检异常）
 */
public class TaskException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TaskException(String message) {
		super(message);
	}
}
