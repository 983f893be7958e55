/*
 * Application entry point that only defers to the onCreate of BaseApplication.
 */
package com.galreria.photoshow;

import com.galreria.framework.BaseApplication;

public class PhotoShowApplication extends BaseApplication {
  
  @Override
  public void onCreate() {
    super.onCreate();
  }

}
