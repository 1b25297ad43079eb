/*
 * Reads all of build.prop into a Properties object once, in the private constructor, and answers
 * every lookup from that copy, so later changes to the file are not seen. newInstance is the only
 * way to build one, and it passes the IOException on rather than giving back an empty instance.
 */
package com.dralenex.xiaomi_push;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The system's build properties, read from build.prop in the system folder.
 */
public class BuildProperties {
    private final Properties properties = new Properties();

    private BuildProperties() throws IOException {
        // try-with-resources closes the stream even when loading fails.
        try (InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            properties.load(in);
        }
    }

    /** Throws IOException when the file can't be read (newer systems don't let apps read it). */
    public static BuildProperties newInstance() throws IOException {
        return new BuildProperties();
    }

    public boolean containsKey(Object key) {
        return properties.containsKey(key);
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }
}
