/*
 * Sets a comparator on the dialog's FileChooserAdapter. It lists directories in reverse name order
 * while every other pair keeps the ascending order from FileComparator.
 */
package com.ixsavio.chronocomp.view.util.file;

import android.content.Context;

import java.io.File;

public abstract class SpecialFileChooserDialog extends FileChooserDialog {
    
    public SpecialFileChooserDialog(Context context, File rootDir, DialogMode dialogMode) {
        this(context, rootDir, null, dialogMode);
    }

    public SpecialFileChooserDialog(Context context, File rootDir, File currentDir, DialogMode dialogMode) {
        super(context, rootDir, currentDir, dialogMode);
        
        FileChooserAdapter fileChooserAdapter = getFileChooserAdapter();
        FileComparator fileComparator = new FileComparator() {
            @Override
            public int compare(File f1, File f2) {
                int ret;
                // The shared descending field is reset on every call, so a flag set by an earlier
                // pair of directories does not carry over.
                descending = false;
                if (f1.isDirectory() && f2.isDirectory()) {
                    // Only a pair of directories is reversed, so directories run Z to A.
                    descending = true;
                    ret = f1.getName().compareToIgnoreCase(f2.getName());
                } else if (f1.isDirectory()) {
                    ret = compareToFile(f1, f2);
                } else if (f2.isDirectory()) {
                    ret = -compareToFile(f2, f1);
                } else {
                    ret = compareFiles(f1, f2);
                }
                if (descending) {
                    ret = -ret;
                }

                return ret;
            }
        };
        fileChooserAdapter.setFileComparator(fileComparator);
    }
}
