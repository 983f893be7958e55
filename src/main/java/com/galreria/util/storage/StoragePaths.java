/*
 * Finds storage volumes on each init: newer releases read the reflective volume list, older ones
 * take only the primary external directory. The paths are sorted into lists of all, writable,
 * removable and fixed paths, and the primary path is then put at the front of the volume list and
 * the writable list. Separately, static fields hold the external root split into its first segment
 * and the rest, which FileUtils reads without an instance.
 */
package com.galreria.util.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.galreria.util.StringUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StoragePaths {

  /**
   * Replaced on every call to init.
   */
  private static StoragePaths instance;

  private Context context;
  private List<String> volumePaths = null;
  private List<String> writablePaths = null;
  private List<String> removablePaths = null;
  private List<String> fixedPaths = null;
  private String primaryPath = null;
  /**
   * True after a MEDIA_MOUNTED state, false after a read-only state, and unchanged for any other
   * state.
   */
  private boolean mounted = false;
  /**
   * These static fields are set by initPaths during construction and are read without an instance.
   */
  private static String rootPath;
  private static String externalRoot;
  private static String innerPath;

  private StoragePaths(Context context) {
    this.context = context;
    volumePaths = new ArrayList<String>();
    writablePaths = new ArrayList<String>();
    removablePaths = new ArrayList<String>();
    fixedPaths = new ArrayList<String>();
    primaryPath = "";

    initPaths();
    detectVolumes(context);
  }

  public static void init(Context context) {
    instance = new StoragePaths(context);
  }

  // Splits the external storage path into its first segment and the remainder.
  private static void initPaths() {
    File extdir = Environment.getExternalStorageDirectory();
    if (extdir != null) {
      externalRoot = extdir.getAbsolutePath();
      if (externalRoot != null && !externalRoot.endsWith(File.separator)) {
        externalRoot += File.separator;
        if (externalRoot.trim().length() >= 2) {
          int index = externalRoot.substring(1).indexOf(File.separator);
          if (index > -1 && index < externalRoot.length()) {
            // For example, /storage/emulated/0 becomes the externalRoot /storage/emulated/0/. The
            // next separator is at index 7 of the substring, so rootPath is /storage/ and
            // innerPath is /emulated/0/.
            rootPath = externalRoot.substring(0, index + 2);
            innerPath = externalRoot.substring(index + 1);
          }
        }
      }
    }
  }

  private void detectVolumes(Context context) {
    // API 12 and later use the reflective volume list; older releases know only the primary path.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
      detectVolumesViaApi(context);
    } else {
      fallbackDetect();
    }
  }

  private void fallbackDetect() {
    checkMountState();
    addPrimaryPath();
  }

  // The volume list API is hidden, so it is reached through reflection.
  private void detectVolumesViaApi(Context context) {
    try {
      Object storageManager = context.getSystemService(Context.STORAGE_SERVICE);
      Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
      Method getVolumeList = storageManager.getClass().getDeclaredMethod("getVolumeList", (Class[]) null);
      getVolumeList.setAccessible(true);
      Object[] volumes = (Object[]) getVolumeList.invoke(storageManager, new Object[] {});
      Method getPath = storageVolumeClazz.getMethod("getPath");
      getPath.setAccessible(true);
      Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
      isRemovable.setAccessible(true);
      int count = volumes.length;
      // Each volume goes into volumePaths, then into exactly one of removablePaths or fixedPaths,
      // and into writablePaths if the process can write to it.
      for (int i = 0; i < count; i++) {
        String path = (String) getPath.invoke(volumes[i]);
        boolean removable = (Boolean) isRemovable.invoke(volumes[i]);
        volumePaths.add(path);
        if (removable) {
          removablePaths.add(path);
        } else {
          fixedPaths.add(path);
        }
        File pathFile = new File(path);
        if (pathFile.canWrite()) {
          writablePaths.add(path);
        }
      }
      checkMountState();
      addPrimaryPath();
    } catch (Exception e) {
      e.printStackTrace();
      // Any reflection failure falls back to the primary path alone, and entries added before the
      // failure stay in the lists.
      fallbackDetect();
    }
  }

  /**
   * Does nothing when no primary path is known. Otherwise the primary path is inserted at index 0
   * of each list that lacks it, then removed from removablePaths if it is listed as fixed.
   */
  private void addPrimaryPath() {
    if (StringUtils.isNotEmpty(primaryPath)) {
      if (!volumePaths.contains(primaryPath)) {
        volumePaths.add(0, primaryPath);
      }
      if (!writablePaths.contains(primaryPath)) {
        writablePaths.add(0, primaryPath);
      }
      if (!removablePaths.contains(primaryPath)) {
        removablePaths.add(0, primaryPath);
      }
      if (fixedPaths.contains(primaryPath)) {
        removablePaths.remove(primaryPath);
      }
    }
  }

  private void checkMountState() {
    String state = null;
    try {
      state = Environment.getExternalStorageState();
    } catch (Exception e) {
    }
    if (android.os.Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
      mounted = true;
    } else if (android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equalsIgnoreCase(state)) {
      mounted = false;
    }
    // The primary path is taken whatever the mount state.
    primaryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  public static String getExternalRoot() {
    // Adds a trailing separator if one is missing. The change is stored, so later calls return the
    // same string.
    if (externalRoot != null && !externalRoot.endsWith("/")) {
      externalRoot += File.separator;
    }
    return externalRoot;
  }



  public static String getInnerPath() {
    return innerPath;
  }


}
