/*
 * Checked exception for location failures. It offers the same four constructor forms as Exception:
 * none, message, message with cause, or cause alone.
 */
package com.zalrabex.exception;

public class ZalraBexLocationException extends Exception {

	private static final long serialVersionUID = 5944495269406658716L;

	public ZalraBexLocationException() {
		super();
	}
	
	public ZalraBexLocationException(final String detailMessage) {
        super(detailMessage);
    }
	
	public ZalraBexLocationException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
	
	public ZalraBexLocationException(final Throwable throwable) {
        super(throwable);
    }
}
