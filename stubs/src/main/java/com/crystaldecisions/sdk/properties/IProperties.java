// Stand-in for the server's SDK (see README.md): not the real client, only what CleanerThread calls.
package com.crystaldecisions.sdk.properties;

public interface IProperties {

	/** Returns null where the object lacks the property. */
	IProperty getProperty(String name);
}
