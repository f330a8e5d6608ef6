// Stand-in for the server's SDK (see README.md): not the real client, only what CleanerThread calls.
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IEnterpriseSession {

	Object getService(String name) throws SDKException;

	void logoff();
}
