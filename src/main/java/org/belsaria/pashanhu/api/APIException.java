/*
 * Carries an API status code and message as an unchecked exception, with the message taken from
 * APIError, from another exception or from the caller.
 */
package org.belsaria.pashanhu.api;

public class APIException extends RuntimeException {
    private int code;
    private String message;

    public APIException(int code) {
        super();
        this.code = code;
        this.message = APIError.valueOf(code).getMessage();
    }

    /**
     * An APIException keeps its code and text; any other exception becomes code -1 with its
     * localized message.
     */
    public APIException(Exception e) {
        if (e instanceof APIException) {
            this.code = ((APIException) e).getCode();
            this.message = ((APIException) e).getMessage();
        } else {
            this.code = -1;
            this.message = e.getLocalizedMessage();
        }

    }

    public APIException(int code, String error) {
        this.code = code;
        this.message = error;
    }

    /**
     * Overridden because no constructor passes a message to the superclass.
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    public int getCode() {
        return code;
    }
}
