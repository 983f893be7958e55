/*
 * Small file helpers: writing a byte range with an optional header and an optional sync to disk,
 * checking whether a path exists, and classifying a path against the storage roots from
 * StoragePaths and AppConfig.
 */
package com.galreria.util.storage;

import android.util.Log;

import com.galreria.util.AppConfig;
import com.galreria.util.StringUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;

public class FileUtils {

  /**
   * Writes the header, then bytes[offset, offset + size), into the file and replaces any existing
   * content. It returns true only when every step succeeds; any exception is logged and gives
   * false. The stream is closed in every case.
   */
  public static boolean writeFile(File file, byte[] header, byte[] bytes, int offset, int size, boolean sync) {
    FileOutputStream fout = null;
    try {
      fout = new FileOutputStream(file);
      if (header != null) {
        fout.write(header);
      }
      fout.write(bytes, offset, size);
      fout.flush();
      if (sync) {
        FileDescriptor fd = fout.getFD();
        if (fd != null) {
          // Blocks until the written data has reached the storage device.
          fd.sync();
        }
      }
      return true;
    } catch (Exception e) {
      Log.d("FileUtils", "Some errors", e);
    } finally {
      CloseUtils.close(fout);
    }
    return false;
  }

  public static boolean writeFile(File file, byte[] serialized, int offset, int size) {
    return writeFile(file, null, serialized, offset, size, false);
  }

  /**
   * A null or empty path gives false, and so does any exception.
   */
  public static boolean exists(String filePath) {
    boolean exists = false;
    if (!StringUtils.isEmpty(filePath)) {
      try {
        File f = new File(filePath);
        exists = f.exists();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return exists;
  }

  // True for a relative path that lies under none of the known storage roots.
  public static boolean isOutsideAppStorage(String path) {
    boolean res = false;
    if (!StringUtils.isEmpty(path)) {
      // Any path starting with a slash or a scheme gives false here, so only relative paths reach
      // the root checks below.
      if (!path.startsWith("/") && !path.startsWith("file://") && !path.startsWith("content://") && !path.startsWith("/sdcard/")) {
        String externalRoot = StoragePaths.getExternalRoot();
        String innerPath = StoragePaths.getInnerPath();
        if (!path.startsWith(externalRoot) && !path.startsWith(innerPath) && !path.startsWith(AppConfig.getInstance().getRootDir())) {
          res = true;
        }
      }
    }
    return res;
  }

}
