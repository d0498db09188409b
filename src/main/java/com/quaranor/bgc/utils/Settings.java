/*
 * Keeps application settings in one static Properties table, read from and written to
 * conf/bgc.properties under the process's current directory. load merges the file into the table,
 * and get, is and set work on the table in memory. save writes the whole table back, so nothing
 * reaches disk until it is called. I/O failures are logged rather than thrown.
 */
package com.quaranor.bgc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Auxiliary methods for application settings load and save.
 *
 */
public class Settings
{
	public static final String LAST_USED_PROFILES_DIRECTORY = "last_used_profiles_directory";
	public static final String LAST_USED_FIRMWARE_DIRECTORY = "last_used_firmware_directory";
	/**
	 * CONF_DIRECTORY and PROPERTIES_FILE name the folder and file that getPropertiesFileName
	 * builds its path from.
	 */
	public static final String CONF_DIRECTORY = "conf";
	public static final String PROFILES_DIRECTORY = "profiles";
	public static final String PROPERTIES_FILE = "bgc.properties";
	public static final String LATEST_VERSION_AUTOCHECK = "latest.versions.autocheck";
	public static final String LAST_VERSION_CHECK_DATE = "last.version.check.date";
	public static final String LAST_USED_PORT = "last.used.port";
	public static final String LATEST_VERSION_GUI = "latest.version.gui";
	public static final String LATEST_VERSION_FIRMWARE = "latest.version.firmware";

	/**
	 * Last used serial baud rate.
	 */
	public static final String LATEST_SERIAL_BAUD = "latest.serial.baud";

	/**
	 * Last used registration name.
	 */
	public static final String REGISTRATION_DATA_NAME = "registration.data.name";

	/**
	 * Last used registration email.
	 */
	public static final String REGISTRATION_DATA_EMAIL = "registration.data.email";

	/**
	 * Last used registration country.
	 */
	public static final String REGISTRATION_DATA_COUNTRY = "registration.data.country";


	private static final Log logger = new Log(Logger.getLogger(Settings.class.getName()));

	/**
	 * Shared by every caller for the life of the process; Properties synchronizes each single get
	 * and set call.
	 */
	private static final Properties properties = new Properties();

	public static void load()
	{
		logger.trace("Loading application settings...");
		String propertiesFileName = null;
		try
		{
			propertiesFileName = getPropertiesFileName();
			// Properties.load adds and overwrites entries but removes none. On a first run the
			// file is missing, which arrives in the catch as an IOException and leaves the table
			// unchanged.
			try (FileInputStream in = new FileInputStream(propertiesFileName))
			{
				properties.load(in);
			}
			logger.debug("Settings were loaded.");
		} catch (IOException e)
		{
			logger.error("Error loading properties file (" + propertiesFileName +"): " + e.toString());
		}
	}

	public static void save()
	{
		// Saves from several threads are serialized on the class, so only one writes the file at a
		// time.
		synchronized (Settings.class)
		{
			logger.trace("Saving application settings...");
			String propertiesFileName = null;
			try
			{
				propertiesFileName = getPropertiesFileName();
				// The stream truncates the file, and store writes every key along with a timestamp
				// comment line.
				try (FileOutputStream out = new FileOutputStream(propertiesFileName))
				{
					properties.store(out, "");
				}
			} catch (IOException e)
			{
				logger.error("Error saving properties file (" + propertiesFileName +"): " + e.toString());
			}
		}
	}

	public static String getWorkingDirectory() throws IOException
	{
		// The process's current directory, as an absolute canonical path.
		return new File(".").getCanonicalPath();
	}

	protected static String getPropertiesFileName() throws IOException
	{
		String workingDirectoryPath = getWorkingDirectory();
		File confDirectory = new File(workingDirectoryPath + File.separatorChar + CONF_DIRECTORY);
		// Building the path also creates the conf folder, so load creates it even when no file
		// exists yet.
		if (!confDirectory.exists())
		{
			logger.debug("Creating conf directory...");
			confDirectory.mkdirs();
		}
		String propertiesFileName = confDirectory.getPath() + File.separatorChar + PROPERTIES_FILE;
		return propertiesFileName;
	}

	public static boolean is(String name)
	{
		String value = get(name);
		// Only "1", or "true" in any letter case, counts as true; "yes" or a missing key give
		// false.
		if(value != null && ("1".equals(value) || "true".equalsIgnoreCase(value)))
		{
			return true;
		}
		return false;
	}

	public static String get(String name)
	{
		return get(name, null);
	}

    public static String get(String name, String defaultValue)
	{
		String value = properties.getProperty(name);
        // The default is used only when the key is absent.
        if (value == null) return defaultValue;
        return value;
	}

	public static void set(String name, String value)
	{
		// Only changes the in-memory table; Properties rejects a null name or value with a
		// NullPointerException.
		properties.setProperty(name, value);
	}

	public static Locale getLocale()
	{
		// Missing keys fall back to zh and CN.
		String language = Settings.get("locale.language", "zh");
		String country = Settings.get("locale.country", "CN");
		Locale locale = new Locale(language, country);
		return locale;
	}

}
