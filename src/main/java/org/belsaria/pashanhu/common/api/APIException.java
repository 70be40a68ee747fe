/*
 * A runtime exception that carries a server result code and a message. The message is looked up
 * from APIError by code, copied from a wrapped exception, or passed in directly.
 */
package org.belsaria.pashanhu.common.api;

public class APIException extends RuntimeException
{
	private int code;
    private String message;

	public APIException(int code)
	{
		this.code = code;
        this.message = APIError.valueOf(code).getMessage();
	}

    /**
     * Wrapping another APIException keeps its code and message. Any other exception gets code -1,
     * the code of UNKNOWN_ERROR, plus its own localized message.
     */
    public APIException(Exception e) {
        if (e instanceof APIException) {
            this.code = ((APIException) e).getCode();
            this.message = e.getMessage();
        }else {
            this.code = -1;
            this.message = e.getLocalizedMessage();
        }
    }
	public APIException(int code, String error)
	{
		this.code = code;
		this.message = error;
	}

    /**
     * No super constructor receives the text, so Throwable's own message stays null. This override
     * is what exposes the text, and Throwable's getLocalizedMessage returns it through here as
     * well.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
