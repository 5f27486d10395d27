/*
 * Checked exception for I/O failures, built from any mix of detail message and cause, as with
 * Exception itself.
 */
package com.zalrabex.exception;

public class ZalraBexIOException extends Exception {
	private static final long serialVersionUID = -3158924304615391852L;


	public ZalraBexIOException(){};
	
	public ZalraBexIOException(final String detailMessage) {
        super(detailMessage);
    }
	
	public ZalraBexIOException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
	
	public ZalraBexIOException(final Throwable throwable) {
        super(throwable);
    }
}
