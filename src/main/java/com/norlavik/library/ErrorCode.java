/*
 * Lists the error conditions the library reports, each paired with a fixed message that
 * getErrorMessage returns and that IndoorsException uses as its detail message when built from a
 * code.
 */
package com.norlavik.library;

public enum ErrorCode {
    GENERAL_BUILDING_NOT_FOUND("Building not found."),
    AUTH_LICENSE_EXCEEDED ("License key exeeded, contact app author."),
	AUTH_LICENSE_NOTEXISTING ("License key does not exist."),
	AUTH_OBLIGATORY_IO_REQUEST ("Could not send auth request to auth.example."),
    LOCATING_DEVICE_NOT_CALIBRATED ("This device is not calibrated.");

	private final String errorMessage;

	private ErrorCode(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

}
