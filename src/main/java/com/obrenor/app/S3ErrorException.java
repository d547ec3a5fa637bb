/*
 * Carries an error code from the S3 server plus a request time and a server time that callers set,
 * letting code test for a clock mismatch. Both times stay 0 until set, and toString prints the
 * code, detail message, user-friendly flag and both times in angle brackets.
 */
package com.obrenor.app;

/**
 * S3 ErrorException<br>
 * Exception defining an error from the S3 server.
 * 
 */
public class S3ErrorException extends DataOperationException
{
    private long requestTime = 0;
    private long serverTime = 0;
    
    public S3ErrorException(String errorCode)
    {
        super(errorCode, true);
    }
    
    public long getRequestTime()
    {
        return requestTime;
    }
    
    public void setRequestTime(long requestTime)
    {
        this.requestTime = requestTime;
    }
    
    public long getServerTime()
    {
        return serverTime;
    }
    
    public void setServerTime(long serverTime)
    {
        this.serverTime = serverTime;
    }
    
    public boolean isDateTimeDiscrepancyError()
    {
        // True whenever the two differ, even if only one was set: request 1000 with server unset
        // gives 1000 != 0, true; both unset gives false.
        return (requestTime != serverTime);
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<");
        sb.append("errorCode=").append(getErrorCode());
        sb.append(", detailMessage=").append(getDetailMessage());
        sb.append(", userFriendlyMessage=").append(isUserFriendlyMessage());
        sb.append(", requestTime=").append(requestTime);
        sb.append(", serverTime=").append(serverTime);
        sb.append(">");
        return sb.toString();
    }
}
