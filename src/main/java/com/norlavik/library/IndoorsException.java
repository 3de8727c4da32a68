/*
 * Runtime exception the library throws and hands to error callbacks; being Serializable, it also
 * travels inside message bundles. Only two constructors attach an ErrorCode.
 */
package com.norlavik.library;

/**
 * Runtime exception for indoors errors, optionally carrying an {@link ErrorCode}.
 */
public class IndoorsException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Null unless set by one of the two code-taking constructors; MainListenerHandler treats a
	 * null code as not an authentication error.
	 */
	private ErrorCode errorCode;

	public IndoorsException(){}

	public IndoorsException(String detailMessage) {
		super(detailMessage);
	}

	public IndoorsException(String detailMessage, Throwable exception) {
		super(detailMessage, exception);
	}

	public IndoorsException(String detailMessage, Throwable exception, ErrorCode errorCode) {
		super(detailMessage, exception);
		this.errorCode = errorCode;
	}

	public IndoorsException(Throwable exception) {
		super(exception);
	}

	public IndoorsException(ErrorCode errorCode) {
		super(errorCode.getErrorMessage());
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode(){
		return errorCode;
	}
}
