package com.talvaria.android.wunelliutilities;

import android.content.Context;
import android.net.Uri;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{
	private static final String TAG = FileUtils.class.getSimpleName();

	/**
	 * Copies the content behind src (content:// or file://) into dest; a null src copies nothing.
	 */
	public static void copyFile(Context context, Uri src, File dest) throws IOException
	{
		if (src == null)
		{
			return;
		}

		InputStream in = context.getContentResolver().openInputStream(src);
		if (in == null)
		{
			throw new FileNotFoundException("Cannot open " + src);
		}

		OutputStream out = null;
		try
		{
			out = new FileOutputStream(dest);
			IOUtils.copy(in, out);
		}
		finally
		{
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Writes the stream to dest. Only a file that cannot be opened is reported to the caller; other
	 * write failures are logged and leave no partial file.
	 */
	public static void writeImageStreamToFile(Context context, InputStream in, File dest) throws FileNotFoundException
	{
		OutputStream out = new FileOutputStream(dest);
		try
		{
			IOUtils.copy(in, out);
		}
		catch (IOException e)
		{
			ExternalLogger.ex(context, TAG, "Unable to write " + dest.getPath(), e);
			dest.delete();
		}
		finally
		{
			IOUtils.closeQuietly(out);
		}
	}

	public static void writeBytesToFile(Context context, File dest, byte[] data) throws IOException
	{
		OutputStream out = new FileOutputStream(dest);
		try
		{
			out.write(data);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Deletes the files in dir whose names end with one of extensions (given with the dot), in
	 * sub-directories too when recursive.
	 */
	public static void deleteFilesWithExtensions(File dir, String[] extensions, boolean recursive) throws IOException
	{
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}

		for (File file : files)
		{
			if (file.isDirectory())
			{
				if (recursive)
				{
					deleteFilesWithExtensions(file, extensions, true);
				}
			}
			else
			{
				for (String extension : extensions)
				{
					if (file.getName().toLowerCase().endsWith(extension.toLowerCase()))
					{
						if (!file.delete())
						{
							throw new IOException("Unable to delete " + file.getPath());
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * The extension with its dot (".jpg"), or "" when the file name has none.
	 */
	public static String getExtensionFromPath(String path)
	{
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	/**
	 * Lower-case hex MD5 of the file content (32 characters).
	 */
	public static String calculateMD5(File file) throws IOException
	{
		InputStream in = new FileInputStream(file);
		try
		{
			return DigestUtils.md5Hex(in);
		}
		finally
		{
			in.close();
		}
	}
}
