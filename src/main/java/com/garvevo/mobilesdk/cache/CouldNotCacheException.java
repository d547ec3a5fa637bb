package com.garvevo.mobilesdk.cache;

import com.garvevo.mobilesdk.BaseException;

/**
 * The exception is thrown when some (local) resource cannot be cached.
 */
public class CouldNotCacheException extends BaseException {

    /** Serial Version UID for this Class */
    private static final long serialVersionUID = -2769941074286797223L;

    /**
     * Creates a new {@link CouldNotCacheException} with a cause and an error message.
     * 
     * @param message
     *            the detail error message
     * @param cause
     *            the cause for the exception
     */
    public CouldNotCacheException(String message, Throwable cause) {
        // Every constructor only delegates to BaseException; this class adds no state of its own.
        super(message, cause);
    }
    
    /**
     * Creates a new {@link CouldNotCacheException} with a detail error message.
     * 
     * @param message
     *            the detail error message
     */
    public CouldNotCacheException(String message) {
        super(message);
    }
    
    /**
     * Creates a new {@link CouldNotCacheException} with a cause.
     * 
     * @param cause
     *            the cause for the exception
     */
    public CouldNotCacheException(Throwable cause) {
        super(cause);
    }
    

    /**
     * Creates a new basic {@link CouldNotCacheException} without any attributes set.
     */
    public CouldNotCacheException() {
        super();
    }
}
