package com.norlavik.library;

/**
 * Interface to be called in case of an error.
 */
public interface IndoorsError {
	/**
	 * Receives the exception that describes the failure, possibly with an ErrorCode.
	 */
	void onError(IndoorsException exception);
}
