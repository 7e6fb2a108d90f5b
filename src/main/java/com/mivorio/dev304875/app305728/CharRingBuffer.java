package com.mivorio.dev304875.app305728;

import java.util.NoSuchElementException;

/**
 * A circular buffer implementation with optional overflow overwriting
 * and limited API.
 */
public final class CharRingBuffer
{
  final char[] buffer;

  int head;

  int size;

  int mask;

  public CharRingBuffer(int cap)
  {
    int size;
    if (cap < 4)
    {
      size = 4;
    } else
    {
      // Round up to the next power of two
      int i = cap - 1;
      i |= i >>> 1;
      i |= i >>> 2;
      i |= i >>> 4;
      i |= i >>> 8;
      i |= i >>> 16;
      size = i + 1;
    }
    buffer = new char[size];
    mask = buffer.length - 1;
  }

  public final int free()
  {
    return buffer.length - size;
  }

  public final void addFirst(char c)
  {
    head = (head - 1) & mask;
    buffer[head] = c;
    if (size != buffer.length)
    {
      size++;
    }
  }

  public final boolean endsWith(CharSequence seq)
  {
    if (size < seq.length())
    {
      return false;
    }

    int length = seq.length();
    int start = (head + (size - seq.length()));
    for (int i = 0; i < length; i++)
    {
      if (buffer[((i + start) & mask)] != seq.charAt(i))
      {
        return false;
      }
    }
    return true;
  }

  public final boolean endsWith(char[] chars)
  {
    if (size < chars.length)
    {
      return false;
    }

    int length = chars.length;
    int start = (head + (size - chars.length));
    for (int i = 0; i < length; i++)
    {
      if (buffer[((i + start) & mask)] != chars[i])
      {
        return false;
      }
    }
    return true;
  }

  public final char removeFirst()
  {
    if (size == 0)
    {
      throw new NoSuchElementException();
    }
    char e = buffer[head];
    head = (head + 1) & mask;
    size--;
    return e;
  }

  public final boolean addLast(char c)
  {
    buffer[((head + size) & mask)] = c;
    if (size == buffer.length)
    {
      head = (head + 1) & mask;
    } else
    {
      size++;
    }
    return true;
  }

  public final char peekFirst()
  {
    return size == 0 ? '\u0000' : buffer[head];
  }

  public final char peekLast()
  {
    return size == 0 ? '\u0000' : buffer[((head + size - 1) & mask)];
  }

  public final String toString()
  {
    char[] result = new char[size];
    if (size > 0)
    {
      int end = (head + size) & mask;
      if (head < end)
      {
        System.arraycopy(buffer, head, result, 0, size);
      } else if (head == 0)
      {
        System.arraycopy(buffer, 0, result, 0, size);
      } else if (head >= end)
      {
        int fillIndex = buffer.length - head;
        System.arraycopy(buffer, head, result, 0, fillIndex);
        System.arraycopy(buffer, 0, result, fillIndex, end);
      }
    }
    return new String(result);
  }
}
