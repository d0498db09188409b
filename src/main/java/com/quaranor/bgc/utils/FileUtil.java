/*
 * File helpers that copy, write and read whole files and turn any failure into a plain Exception
 * with a readable message. Each method opens its own streams and closes them in finally blocks
 * before the wrapping exception is thrown.
 */
package com.quaranor.bgc.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.MessageFormat;

public class FileUtil
{

	public static final int BUFFER_SIZE = 1024;

	/**
	 * Copies the source file's bytes into destination, creating or overwriting it, in chunks of
	 * BUFFER_SIZE bytes.
	 */
	public static void move(String source, String destination) throws Exception
	{
		try
		{
			File sourceFile = new File(source);
			// A missing source is reported here so the message names the path; the catch below
			// then adds both the from and to paths.
			if (!sourceFile.exists())
				throw new Exception("File \"" + source + "\" doesn't exist!");

			byte[] tmp = new byte[BUFFER_SIZE];
			FileInputStream fis = new FileInputStream(sourceFile);
			try
			{
				FileOutputStream fos = new FileOutputStream(destination);
				try
				{
					int read = 0;
					while ((read = fis.read(tmp, 0, BUFFER_SIZE)) > 0)
						fos.write(tmp, 0, read);
				} finally
				{
					// The output stream is closed first, then the input, even when the copy loop
					// throws.
					fos.close();
				}
			} finally
			{
				fis.close();
			}
		} catch (Exception e)
		{
			// The original exception is kept as the cause.
			throw new Exception(MessageFormat.format("Error moving file from \"{0}\" to \"{1}\": ", source, destination) + e.getMessage(), e);
		}
	}

	public static void save(String file, StringBuffer content) throws Exception
	{
		save(file, content.toString());
	}

	public static void save(String file, String content) throws Exception
	{
		try
		{
			// FileWriter uses the platform default charset and truncates an existing file.
			BufferedWriter out = new BufferedWriter(new FileWriter(new File(file)));
			try
			{
				out.write(content);
			} finally
			{
				out.close();
			}
		} catch (Exception e)
		{
			// Only the failure's message is carried over, with a suffix on a new line.
			throw new Exception(e.getMessage() + "\n" + "> Error saving file!");
		}
	}

	public static void save(String file, byte[] content) throws Exception
	{
		try
		{
			FileOutputStream out = new FileOutputStream(new File(file));
			try
			{
				out.write(content);
			} finally
			{
				out.close();
			}
		} catch (Exception e)
		{
			throw new Exception(e.getMessage() + "\n" + "> Error saving file!");
		}
	}

	public static void save(String file, ByteArrayOutputStream content) throws Exception
	{
		try
		{
			FileOutputStream out = new FileOutputStream(new File(file));
			try
			{
				content.writeTo(out);
			} finally
			{
				out.close();
			}
		} catch (Exception e)
		{
			throw new Exception(e.getMessage() + "\n" + "> Error saving file!");
		}
	}

	public static StringBuffer read(String file) throws Exception
	{
		try
		{
			StringBuffer content = new StringBuffer();
			BufferedReader in = new BufferedReader(new FileReader(new File(file)));
			try
			{
				String line = null;
				boolean first = true;
				// Lines are joined with "\n" and no newline follows the last one, so Windows line
				// endings come back as "\n" and an empty file gives an empty buffer.
				while ((line = in.readLine()) != null)
				{
					if (!first)
						content.append("\n");
					first = false;
					content.append(line);
				}
			} finally
			{
				in.close();
			}
			return content;
		} catch (Exception e)
		{
			throw new Exception(e.getMessage() + "\n" + "> Error reading file!");
		}
	}

}
