/*
 * Holds the application settings in one Properties object backed by tabletto.properties in the
 * platform's private storage. init finds the file, creates it empty if it is missing, and loads
 * it. save writes props back over the file.
 */
package com.brivevio.config;

import com.gluonhq.charm.down.common.PlatformFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppConfig {
    private static final String FILE_NAME = "tabletto.properties";
    private static File configfile;
    /**
     * Shared by all callers and null until init runs.
     */
    public static Properties props;


    public static void init() throws IOException {

        File dir = PlatformFactory.getPlatform().getPrivateStorage();
        configfile = new File(dir, FILE_NAME);

        if (!configfile.exists()) {
            configfile.createNewFile();
        }

        props = new Properties();

        load();
    }

    public String getProperty(String propertyKey) {
        return props.getProperty(propertyKey);
    }

    /**
     * Failures are only logged. Properties.load adds to the keys already in props rather than
     * clearing them.
     */
    public static void load() {
        InputStream in = null;
        try {
            in = new FileInputStream(configfile);
            if (in != null) {
                props.load(in);
                in.close();
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(AppConfig.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(AppConfig.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Overwrites the whole file with every entry of props, under the given header line.
     */
    public static void save() throws IOException {
        OutputStream out = new FileOutputStream(configfile);
        if (out != null) {
            props.store(out, "Tabletto. Configuration file.");
            out.close();
        }
    }
}
