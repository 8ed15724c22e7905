/*
 * Wraps a NumberFormatException in an AppException with id 42, then catches it and prints the id,
 * the message and the cause.
 */
package com.quavotia;

/** Wraps a failure in an AppException with an id, and reads it back. */
public final class AppExceptionExample {

    public static void main(String[] args) {
        try {
            try {
                Integer.parseInt("x");
            } catch (NumberFormatException e) {
                throw new AppException(42, "bad number", e);
            }
        } catch (AppException e) {
            System.out.println(e.info.id + ": " + e.getMessage() + " (" + e.getCause() + ")");
        }
    }
}
