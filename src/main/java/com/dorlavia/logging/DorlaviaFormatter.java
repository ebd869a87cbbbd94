/*
 * Turns each java.util.logging record into one text entry: an optional HH:mm:ss time, a
 * right-aligned level label, the simple source class name and a line number, then the message. The
 * message goes after a padded " - " on the same line, or on a second indented line when twoLine is
 * set. The constructor reads its settings once from LogManager properties prefixed with the
 * runtime class name, so a subclass reads its own keys. Every call to format reuses the Date and
 * SimpleDateFormat held in fields instead of creating new ones per record.
 */
package com.dorlavia.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

public class DorlaviaFormatter extends Formatter
{

	/**
	 * Suffixes joined to the runtime class name and a dot to form LogManager keys, e.g.
	 * com.dorlavia.logging.DorlaviaFormatter.twoLine.
	 */
	private static final String DECLARATION_SIZE_KEY = "declarationSize";

	private static final String TWO_LINE_KEY = "twoLine";

	private static final String SHOW_DATE = "showDate";

	private final DateFormat format = new SimpleDateFormat("HH:mm:ss");

	private final Date date = new Date();

	private final String lineSeparator = System.getProperty("line.separator");

	/**
	 * Width the level label is left-padded to: "ERROR" and "DEBUG" fill it, while "INFO" gets one
	 * leading space.
	 */
	private final int maxLevelStringSize = 5;

	/**
	 * Minimum width of the header before " - ". The default 0 adds no padding, because complete
	 * ignores sizes that are not positive.
	 */
	private int declarationSize = 0;

	private boolean twoLine = false;

	private boolean showDate = true;

	public DorlaviaFormatter()
	{
		try
		{
			// Each read keeps the field's initial value when the key is absent or its text cannot
			// be parsed.
			declarationSize = getIntProperty(DECLARATION_SIZE_KEY, declarationSize);
			twoLine = getBooleanProperty(TWO_LINE_KEY, twoLine);
			showDate = getBooleanProperty(SHOW_DATE, showDate);
		}
		catch (NoClassDefFoundError e)
		{
			// LogManager unavailable: keep the default settings
		}
	}

	@Override
	public String format(final LogRecord record)
	{
		date.setTime(record.getMillis());
		final StringBuilder output = new StringBuilder();
		if (showDate)
		{
			output.append(format.format(date));
			output.append(" ");
		}
		// getClassName gives an empty string when the record has no source class or the name has
		// no dot.
		output.append(getLevelString(record.getLevel())).append(" ").append(getClassName(record.getSourceClassName()));
		// Prints -1 when no matching stack frame is found.
		output.append(":").append(getLineNumber(record));

		if (twoLine)
		{
			output.append(lineSeparator);
			if (showDate)
			{
				// Fifteen spaces line the message up under the class name: eight time characters
				// plus a space, then five level characters plus a space. Without the date, only
				// the six level columns are skipped.
				output.append("               ");
			}
			else
			{
				output.append("      ");
			}
			output.append(formatMessage(record));
		}
		else
		{
			// Pads the header with spaces up to declarationSize. For example, 40 with a
			// 28-character header adds 12 spaces. A longer header gives a negative size and is
			// left as is.
			complete(output, declarationSize - output.length(), ' ').append(" - ").append(formatMessage(record));
		}


		// Print exception
		final Throwable throwable = record.getThrown();
		if (throwable != null)
		{
			output.append(" : ");
			// A throwable without a message appends the text "null", as StringBuilder does for
			// null strings.
			output.append(throwable.getMessage());
			output.append(lineSeparator);
			output.append(stackTraceToString(throwable));
		}

		output.append(lineSeparator);
		return output.toString();
	}

	private String getLevelString(final Level level)
	{
		String stringLevel = level.toString();
		// WARNING, SEVERE and CONFIG get the labels WARN, ERROR and DEBUG. Other levels keep their
		// toString text, and names over five characters, such as FINEST, come out wider and
		// unpadded.
		if (level.equals(Level.WARNING))
		{
			stringLevel = "WARN";
		}
		if (level.equals(Level.SEVERE))
		{
			stringLevel = "ERROR";
		}
		if (level.equals(Level.CONFIG))
		{
			stringLevel = "DEBUG";
		}
		final StringBuilder completeString = complete(maxLevelStringSize - stringLevel.length(), ' ');
		completeString.append(stringLevel);
		return completeString.toString();
	}

	private static String getClassName(final String fullClassName)
	{
		if (fullClassName != null)
		{
			int lastIndex = fullClassName.lastIndexOf(".");
			if (lastIndex != -1)
			{
				return fullClassName.substring(lastIndex + 1, fullClassName.length());
			}
		}
		return "";
	}

	private static int getLineNumber(final LogRecord record)
	{
		// Searches the current thread's stack for a frame with the record's source class and
		// method. A number is found only while that method is still on the stack of the thread
		// running format. The first matching frame wins.
		for (final StackTraceElement element : Thread.currentThread().getStackTrace())
		{
			if (element.getClassName().equals(record.getSourceClassName())
					&& element.getMethodName().equals(record.getSourceMethodName()))
			{
				return element.getLineNumber();
			}
		}
		return -1;
	}

	public static String stackTraceToString(final Throwable throwable)
	{
		final StringWriter stringWriter = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(stringWriter);
		// printStackTrace writes the trace and its causes into the StringWriter, which then gives
		// it back as one string.
		throwable.printStackTrace(printWriter);
		final String stackTrace = stringWriter.toString();
		printWriter.close();
		return stackTrace;
	}

	private static StringBuilder complete(final int size, final char charToComplete)
	{
		return complete(new StringBuilder(), size, charToComplete);
	}

	private static StringBuilder complete(final StringBuilder builder, final int size, final char charToComplete)
	{
		// Zero or negative sizes append nothing and return the builder unchanged.
		if (size > 0)
		{
			final char[] pad = new char[size];
			Arrays.fill(pad, charToComplete);
			builder.append(pad);
		}
		return builder;
	}

	private String getProperty(final String name)
	{
		return LogManager.getLogManager().getProperty(this.getClass().getName() + "." + name);
	}

	private int getIntProperty(final String name, final int defaultValue)
	{
		String val = getProperty(name);
		int intValue = defaultValue;
		if (val != null)
		{
			try
			{
				// The value is trimmed before parsing. Any parse failure keeps the default.
				intValue = Integer.parseInt(val.trim());
			}
			catch (final Exception ignored)
			{
			}
		}
		return intValue;
	}

	private boolean getBooleanProperty(final String name, final boolean defaultValue)
	{
		String val = getProperty(name);
		boolean booleanValue = defaultValue;
		if (val != null)
		{
			// Matching ignores case. Only true/1 and false/0 are recognised, and any other text
			// keeps the default.
			val = val.toLowerCase();
			if (val.equals("true") || val.equals("1"))
			{
				booleanValue = true;
			}
			else if (val.equals("false") || val.equals("0"))
			{
				booleanValue = false;
			}
		}
		return booleanValue;
	}
}
