/*
 * Writes tagged log lines through a log4j logger that sends each message to the console and to a
 * daily-rolling UTF-8 file. A constructor either builds that log4j logger in init or wraps one it
 * is given. Init then calls setLogger, which puts a second instance into the static Logger.logger
 * with its level map collapsed to one "com" entry. Each log overload runs checkInit and filters
 * the message in accept by the level set for its type. It then builds a line from "[type]",
 * usually the caller's class, method and line, the message, and an optional dump: a stack trace,
 * SQL with its parameters, an HTTP request, or JNDI modification items or attributes.
 */
package com.quavoto.com.logging;

import com.quavoto.com.util.Asserter;
import com.quavoto.com.util.Util;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GeneralLogger {
	
	/**
	 * File name init uses when none is given; the file goes in filePath or, when that is empty, in
	 * the working directory.
	 */
	private static final String DEFAULT_LOG_FILE_NAME = "log";
	private org.apache.log4j.Logger  logger;
	private boolean initialized = false;
	/**
	 * Maps a type tag to the lowest Level logged for it; a type with no entry is logged at every
	 * level.
	 */
	private Map logLevel;
	/**
	 * Both constructors set this to the instance being built; when init runs from the first
	 * constructor, the instance made by setLogger sets it too, and the first constructor then sets
	 * it back to itself.
	 */
	static GeneralLogger generalLogger;
	
	/**
	 * Frames whose class name starts with one of these prefixes are skipped when getCallerLocation
	 * looks for the calling location.
	 */
	private static String[] excludePattern = {"com.quavoto.com.logging.","com.quavoto.sso.com.logging.","com.quavoto.portal.com.log.","com.ibatis.common.jdbc.logging.","$"};
	
	protected GeneralLogger(String filePath,String fileName,Map logLevel){
		init(filePath,fileName,logLevel);
		// Runs after init, so it overrides the value set by the instance that setLogger created.
		generalLogger = this;
	}
	
	/**
	 * Wraps an already configured log4j logger, keeps logLevel exactly as passed, and counts as
	 * initialized at once.
	 */
	protected GeneralLogger(org.apache.log4j.Logger  logger,Map logLevel){
		this.logger = logger;
		this.logLevel = logLevel;
		initialized = true;
		generalLogger = this;		
	}
	
	/**
	 * Collapses the map into a single "com" entry holding the lowest level found. For example
	 * {a=WARN, b=DEBUG} gives {com=DEBUG}, and an empty map gives no entry, so "com" is not filtered.
	 * The caller's map and this.logLevel are left unchanged.
	 */
	protected void setLogger(org.apache.log4j.Logger logger, Map logLevel) {
		Collection levels = logLevel.values();
		Iterator levelIterator = levels.iterator();
		Level level = null;
		while(levelIterator.hasNext()){
			Level tmpLevel = (Level)levelIterator.next();
			if(level == null){
				level = tmpLevel;
			}else{
				if(level.isGreaterOrEqual(tmpLevel)){
					level = tmpLevel;
				}
			}
		}
		
		if(level == null){
			logLevel = new HashMap();
		}else{
			logLevel = new HashMap();
			logLevel.put("com",level);
		}
		
		// Building this instance also points generalLogger at it; from here on the static methods
		// of Logger use this instance and its collapsed map.
		Logger.logger = new Logger(logger, logLevel);
	}
	
	private void init(String filePath, String fileName,Map logLevel) {
		// Copying means later changes to the caller's map do not affect filtering.
		if(logLevel != null && logLevel.size() != 0){
			this.logLevel = new HashMap(logLevel);
		}else{
			this.logLevel = new HashMap();
		}
		
		//make log file folder(if not exists)
		if(Asserter.isNullOrEmpty(filePath)){
			// A null or empty path falls back to the JVM working directory; any other path is
			// first passed through Util.parseEnvValue.
			filePath = System.getProperty("user.dir");
		}else{
			filePath = Util.parseEnvValue(filePath);
		}
		File file = new File(filePath);
		if(!file.exists()){
			file.mkdirs();
		}
		
		//set default value
		if(Asserter.isNullOrEmpty(fileName)){
			fileName = DEFAULT_LOG_FILE_NAME;
		}
		
		//init log4j
		PatternLayout defaultLayout = new PatternLayout();
		defaultLayout.setConversionPattern("<%d{yyyy-MM-dd HH:mm:ss.SSS} [%t]><%-5p><%m>%n");	
		
		// getClass() gives the runtime class, so a subclass such as Logger gets the log4j logger
		// named after itself.
		logger = org.apache.log4j.Logger.getLogger(getClass());
		// Filtering by level is done in accept(), so log4j is opened to TRACE.
		logger.setLevel(Level.TRACE);
		// log4j returns the same logger for the same name, so clearing its appenders first stops a
		// repeated init from doubling console and file output.
		logger.removeAllAppenders();
		
		//Add console appender
		ConsoleAppender consoleAppender = new ConsoleAppender(defaultLayout);
		logger.addAppender(consoleAppender);
	
		//Add file appender
		try {
			// The date pattern makes the appender roll the file once a day, renaming the previous
			// one with a '.yyyy-MM-dd' suffix.
			DailyRollingFileAppender dailyRollingFileAppender = new DailyRollingFileAppender(defaultLayout,new File(filePath,fileName).getAbsolutePath(),"'.'yyyy-MM-dd");
			
			dailyRollingFileAppender.setEncoding("utf-8");
			dailyRollingFileAppender.setBufferSize(8192);
			dailyRollingFileAppender.setAppend(true);
			logger.addAppender(dailyRollingFileAppender);
			
			// Reached only when the file appender opened; on IOException the console appender
			// stays attached, but initialized stays false and Logger.logger is not set, so
			// checkInit retries init on the next call.
			initialized = true;
			setLogger(logger,this.logLevel);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	protected boolean isInit(){
		return initialized;
	}
	
	private void checkInit(){
		if(!initialized){
			// A call before any successful init falls back to defaults: the working directory, the
			// file "log" and an empty level map that accepts every level. Through setLogger this
			// also replaces Logger.logger.
			System.err.println("Logger is not initialized!!");
			init(null,null,null);
		}
	}
	
	/**
	 * Rejects a message only when its type has a configured level above the message's level. For
	 * example, with type "com" set to INFO a DEBUG message is dropped, because
	 * DEBUG.isGreaterOrEqual(INFO) is false.
	 */
	private boolean accept(String type, Level logLevel){
		if(this.logLevel.containsKey(type)){
			Level level = (Level)this.logLevel.get(type);
			if(!logLevel.isGreaterOrEqual(level)){
				return false;
			}
		}		
		return true;
	}
	
	protected void log(String type,Object msg,Level logLevel){
		checkInit();
		if(accept(type, logLevel)){
			String message = extractStringValue(msg);
	     	logger.log(logLevel, new StringBuilder("[").append(type).append("]").append(getCallerLocation()).append(" ").append(message).toString());
		}
	}
	
	protected void log(String type, String message, Level logLevel){
		checkInit();
		if(accept(type, logLevel)){
	     	logger.log(logLevel,new StringBuilder("[").append(type).append("]").append(getCallerLocation()).append(" ").append(message).toString());		
		}
	}

	/**
	 * The Throwable overloads print no caller location and put the message right after "[type]"
	 * with no space, followed by a newline and the stack trace.
	 */
	protected void log(String type, Throwable t,Level logLevel){
		log(type,"",t,logLevel);
	}
	
	protected void log(String type,Object msg,Throwable t,Level logLevel){
		checkInit();
		if(accept(type, logLevel)){
			String message = extractStringValue(msg);
	     	logger.log(logLevel,new StringBuilder("[").append(type).append("]").append(message).append("\n").append(getStackTrace(t)).toString());
		}
	}

	protected void log(String type, String message, Throwable t,Level logLevel){
		checkInit();
		if(accept(type, logLevel)){
			logger.log(logLevel,new StringBuilder("[").append(type).append("]").append(message).append("\n").append(getStackTrace(t)).toString());
		}	
	}
	
	/**
	 * Logs the SQL with each "?" filled in by getFullQuery, placed after the caller location and
	 * an empty message.
	 */
	protected void log(String type, String strSql, Object[] param,Level logLevel){
		log(type,"",strSql,param,logLevel);
	}

	protected void log(String type, String message, String strSql, Object[] param,Level logLevel){
		checkInit();
		if(accept(type, logLevel)){
			logger.log(logLevel,new StringBuilder("[").append(type).append("]").append(getCallerLocation()).append(" ").append(message).append("\n").append(getFullQuery(strSql,param)).toString());
		}
	}
	
	protected void log(String type, HttpServletRequest  request,Level logLevel){
		log(type,"",request,logLevel);
	}

	protected void log(String type, String message, HttpServletRequest  request,Level logLevel){
		checkInit();
		if(accept(type, logLevel)){
			logger.log(logLevel,new StringBuilder("[").append(type).append("]").append(getCallerLocation()).append(" ").append(message).append("\n").append(getRequestInfo(request)).toString());
		}
	}
	
	protected void log(String type, ModificationItem[] modItems,Level logLevel){
		log(type,"",modItems,logLevel);
	}

	protected void log(String type, String message, ModificationItem[] modItems,Level logLevel){
		checkInit();
		if(accept(type, logLevel)){
			StringBuffer logData = new StringBuffer("[");
			logData.append(type);
			logData.append("] ");
			logData.append(getCallerLocation());
			logData.append(message);
			logData.append("\n");
			logData.append(getModificationItemInfo(modItems));
			
			logger.log(logLevel,logData.toString());
		}
	}
	
	protected void log(String type, Attributes attributes,Level logLevel){
		log(type,"",attributes,logLevel);
	}
	
	protected void log(String type, String message, Attributes attributes,Level logLevel){
		checkInit();
		if(accept(type, logLevel)){
			StringBuffer logData = new StringBuffer("[");
			logData.append(type);
			logData.append("] ");
			logData.append(getCallerLocation());
			logData.append(message);
			logData.append("\n");
			logData.append(getAttributesInfo(attributes));
			
			logger.log(logLevel,logData.toString());
		}
	}
	
	/**
	 * Same rule as accept: TRACE is enabled only when the type has no entry or its configured
	 * level is at or below TRACE.
	 */
	protected boolean isTraceEnabled(String type){
		if(logLevel.containsKey(type)){
			Level level = (Level)logLevel.get(type);
			return Level.TRACE.isGreaterOrEqual(level);
		}else{
			return true;
		}
	}
	
	/**
	 * As with isTraceEnabled, each of these checks returns true for an unmapped type and otherwise
	 * compares its own level with the mapped one; for example, a mapped WARN enables only the warn
	 * and error checks.
	 */
	protected boolean isDebugEnabled(String type){
		if(logLevel.containsKey(type)){
			Level level = (Level)logLevel.get(type);
			return Level.DEBUG.isGreaterOrEqual(level);
		}else{
			return true;
		}
	}
	
	protected boolean isInfoEnabled(String type){
		if(logLevel.containsKey(type)){
			Level level = (Level)logLevel.get(type);
			return Level.INFO.isGreaterOrEqual(level);
		}else{
			return true;
		}		
	}

	protected boolean isWarnEnabled(String type){
		if(logLevel.containsKey(type)){
			Level level = (Level)logLevel.get(type);
			return Level.WARN.isGreaterOrEqual(level);
		}else{
			return true;
		}		
	}

	protected boolean isErrorEnabled(String type){
		if(logLevel.containsKey(type)){
			Level level = (Level)logLevel.get(type);
			return Level.ERROR.isGreaterOrEqual(level);
		}else{
			return true;
		}		
	}
	
	/**
	 * A null value is rendered as the text "null" rather than throwing; any other object uses its
	 * toString.
	 */
	private String extractStringValue(Object value){

		if(value != null) {
			if(value instanceof String) {
				return (String)value;
			} else {
				return value.toString();				
			}		
		} else {
			return "null";
		}
	}
	
	/**
	 * Lists headers, parameters (only the first value of each, via getParameter) and request
	 * attributes. Session attributes follow only when a session already exists, since
	 * getSession(false) never creates one.
	 */
	private String getRequestInfo(HttpServletRequest request){
		StringBuffer tmsg = new StringBuffer();
		
		tmsg.append("\n# REQUEST HEADER LIST").append("\n");
		
		//REQUEST Header List
		Enumeration requestEnum = request.getHeaderNames();
		while(requestEnum.hasMoreElements()){
			String attName =  (String) requestEnum.nextElement();
			tmsg.append("Name : ").append(attName).append("\t").append("Value : ").append(request.getHeader(attName)).append("\n");
		}
		
		tmsg.append("\n# REQUEST PARAMETER LIST").append("\n");
		//REQUEST ParameterNames List
		requestEnum = request.getParameterNames();
		while(requestEnum.hasMoreElements()){
			String attName =  (String) requestEnum.nextElement();
			tmsg.append("Name : ").append(attName).append("\t").append("Value : ").append(request.getParameter(attName)).append("\n");
		}
		
		tmsg.append("\n# REQUEST ATTRIBUTE LIST").append("\n");
		//REQUEST Attribute List
		requestEnum = request.getAttributeNames();
		while(requestEnum.hasMoreElements()){
			String attName =  (String) requestEnum.nextElement();
			tmsg.append("Name : ").append(attName).append("\t").append("Value : ").append(request.getAttribute(attName)).append("\n");
		}
		
		//SESSION Attribute List
		HttpSession session = request.getSession(false);
		if(session != null){
			tmsg.append("\n# Session ATTRIBUTE LIST").append("\n");
			requestEnum = session.getAttributeNames();
			while(requestEnum.hasMoreElements()){
				String attName =  (String) requestEnum.nextElement();
				// These two session attributes are left out of the dump.
				if("_AUTH_SESSION_MANAGER".equals(attName)||"S_USER_INFO".equals(attName)) continue;
				tmsg.append("Name : ").append(attName).append("\t").append("Value : ").append(session.getAttribute(attName)).append("\n");
			}
		}
		return tmsg.toString();
	}
	
	
	/**
	 * Formats the throwable and each of its frames much like printStackTrace, but without the
	 * cause chain. A frame with no file name shows "Native" for a native method and "UnKnown"
	 * otherwise.
	 */
	private String getStackTrace(Throwable throwable){
		
    	StringBuffer traceDesc = new StringBuffer();
		traceDesc.append(throwable.toString()).append("\n");
		
		StackTraceElement[] stackTrace = throwable.getStackTrace();		
		if(stackTrace != null && stackTrace.length > 0){
			for(int i = 0; i < stackTrace.length; i++){
				traceDesc.append("\t at ").append(stackTrace[i].getClassName()).append(".").append(stackTrace[i].getMethodName()).append("(");
				if(stackTrace[i].getFileName() == null){
					if(stackTrace[i].isNativeMethod()){
						traceDesc.append("Native)\n");
					}else{
						traceDesc.append("UnKnown)\n");
					}
				}else{
					traceDesc.append(stackTrace[i].getFileName()).append(":").append(stackTrace[i].getLineNumber()).append(")").append("\n");
				}
			}
		}
		return traceDesc.toString();	
    }
	
 	private String getCallerLocation(){
    	StringBuffer traceDesc = new StringBuffer();

		StackTraceElement[] stackTrace = new Throwable().getStackTrace();	
	
		if(stackTrace != null && stackTrace.length > 0){
			for(int i = 0; i < stackTrace.length; i++){
				String className = stackTrace[i].getClassName();
				int j;
				for(j = 0; j < excludePattern.length; j++){
					if(className != null && className.startsWith(excludePattern[j])){
						break;
					}
				}
				// j reaches the array length only when no prefix matched.
				if(j == excludePattern.length){
					int dotIdx = className.lastIndexOf(".");
					if(dotIdx != -1){
						className = className.substring(dotIdx + 1);
					}
					traceDesc.append(className).append(".").append(stackTrace[i].getMethodName()).append("(").append(stackTrace[i].getLineNumber()).append(")>");
					break;
				}
			}
		}
		
		return traceDesc.toString();	
	}
	
	
	/**
	 * Replaces each "?" in turn with a rendered parameter, looking on from just after the one
	 * inserted last. Strings and java.sql date types are wrapped in single quotes, and null is
	 * inserted as "null". For example "id=? and name=?" with {5, "a"} gives "id=5 and name='a'".
	 * Parameters left over once no "?" remains are ignored.
	 */
	private String getFullQuery(String strSql, Object[] param) {
		StringBuffer strSqlbf = new StringBuffer(strSql);
		try {
			if (param != null && param.length > 0) {
				for( int i=0, objIndex=0; i < param.length; i++ ) {
					String strParam = null;
					if(param[i] == null ){
						strParam = null;
					}else if (param[i] instanceof String) {
						strParam = new StringBuilder("'").append(param[i].toString()).append("'").toString();
					}else if( param[i] instanceof java.sql.Date 
							|| param[i] instanceof java.sql.Timestamp 
							|| param[i] instanceof java.sql.Time ) {
						java.util.Date dt = (java.util.Date) param[i];
						SimpleDateFormat sf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
						strParam = new StringBuilder("'").append(sf.format( dt )).append("'").toString();
					}else {
						strParam = param[i].toString(); 
					}

					// Searching from objIndex rather than from 0 skips text already inserted; a
					// String parameter a?b becomes 'a?b', and its "?" is not taken by the next
					// parameter.
					objIndex = strSqlbf.indexOf("?", objIndex);
					if( objIndex == -1 ) {
						break;
					}
					strSqlbf.delete( objIndex, objIndex+1 );
					strSqlbf.insert( objIndex, strParam );
					// A null parameter was inserted as "null", and String.valueOf gives the same
					// four characters, so the offset stays in step.
					objIndex += String.valueOf(strParam).length();
				}
			}
		} catch(Throwable t) {
			// Any failure is printed, and the partly filled SQL is still returned.
			t.printStackTrace();
		}
		return strSqlbf.toString();
	}
	
	private String getModificationItemInfo(ModificationItem[] modItems){

		// Null or empty input gives an empty string; null elements are skipped, and each other
		// item is written by its toString on its own line.
		if(modItems == null || modItems.length == 0){
			return "";
		}

		StringBuffer logData = new StringBuffer();

		for(int i = 0;i < modItems.length;i++){
			if(modItems[i] != null){
				logData.append(modItems[i].toString());
				logData.append("\n");
			}
		}
		return logData.toString();
	}
	
	private String getAttributesInfo(Attributes attributes){
		
		if(attributes == null || attributes.size() == 0){
			return "";
		}
		
		NamingEnumeration attrIds = null;
		try{
			// Iteration runs over the clone, so the caller's Attributes object is only read
			// through clone().
			Attributes attrs = (Attributes)attributes.clone();	
			StringBuffer logData = new StringBuffer();

			attrIds = attrs.getIDs();
			while(attrIds.hasMore()){
				String   id   = (String) attrIds.next();
				Attribute attr = attrs.get(id);	
				logData.append(attr.toString());
				logData.append("\n");
			}

			return logData.toString();
		}catch(NamingException  e){
			e.printStackTrace();
			return "";
		}finally{
			// Runs on success and on NamingException alike; attrIds is still null if the failure
			// came before getIDs returned.
			Util.release(attrIds);
		}		
	}
}
