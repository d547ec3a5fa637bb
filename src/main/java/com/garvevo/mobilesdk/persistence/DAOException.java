package com.garvevo.mobilesdk.persistence;

import com.garvevo.mobilesdk.BaseException;

/**
 * Thrown when a database operation of a DAO fails.
 */
public class DAOException extends BaseException {

	private static final long serialVersionUID = -1290271836150468377L;

	public DAOException(String message, Exception cause) {
		super(message, cause);
	}
}
