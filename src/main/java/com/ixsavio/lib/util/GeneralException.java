package com.ixsavio.lib.util;

/**
 * Report any problem that prevents the normal flow execution
 * Accept detail error
 * 
 */
public class GeneralException extends Exception
{
	private final String details;

	public GeneralException(String msg)
	{
		// A one-argument exception keeps the message as its details too, so toString adds no
		// details line.
		this(msg, msg);
	}

	public GeneralException(String msg, String details)
	{
		super(msg);
		this.details = details;
	}

	public String getDetails()
	{
		return details;
	}

	/**
	 * Build new exception from a common Exception
	 * 
	 * @param ex
	 */
	public GeneralException(Exception ex)
	{
		// Falls back to toString() when the message is null or blank, so the text names at least
		// the exception class.
		this((ex.getMessage() == null || ex.getMessage().trim().length() == 0) ? ex.toString() : ex.getMessage());
	}
	
	public String toString()
	{
		// Details are appended only when they are non-empty and differ from the message.
		return (details != null && !details.equals(getMessage()) && details.length() > 0) ? super.toString() + "\nDetails: " + details : super.toString();
	}

}
