/*
 * Checked exception that carries an ErrorInfo. Each constructor passes through to the last one,
 * which takes the message from the ErrorInfo and keeps an optional cause.
 */
package com.fendedex.model;

/**********************************
 * 说明:
 *
 * 服务器异常
 **********************************/
class ServiceException extends Exception {
    ErrorInfo error;

    public ServiceException(int code, String message) {
        this(new ErrorInfo(code, message));
    }

    public ServiceException(int code, String message, Exception ex) {
        this(new ErrorInfo(code, message), ex);
    }

    public ServiceException(ErrorInfo error) {
        this(error, null);
    }

    public ServiceException(ErrorInfo error, Exception ex) {
        // error must not be null, because its message is read before the field is set.
        super(error.getMessage(), ex);
        this.error = error;
    }

    public ErrorInfo getError() {
        return error;
    }
}
