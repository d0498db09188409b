/*
 * Thin wrapper over a log4j Logger. Each level has a one-argument form that only logs. It also has
 * a two-argument form that logs the same text and then passes it to the listener; a null listener
 * just skips the forwarding.
 */
package com.quaranor.bgc.utils;

import org.apache.log4j.Logger;

public class Log
{

	private Logger logger = null;

	/**
	 * The logger must not be null, since every method calls it directly.
	 */
	public Log(Logger logger)
	{
		this.logger = logger;
	}

	public void trace(String s, ILogListener listener)
	{
		trace(s);
    	if (listener != null)
    		listener.trace(s);
	}

	public void trace(String s)
	{
		logger.trace(s);
	}

	public void debug(String s, ILogListener listener)
	{
		debug(s);
    	if (listener != null)
    		listener.debug(s);
	}

	public void debug(String s)
	{
		logger.debug(s);
	}

	public void info(String s, ILogListener listener)
	{
		info(s);
    	if (listener != null)
    		listener.info(s);
	}

	public void info(String s)
	{
		logger.info(s);
	}

	public void warn(String s, ILogListener listener)
	{
		warn(s);
    	if (listener != null)
    		listener.warn(s);
	}

	public void warn(String s)
	{
		logger.warn(s);
	}

	public void error(String s, ILogListener listener)
	{
		error(s);
    	if (listener != null)
    		listener.error(s);
	}

	public void error(String s)
	{
		logger.error(s);
	}

}
