// Stand-in for the server's SDK (see README.md): not the real client, only what CleanerThread calls.
package com.crystaldecisions.sdk.framework;

public class CrystalEnterprise {

	public static ISessionMgr getSessionMgr() {
		return new SessionMgr();
	}
}
