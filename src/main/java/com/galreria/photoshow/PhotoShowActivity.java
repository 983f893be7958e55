/*
 * Hosts the photo show screen. It registers the modules, initialises the app context and stats,
 * attaches itself to PhotoShowController, then asks for the main window and the splash. Key events
 * go to the controller's top window, and onDestroy undoes the setup.
 */
package com.galreria.photoshow;

import android.os.Bundle;
import android.view.KeyEvent;

import com.galreria.common.AppContext;
import com.galreria.framework.ActivityEx;
import com.galreria.framework.AppEnv;
import com.galreria.framework.BaseWindow;
import com.galreria.framework.MessageCenter;
import com.galreria.framework.adapter.MessageCodes;
import com.galreria.stats.StatsTracker;

public class PhotoShowActivity extends ActivityEx {
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Constructing the registry creates the splash controller and the photo show controller; this
    // runs before attach and before the messages below.
    new PhotoShowModules();
    AppContext.init(this);
    StatsTracker.init(this, AppEnv.getChannel());
    StatsTracker.getInstance().start();
    PhotoShowController.getInstance().attach(this);
    // The main window first, then the splash over it until it fades.
    MessageCenter.getInstance().sendMessageForResult(MessageCodes.SHOW_MAIN_WINDOW);
    MessageCenter.getInstance().sendMessageForResult(MessageCodes.MSG_SHOW_SPLASH);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    StatsTracker analyzer = StatsTracker.getInstance();
    if (analyzer != null) {
      analyzer.onResume();
    }
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    StatsTracker analyzer = StatsTracker.getInstance();
    if (analyzer != null) {
      analyzer.onPause();
    }
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Teardown runs in the reverse order of the setup in onCreate.
    PhotoShowController.getInstance().detach(this);
    StatsTracker.release();
    AppContext.release();
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    BaseWindow topWindow = PhotoShowController.getInstance().getTopWindow();
    // With no top window, the default dispatch is used.
    return topWindow != null ? topWindow.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
  }
  
  /**
   * Empty, so the default back handling never finishes the activity.
   */
  @Override
  public void onBackPressed() {
  }

}
