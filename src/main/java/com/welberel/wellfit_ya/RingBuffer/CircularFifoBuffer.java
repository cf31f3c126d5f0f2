package com.welberel.wellfit_ya.RingBuffer;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * First-in first-out buffer with a fixed size. When it is full, add drops the oldest element to
 * make room. Iteration and toArray go from the oldest element to the newest.
 */
public class CircularFifoBuffer extends AbstractCollection implements Buffer, BoundedCollection
{
    private final Object[] elements;
    /**
     * Index of the oldest element.
     */
    private int start = 0;
    private int size = 0;

    public CircularFifoBuffer(int size)
    {
        elements = new Object[size];
    }

    @Override
    public int size()
    {
        return size;
    }

    @Override
    public boolean isFull()
    {
        return size == elements.length;
    }

    @Override
    public int maxSize()
    {
        return elements.length;
    }

    /**
     * Appends o; when the buffer is full the oldest element is removed first.
     */
    @Override
    public boolean add(Object o)
    {
        if (isFull())
        {
            remove();
        }
        elements[(start + size) % elements.length] = o;
        size++;
        return true;
    }

    /**
     * The oldest element, which stays in the buffer.
     */
    @Override
    public Object get()
    {
        if (size == 0)
        {
            throw new BufferUnderflowException("The buffer is already empty");
        }
        return elements[start];
    }

    /**
     * Removes and returns the oldest element.
     */
    @Override
    public Object remove()
    {
        if (size == 0)
        {
            throw new BufferUnderflowException("The buffer is already empty");
        }
        Object element = elements[start];
        elements[start] = null;
        start = (start + 1) % elements.length;
        size--;
        return element;
    }

    @Override
    public void clear()
    {
        for (int i = 0; i < elements.length; i++)
        {
            elements[i] = null;
        }
        start = 0;
        size = 0;
    }

    @Override
    public Iterator iterator()
    {
        return new Iterator()
        {
            private int offset = 0;

            @Override
            public boolean hasNext()
            {
                return offset < size;
            }

            @Override
            public Object next()
            {
                if (offset >= size)
                {
                    throw new NoSuchElementException();
                }
                return elements[(start + offset++) % elements.length];
            }
        };
    }
}
