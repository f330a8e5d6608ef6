/*
 * Checks LogFileManager.getFileNameToWrite on three directories. An empty one gives trace file 1,
 * and among existing trace files the highest number is chosen, compared as a number rather than as
 * text. A move to the next number happens only once the current file is over 10 MiB, and in that
 * case the test expects file 1 to be deleted.
 */
package com.sap.businessobjects.session.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogFileManagerTest {

	/**
	 * 10 × 1024 × 1024 = 10,485,760 bytes, the size at which rollover is checked.
	 */
	private static final long TEN_MIB = 10 * 1024 * 1024;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final LogFileManager manager = new LogFileManager();

	private static File trace(File dir, int number) {
		return new File(dir, "StaleSessionCleaner_Traces_" + number + ".log");
	}

	@Test
	public void picksTheHighestNumberAndRollsOverOnlyPastTenMiB() throws Exception {
		File empty = temp.newFolder();
		assertEquals("StaleSessionCleaner_Traces_1.log", manager.getFileNameToWrite(empty));

		File twoFiles = temp.newFolder();
		trace(twoFiles, 2).createNewFile();
		trace(twoFiles, 10).createNewFile();
		// Sorting names as text would put 2 after 10, so this proves the numbers themselves are
		// compared.
		assertEquals("StaleSessionCleaner_Traces_10.log", manager.getFileNameToWrite(twoFiles));

		File full = temp.newFolder();
		for (int i = 1; i <= 5; i++) {
			trace(full, i).createNewFile();
		}
		// setLength grows the file without writing any data, which makes a 10 MiB file cheap to
		// produce.
		try (RandomAccessFile current = new RandomAccessFile(trace(full, 5), "rw")) {
			// A file of exactly 10 MiB keeps its name and deletes nothing, so the limit is
			// strictly greater than.
			current.setLength(TEN_MIB);
			assertEquals("StaleSessionCleaner_Traces_5.log", manager.getFileNameToWrite(full));
			assertTrue(trace(full, 1).exists());

			// One byte over the limit moves on to file 6, removes file 1 and keeps file 2.
			current.setLength(TEN_MIB + 1);
			assertEquals("StaleSessionCleaner_Traces_6.log", manager.getFileNameToWrite(full));
			assertFalse(trace(full, 1).exists());
			assertTrue(trace(full, 2).exists());
		}
	}
}
