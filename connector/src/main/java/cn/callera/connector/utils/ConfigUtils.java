/*
 * Loads connector.properties from the classpath root once, when the class initializes, and reads
 * integer settings from it. An IOException there fails initialization as IllegalStateException.
 */
package cn.callera.connector.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 配置工具类，读取classpath中的connector.properties
 */
public class ConfigUtils {

	private static final Properties PROPERTIES = new Properties();

	static {
		InputStream in = ConfigUtils.class.getResourceAsStream("/connector.properties");
		try {
			PROPERTIES.load(in);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("Can not read connector.properties", e);
		}
	}

	public static int getInt(String key) {
		// The value is trimmed first, so " 8000 " parses to 8000.
		return Integer.parseInt(PROPERTIES.getProperty(key).trim());
	}

}
