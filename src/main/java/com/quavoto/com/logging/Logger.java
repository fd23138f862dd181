/*
 * Offers static logging calls under the type "com", all routed through the one GeneralLogger
 * instance held in the static field logger. The init method builds an instance whose setup in
 * GeneralLogger.init ends by calling setLogger, which stores a new Logger with a single "com"
 * level in that field. Until then every logging method does nothing and every is...Enabled method
 * returns false.
 */
package com.quavoto.com.logging;

import org.apache.log4j.Level;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class Logger extends GeneralLogger{
	
	/**
	 * Matches the key setLogger writes, so the collapsed level applies to every call made through
	 * this class.
	 */
	static final String LOGGER_TYPE = "com";
	
	/**
	 * Only GeneralLogger.setLogger assigns this; the constructors here do not.
	 */
	static Logger logger = null;
	
	private Logger(String filePath, String fileName,Map logLevel) {
		super(filePath,fileName,logLevel);
	}
	
	/**
	 * Sets up logging to the console and to fileName in filePath; logLevel maps types to Levels.
	 */
	public static void init(String filePath, String fileName, Map logLevel){
		// The new object is not kept here; building it sets the static logger as a side effect,
		// and only when the log file opens.
		new Logger(filePath,fileName,logLevel);
	}
	
	protected Logger(org.apache.log4j.Logger  logger,Map logLevel){
		super(logger,logLevel);		
	}
	
	private static boolean checkInit(){
		if(logger == null){
			return false;
		}else{
			return true;
		}
	}
	
	public static boolean isTraceEnabled(){
		if(checkInit()){
			return logger.isTraceEnabled(LOGGER_TYPE);
		}else{
			return false;
		}
	}
	
	public static boolean isDebugEnabled(){
		if(checkInit()){
			return logger.isDebugEnabled(LOGGER_TYPE);
		}else{
			return false;
		}		
	}
	
	public static boolean isInfoEnabled(){
		if(checkInit()){
			return logger.isInfoEnabled(LOGGER_TYPE);
		}else{
			return false;
		}		
	}

	public static boolean isWarnEnabled(){
		if(checkInit()){
			return logger.isWarnEnabled(LOGGER_TYPE);
		}else{
			return false;
		}
	}

	public static boolean isErrorEnabled(){
		if(checkInit()){
			return logger.isErrorEnabled(LOGGER_TYPE);
		}else{
			return false;
		}
	}

	public static void debug(String message){
		if(checkInit()){
			logger.log(LOGGER_TYPE,message,Level.DEBUG);
		}
	}
	
	public static void debug(String message, Throwable t){
		if(checkInit()){
			logger.log(LOGGER_TYPE,message,t,Level.DEBUG);
		}
	}
	
	public static void info(String message){
		if(checkInit()){
			logger.log(LOGGER_TYPE,message,Level.INFO);
		}
	}
	
	public static void info(String message, Throwable t){
		if(checkInit()){
			logger.log(LOGGER_TYPE,message,t,Level.INFO);
		}
	}
	
    /**
     * Logs at INFO the request's headers, parameters, attributes and any existing session's
     * attributes, after the caller location.
     */
    public static void info(HttpServletRequest request){
    	if(checkInit()){
    		logger.log(LOGGER_TYPE,request,Level.INFO);
    	}
    }
	
	public static void warn(String message){
		if(checkInit()){
			logger.log(LOGGER_TYPE,message,Level.WARN);
		}
	}
	
	/**
	 * Logs only the stack trace: GeneralLogger passes an empty message and adds no caller
	 * location.
	 */
	public static void warn(Throwable t){
		if(checkInit()){
			logger.log(LOGGER_TYPE,t,Level.WARN);
		}		
	}
	
	public static void warn(String message, Throwable t){
		if(checkInit()){
			logger.log(LOGGER_TYPE,message,t,Level.WARN);
		}		
	}
	
	public static void error(String message){
		if(checkInit()){
			logger.log(LOGGER_TYPE,message,Level.ERROR);
		}
	}
	
	public static void error(Throwable t){
		if(checkInit()){
			logger.log(LOGGER_TYPE,t,Level.ERROR);
		}
	}
	
	public static void error(String message, Throwable t){
		if(checkInit()){
			logger.log(LOGGER_TYPE,message,t,Level.ERROR);
		}
	}
}
