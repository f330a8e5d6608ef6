// Stand-in for the server's SDK (see README.md): not the real client, only what CleanerThread calls.
package com.crystaldecisions.sdk.properties;

public interface IProperty {

	Object getValue();
}
