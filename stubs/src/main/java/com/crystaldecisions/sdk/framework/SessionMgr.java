// Stand-in for the server's SDK (see README.md): not the real client, only what CleanerThread calls.
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Logs on against the store, the properties file named by the system property enterprise.store,
 * read afresh at each logon.
 */
class SessionMgr implements ISessionMgr {

	public IEnterpriseSession logon(String user, String password, String system, String authentication)
			throws SDKException {
		String storeName = System.getProperty("enterprise.store");
		if (storeName == null) {
			throw new SDKException("No store is set: start with -Denterprise.store=<file>");
		}
		Path storeFile = Paths.get(storeName);
		Properties store = new Properties();
		try (InputStream in = Files.newInputStream(storeFile)) {
			store.load(in);
		} catch (IOException e) {
			throw new SDKException("Can't read the store " + storeFile + ": " + e);
		}
		if (!system.equals(store.getProperty("system"))) {
			throw new SDKException("The system " + system + " is not known to this server.");
		}
		if (!password.equals(store.getProperty(authentication + "." + user))) {
			throw new SDKException("Logon failed: the user name, password or authentication " + authentication
					+ " is wrong.");
		}
		InfoStore infoStore = new InfoStore(storeFile, store);
		return new IEnterpriseSession() {
			public Object getService(String name) throws SDKException {
				if (!"InfoStore".equals(name)) {
					throw new SDKException("The service " + name + " is not served.");
				}
				return infoStore;
			}

			public void logoff() {
				// Nothing is held open: the store is read at logon and written at each delete.
			}
		};
	}
}
