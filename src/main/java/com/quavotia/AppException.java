/*
 * Checked exception that carries a numeric id and a message in an ErrorInfo record. The public
 * constructors build that record, and its message also becomes the exception's own message, with
 * an optional cause.
 */
package com.quavotia;

public final class AppException extends Exception {
    
    ErrorInfo info;

    private AppException(ErrorInfo info) {
        // The cause is set to null.
        this(info, null);
    }

    public AppException(int id, String message) {
        this(new ErrorInfo(id, message));
    }

    private AppException(ErrorInfo info, Exception ex) {
        super(info.message, ex);
        this.info = info;
    }

    public AppException(int id, String message, Exception ex) {
        this(new ErrorInfo(id, message), ex);
    }

    static final class ErrorInfo {
        final int id;
        final String message;

        ErrorInfo(int id, String message) {
            this.id = id;
            this.message = message;
        }
    }

}
