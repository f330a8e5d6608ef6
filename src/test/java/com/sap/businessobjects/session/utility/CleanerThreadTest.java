/*
 * Runs CleanerThread against a copy of the sample store in a temporary folder and checks both its
 * trace log and what is left in the store afterwards. The store is chosen through the
 * enterprise.store system property, so copyOfSampleStore has to run before the thread starts, and
 * clearStore removes the property after each test so it cannot leak into the next one. The worker
 * runs on its own thread, so the tests poll its first trace file through awaitLog before asserting
 * on it. StaleSessionCleanerTest reuses both static helpers.
 */
package com.sap.businessobjects.session.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the worker against a copy of the stand-in server's sample store. */
public class CleanerThreadTest {

	/**
	 * JUnit gives each test a fresh empty root and deletes it afterwards, so store and log paths
	 * never collide between tests.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@After
	public void clearStore() {
		System.clearProperty("enterprise.store");
	}

	/** Points the stand-in server at a copy of the sample store and returns the copy. */
	static Path copyOfSampleStore(TemporaryFolder temp) throws IOException {
		Path store = temp.getRoot().toPath().resolve("store.properties");
		// The source path is relative to the working directory, so the tests must run from the
		// folder that holds stubs; Files.copy throws if the target exists, so this can be called
		// once per test only.
		Files.copy(Paths.get("stubs", "store.properties"), store);
		System.setProperty("enterprise.store", store.toString());
		return store;
	}

	/** Waits for the worker's first trace file to hold the text, and returns the file's text. */
	static String awaitLog(File logDir, String text) throws Exception {
		// Only trace file number 1 is watched, which holds because every test starts with a new,
		// empty log directory.
		File log = new File(logDir, "StaleSessionCleaner_Traces_1.log");
		// 100 tries of 100 ms give the worker about 10 seconds before the test fails.
		for (int i = 0; i < 100; i++) {
			if (log.exists()) {
				// The file is read again on each try because the worker may still be appending,
				// and a partial write just leads to another round.
				String content = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
				if (content.contains(text)) {
					return content;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No \"" + text + "\" in " + log);
	}

	/**
	 * Reads the store back so the test can see which objects the cleaning pass removed.
	 */
	private static Properties load(Path store) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(store)) {
			properties.load(in);
		}
		return properties;
	}

	@Test
	public void cleaningPassDeletesTheStaleSessionsAndStopsOnRequest() throws Exception {
		Path store = copyOfSampleStore(temp);
		File logDir = new File(temp.getRoot(), "logs");
		CleanerThread thread = new CleanerThread("Administrator", "AdminPass", "localhost:6400", "secEnterprise",
				logDir.getPath());
		thread.start();

		// The logoff line marks the end of a pass, so the counts asserted below are already in the
		// file.
		String log = awaitLog(logDir, "Logged off Successful.");
		// The sample store is expected to give three live sessions and two cleaned ones, and jdoe
		// must never appear in the log.
		assertTrue(log.contains("Total Live Sessions count : 3"));
		assertTrue(log.contains("SI_NAME = Administrator\tSI_OWNER = Administrator\t"));
		assertTrue(log.contains("SI_NAME = msmith\tSI_OWNER = msmith\t"));
		assertTrue(log.contains("SI_AUTHEN_METHOD = secLDAP\t"));
		assertFalse(log.contains("jdoe"));
		assertTrue(log.contains("Total Stale Sessions Cleaned : 2"));

		Properties left = load(store);
		// Objects 101 and 103 lose every line, not just SI_KIND, while the other Connection
		// objects and the Server object 105 stay.
		assertEquals(null, left.getProperty("101.SI_KIND"));
		assertEquals(null, left.getProperty("103.SI_KIND"));
		assertEquals("Connection", left.getProperty("102.SI_KIND"));
		assertEquals("Connection", left.getProperty("104.SI_KIND"));
		assertEquals("Server", left.getProperty("105.SI_KIND"));

		// The worker must react to stopThread within the 20-second join, otherwise isAlive stays
		// true and the test fails.
		thread.stopThread();
		thread.join(20000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void refusedLogonIsLoggedAndEndsTheWorker() throws Exception {
		Path store = copyOfSampleStore(temp);
		// This byte snapshot proves that a refused logon leaves the store exactly as it was.
		byte[] before = Files.readAllBytes(store);
		File logDir = new File(temp.getRoot(), "logs");
		CleanerThread thread = new CleanerThread("Administrator", "WrongPass", "localhost:6400", "secEnterprise",
				logDir.getPath());
		thread.start();
		// No stopThread call is made here: the worker has to end on its own after the refused
		// logon.
		thread.join(10000);

		assertFalse(thread.isAlive());
		// The directory is expected to be created and logged before the logon error is written.
		assertTrue(awaitLog(logDir, "[Error] Exception : ").contains("Directory Created."));
		assertArrayEquals(before, Files.readAllBytes(store));
	}

	@Test
	public void storeWithoutConnectionsIsReported() throws Exception {
		// This store accepts the logon but holds only a Server object, id 7, and no Connection;
		// ISO-8859-1 matches the encoding Properties.load reads.
		Path store = temp.newFile("empty.properties").toPath();
		Files.write(store, "system=localhost:6400\nsecEnterprise.Administrator=AdminPass\n7.SI_KIND=Server\n"
				.getBytes(StandardCharsets.ISO_8859_1));
		System.setProperty("enterprise.store", store.toString());
		File logDir = new File(temp.getRoot(), "logs");
		CleanerThread thread = new CleanerThread("Administrator", "AdminPass", "localhost:6400", "secEnterprise",
				logDir.getPath());
		thread.start();

		String log = awaitLog(logDir, "Logged off Successful.");
		// The thread is asked to stop but not joined, since only the log contents are checked.
		thread.stopThread();
		assertTrue(log.contains("[Error] Can't find any Live connection"));
		assertFalse(log.contains("Total Stale Sessions Cleaned"));
	}
}
