package com.welberel.wellfit_ya.RingBuffer;

import java.util.Collection;

/**
 * Basic buffer API: enqueue items, peek at contents of next
 * item available, and dequeue items.
 */
public interface Buffer extends Collection
{
    /**
     * Retrieve but do not remove the next element in the buffer.
     *
     * @return  contents of next available element in buffer
     */
    public Object get();

    /**
     * Removes next element from the buffer.
     *
     * @return  contents of removed element for convenience
     */
    public Object remove();
}
