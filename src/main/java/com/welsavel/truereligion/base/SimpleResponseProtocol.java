/*
 * A plain holder for a status, message and body; the constructors fill whichever of these are
 * given.
 */
package com.welsavel.truereligion.base;

public class SimpleResponseProtocol implements ResponseProtocol {
    protected StatusCode code;
    protected String message;
    protected Object body;

    @Override
    public StatusCode getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Object getBody() {
        return body;
    }

    /**
     * The raw code goes through getStatusFromCode, so an unlisted number such as 302 becomes
     * UNKNOWN_ERROR; the body stays null.
     */
    public SimpleResponseProtocol(int code, String message) {
        this.code = StatusCode.getStatusFromCode(code);
        this.message = message;
    }

    public SimpleResponseProtocol(StatusCode code, Object body) {
        this.code = code;
        // An empty message, not null, so the log formatting in callers still gets a string.
        this.message = "";
        this.body = body;
    }

    public SimpleResponseProtocol(StatusCode code, String message) {
        this.code = code;
        this.message = message;
        this.body = null;
    }

    public SimpleResponseProtocol(StatusCode code, String message, Object body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }
}
