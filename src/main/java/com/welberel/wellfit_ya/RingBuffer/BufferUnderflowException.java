/*
 * A subtype of NoSuchElementException, so code that catches NoSuchElementException also catches
 * it. The cause given to the two-argument constructor is kept in a final field and returned by
 * getCause, and it is null otherwise.
 */
package com.welberel.wellfit_ya.RingBuffer;

import java.util.NoSuchElementException;

public class BufferUnderflowException extends NoSuchElementException
{
    private final Throwable throwable;

    public BufferUnderflowException()
    {
        throwable = null;
    }

    public BufferUnderflowException( String message )
    {
        this( message, null );
    }

    public BufferUnderflowException( String message, Throwable t )
    {
        super( message );
        throwable = t;
    }

    public final Throwable getCause()
    {
        return throwable;
    }
}
