// Stand-in for the server's SDK (see README.md): not the real client, only what CleanerThread calls.
package com.crystaldecisions.sdk.occa.infostore;

public interface IInfoObjects {

	int getResultSize();

	Object get(int index);
}
