/*
 * Reads the system partition's build.prop file into a Properties table each time load() is called,
 * then answers key lookups from that snapshot. Absent keys return the caller's default, and an
 * open or parse failure surfaces as IOException from load().
 */
package com.dravelor.recorder.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProp {
	private final Properties properties;

	private BuildProp() throws IOException {
		properties = new Properties();

		FileInputStream fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));

		properties.load(fis);

		fis.close();
	}

	public String getProperty(String name, String defaultValue) {
		return properties.getProperty(name, defaultValue);
	}

	public static BuildProp load() throws IOException {
		return new BuildProp();
	}
}
