/*
 * IOException carrying an API error code and message: a bare code takes its message from ApiError,
 * another ApiException is copied, and any other exception becomes code -1 with its localized
 * message.
 */
package org.belsaria.pashanhu.api.core;

import java.io.IOException;

/**
 * Exception for APIs.
 * <p>
 * The error code is defined in the ApiError class.
 */
public class ApiException extends IOException {
    private int code;
    private String message;

    public ApiException(int errorCode) {
        code = errorCode;
        // An unlisted code keeps its number but gets UNKNOWN_ERROR's message.
        message = ApiError.valueOf(errorCode).getMessage();
    }

    public ApiException(Exception e) {
        if (e instanceof ApiException) {
            code = ((ApiException) e).getCode();
            message = e.getMessage();
        } else {
            code = -1;
            message = e.getLocalizedMessage();
        }
    }

    public ApiException(int code, String error) {
        this.code = code;
        this.message = error;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
