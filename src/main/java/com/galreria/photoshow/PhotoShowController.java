/*
 * Routes the photo-show screen's commands. The constructor subscribes the controller to a fixed
 * set of message codes and to three event types. handleMessage and handleMessageForResult map each
 * code to a page push, a stats call or a wallpaper action, and onEvent handles activity results
 * and storage-permission answers. Storage access goes through FileUtils.ensurePermissions, and the
 * answer comes back later as a PERMISSION_RESULT event, which reloads the album and can re-enter
 * showPhotoList. Album changes are announced by a broadcast intent, and pages are stacked through
 * the shared windowManager.
 */
package com.galreria.photoshow;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.widget.Toast;

import com.galreria.stats.StatsEvent;
import com.galreria.stats.StatsTracker;
import com.galreria.framework.ActivityResultEvent;
import com.galreria.framework.BaseController;
import com.galreria.framework.BaseWindow;
import com.galreria.framework.EventBus;
import com.galreria.framework.EventMessage;
import com.galreria.framework.MessageCenter;
import com.galreria.framework.PermissionResult;
import com.galreria.framework.adapter.EventSubtypes;
import com.galreria.framework.adapter.EventTypes;
import com.galreria.framework.adapter.MessageCodes;
import com.galreria.photoshow.model.AlbumManager;
import com.galreria.photoshow.model.AlbumPhoto;
import com.galreria.photoshow.model.ShowSettings;
import com.galreria.platform.PlatformInfo;
import com.galreria.util.AdBanner;
import com.galreria.util.FileUtils;
import com.galreria.util.ResourceUtil;
import com.galreria.util.ToastUtil;
import com.galreria.wallpaper.livewallpaper.GLLiveWallpaperService;
import com.galreria.widget.dialog.ConfirmDialog;
import com.galreria.widget.dialog.TimerDialog;
import com.galreria.widget.dialog.TimerDialogListener;

public class PhotoShowController extends BaseController {

    /**
     * Holds the most recently constructed controller; getInstance returns null until a constructor
     * has run, and a second construction replaces the first.
     */
    private static PhotoShowController instance;

    /**
     * Created lazily by showWindow and then reused, so the main window keeps its views across
     * repeated SHOW_MAIN_WINDOW messages.
     */
    private PhotoShowWindow window;
    /**
     * Created on the first onWindowClosed that meets the top-page condition, then reused for later
     * shows.
     */
    private AdBanner adBanner;

    /**
     * Registers the codes that the two message handlers below switch on, then subscribes to the
     * event types that onEvent branches on.
     */
    public PhotoShowController() {
        addMessageCode(MessageCodes.SHOW_FEEDBACK);
        addMessageCode(MessageCodes.RATE_APP);
        addMessageCode(MessageCodes.SHOW_MAIN_WINDOW);
        addMessageCode(MessageCodes.SHARE_APP);
        addMessageCode(MessageCodes.AD_SETTINGS);
        addMessageCode(MessageCodes.SHOW_SETTINGS);
        addMessageCode(MessageCodes.CHECK_UPDATE);
        addMessageCode(MessageCodes.START_LIVE_WALLPAPER);
        addMessageCode(MessageCodes.SHOW_AD);
        addMessageCode(MessageCodes.SHOW_ABOUT);
        addMessageCode(MessageCodes.SHOW_EFFECT_SETTINGS);
        addMessageCode(MessageCodes.SHOW_TIME_SETTINGS);
        addMessageCode(MessageCodes.SHOW_PHOTO_PICKER);
        addMessageCode(MessageCodes.SHOW_SELECTED_PHOTOS);
        addMessageCode(MessageCodes.START_PHOTO_SHOW);
        addMessageCode(MessageCodes.SHOW_PHOTO_PREVIEW);
        EventBus.getInstance().register(this, EventTypes.ACTIVITY_RESULT);
        EventBus.getInstance().register(this, EventTypes.PERMISSION_RESULT);
        EventBus.getInstance().register(this, EventTypes.REQUEST_STORAGE_PERMISSION);
        // The static field is written last, so a controller reached through getInstance already
        // has its codes and event subscriptions in place.
        instance = this;
    }

    static PhotoShowController getInstance() {
        return instance;
    }

    /**
     * Each resume starts a StartupTask, begins album observation and loads the album; onPause
     * stops observation, so it spans only the resumed period.
     */
    public void onResume(Activity activity) {
        new StartupTask().start();

        AlbumManager.getInstance().startObserving(context);
        AlbumManager.getInstance().load(context, new AlbumManager.WallpaperLoadListener() {
            @Override
            public void onLoaded() {
            }
        });
    }

    public void onPause(Activity activity) {
        AlbumManager.getInstance().stopObserving(context);
    }

    /**
     * Creates the window once and adds it only while it has no parent, so repeated
     * SHOW_MAIN_WINDOW messages don't attach it twice.
     */
    private void showWindow() {
        if (window == null) {
            window = new PhotoShowWindow(context, this);
        }
        if (window.getParent() == null) {
            windowManager.addWindow(window);
        }
    }

    /**
     * Only SHOW_MAIN_WINDOW is acted on here, and the result is null for every code.
     */
    @Override
    public Object handleMessageForResult(Message msg) {
        if (msg.what == MessageCodes.SHOW_MAIN_WINDOW) {
            showWindow();
        }
        return null;
    }

    /**
     * Codes that match no branch fall through with no effect.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MessageCodes.SHOW_SETTINGS) {
            showSettingsPage();
        } else if (msg.what == MessageCodes.START_LIVE_WALLPAPER) {
            startLiveWallpaper();
        } else if (msg.what == MessageCodes.SHOW_EFFECT_SETTINGS) {
            showEffectPage();
        } else if (msg.what == MessageCodes.SHOW_TIME_SETTINGS) {
            showTimeSettingsPage();
        } else if (msg.what == MessageCodes.RATE_APP) {
            FileUtils.openAppPage(context);
        } else if (msg.what == MessageCodes.AD_SETTINGS) {
            refreshAds();
        } else if (msg.what == MessageCodes.SHOW_AD) {
            showAdsView();
        } else if (msg.what == MessageCodes.SHOW_PHOTO_PICKER) {
            showPhotoList();
        } else if (msg.what == MessageCodes.SHOW_SELECTED_PHOTOS) {
            showSlideshowPage();
        } else if (msg.what == MessageCodes.START_PHOTO_SHOW) {
            onPhotosRefreshed();
        } else if (msg.what == MessageCodes.SHOW_PHOTO_PREVIEW) {
            showPreview(msg);
        }
    }

    /**
     * No new page is added while a SettingsWindow is already current, so a double tap does not
     * stack two copies; the time and effect pages below follow the same rule.
     */
    private void showSettingsPage() {
        if (!(getCurrentPage() instanceof SettingsWindow)) {
            SettingsWindow settingsWindow = new SettingsWindow(context, this);
            windowManager.addPage(settingsWindow, true);
        }
    }

    private void showTimeSettingsPage() {
        if (!(getCurrentPage() instanceof SlideshowSettingsPanel)) {
            SlideshowSettingsPanel settingsPanel = new SlideshowSettingsPanel(context, this);
            windowManager.addPage(settingsPanel, true);
        }
    }
    private void showEffectPage() {
        if (!(getCurrentPage() instanceof EffectsPreviewPanel)) {
            EffectsPreviewPanel effectsPanel = new EffectsPreviewPanel(context, this);
            windowManager.addPage(effectsPanel, true);
        }
    }

    /**
     * Category 2 is chosen when PlatformInfo reports the platform unsupported, 1 otherwise, the
     * same rule PhotoShowWindow.addAdBanner uses for its banner.
     */
    private void showAdsView() {
        StatsEvent event = new StatsEvent();
        event.category = !PlatformInfo.isSupported() ? 2 : 1;
        event.enabled = true;
        event.persistent = true;
        StatsTracker.getInstance().track(event);
    }

    private void refreshAds() {
        StatsTracker.getInstance().refresh();
    }

    private void startLiveWallpaper() {
        FileUtils.setWallpaperService(context, GLLiveWallpaperService.class, false);
    }

    /**
     * A message whose obj is not an AlbumPhoto, including a null obj, opens nothing.
     */
    private void showPreview(Message msg) {
        if (msg.obj instanceof AlbumPhoto) {
            PhotoPreviewPage page = new PhotoPreviewPage(context, this);
            page.setupPreviewWindow((AlbumPhoto) msg.obj);
            windowManager.addPage(page, true);
        }
    }

    /**
     * The picker opens at once only when ensurePermissions returns true; otherwise a later
     * PERMISSION_RESULT with STORAGE_FOR_PICKER leads back here through handlePermissionResult
     * once every grant succeeds.
     */
    private void showPhotoList() {
        if (FileUtils.ensurePermissions(EventSubtypes.STORAGE_FOR_PICKER, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            PhotoPickerPage page = new PhotoPickerPage(context, this);
            windowManager.addPage(page, true);
        }
    }

    /**
     * No current-page check is made here, so each SHOW_SELECTED_PHOTOS pushes another page.
     */
    private void showSlideshowPage() {
        SelectedPhotoPage page = new SelectedPhotoPage(context, this);
        windowManager.addPage(page, true);
    }

    /**
     * Any exception from sendBroadcast is printed and swallowed, so callers carry on after a
     * failed notification.
     */
    private void broadcastDataChange() {
        Intent intent = new Intent("action_galreria_live_wallpaper_data_change");
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads only when the picker is the current page, the page that lists the photos.
     */
    private void refreshPhotoList() {
        if (getCurrentPage() instanceof PhotoPickerPage) {
            windowManager.reload(true);
        }
    }

    /**
     * With a network available it shows the refreshed toast and reloads the picker; without one it
     * queues START_LIVE_WALLPAPER instead. The data-change broadcast is sent in both cases.
     */
    private void onPhotosRefreshed() {
        if (FileUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, ResourceUtil.getString(R.string.photo_show_refleshed), Toast.LENGTH_LONG).show();
            refreshPhotoList();
        } else {
            messageHandler.sendMessage(MessageCodes.START_LIVE_WALLPAPER);
        }
        broadcastDataChange();
    }

    /**
     * The listener's request-code check matches the code set on this dialog; its click sends
     * SHOW_TIME_SETTINGS, which handleMessage turns into showTimeSettingsPage.
     */
    private void showChangeTimeDialog() {
        if (!ShowSettings.isLiveTimeGuideShown(context)) {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setTitle(ResourceUtil.getString(R.string.photo_show_change_time_title));
            dialog.setMessage(R.string.photo_show_change_time_change_notice);
            dialog.setButtons(ResourceUtil.getString(R.string.settings), ResourceUtil.getString(R.string.cancel));
            dialog.setRequestCode(144470);
            dialog.setButtonListener(new TimerDialogListener() {

                @Override
                public boolean onDialogButtonClick(TimerDialog dialog, int requestCode, Object data) {
                    if (requestCode == 144470) {
                        MessageCenter.getInstance().sendMessage(MessageCodes.SHOW_TIME_SETTINGS);
                    }
                    return false;
                }
            });
            dialog.show();
            // The flag is saved right after show, not on a button click, so a dismissed dialog
            // also counts as seen and later wallpaper results skip it.
            ShowSettings.setLiveTimeGuideShown(context, true);
        }
    }

    /**
     * For the picker request a null or empty grant array counts as denied and shows the storage
     * toast. Otherwise one denial is enough to refuse: grants {GRANTED, DENIED} fold to false and
     * show the same toast.
     */
    private void handlePermissionResult(PermissionResult result) {
        if (result.requestCode == EventSubtypes.STORAGE_FOR_PICKER) {
            if (result.grantResults == null || result.grantResults.length == 0) {
                ToastUtil.showToast(R.string.permission_external_storage);
            } else {
                // Every requested permission must be granted, or ensurePermissions would ask again.
                boolean granted = true;
                for (int grant : result.grantResults) {
                    granted &= grant == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    // Unlike the two-argument load in onResume, this call passes true and
                    // broadcasts the data change once loading reports done.
                    AlbumManager.getInstance().load(context, new AlbumManager.WallpaperLoadListener() {
                        @Override
                        public void onLoaded() {
                            broadcastDataChange();
                        }
                    }, true);
                    // Re-entering showPhotoList lets the picker open now that the grants have come
                    // back.
                    showPhotoList();
                } else {
                    ToastUtil.showToast(R.string.permission_external_storage);
                }
            }
        } else if (result.requestCode == EventSubtypes.STORAGE_FOR_ALBUM) {
            // Only the first grant is inspected for the album request, and success reloads and
            // broadcasts without opening any page.
            if (result.grantResults != null && result.grantResults.length != 0
                    && result.grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AlbumManager.getInstance().load(context, new AlbumManager.WallpaperLoadListener() {
                    @Override
                    public void onLoaded() {
                        broadcastDataChange();
                    }
                }, true);
            }
        }
    }

    /**
     * Uses STORAGE_FOR_ALBUM, so the answer reaches the album branch of handlePermissionResult
     * rather than reopening the picker.
     */
    private void requestPermissions() {
        FileUtils.ensurePermissions(EventSubtypes.STORAGE_FOR_ALBUM, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * super.onEvent runs first for every event; each cast assumes that event type carries the
     * matching payload class, or a ClassCastException is thrown.
     */
    @Override
    public void onEvent(EventMessage em) {
        super.onEvent(em);
        if (em.type == EventTypes.ACTIVITY_RESULT) {
            ActivityResultEvent event = (ActivityResultEvent) em.data;
            // The request code tells that the live-wallpaper chooser answered, which offers the
            // time-change dialog.
            if (event.requestCode == EventSubtypes.SET_WALLPAPER) {
                showChangeTimeDialog();
            }
        } else if (em.type == EventTypes.PERMISSION_RESULT) {
            PermissionResult result = (PermissionResult) em.data;
            handlePermissionResult(result);
        } else if (em.type == EventTypes.REQUEST_STORAGE_PERMISSION) {
            requestPermissions();
        }
    }

    /**
     * The banner is shown only when the current page is the window manager's top page; the base
     * class's result is returned unchanged.
     */
    @Override
    public boolean onWindowClosed(BaseWindow window) {
        if (getCurrentPage() == windowManager.getTopPage()) {
            if (adBanner == null) {
                adBanner = new AdBanner(context);
            }
            adBanner.show();
        }
        return super.onWindowClosed(window);
    }
}
