/*
 * Downloads and installs demo files in the background while a progress dialog reports each stage.
 * doInBackground first calls downloadIsNecessary, which fetches a properties file, loads it into
 * prop and compares its md5 entry with the digest of the local zip. If a download is needed, old
 * files are deleted, the zip is fetched with download, using the size property for percentages,
 * and unzip extracts it. onProgressUpdate routes each published value to the dialog by its type,
 * and done reports failures and dismisses the dialog.
 */
package com.ixsavio.chronocomp.demo;

import android.app.ProgressDialog;
import android.content.Context;

import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.chronocomp.ent.SpecificConfig;
import com.ixsavio.lib.android.util.SysInfo;
import com.ixsavio.lib.i18n.I18n;
import com.dorlavia.android.util.widget.AndroidWorker;
import com.dorlavia.android.util.widget.ErrorUtil;
import com.dorlavia.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Demo Android Download
 */
public class AsyncTaskDemo extends AndroidWorker {

    /**
     * Filled by loadProperties during the check; downloadIsNecessary reads its md5 entry and
     * doInBackground its size entry.
     */
    private Properties prop;
    private final Context context;
    /**
     * Shown in the constructor and dismissed only in done.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * Shows the dialog at once, before any background work starts; with a maximum of 100, the
     * integer progress values are percentages.
     */
    public AsyncTaskDemo(Context context) {
        this.context = context;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(I18n.get("title.dialog.check"));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);

        mProgressDialog.setProgressNumberFormat(null);
        // setProgressPercentFormat is available only from API level 11, hence the guard; on older
        // levels the percent text stays visible.
        if (SysInfo.API_LEVEL >= 11) {
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setProgressPercentFormat(null);
        }

        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Chooses by the type of the first value only: a String replaces the title, an Integer
        // moves the bar, and a Boolean switches indeterminate mode; any further values are
        // ignored.
        if (values[0] instanceof String) {
            mProgressDialog.setTitle((CharSequence) values[0]);
        }
        if (values[0] instanceof Integer) {
            mProgressDialog.setProgress((Integer) values[0]);
        }

        if (values[0] instanceof Boolean) {
            mProgressDialog.setIndeterminate((Boolean) values[0]);
        }

    }

    @Override
    protected void done() {
        try {
            // Needed to throw any exception occurs
            get();

        } catch (InterruptedException ex) {
            LogMessage.error(ex);
            ErrorUtil.showMessage(context, ex);
        } catch (ExecutionException ex) {
            LogMessage.error(ex);
            ErrorUtil.showMessage(context, ex);
        }
        // Reached after either caught exception too, because both are logged and shown rather than
        // rethrown.
        mProgressDialog.dismiss();
    }

    @Override
    protected Object doInBackground(Object... params) throws Exception {
        // download files if necessary
        if (downloadIsNecessary()) {
            // Leaves indeterminate mode so the bar can show the percentages that download
            // publishes.
            publishProgress(false);
            // remove zip if necessary
            remove(ChronocompAndroidDemoUtil.getInstance().getZipDemoFile());
            // remove demo files if necessary
            for (File f: ChronocompAndroidDemoUtil.getInstance().getFileDemos()) {
                remove(f);
            }
            // FileOutputStream does not create missing directories, so the zip's parent must exist
            // before download writes there.
            ChronocompAndroidDemoUtil.getInstance().getZipDemoFile().getParentFile().mkdirs();
            
            // -1 means unknown, which makes download fall back to the server's Content-Length; a
            // non-numeric size property makes parseInt throw and ends the task.
            int demoSize = -1;
            
            if (prop != null && prop.getProperty("size") != null)
                demoSize = Integer.parseInt(prop.getProperty("size"));
            
            // download
            publishProgress(I18n.get("title.dialog.progress"));
            download(ChronocompAndroidDemoUtil.getInstance().getUrlDemo(), ChronocompAndroidDemoUtil.getInstance().getZipDemoFile(), demoSize);
            // Back to indeterminate mode, because unzip publishes no percentages.
            publishProgress(true);
            // unzip
            publishProgress(I18n.get("title.dialog.unzip"));
            unzip();
            publishProgress(I18n.get("title.dialog.clean"));
        }
        
        return null;
    }

    /**
     * Answers false only when a local zip exists, its digest equals the md5 property exactly (case
     * included, since equals is used), and every demo file exists; a missing zip or md5 entry
     * answers true.
     */
    private boolean downloadIsNecessary() throws IOException, NoSuchAlgorithmException {
        boolean necessary = true;
        publishProgress(true);
        publishProgress(I18n.get("title.dialog.check"));
        ChronocompAndroidDemoUtil.getInstance().getPropertiesDemoFile().getParentFile().mkdirs();
        // The properties file is fetched and overwritten on every check, so the comparison always
        // uses the server's current values.
        download(ChronocompAndroidDemoUtil.getInstance().getUrlDemoProperties(), ChronocompAndroidDemoUtil.getInstance().getPropertiesDemoFile(), -1);
        loadProperties(ChronocompAndroidDemoUtil.getInstance().getPropertiesDemoFile());
        // If there is no zip file => download necessary
        File zipDemoFile = ChronocompAndroidDemoUtil.getInstance().getZipDemoFile();
        
        String md5 = null;
        // calculate zip file MD5 to compare with properties file
        if (zipDemoFile != null && zipDemoFile.exists()) {
            md5 = FileUtil.generateDigest(zipDemoFile, "MD5");
        }
        if (prop != null && prop.get("md5") != null && md5 != null) {
            LogMessage.debug("PROPERTIES MD5 " + prop.getProperty("md5") + " MD5 " + md5);
            if (prop.get("md5").equals(md5)) {
                // check demo files
                for (File file : ChronocompAndroidDemoUtil.getInstance().getFileDemos()) {
                    // One missing demo file is enough to force the whole download and unzip again.
                    if (!file.exists()) {
                        // if there is no file => download
                        return necessary;
                    }
                }
                // no download
                return false;
            }
        }
        
        return necessary;
    }

    /**
     * Replaces prop with a fresh Properties loaded from the file and also returns it; the stream
     * is closed in finally even if load fails.
     */
    private Properties loadProperties(File filePropeties) throws IOException {
        prop = new Properties();
        FileInputStream propertiesInput = new FileInputStream(filePropeties);
        try {
            prop.load(propertiesInput);
        } finally {
            propertiesInput.close();
        }
        if (prop != null) {
            LogMessage.debug("PROPERTIES MD5 " + prop.getProperty("md5") + " SIZE " + prop.getProperty("size"));
        } else {
            LogMessage.debug("PROPERTIES EMPTY");
        }
        
        return prop;
    }

    private void remove(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Writes each file entry of the demo zip below chronocompRootDataDir and the unzip prefix;
     * directory entries are skipped, because mkdirs creates the parent directories each file
     * needs.
     */
    private void unzip() throws FileNotFoundException, IOException {
        LogMessage.debug("START UNZIP");
        
        FileInputStream fin = new FileInputStream(ChronocompAndroidDemoUtil.getInstance().getZipDemoFile());
        ZipInputStream zin = new ZipInputStream(fin);
        try {
        ZipEntry ze = null;
        // entries must stay inside the data directory
        String rootDirPath = new File(SpecificConfig.chronocompRootDataDir, "").getCanonicalPath() + File.separator;
        
        // loop on zip files
        while ((ze = zin.getNextEntry()) != null) {
            if (!ze.isDirectory()) {
                // The prefix and entry name are joined by plain string concatenation, with no
                // separator inserted between them.
                File file = new File(SpecificConfig.chronocompRootDataDir, 
                    ChronocompAndroidDemoUtil.getInstance().getDirectoryUnzipOnSd() + ze.getName());
                // Compares canonical paths, so an entry whose name uses .. to resolve outside the
                // root is skipped; the trailing separator keeps /data/cc2/x from matching a root
                // of /data/cc.
                if (!file.getCanonicalPath().startsWith(rootDirPath)) {
                    continue;
                }
                file.getParentFile().mkdirs();
                // write the file on SDCard
                FileOutputStream outStream = new FileOutputStream(file);
                
                byte[] buffer = new byte[ChronocompAndroidDemoUtil.getBUFFER()];
                BufferedOutputStream bufferOut = new BufferedOutputStream(outStream, buffer.length);
                try {
                int size = 0;
                // read buffer
                while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
                    bufferOut.write(buffer, 0, size);
                }
                
                // clean up
                bufferOut.flush();
                } finally {
                // Closing the buffered stream also closes outStream beneath it.
                bufferOut.close();
                }
            }
        }
        } finally {
            // Closing the ZipInputStream also closes fin.
            zin.close();
        }
        
        LogMessage.debug("UNZIP FINISH");
        
    }

    /**
     * Create URL connection.
     */
    private HttpURLConnection connectUrl(String urlHttp) throws MalformedURLException, IOException {
        // Create url object
        URL url = new URL(urlHttp);
        // create connection
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // set connection parameters
        con.setReadTimeout(10000 /* milliseconds */);
        // Allows up to 15 s to connect and 10 s between reads; a timeout surfaces as an
        // IOException from connect or while reading.
        con.setConnectTimeout(15000 /* milliseconds */);
        con.setRequestMethod("GET");
        con.setDoInput(true);
        // connect to url
        con.connect();
        
        return con;
    }

    /**
     * Download url file to local file.
     */
    private void download(String url, File from, int fileLenth) throws IOException {
        // The file passed as from is the destination that the response body is written into.
        LogMessage.debug("START DOWNLOAD " + from.getAbsolutePath());
        // Resets the bar to 0 at the start of each download.
        publishProgress(0);
        HttpURLConnection connection = connectUrl(url);
        if (connection != null) {
            try {
            // A positive size from the caller wins over the server's header; getContentLength
            // returns -1 when that header is absent, leaving the size unknown.
            fileLenth = fileLenth > 0 ? fileLenth : connection.getContentLength();
            // if file length is unknow set indeterminate is true
            if (fileLenth <= 0) {
                // Only turns indeterminate mode on; nothing in this method turns it off again.
                publishProgress(true);
            }
            
            LogMessage.debug("DOWNLOAD SIZE " + fileLenth);
            
            // download the file
            FileOutputStream fileOutput = new FileOutputStream(from);
            InputStream inputStream = null;
            try {
            inputStream = connection.getInputStream();
            
            // calculate the current percentage of file downloaded
            double pourcentDownload = 0;
            
            if (inputStream != null) {
                byte[] buffer = new byte[ChronocompAndroidDemoUtil.getBUFFER()];
                int bufferLength;
                
                // read buffer
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    
                    // calculate new percentage if download size is known
                    if (fileLenth > 0) {
                        // Calculate pourcentage downloading
                        pourcentDownload += (double) bufferLength / (double) fileLenth * 100;
                        // Adds each chunk's share to a running double and truncates it only for
                        // display: a 1000-byte file read as 300, 300 and 400 bytes reports 30, 60
                        // and 100, and fractions below 1% still add up.
                        publishProgress((int) pourcentDownload);
                    }
                    // write the file on SDCard
                    fileOutput.write(buffer, 0, bufferLength);
                }
            }
            
            LogMessage.debug("DOWNLOAD FINISH");
            
            } finally {
                // The nested finally closes the file stream even when closing the input stream
                // throws.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } finally {
                    fileOutput.close();
                }
            }
            } finally {
                // Runs last, after both streams are closed, on success and on failure alike.
                connection.disconnect();
            }
        }
    }
}
