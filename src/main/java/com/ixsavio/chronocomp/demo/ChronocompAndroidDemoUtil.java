/*
 * Locates the demo assets (a .wav file and two text files, plus a zip and a properties file) under
 * a demo subdirectory of SpecificConfig.chronocompRootDataDir, and hands them out through one
 * lazily created shared instance. All paths are fixed in the constructor, so the root data
 * directory must be set before the first getInstance call. check starts a background task bound to
 * a Context. zip packs the three demo files into the zip file on a background thread, each entry
 * named by the last path segment of its file.
 */
package com.ixsavio.chronocomp.demo;

import android.content.Context;
import android.os.AsyncTask;

import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.chronocomp.ent.SpecificConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ChronocompAndroidDemoUtil {

    private static ChronocompAndroidDemoUtil theChronocompAndroidUtil;

    private final String extZip=".zip", extWav=".wav", extProperties=".properties";
    private final String name="demo";
    /**
     * The leading dot and trailing slash wrap Config.DEMO_RELDIR so that appending a file name
     * gives a path relative to the root data directory.
     */
    private final String directory="."+Config.DEMO_RELDIR+"/";

    private final String nameFileZip=(name+extZip);
    private final String nameFileWav =(name+extWav);
    private final String nameFileProperties = (name+extProperties);

    private final File zipDemoFile,propertiesDemoFile;

    /**
     * Order is fixed as .wav, isochrone text, chronogram text; the three indexed getters below
     * depend on it.
     */
    private final File[] fileDemos;
    /**
     * Size in bytes of the read buffer, shared by the buffered input stream and the copy loop in
     * zip.
     */
    private static final int BUFFER = 2048;
    private final String urlDemo ="https://drive.google.com/uc?export=download&id=DEMO_FILE_ID";
    private final String urlDemoProperties="https://drive.google.com/uc?export=download&id=DEMO_PROPERTIES_FILE_ID";

    private final String nameFileGenerateDemoGraphIsochrone = "GenerateDemoGraphIsochrone.txt";
    private final String nameFileGenerateDemoGraphChronogram = "GenerateDemoGraphChronogram.txt";

    public ChronocompAndroidDemoUtil(){

        propertiesDemoFile = new File(SpecificConfig.chronocompRootDataDir, (directory+nameFileProperties));
        zipDemoFile = new File(SpecificConfig.chronocompRootDataDir, (directory+nameFileZip));

        fileDemos = new File[] {new File(SpecificConfig.chronocompRootDataDir,(directory+nameFileWav)),
                new File(SpecificConfig.chronocompRootDataDir,(directory+nameFileGenerateDemoGraphIsochrone)),
                new File(SpecificConfig.chronocompRootDataDir,(directory+nameFileGenerateDemoGraphChronogram))};
    }


    public void check(Context context){

        // Each call builds and starts a new task, so repeated calls run independent checks.
        new AsyncTaskDemo(context).execute();
    }


    /**
     * The first call creates the instance and later calls return it, so its paths reflect the root
     * data directory at that first call.
     */
    public static ChronocompAndroidDemoUtil getInstance(){
        if(theChronocompAndroidUtil == null){
            theChronocompAndroidUtil = new ChronocompAndroidDemoUtil();
        }

        return theChronocompAndroidUtil;
    }


    public File getFileDemo() {

        return fileDemos[0];
    }

    public File getFileGenerateDemoGraphIsochrone() {

        return fileDemos[1];
    }

    public File getFileGenerateDemoGraphChronogram() {

        return fileDemos[2];
    }


    public static int getBUFFER() {
        return BUFFER;
    }

    public File[] getFileDemos() {return fileDemos;}

    public File getZipDemoFile() {return zipDemoFile;}

    public File getPropertiesDemoFile() {return propertiesDemoFile;}

    public String getUrlDemo() {return urlDemo;}

    public String getUrlDemoProperties() {return urlDemoProperties;}

    /**
     * Returns the relative directory string, not an absolute path.
     */
    public String getDirectoryUnzipOnSd(){return directory;}


    public void zip() {

        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                // creates the ZIP file
                try {
                    // Opening the output stream truncates any existing zip before entries are
                    // written.
                    final FileOutputStream dest = new FileOutputStream(getInstance().getZipDemoFile());
                    final ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
                    // The nested finally blocks close the zip even when a demo file fails to open
                    // or read partway through.
                    try {
                    byte data[] = new byte[getBUFFER()];

                    // creates a buffered input stream for reading each demo file:
                    for (int i = 0; i < getInstance().getFileDemos().length; i++) {
                        LogMessage.debug("ZIP Adding: " + getInstance().getFileDemos()[i]);
                        // A missing demo file throws here, which ends the loop; the zip keeps the
                        // entries already written and the error is logged below.
                        final FileInputStream fi = new FileInputStream(getInstance().getFileDemos()[i]);
                        final BufferedInputStream origin = new BufferedInputStream(fi, getBUFFER());
                        try {

                        // creates a new ZIP entry with the specified name:
                        final ZipEntry entry = new ZipEntry(getInstance().getFileDemos()[i].getAbsolutePath().substring(getInstance().getFileDemos()[i].getAbsolutePath().lastIndexOf("/") + 1));
                        // writes the ZIP entry to the output stream:
                        out.putNextEntry(entry);
                        int count;
                        // while it's reading data from the file, writes them
                        // to the ZIP output stream:
                        while ((count = origin.read(data, 0, getBUFFER())) != -1) {
                            out.write(data, 0, count);
                        }
                        } finally {
                        // closes the input stream:
                        origin.close();
                        }
                    }
                    } finally {
                    // closes the ZIP file:
                    try {
                        // Closing the zip stream writes its central directory; the inner finally
                        // still closes the file stream if that throws.
                        out.close();
                    } finally {
                        dest.close();
                    }
                    }
                } catch (final IOException ioe) {
                    // Failures are only logged, and the caller gets no signal.
                    LogMessage.error(ioe);
                }
                return null;
            }
        }.execute();
    }
}
