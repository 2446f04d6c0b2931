/*
 * Text and stream helpers: joining strings or numbers with a separator, splitting a delimited
 * string, gzip-compressing a string to bytes and decompressing a gzip stream to text, reading a
 * whole stream as text or bytes, plus small formatting helpers. The number joins convert their
 * items to strings and delegate to joinArrayWithSeparator. The stream readers fall back to UTF-8
 * when given a blank encoding. Apart from throwing on a null stream, they report failures through
 * ExternalLogger.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StringUtils {

	private final static String TAG = StringUtils.class.getSimpleName();
	/**
	 * Public and non-final, so any caller can change the fallback encoding used by
	 * decompressStream and convertStreamToString.
	 */
	static public String DEFAULT_STREAM_ENCODING = "UTF-8";

	static public boolean isNullOrWhiteSpace(String string) {
		// Null, empty and whitespace-only strings all count as blank; "  " trims to "" and returns
		// true.
		return (string == null || string.isEmpty() || string.trim().equalsIgnoreCase("") || string.length() == 0);
	}

	/**
	 * A separator follows every item, then the trailing separator is dropped. {"a","b"} with ","
	 * gives "a,b", and an empty array gives "".
	 */
	public static String joinArrayWithSeparator(String[] items, String separator) {
		StringBuilder output = new StringBuilder();
		for (String item : items) {
			output.append(item).append(separator);
		}
		if (output.length() > 1) {
			output.setLength(output.length() - separator.length());
		}
		return output.toString();
	}

	public static String joinListWithSeparator(List<String> items, String separator) {
		return joinArrayWithSeparator(items.toArray(new String[items.size()]), separator);
	}

	public static String joinDoubleListWithSeparator(List<Double> items, String separator) {
		String[] array = new String[items.size()];
		int i = 0;
		for (Double item : items) {
			// String.valueOf turns 2.5 into "2.5" and a null item into the text "null".
			array[i++] = String.valueOf(item);
		}
		return joinArrayWithSeparator(array, separator);
	}

	public static String joinIntegerListWithSeparator(List<Integer> items, String separator) {
		String[] array = new String[items.size()];
		int i = 0;
		for (Integer item : items) {
			array[i++] = String.valueOf(item);
		}
		return joinArrayWithSeparator(array, separator);
	}

	static public List<String> csvToStringList(String csv, String delimiter) {
		if (csv == null)
			return null;

		// String.split treats the delimiter as a regular expression, so "." or "|" must be
		// escaped, and trailing empty fields are dropped: "a,b,," with "," gives [a, b]. The
		// result is copied into a modifiable ArrayList.
		List<String> items = new ArrayList<String>(Arrays.asList(csv.split(delimiter)));
		return items;
	}

	static public byte[] createCompressedByteArray(Context context, String stringContent, String charEncodingType) {
		byte[] compressedByteArray = null;
		// The string length is only an initial capacity; the buffer grows as needed.
		ByteArrayOutputStream writer = new ByteArrayOutputStream(stringContent.length());
		try {
			GZIPOutputStream gzipWriter = new GZIPOutputStream(writer);
			gzipWriter.write(stringContent.getBytes(charEncodingType));
			// Closing the gzip stream writes its trailer, so the bytes are taken only after close.
			gzipWriter.close();
			compressedByteArray = writer.toByteArray();
			writer.close();
		} catch (UnsupportedEncodingException e) {
			ExternalLogger.ex(context, TAG, "Encoding Exception on Creating Zipped Stream", e);
		} catch (IOException e) {
			ExternalLogger.ex(context, TAG, "IO Exception on Creating Zipped Stream", e);
		}
		// Null when the encoding is unknown or writing failed.
		return compressedByteArray;
	}

	static public String decompressStream(Context context, InputStream inputStream, String charEncodingType)
			throws IllegalArgumentException {
		if (inputStream == null) {
			throw new IllegalArgumentException("Null Stream");
		}
		if (isNullOrWhiteSpace(charEncodingType)) {
			charEncodingType = DEFAULT_STREAM_ENCODING;
		}

		int workingByteCount = 0;
		// Decompressed data is copied in chunks of at most 17 bytes.
		byte[] workingByteArray = new byte[16 + 1];

		String gZipContent = null;
		ByteArrayOutputStream uncompressedBytes = new ByteArrayOutputStream();
		GZIPInputStream gzipStream = null;
		try {
			gzipStream = new GZIPInputStream(inputStream);
		} catch (IOException e) {
			ExternalLogger.ex(context, TAG, "Cannot Create GZIP Stream Encoding Type", e);
		}
		// If the gzip header could not be read, gzipStream stays null and the method returns null.
		if (gzipStream != null) {
			try {
				// The loop stops when read returns 0 or -1. A read error keeps whatever was
				// decompressed up to that point.
				while ((workingByteCount = gzipStream.read(workingByteArray)) > 0) {
					// Write out the decompressed bytes to a byte buffer.
					uncompressedBytes.write(workingByteArray, 0, workingByteCount);
				}
			} catch (IOException e) {
				ExternalLogger.ex(context, TAG, "IO Exception on Reading GZip Stream", e);
			}
			try {
				gzipStream.close();
				uncompressedBytes.close();
			} catch (IOException e) {
				ExternalLogger.ex(context, TAG, "IO Exception on closing Streams", e);
			}
			try {
				gZipContent = new String(uncompressedBytes.toByteArray(), charEncodingType);
			} catch (UnsupportedEncodingException e) {
				ExternalLogger.ex(context, TAG, "Unknown Encoding Type", e);
			}
		}
		// Any non-empty result not ending in "}" gets one appended: {"a":1 becomes {"a":1}, and
		// abc becomes abc}.
		if (gZipContent != null && !gZipContent.isEmpty()
				&& !gZipContent.substring(gZipContent.length()-1).equalsIgnoreCase("}")) {
			gZipContent = gZipContent + "}";    //kluge to get the last bracket back
		}
		return gZipContent;
	}

	static public String convertStreamToString(Context context, InputStream is, String charEncodingType)
			throws IllegalArgumentException {
		if (is == null) {
			throw new IllegalArgumentException("Null Stream");
		}
		if (isNullOrWhiteSpace(charEncodingType)) {
			charEncodingType = DEFAULT_STREAM_ENCODING;
		}

		String result = null;
		try {
			// readLine strips line terminators and the lines are appended with nothing between
			// them, so "a\nb" becomes "ab".
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, charEncodingType), 8 );
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			// The stream is closed on every path. On failure the method returns null.
			result = sb.toString();
		} catch (IOException e) {
			ExternalLogger.e(context, TAG, "IO Exception on HTTP Content Conversion " + e.toString());
		} catch (Exception e) {
			ExternalLogger.e(context, TAG, "Buffer Error whilst converting result " + e.toString());
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				ExternalLogger.e(context, TAG, "IO Exception on HTTP Content Conversion " + e.toString());
			}
		}

		return result;
	}

	static public byte[] convertStreamToByteArray(Context context, InputStream is) {
		ByteArrayOutputStream byteContent = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			while (true) {
				// Reads to end of stream in 1024-byte chunks. On an IO error the bytes read so far
				// are returned instead of null. The stream is left open for the caller.
				int bytesRead = is.read(buffer);
				if (bytesRead == -1) {
					break;
				}
				byteContent.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			ExternalLogger.ex(context, TAG, "Error reading from stream", e);
		}
		return byteContent.toByteArray();
	}

	/**
	 * Returns the day of month suffix (st, nd, rd, th etc.) eg st = 1st, 21st, 31st etc
	 * @param n Day of month
	 * @return The suffix as a String (st, nd, rd, th)
	 */
	public static String getDayNumberSuffix(int n) {
		// 11, 12 and 13 take "th" before the last-digit rule applies, so 11 gives "11th" while 21
		// gives "21st".
		if (n >= 11 && n <= 13) {
			return "th";
		}
		switch (n % 10) {
			case 1:  return "st";
			case 2:  return "nd";
			case 3:  return "rd";
			default: return "th";
		}
	}

	/**
	 * Utility method used to remove a trailing slash from a String, if one exists
	 * @param s String to be processed
	 * @return String with no trailing slash
	 */
	public static String removeTrailingSlash(String s) {
		String result = s;
		// Only one slash is removed: "a//" becomes "a/". A null argument throws
		// NullPointerException.
		if (s.endsWith("/")) {
			result = s.substring(0,s.length() - 1);
		}
		return result;
	}

	/**
	 * A quick &amp; dirty way of converting a List to a printable String. More useful than the default Java
	 * array list printout.
	 * @param inputList List
	 * @return Printable String
	 */
	public static String listToString(List<?> inputList) {
		String listString;
		if (inputList == null) {
			listString = null;
		} else if (inputList.size() == 0) {
			listString = "size = 0";
		} else {
			StringBuilder sb = new StringBuilder();
			for (Object s : inputList) {
				// A newline goes before each item but the first, so [a, null] prints a, then a
				// newline, then null.
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(s == null ? "null" : s.toString());
			}
			listString = sb.toString();
		}

		return listString;
	}
}
