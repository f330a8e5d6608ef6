// Stand-in for the server's SDK (see README.md): not the real client, only what CleanerThread calls.
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

public interface ISessionMgr {

	IEnterpriseSession logon(String user, String password, String system, String authentication) throws SDKException;
}
