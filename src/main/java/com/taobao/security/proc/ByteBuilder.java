/*
 * Collects appended bytes in a growable array, tracking both the bytes written and the current
 * capacity.
 */
package com.taobao.security.proc;

public class ByteBuilder
{

	private int length;
	private int size;
	private static final int DEFAULT_SIZE = 1024;

	private byte[] data;

	public ByteBuilder()
	{
		data = new byte[DEFAULT_SIZE];
		length = 0;
		size = DEFAULT_SIZE;
	}

	public ByteBuilder(int size)
	{
		if (size <= 0)
			throw new IllegalArgumentException("size <= 0");
		data = new byte[size];
		length = 0;
		this.size = size;
	}

	public int getlength()
	{
		return length;
	}

	/**
	 * Returns the internal array itself; only its first getlength() bytes were written.
	 */
	public byte[] getByteArray()
	{
		return data;
	}

	public void append(byte[] data)
	{
		append(data, data.length);
	}
	
	public void append(byte[] data,int len)
	{
		if (length + len > size)
			increase(len);
		System.arraycopy(data, 0, this.data, length, len);
		length += len;
	}

	private void increase(int len)
	{
		// The new capacity is length plus twice the incoming length: with 1000 of 1024 bytes used,
		// appending 100 grows the array to 1200.
		byte[] dataTemp = new byte[length + len * 2];
		System.arraycopy(data, 0, dataTemp, 0, length);
		data = dataTemp;
		size = length + len * 2;
	}

}
