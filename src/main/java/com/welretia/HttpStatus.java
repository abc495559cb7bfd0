package com.welretia;

/**
 * The HTTP statuses the app's servers answer with. A code the app does not name reads as
 * INTERNAL_SERVER_ERROR.
 */
enum HttpStatus {
    OK(200),
    CREATED(201),
    ACCEPTED(202),
    UNAUTHORIZED(401),
    PAYMENT_REQUIRED(402),
    NOT_FOUND(404),
    NOT_ACCEPTABLE(406),
    PRECONDITION_FAILED(412),
    INTERNAL_SERVER_ERROR(500);

    private final int code;

    HttpStatus(int code) {
        this.code = code;
    }

    static HttpStatus fromCode(int code) {
        for (HttpStatus status : values()) {
            if (status.code == code)
                return status;
        }
        return INTERNAL_SERVER_ERROR;
    }
}
