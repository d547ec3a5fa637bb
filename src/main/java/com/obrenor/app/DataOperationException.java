package com.obrenor.app;

/**
 * A data operation (web service call, parse of its reply, data store access) that failed. It carries an error
 * code (a TAP or S3 code, or one of the data layer's own such as "android_4000" for no connection and
 * "null_error" for an empty reply) that the caller maps to a message.
 */
public class DataOperationException extends Exception
{
	private static final long serialVersionUID = 1L;

	private String errorCode;
	private String detailMessage;
	private boolean userFriendlyMessage;

	public DataOperationException(String message)
	{
		this(message, false);
	}

	/**
	 * @param userFriendlyMessage true if the message can be shown to the user as it is
	 */
	public DataOperationException(String message, boolean userFriendlyMessage)
	{
		super(message);
		this.userFriendlyMessage = userFriendlyMessage;
	}

	public DataOperationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(String errorCode)
	{
		this.errorCode = errorCode;
	}

	public String getDetailMessage()
	{
		return detailMessage;
	}

	public void setDetailMessage(String detailMessage)
	{
		this.detailMessage = detailMessage;
	}

	public boolean isUserFriendlyMessage()
	{
		return userFriendlyMessage;
	}
}
