// Stand-in for the server's SDK (see README.md): not the real client, only what CleanerThread calls.
package com.crystaldecisions.sdk.exception;

public class SDKException extends Exception {

	public SDKException(String message) {
		super(message);
	}
}
