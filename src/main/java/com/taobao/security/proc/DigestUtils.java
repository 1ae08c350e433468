package com.taobao.security.proc;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 摘要计算的工具类，结果以十六进制字符串返回。
 */
public class DigestUtils
{
	private static final String MD5 = "MD5";
	private static final String SHA1 = "SHA-1";
	private static final String SHA256 = "SHA-256";

	/**
	 * Calculates the MD5 digest of the stream and returns it as a hex string.
	 *
	 * @param input
	 *            the stream to read
	 */
	public static String md5ToHex(InputStream input) throws IOException
	{
		return digest(input, MD5);
	}

	public static String sha1ToHex(InputStream input) throws IOException
	{
		return digest(input, SHA1);
	}
	
	public static String sha256ToHex(InputStream input)throws IOException
	{
		return digest(input,SHA256);
	}

	/**
	 * Reads the stream to its end and returns its digest as a hex string,
	 * or null on failure.
	 */
	private static String digest(InputStream input, String algorithm)
	{
		// Any failure, including an unknown algorithm or a read error, is printed and null is
		// returned.
		String strReturn = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance(algorithm);
			final int STREAM_BUFFER_LENGTH = 1024;
			byte[] buffer = new byte[STREAM_BUFFER_LENGTH];
			// Reads until read() returns -1. The stream is left open, so the caller still owns it.
			int read = input.read(buffer, 0, STREAM_BUFFER_LENGTH);
			while (read > -1)
			{
				md.update(buffer, 0, read);
				read = input.read(buffer, 0, STREAM_BUFFER_LENGTH);
			}
			strReturn = HexUtil.bytesToHexString(md.digest());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return strReturn;
	}
	
	/**
	 * Returns the SHA-256 hex string of the whole array, or null on failure.
	 */
	public static String sha256ToHex(byte[] data)
	{
		return digest(data,SHA256);
	}
	
	private static String digest(byte[] data,String algorithm)
	{
		String strReturn = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(data, 0,data.length);
			strReturn = HexUtil.bytesToHexString(md.digest());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return strReturn;
	
	}
	
}
