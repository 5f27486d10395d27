package com.zalrabex.offline.core.assist;

/**
 * Type of queue processing for tasks
 * 
 */
public enum QueueProcessingType {
	/**
	 * FIFO runs tasks in submission order; LIFO runs the newest first.
	 */
	FIFO, LIFO

}
