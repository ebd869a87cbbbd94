/*
 * Reads typed values from one shared Properties set loaded from classpath resources. Callers
 * register resource files, and each load merges into the same Properties, so a later file
 * overrides keys from earlier ones. A missing key reads as an empty string and logs a warning. As
 * a result, getInteger and getFloat throw NumberFormatException for it, and getBoolean returns
 * false.
 */
package com.dorlavia.util;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Config
{

	private static final Logger LOG = Logger.getLogger(Config.class.getName());

	private static final Config CONFIG = new Config();

	/**
	 * Names of resources that loaded, used to skip repeats and listed in missing-key warnings.
	 */
	private final ArrayList<String> logConfig = new ArrayList<String>();

	private final Properties properties = new Properties();

	public Config registerConfigFile(final String configFile)
	{
		InputStream inputStream = null;
		try
		{
			try
			{
				// The name is resolved against Config.class: without a leading slash it is
				// relative to the com/dorlavia/util package.
				inputStream = Config.class.getResourceAsStream(configFile);
				if (inputStream != null)
				{
					properties.load(inputStream);
					logConfig.add(configFile);
				}
				else
				{
					LOG.log(Level.SEVERE, configFile + " not found");
				}
			}
			finally
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
			}
		}
		catch (final Exception ex)
		{
			// Read or close failures are logged and swallowed, and this is still returned so calls
			// can be chained.
			LOG.log(Level.SEVERE, configFile + " not found", ex);
		}
		return this;
	}

	public Config registerConfigFileIfNotExists(final String configFile)
	{
		// Only files that loaded are recorded, so a file that was not found is tried again on
		// every call.
		if (!logConfig.contains(configFile))
		{
			registerConfigFile(configFile);
		}
		return this;
	}

	public static Config getDefaultInstance()
	{
		return CONFIG;
	}

	public String get(final String key)
	{
		return getString(key);
	}

	public String getString(final String key)
	{
		String value = properties.getProperty(key);
		if (value == null)
		{
			value = "";
			LOG.warning(key + " not found in " + logConfig);
		}
		else
		{
			value = value.trim();
		}
		return value;
	}

	public boolean getBoolean(final String key)
	{
		return Boolean.valueOf(get(key));
	}

	public Class getClass(final String key) throws ClassNotFoundException
	{
		return Class.forName(get(key));
	}

	public Integer getInteger(final String key)
	{
		return Integer.parseInt(get(key));
	}

	public int[] getColor(final String key)
	{
		final String[] colors = getArray(key);
		// Expects four comma-separated integers, e.g. "255,0,128,0" gives {255,0,128,0}; any other
		// count gives {255,0,0,0}. Parts are not trimmed, so "255, 0, 128, 0" throws
		// NumberFormatException.
		return ((colors != null) && (colors.length == 4)) ? new int[]
		{
			Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]), Integer.parseInt(colors[3])
		}
		: new int[]
		{
			255, 0, 0, 0
		};
	}

	public Float getFloat(final String key)
	{
		return Float.parseFloat(get(key));
	}

	public URI getURL(final String key)
	{
		final String value = getString(key);
		try
		{
			return new URI(value);
		}
		catch (final URISyntaxException ex)
		{
			throw new IllegalStateException("Not valid URL " + value + " from key " + key, ex);
		}
	}

	public String[] getArray(final String key)
	{
		final String value = get(key);
		// An empty value, including a missing key, gives a zero-length array rather than one empty
		// element.
		return ((value != null) && (value.length() != 0)) ? value.split(",") : new String[0];
	}

	public boolean hasKey(final String key)
	{
		// Unlike get, this reports a missing key without logging a warning.
		return (key != null) && (properties.getProperty(key) != null);
	}

	public Collection<Object> getValues()
	{
		return properties.values();
	}
}
