/*
 * Runtime exception that carries the CipherSession whose setup rejected the passphrase or key.
 */
package com.alraren;

/**
 * Session Exception
 *
 */
final class SessionException extends RuntimeException {
	final CipherSession	session;
	
	public SessionException(CipherSession session, String message) {
		super(message);
		this.session = session;
	}
}
