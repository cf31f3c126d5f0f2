package com.welberel.wellfit_ya.RingBuffer;

import java.util.Collection;

/**
 * Raw Collection, so elements are untyped Objects; maxSize gives the fixed capacity.
 */
public interface BoundedCollection extends Collection
{
    /**
     * Indicates that the collection has reached storage capacity.
     *
     * @return  true if collection can store no additional elements
     */
    public boolean isFull();

    /**
     * Returns the maximum number of elements this collection can hold.
     *
     * @return  max number of storage elements
     */
    public int maxSize();
}
