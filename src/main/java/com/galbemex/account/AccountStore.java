package com.galbemex.account;

/**
 * Account constants.
 */
public final class AccountStore {
	/** Default refresh interval of the account data, in seconds. */
	public static final int DEFAULT_REFRESH_INTERVAL = 1800;
	/** Account state once a session id was obtained. */
	public static final int LOGGED_IN = 1;
}
