/*
 * Checked exception for API failures, which also keeps the detail message for getErrMessage.
 */
package com.zalrabex.exception;

public class ZalraBexApiException extends Exception {
	private static final long serialVersionUID = 9057547880686128436L;

	/**
	 * Set only by the constructors taking a message. The no-argument and cause-only forms leave it
	 * null.
	 */
	private String mErrMessage;

	public ZalraBexApiException() {
	}

	public ZalraBexApiException(final String detailMessage) {
		super(detailMessage);
		mErrMessage = detailMessage;
	}

	public ZalraBexApiException(final String detailMessage,
			final Throwable throwable) {
		super(detailMessage, throwable);
		mErrMessage = detailMessage;
	}

	public ZalraBexApiException(final Throwable throwable) {
		super(throwable);
	}

	public String getErrMessage() {
		return mErrMessage;
	}
}
