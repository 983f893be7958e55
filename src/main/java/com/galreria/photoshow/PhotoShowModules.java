/*
 * Registers the app's controllers by constructing them: the splash controller first, then the
 * photo show controller.
 */
package com.galreria.photoshow;

import com.galreria.framework.ModuleRegistry;
import com.galreria.photoshow.splash.SplashController;

public class PhotoShowModules extends ModuleRegistry {

  public PhotoShowModules() {
    new SplashController();
    new PhotoShowController();
  }
  
  
}
