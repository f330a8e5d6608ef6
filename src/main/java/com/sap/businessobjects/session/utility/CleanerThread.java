package com.sap.businessobjects.session.utility;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.ISessionMgr;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.IProperty;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This Class Deals with the Jar Functionality. This class should called by
 * StaleSessionCleaner class with the required parameters.
 * 
 * This Class has the required logic to connect to BOE by different authentication type
 * and get the all the live sessions from BOE and deletes the stale sessions.
 */

class CleanerThread extends Thread {

	/**
	 * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000. The worker loop wakes every 15 seconds
	 * but only logs on and cleans once this much time has passed since the last pass.
	 */
	private final long REFRESH_INTERVAL = 10 * 60 * 1000;
	/**
	 * Starts at 0, so the first call to isReconnectTime sees a huge gap and the first cleaning
	 * pass runs straight away.
	 */
	private long lastConnRefreshTime ;
	private String userName =null;
	private String password = null;
	private String system = null;
	private String authentication = null;
	private String filePath = null;
	private final AtomicBoolean running = new AtomicBoolean(false);
	private LogFileManager logFileManager;
	// Constructor which gets initialed Variables.
	public CleanerThread(String userName, String password,
			String system, String authentication, String filePath) {
		this.userName = userName;
		this.password = password;
		this.system = system;
		this.authentication = authentication;
		this.filePath = filePath;
		logFileManager = new LogFileManager();
	}
	
	// Run method will be always executed on thread start.
	public void run(){
		IInfoObject infoObject = null;
		IProperties properties = null;
		boolean isItFirstIteration =true;
		
		File file = null;
		
		// Set before the loop starts, so a stopThread call made later ends the loop at its next 15
		// second check.
		running.set(true);
		
		try {
			
			/**
			 * List of properties which we require to get from Connection Object.
			 */
			List<String> propertyList = new ArrayList<String>();
			
			// This property must stay first in the list: the loop below marks a session stale when
			// it sees it, and only properties read after that mark are written to the log.
			propertyList.add("SI_FAILOVER_AVAILABLE_UNTIL");
			propertyList.add("SI_NAME");
			propertyList.add("SI_OWNER");
			propertyList.add("SI_CREATION_TIME");
			propertyList.add("SI_LAST_ACCESS");
			propertyList.add("SI_LASTLOGONTIME");
			propertyList.add("SI_AUTHEN_METHOD");
			propertyList.add("SI_LOGON_CLIENT_TYPE");
			
			// Initializing.....
			
			StringBuilder initialOutputText = new StringBuilder();
			
			initialOutputText.append("\n\n##################################################\n");
			initialOutputText.append("\n[Info] [LOGIN] [" + new Date()
					+ "] Argument Values : userName: " + userName + " System: "
					+ system + " Authentication: " + authentication
					+ " filePath: " + filePath);
			

			// The log directory is created here if needed, and LogFileManager lists it on every
			// write, so it has to exist before the first writeToLogfile call.
			file = new File(filePath);

			if (!file.exists()) {
				initialOutputText.append("\n[Info] Directory does not exists. Creating...");
				file.mkdirs();
				initialOutputText.append("\n[Info] Directory Created. Going ahead..");
			}else{
				initialOutputText.append("\n[Info] Directory Exists. Going ahead..");
			}
			
			
			writeToLogfile(initialOutputText, file);
			
			// Only a stop request or an SDKException ends this loop. An interruption during the
			// sleep is printed and the loop goes on.
			while (true) {
				// Log on again once per refresh interval and clean the stale sessions.
				if(isReconnectTime()){
						
					ISessionMgr mgr = CrystalEnterprise.getSessionMgr();
					
					// A fresh session is opened on every pass and logged off at the end of the
					// pass, also when the query or a delete throws. An SDKException from any pass
					// leaves the loop, so the thread stops for good after one failure.
					IEnterpriseSession session = mgr.logon(userName, password,
							system, authentication);
		
					StringBuilder outputText = new StringBuilder();
					
					try {
					outputText.append("\n\n**********************************************\n");
					outputText.append("[Debug] [" + new Date() + "] Login is Successful.\n");
											
					if(isItFirstIteration){
						System.out.println("\nThe arguments passed are valid and logon is succesful and the StaleSessionCleaner is executing. Please refer"
								+ " the latest created log file at "+filePath+" for more information.");
						System.out.println("\nThe script runs and clears the stale session for every 10 min interval.");
						isItFirstIteration = false;
					}
		
					System.out.println("\n*******If you want to Exit anytime, type \"Exit\" and hit enter.*******");
		
					IInfoStore iStore = (IInfoStore) session
							.getService("InfoStore");
		
					String strQuery = "SELECT SI_NAME, SI_OWNER, SI_CREATION_TIME, SI_LAST_ACCESS, SI_LASTLOGONTIME, "
							+ "SI_AUTHEN_METHOD, SI_LOGON_CLIENT_TYPE, SI_FAILOVER_AVAILABLE_UNTIL FROM CI_SYSTEMOBJECTS"
							+ " WHERE SI_KIND = 'Connection' AND SI_AUTHEN_METHOD != 'server-token'";
					
					IInfoObjects iObjs = iStore.query(strQuery);
		
					int counter = iObjs.getResultSize();
					
					int staleSessionCount = 0;
							
					// An empty result usually means the logon user cannot see other users'
					// Connection objects, not that no session is live.
					if (counter == 0) 
					{
						System.out.println("\nCan't find any Live connection. Please check, if user has the authority to "
								+ "see all Connection Object.");
						
						outputText.append("[Error] Can't find any Live connection. Please check, if user has the authority to see "
								+ "all Connection Object.");
					}
		
					if (counter > 0) {
						
						outputText.append("[Debug] Total Live Sessions count : " + counter);
						
						// Looping connection Objects to find the stale sessions.
						for (int i = 0; i < counter; i++) {
							
							boolean isItStaleSession = false;
							
							infoObject = (IInfoObject) iObjs.get(i);
							
							// Properties of Each Connection Obj
							properties = infoObject.properties();
		
							for (String propertyName : propertyList) {
								
								IProperty property = properties.getProperty(propertyName);
								
								if (property != null) {
									// A Connection object that has SI_FAILOVER_AVAILABLE_UNTIL set
									// is treated as stale. It is counted once and its remaining
									// properties are logged.
									if(propertyName.equals("SI_FAILOVER_AVAILABLE_UNTIL")){
										isItStaleSession = true;
										outputText.append("\n[Debug] This session is staled session\n[Debug] ");
										staleSessionCount ++;
									}
									if(isItStaleSession && !propertyName.equals("SI_FAILOVER_AVAILABLE_UNTIL")){
										outputText.append(propertyName+" = "+property.getValue()+"\t");
										}
								
								}
							}
							
							// A session with SI_FAILOVER_AVAILABLE_UNTIL set is stale and gets deleted.
							if (isItStaleSession) {
								// Deletes the object on the server straight away, with no separate
								// commit step.
								infoObject.deleteNow();
							}
		
						}
						
						outputText.append("\n[Debug] Total Stale Sessions Cleaned : " + staleSessionCount);
					}
		
					} finally {
					session.logoff();
					}
					
					outputText.append("\n[Debug] Logged off Successful.");
					
					writeToLogfile(outputText, file);
					
				}
				// Check for a stop request every 15 seconds.
				try {
					// The stop flag is checked before the sleep, so after "Exit" the thread can
					// still take up to 15 seconds to finish, plus any pass that is running.
					if(!running.get()) break;
					Thread.sleep(15*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (SDKException e) {
			
			StringBuilder exceptionOutputText = new StringBuilder();
			
			exceptionOutputText.append("[Error] Exception : " + e.getMessage());
			
			// The file is null here if the exception came before it was set.
			writeToLogfile(exceptionOutputText, file);
			
			System.out.println("\nThe arguments passed are invalid and logon is unsuccesful. There is an exception. Please refer"
					+ " the latest created log file at "+filePath+" for more information.");
			
			System.out.println("\n******* If you want to Exit anytime, type \"Exit\" and hit enter.*******");
		}
		
	}
	// This method should be called for the explicit exit.
	public void stopThread(){
		// Only clears the flag and does not interrupt the thread, so a pass in progress always
		// runs to the end.
		running.set(false);
	}
	
	// This method should be used for writing output to the log files.
	
	private void writeToLogfile(StringBuilder outputText, File filePath) 
	{
		BufferedWriter fbw = null;
		
		// Empty or null text is skipped so that no blank entries are added and no new log file is
		// chosen.
		if (outputText != null && outputText.length() > 0)
		{
			try
			{
				// Picks the file again on every write, so rollover can happen between any two
				// entries.
				String fileToWrite = logFileManager.getFileNameToWrite(filePath);
				// Opened in append mode with UTF-8, so each entry is added to the end of the
				// current log file.
				fbw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath + File.separator+ fileToWrite, true),"UTF-8"));
				
				if (fbw != null) 
				{
					fbw.write(outputText.toString());
					fbw.write("\n");
					fbw.flush();
				}
			} catch (Exception e) 
			{
				System.out.println("Buffer Writing faced some exception. Type : " +  e);
			} finally 
			{
				if (fbw != null) 
				{
					try 
					{
						fbw.close();
					} catch (IOException e) 
					{
						System.out.println("Buffer closing faced some exception. Type : " + e);
					}
				}
			}
		}
	}
	
	private boolean isReconnectTime(){
		
		boolean reconnect = false;

		long currenttime = System.currentTimeMillis();

		// Also true if the system clock jumps forward. A backward jump delays the next pass until
		// the gap reaches the interval again.
		if ((currenttime - lastConnRefreshTime) >= REFRESH_INTERVAL) {
			reconnect = true;
			lastConnRefreshTime = currenttime;
		}

		return reconnect;
		
	}
	
}
