/*
 * Checked exception for a failed parse. SearchActivity turns it into the accessneterror message
 * rather than noclipcontent.
 */
package com.zalrabex.exception;

public class ZalraBexParseException extends Exception {

	private static final long serialVersionUID = -6914374160862366233L;

	public ZalraBexParseException(){};
	
	public ZalraBexParseException(final String detailMessage) {
        super(detailMessage);
    }
	
	public ZalraBexParseException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
	
	public ZalraBexParseException(final Throwable throwable) {
        super(throwable);
    }
}
