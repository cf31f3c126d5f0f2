/*
 * An unchecked exception that keeps an optional cause in its own final field and returns it from
 * getCause. The no-argument and message-only constructors leave that cause null.
 */
package com.welberel.wellfit_ya.RingBuffer;

public class BufferOverflowException extends RuntimeException
{
    private final Throwable throwable;

    public BufferOverflowException()
    {
        throwable = null;
    }

    public BufferOverflowException( String message )
    {
        this( message, null );
    }

    public BufferOverflowException( String message, Throwable t )
    {
        super( message );
        throwable = t;
    }

    public final Throwable getCause()
    {
        return throwable;
    }
}
