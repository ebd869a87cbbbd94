package com.ixsavio.lib.file;

import com.ixsavio.lib.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * File service
 */
public class FileService {

  /**
   * Returns file content as byte array
   * @param file source file to read
   * @return binary content of the file
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static byte[] getFileContent(File file) throws FileNotFoundException, IOException {
    long len = file.length();
    if (len > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("File is too big");
    }
    FileInputStream fis = new FileInputStream(file);
    try {
      byte[] buf = new byte[(int) len];
      IOUtils.readFully(buf, fis);
      return buf;
    } finally {
      fis.close();
    }
  }
}
