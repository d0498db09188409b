package com.quaranor.bgc.utils;

/**
 * Receives log messages forwarded by the Log class in addition to log4j logging.
 *
 */
public interface ILogListener
{

	/**
	 * Each method receives the same text already passed to the matching log4j level.
	 */
	public void trace(String s);
	public void debug(String s);
	public void info(String s);
	public void warn(String s);
	public void error(String s);

}
