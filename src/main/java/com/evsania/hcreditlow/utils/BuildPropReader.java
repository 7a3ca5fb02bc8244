/*
 * Loads the system build.prop file into a Properties table when constructed. Each getInstance call
 * reads the file again, and a missing or unreadable file surfaces as IOException to the caller.
 */
package com.evsania.hcreditlow.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildPropReader {
    private final Properties properties = new Properties();

    private BuildPropReader() throws IOException  {
        // try-with-resources closes the stream even when load fails.
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            properties.load(in);
        }
    }

    public static BuildPropReader getInstance() throws IOException {
        return new BuildPropReader();
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
