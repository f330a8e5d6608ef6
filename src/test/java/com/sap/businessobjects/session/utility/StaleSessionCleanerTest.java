/*
 * Calls StaleSessionCleaner.main directly, capturing System.out and feeding System.in from a
 * string, to check how argument counts and console input are handled. The original streams are
 * saved in fields when the test object is built and put back in restore, which also clears
 * enterprise.store. Because run restores System.out only when main returns, the After method is
 * what undoes the redirect if main throws.
 */
package com.sap.businessobjects.session.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StaleSessionCleanerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Read when JUnit creates the test instance, which happens before any redirect, so these are
	 * the real console streams.
	 */
	private final PrintStream console = System.out;
	private final InputStream keyboard = System.in;

	@After
	public void restore() {
		System.setOut(console);
		System.setIn(keyboard);
		System.clearProperty("enterprise.store");
	}

	/** Runs main with the given console input and returns what it printed. */
	private String run(String input, String... args) throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes everything main prints reach the buffer before it is read.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
		StaleSessionCleaner.main(args);
		// Putting the console back straight away lets assertion failures print normally.
		System.setOut(console);
		return printed.toString("UTF-8");
	}

	@Test
	public void wrongArgumentCountsExitWithoutStartingTheWorker() throws Exception {
		File logDir = new File(temp.getRoot(), "logs");

		// Four arguments are one short of the five that main takes in the other calls here.
		String fewer = run("", "Administrator", "AdminPass", "localhost:6400", logDir.getPath());
		assertTrue(fewer.contains("We have not received all the arguments."));
		assertTrue(fewer.contains("java -jar StaleSessionCleaner.jar <BOE Admin userName> <Password>"));
		assertTrue(fewer.contains("We are Exiting."));

		String more = run("", "Administrator", "AdminPass", "localhost:6400", "secEnterprise", logDir.getPath(), "x");
		assertTrue(more.contains("We have received more number of arguments."));

		// The pause gives any worker that started by mistake time to create its log directory;
		// since the directory is still missing afterwards, no worker ran.
		Thread.sleep(500);
		assertFalse(logDir.exists());
	}

	@Test
	public void exitInAnyCaseEndsTheConsoleLoop() throws Exception {
		// The worker needs a store to try its logon against, even though the logon is meant to
		// fail.
		CleanerThreadTest.copyOfSampleStore(temp);
		File logDir = new File(temp.getRoot(), "logs");

		// The wrong password lets the worker end by itself after its refused logon.
		String printed = run("hello eXiT\n", "Administrator", "WrongPass", "localhost:6400", "secEnterprise",
				logDir.getPath());
		// The test expects the word hello to be rejected while the program keeps running, and the
		// mixed-case eXiT to end the loop.
		assertTrue(printed.contains("Wrong Input. Program still continuing."));
		assertTrue(printed.contains("We are Exiting. Please wait for some time."));
		assertFalse(printed.contains("Something Abnormal Happened."));
		// Waiting for the worker's error lets it finish before the temporary folder is deleted.
		CleanerThreadTest.awaitLog(logDir, "[Error] Exception : ");
	}
}
