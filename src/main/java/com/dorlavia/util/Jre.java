/*
 * Launches a program after checking the running Java version against a minimum read from system
 * properties. On Windows, when the running version is lower, it runs jucheck.exe from the JRE's
 * bin directory through CMD.EXE and waits for it to finish. Otherwise it loads the starting class
 * and creates an instance, so that class's constructor does the work. Versions are compared as
 * doubles built by getVersion.
 */
package com.dorlavia.util;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

public class Jre
{

	private static Jre theJre;

	public static Jre getInstance()
	{
		// Creates the single instance lazily on first call.
		if (theJre == null)
		{
			theJre = new Jre();
		}
		return theJre;
	}

	public void launch(final String versionToCompare, final String startingClass) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InterruptedException
	{
		// Off Windows, the starting class is launched whatever the version. A missing minimum
		// version parses to 0.0, so no running version counts as lower.
		if (contains(System.getProperty("os.name").toLowerCase(), "windows") && (getVersion(System.getProperty("java.version")) < getVersion(versionToCompare)))
		{
			String[] commands =
			{
				"CMD.EXE", "/C", System.getProperty("java.home") + File.separator + "bin" + File.separator + "jucheck.exe"
			};
			Runtime.getRuntime().exec(commands).waitFor();
		}
		else
		{
			// newInstance runs the class's public no-argument constructor.
			Class.forName(startingClass).newInstance();
		}
	}

	private double getVersion(final String version)
	{
		double v = 0.0;
		if (version != null)
		{
			// Examples: "1.8.0_151" loses "1.", giving "8.0_151"; the major part is "8", the rest
			// ".0_151" loses its dots and underscores to "0151", so the result is 8.0151. "11.0.2"
			// gives 11.02. Text after the first character that is not a digit, dot or underscore
			// is dropped. Unparsable or null input gives 0.0.
			String t = version.startsWith("1.") ? version.substring(2) : version;
			t = replaceAll(t, "[^0-9._].*$", "");
			final int end = t.replace('_', '.').indexOf('.');
			final String major = end < 0 ? t : t.substring(0, end);
			final String s = replaceAll(replaceAll(t.substring(major.length()), "\\.", ""), "_", "");
			try
			{
				v = Double.parseDouble(major + "." + s);
			}
			catch (NumberFormatException e)
			{
			}
		}
		return v;
	}

	public boolean contains(final String string, final CharSequence s)
	{
		return string.indexOf(s.toString()) > -1;
	}

	public String replaceAll(final String string, final String regex, final String replacement)
	{
		return Pattern.compile(regex).matcher(string).replaceAll(replacement);
	}

	public static void main(String[] args)
	{
		try
		{
			// Reads the minimum version and the class to start from the system properties
			// jre.minimum.required.version and starting.class.
			final String jreMinimumRequiredVersion = System.getProperty("jre.minimum.required.version");
			final String startingCLass = System.getProperty("starting.class");
			getInstance().launch(jreMinimumRequiredVersion, startingCLass);
		}
		catch (final IOException ex)
		{
			ex.printStackTrace();
		}
		catch (final ClassNotFoundException ex)
		{
			ex.printStackTrace();
		}
		catch (final InstantiationException ex)
		{
			ex.printStackTrace();
		}
		catch (final IllegalAccessException ex)
		{
			ex.printStackTrace();
		}
		catch (final InterruptedException ex)
		{
			ex.printStackTrace();
		}
	}
}
