/*
 * Orders files for the browser listing. Two directories sort by name, ignoring case. A directory
 * before a file, or two files, are ordered first by how their paths relate and then by name. The
 * descending flag flips every result.
 */
package com.ixsavio.chronocomp.view.util.file;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File>{
    
    boolean descending;  
        
    public FileComparator() {}
    
    public FileComparator(boolean descending) {
            this.descending = descending;
    }
    
    @Override
    public int compare(File f1, File f2) {
        int ret;
        if (f1.isDirectory() && f2.isDirectory()) {
            ret = f1.getName().compareToIgnoreCase(f2.getName());
        } else if (f1.isDirectory()) {
            // Takes compareToFile from the directory's side.
            ret = compareToFile(f1, f2);
        } else if (f2.isDirectory()) {
            // Negated so the answer is still from f1's side, since compareToFile always takes the
            // directory first.
            ret = -compareToFile(f2, f1);
        } else {
            ret = compareFiles(f1, f2);
        }
        if (descending) {
            ret = -ret;
        }
        
        return ret;
    }

    /**
     * If parentFile2 is an ancestor of parentFile1, f1 comes first. For example, /a/b/x.txt
     * against /a/y.txt gives -1, so the deeper file is listed first.
     */
    protected int compareFiles(File f1, File f2) {
        File parentFile1 = f1.getParentFile();
        File parentFile2 = f2.getParentFile();

        return isSubDir(parentFile1, parentFile2) ? -1
                : isSubDir(parentFile2, parentFile1) ? 1
                : f1.getName().compareToIgnoreCase(f2.getName());
    }
    
    /**
     * Gives -1 when the file's parent is the directory or one of its ancestors. For example,
     * /a/dir against /a/f.txt gives -1, so a directory comes before a file next to it.
     */
    protected int compareToFile(File directory, File file) {
        File fileParent = file.getParentFile();

        return directory.equals(fileParent) || isSubDir(directory, fileParent) ? -1
                : directory.getName().compareToIgnoreCase(file.getName());
    }

    /**
     * Walks up the parents of the first argument and returns true if the second argument is one of
     * them. A directory does not count as its own ancestor.
     */
    private boolean isSubDir(File directory, File subDir) {
        boolean result = false;
        for (File parentDir = directory.getParentFile(); parentDir != null; parentDir = parentDir.getParentFile()) {
            if (subDir.equals(parentDir)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
