/*
 * Defines the status codes and accessors for responses that presenters pass back to views. Each
 * status carries a numeric code and a description. Two static lookups turn a raw number into a
 * status.
 */
package com.welsavel.truereligion.base;

/**
 * A protocol for receiving data from the server.
 */

public interface ResponseProtocol {
    /**
     * Filled with description, code and message, the same pattern BagView uses for its log lines.
     */
    static final String LOG_FORMAT = "%s (%d): %s";
    static final String ERR_FORMAT = "%s (%d): %s %s";


    public enum StatusCode {
        INFO(100, "INFO"),
        OK(200, "Request sent"),
        CREATED(201, "Resource created"),
        NO_CONTENT(204, "No content"),
        PARTIAL_CONTENT(206, "Partial content"),

        REDIRECT(300, ""),
        BAD_REQUEST(400, "Bad request, please verify request parameters and format"),
        NOT_FOUND(404, "Unknown Request, action not found"),

        //server error
        SERVER_ERROR(500, "Internal server error"),
        UNKNOWN_ERROR(600, "Server returned an unknown error."),
        DISPLAY_ERROR(601, "Server returned an error for display.");


        private final int code;
        private final String description;

        StatusCode(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Checks the first decimal digit, so 200, 201, 204 and 206 count as success, and so would
         * any unlisted 2xx code.
         */
        public boolean isSuccess() {
            return String.valueOf(code).startsWith("2");
        }

        public boolean isError() {
            return !isSuccess();
        }

        /**
         * Maps by leading character only: 404 or 418 give NOT_FOUND, 503 gives SERVER_ERROR, 301
         * gives REDIRECT, and 2xx or negative codes give UNKNOWN_ERROR.
         */
        public static StatusCode getErrorType(int errorCode) {
            StatusCode status;
            char error = String.valueOf(errorCode).charAt(0);
            switch (error) {
                case '4':
                    status = NOT_FOUND;
                    break;
                case '5':
                    status = SERVER_ERROR;
                    break;
                case '3':
                    status = REDIRECT;
                    break;
                default:
                    status = UNKNOWN_ERROR;
                    break;
            }
            return status;
        }

        /**
         * Needs an exact match: 201 gives CREATED, while an unlisted 302 falls through to
         * UNKNOWN_ERROR.
         */
        public static StatusCode getStatusFromCode(int code) {
            for (StatusCode c : StatusCode.values()) {
                if (c.getCode() == code)
                    return c;
            }
            return UNKNOWN_ERROR;
        }
    }

    public StatusCode getCode();
    public String getMessage();
    public Object getBody();
}
