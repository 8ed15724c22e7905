/*
 * Checks that both AppException constructors keep the id in info and keep the message, and that
 * the cause is null when none is given.
 */
package com.quavotia;

import static org.junit.Assert.*;

import org.junit.Test;

public class AppExceptionTest {

    @Test
    public void carriesIdMessageAndCause() {
        AppException plain = new AppException(7, "no save");
        assertEquals(7, plain.info.id);
        assertEquals("no save", plain.getMessage());
        assertNull(plain.getCause());

        Exception cause = new IllegalStateException();
        AppException wrapped = new AppException(8, "bad save", cause);
        assertEquals(8, wrapped.info.id);
        assertEquals("bad save", wrapped.getMessage());
        assertSame(cause, wrapped.getCause());
    }
}
