package com.sap.businessobjects.session.utility;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Rolls trace files named StaleSessionCleaner_Traces_<n>.log, where n starts at 1 and the highest
 * n is the current file.
 */
public class LogFileManager {

	private final int MAX_LOG_FILES_TO_KEEP = 5;
	/**
	 * 10 MiB = 10485760 bytes. A file rolls only after it is already larger than this, so a file
	 * can go past the limit by one entry.
	 */
	private final long MAX_LOG_FILE_SIZE = 1024 * 1024 * 10;
	private final String FILE_NAME_PREFIX = "StaleSessionCleaner_Traces_";
	private final String FILE_NAME_SUFFIX = ".log";

	/**
	 * Checks the LogFile to be used for writing , by checking the file
	 * for the size of MAX_LOG_FILE_SIZE. If it exceeds, the file number will be increamented 
	 * by 1 and the oldest one will be deleted once MAX_LOG_FILES_TO_KEEP files exist. 
	 */

	public String getFileNameToWrite(File filePath) {

		String fileToWrite = getCurrectFileToWriteTrace(filePath);

		File file = new File(filePath + File.separator + fileToWrite);

		// Returns 0 for a file that does not exist yet, so a new directory starts with number 1.
		long fileSize = file.length();

		if (fileSize > MAX_LOG_FILE_SIZE) {
			fileToWrite = getNextSequencedFileName(fileToWrite);
			// The oldest file is looked up before the new file is created, so there are 5 files at
			// the most once rollover has happened. For example, with files 1 to 5 present, file 1
			// is deleted and file 6 is written next.
			String filenameToDelete = getOldestLogFileToDelete(filePath);
			if (filenameToDelete != null) {
				File fileToDelete = new File(filePath + File.separator
						+ filenameToDelete);
				fileToDelete.delete();
			}
		}
		return fileToWrite;

	}

	/**
	 * Returns the Next file name by increasing the current file number by one 
	 */
	private String getNextSequencedFileName(String lastFileName) {
		String newFileName = null;
		// The number is the text between the prefix and ".log". For example,
		// "StaleSessionCleaner_Traces_7.log" gives 7, and the next file name is ..._8.log.
		int startIndex = FILE_NAME_PREFIX.length();
		int endIndex = lastFileName.indexOf(FILE_NAME_SUFFIX);
		String fileNumberInString = lastFileName.substring(startIndex,
				endIndex);
		int fileNumber = 0;
		try {
			fileNumber = Integer.parseInt(fileNumberInString);
			newFileName = FILE_NAME_PREFIX
					+ (fileNumber + 1)
					+ FILE_NAME_SUFFIX;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// If the name does not parse as a number, the same file name is returned, so the
			// oversized file keeps growing.
			newFileName = lastFileName;
		}

		return newFileName;
	}
	
	

	/**
	 * Gets the proper name of the file for writing the content to file.
	 */

	private String getCurrectFileToWriteTrace(File filePath) {

		String fileToWrite = null;
		// Starts at 1, so matching files whose number is 0 or does not parse are never picked as
		// the current file.
		int maxFileNumber = 1;
		String[] filesUnderDirectory = filePath.list();
		Set<String> relatedFilesUnderDirectory = new HashSet<String>();

		for (int i = 0; i < filesUnderDirectory.length; i++) {
			if (filesUnderDirectory[i].startsWith(FILE_NAME_PREFIX)
					&& filesUnderDirectory[i].endsWith(FILE_NAME_SUFFIX)) {
				relatedFilesUnderDirectory.add(filesUnderDirectory[i]);
			}
		}

		if (relatedFilesUnderDirectory.size() == 0) {
			fileToWrite = FILE_NAME_PREFIX + maxFileNumber + FILE_NAME_SUFFIX;
			return fileToWrite;
		}

		Iterator<String> itr = relatedFilesUnderDirectory.iterator();

		while (itr.hasNext()) {

			String fileName = itr.next();

			int startIndex = FILE_NAME_PREFIX.length();

			int endIndex = fileName.indexOf(FILE_NAME_SUFFIX);

			String fileNumberInString = fileName.substring(startIndex,
					endIndex);

			int fileNumber = 0;
			try {
				fileNumber = Integer.parseInt(fileNumberInString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			if (fileNumber >= maxFileNumber) {
				maxFileNumber = fileNumber;
				fileToWrite = fileName;
			}
		}
		return fileToWrite;
	}
	
	/**
	 * Gets the log file with the lowest number, so that it can be deleted
	 * once the count reaches MAX_LOG_FILES_TO_KEEP.
	 */

	private String getOldestLogFileToDelete(File filePath) {

		String oldestLogFile = null;
		// Any file numbered 1000000 or more is never chosen for deletion.
		int minFileNumber = 1000000;
		String[] filesUnderDirectory = filePath.list();
		Set<String> relatedFilesUnderDirectory = new HashSet<String>();

		for (int i = 0; i < filesUnderDirectory.length; i++) {
			if (filesUnderDirectory[i].startsWith(FILE_NAME_PREFIX)
					&& filesUnderDirectory[i].endsWith(FILE_NAME_SUFFIX)) {
				relatedFilesUnderDirectory.add(filesUnderDirectory[i]);
			}
		}

		// Nothing is deleted until at least MAX_LOG_FILES_TO_KEEP matching files exist.
		if (relatedFilesUnderDirectory.size() < MAX_LOG_FILES_TO_KEEP) {
			return null;
		}

		Iterator<String> itr = relatedFilesUnderDirectory.iterator();

		while (itr.hasNext()) {

			String fileName = itr.next();

			int startIndex = FILE_NAME_PREFIX.length();

			int endIndex = fileName.indexOf(FILE_NAME_SUFFIX);

			String fileNumberInString = fileName.substring(startIndex,
					endIndex);

			int fileNumber = 0;
			try {
				fileNumber = Integer.parseInt(fileNumberInString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			if (fileNumber < minFileNumber) {
				minFileNumber = fileNumber;
				oldestLogFile = fileName;
			}
		}
		return oldestLogFile;
	}


}
