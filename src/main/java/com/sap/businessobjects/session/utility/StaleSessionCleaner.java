package com.sap.businessobjects.session.utility;

import java.util.Locale;
import java.util.Scanner;

/**
 * Main Class responsible for checking the given values are proper or not. 
 * If not proper values it sends some messages and closes the application.
 * If the given values are proper then it triggers the thread of Cleaner
 * class.
 * After The Cleaner thread start, it expect the exit option from the user.
 */
public class StaleSessionCleaner {
	
	private static final int NUMBER_OF_INPUT_ARGUMENTS = 5;
	
	public static void main(String[] args){
		
		// Application Heading Text
		System.out.println("\n**************************************************************");
		System.out.println("******** WELCOME TO STALE SESSION CLEANER APPLICATION ********");
		System.out.println("**************************************************************");
		// Checking for Incorrect Parameters.
		if(args.length < NUMBER_OF_INPUT_ARGUMENTS){
			System.out.println("\nWe have not received all the arguments.");
			System.out.println("\nPlease follow the command line as below :");
			System.out.println("java -jar StaleSessionCleaner.jar <BOE Admin userName> <Password> <System Name:port> <Authentication type> <Log file path>");
			System.out.println("For e.g. \"java -jar StaleSessionCleaner.jar Administrator AdminPass localhost:6400 secEnterprise C:\\\\Log\"");
			System.out.println("\nWe are Exiting.");
			return;
		}
		
		if(args.length > NUMBER_OF_INPUT_ARGUMENTS){
			System.out.println("\nWe have received more number of arguments.");
			System.out.println("\nPlease follow the command line as below :");
			System.out.println("java -jar StaleSessionCleaner.jar <BOE Admin userName> <Password> <System Name:port> <Authentication type> <Log file path>");
			System.out.println("For e.g. \"java -jar StaleSessionCleaner.jar Administrator AdminPass localhost:6400 secEnterprise C:\\\\Log\"");
			System.out.println("\nWe are Exiting");
			return;
		}
		
		//Initializing the Variables
		String userName = args[0];
		String password = args[1];
		String system = args[2];
		String authentication = args[3];
		String filePath = args[4];
		
		CleanerThread thread = new CleanerThread(userName,password,system,authentication,filePath);
		// The worker runs on its own thread while this thread blocks reading the console for the
		// exit command.
		thread.start();
		
		// Getting the Exit option during runtime.
		try{
			Scanner sc = new Scanner(System.in);
			
			
			//Loop for getting the continuous inputs 
				while(true){
					// Reads input one token at a time separated by whitespace, so "Exit" is
					// matched in any letter case. An end of input throws, and the code then prints
					// the abnormal-exit message without stopping the worker.
					String input = sc.next();
					if(input.trim().toLowerCase(Locale.ENGLISH).equals("exit")){
						sc.close();
						// This only asks the worker to stop. The JVM exits once the worker thread
						// leaves its loop.
						thread.stopThread();
						System.out.println("\nWe are Exiting. Please wait for some time.");
						return;
					}else{
						System.out.println("\nWrong Input. Program still continuing.");
					}
				}
				
		}catch(Exception e){
			System.out.println("\nSomething Abnormal Happened. We are Exiting.");
		}
	}
}
