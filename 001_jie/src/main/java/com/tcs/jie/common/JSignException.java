/*
 * Checked exception carrying only a message; it holds no numeric code.
 */
package com.tcs.jie.common;

public class JSignException extends Exception
{	
	public JSignException(String message)
	{
		super(message);
	}
}
