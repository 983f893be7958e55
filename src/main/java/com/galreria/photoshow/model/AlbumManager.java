/*
 * Keeps a process-wide, in-memory index of device images read from MediaStore, grouped by bucket,
 * together with the user's selected photos, which are persisted through SelectedPhotoStore. load
 * and the media observer both go through reloadAll, which queries images and saved selections via
 * TaskRunner.execute, merges them, rebuilds AlbumStore, then either calls the load listener or
 * notifies change listeners and sends a broadcast. select and deselect update the photo flag, the
 * in-memory store and persistence together. Readers get new lists from AlbumStore, which guards
 * its state with one lock and filters photos by a minimum file size taken from ShowSettings.
 */
package com.galreria.photoshow.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.galreria.util.ResourceUtil;
import com.galreria.util.TaskRunner;
import com.galreria.photoshow.R;
import com.galreria.util.storage.CloseUtils;
import com.galreria.util.storage.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class AlbumManager {
    /**
     * Gates only the observer's info logs; reloadTask logs every time regardless.
     */
    private static boolean DEBUG = false;

    /**
     * Column order is load-bearing: queryImages reads by index, 0 path, 1 bucket id, 2 bucket
     * name, 3 size, so reordering here breaks parsing.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.SIZE};

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile AlbumManager instance;
    /**
     * Weak references keep registration from holding listeners alive; cleared references stay in
     * the list and are skipped when notifying.
     */
    private final ArrayList<WeakReference<PhotoChangeListener>> listeners =
            new ArrayList<WeakReference<PhotoChangeListener>>();
    private MediaObserver observer;
    /**
     * Set to true as soon as reloadAll is scheduled, so a later load without force calls onLoaded
     * at once even if that reload has not finished.
     */
    private boolean loaded = false;
    private AlbumStore store = new AlbumStore();
    private SelectedPhotoStore selectedStore = new SelectedPhotoStore();

    private AlbumManager() {

    }

    public static AlbumManager getInstance() {
        if (instance == null) {
            synchronized (AlbumManager.class) {
                if (instance == null) {
                    instance = new AlbumManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null is ignored, and a listener already present by identity is not added twice.
     */
    public void addChangeListener(PhotoChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            for (WeakReference<PhotoChangeListener> ref : listeners) {
                PhotoChangeListener existing = ref.get();
                if (existing == listener) {
                    return;
                }
            }
            listeners.add(new WeakReference<PhotoChangeListener>(listener));
        }
    }

    /**
     * Removes only the first reference whose referent is this exact listener.
     */
    public void removeChangeListener(PhotoChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            for (WeakReference<PhotoChangeListener> ref : listeners) {
                PhotoChangeListener existing = ref.get();
                if (existing == listener) {
                    listeners.remove(ref);
                    // The break is required: removing inside a for-each loop and then continuing
                    // would throw ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    /**
     * Any exception from sendBroadcast is printed and swallowed, so callers never see a broadcast
     * failure.
     */
    private void sendChangeBroadcast(Context context) {
        Intent intent = new Intent("action_galreria_live_wallpaper_data_change");
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Callbacks run directly when called on the main thread, otherwise they are posted through
     * TaskRunner.post(2, task); they run while holding the listeners lock.
     */
    private void notifyListeners(final Context appContext) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (WeakReference<PhotoChangeListener> weakReference : listeners) {
                        PhotoChangeListener listener = weakReference.get();
                        if (listener != null) {
                            listener.onPhotosChanged();
                        }
                    }
                }
            }
        };
        if (TaskRunner.isMainThread()) {
            task.run();
        } else {
            TaskRunner.post(2, task);
        }
    }

    public void load(Context context, WallpaperLoadListener listener) {
        load(context, listener, false);
    }

    /**
     * With force false, only the first call reloads; later calls just report onLoaded.
     */
    public void load(final Context context, final WallpaperLoadListener listener, boolean force) {
        if (force || !loaded) {
            reloadAll(context, listener);
            loaded = true;
        } else {
            if (listener != null) {
                listener.onLoaded();
            }
        }
    }

    /**
     * selectedStore.open runs on the caller's thread before any background work.
     */
    private void reloadAll(final Context context, final WallpaperLoadListener listener) {
        final Context appContext = context.getApplicationContext();
        selectedStore.open(appContext);

        // the first runnable works in the background, the second one runs after it
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<AlbumPhoto> images = queryImages(appContext);
                ArrayList<AlbumPhoto> savedSelected = selectedStore.loadSelectedPhotos(appContext);
                ArrayList<AlbumPhoto> missing = new ArrayList<>();
                // missing collects saved selections whose files are gone; they are deleted from
                // persistence only after the in-memory store is rebuilt.
                ArrayList<AlbumPhoto> tempSelected = mergeSelected(images, savedSelected, missing);
                // Photos are added before selections, so the shared AlbumPhoto objects from
                // mergeSelected are already in allPhotos when they join selectedPhotos.
                store.clear();
                store.addPhotos(images);
                store.addSelected(tempSelected);
                selectedStore.removeSelectedPhotos(appContext, missing);

            }
        }, new Runnable() {
            @Override
            public void run() {
                // A null listener, as used by the media observer, means listeners are notified and
                // a broadcast is sent; a given listener gets only onLoaded.
                if (listener == null) {
                    notifyListeners(appContext);
                    sendChangeBroadcast(appContext);
                } else {
                    listener.onLoaded();
                }
            }
        });
    }

    /**
     * Saved entries with an existing file and a path matching a queried photo are replaced by that
     * photo, marked selected, so selection and allPhotos share the object; other existing files
     * keep the saved record. Example: saved a (indexed), b (file gone), c (present, not indexed)
     * gives [indexed a, saved c], missing [b].
     */
    private ArrayList<AlbumPhoto> mergeSelected(ArrayList<AlbumPhoto> images, ArrayList<AlbumPhoto>
            selections, ArrayList<AlbumPhoto> missing) {
        // Reset for every saved entry, because a match in an earlier iteration would otherwise
        // suppress adding the saved record.
        boolean found = false;
        ArrayList<AlbumPhoto> ret = new ArrayList<>();
        // No saved selections means missing stays empty and nothing is removed later.
        if (selections.isEmpty()) {
            return ret;
        }
        for (AlbumPhoto savedSelection : selections) {
            if (!FileUtils.exists(savedSelection.path)) {
                missing.add(savedSelection);
                continue;
            }
            found = false;
            // Linear scan per saved entry, so the cost grows with selections times images.
            for (AlbumPhoto photo : images) {
                if (savedSelection.path.equals(photo.path)) {
                    photo.selected = true;
                    ret.add(photo);
                    found = true;
                    break;
                }
            }
            if (!found) {
                ret.add(savedSelection);
            }
        }
        return ret;
    }

    /**
     * Errors are printed, the cursor is closed, and the rows read so far are returned; a null
     * cursor yields an empty list.
     */
    private ArrayList<AlbumPhoto> queryImages(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ArrayList<AlbumPhoto> list = new ArrayList<AlbumPhoto>();
        Cursor cur = null;
        try {
            // Newest first by datetaken, so allPhotos.get(0) and the first photo of each bucket,
            // both used as album covers in albums(), are the newest.
            cur = cr.query(uri, PROJECTION, null, null, "datetaken DESC");
            if (cur != null) {
                while (cur.moveToNext()) {
                    AlbumPhoto photo = new AlbumPhoto();
                    photo.path = cur.getString(0);
                    // Rows whose file no longer exists are skipped before the remaining columns
                    // are read.
                    if (!FileUtils.exists(photo.path)) {
                        Log.w("PhotoShowModel", "photo file donot exist, skip it!!");
                        continue;
                    }

                    photo.bucketId = cur.getInt(1);
                    photo.bucketName = cur.getString(2);
                    photo.fileSize = cur.getLong(3);
                    list.add(photo);
                }
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CloseUtils.close(cur);
        }

        return list;
    }

    public ArrayList<AlbumPhoto> getAlbums(Context context) {
        return store.albums(context);
    }

    /**
     * bucketId 0 means all photos, -1 means the selection, and anything else goes to
     * photosInAlbum, where -2 is treated as its own case.
     */
    public ArrayList<AlbumPhoto> getAlbumPhotos(Context context, int bucketId) {
        if (bucketId == 0) {
            return store.allPhotos(context);
        } else if (bucketId == -1) {
            return store.selectedPhotos(context);
        } else {
            return store.photosInAlbum(context, bucketId);
        }
    }

    public ArrayList<AlbumPhoto> getSelectedPhotos(Context context) {
        return store.selectedPhotos(context);
    }

    public void select(Context context, AlbumPhoto photo) {
        select(context, photo, true);
    }

    /**
     * The change broadcast is sent even when notifyListener is false; only the in-process
     * listeners are skipped.
     */
    public void select(Context context, AlbumPhoto photo, boolean notifyListener) {
        photo.selected = true;

        // addSelected drops the photo if the same object or another entry with the same path is
        // already selected.
        store.addSelected(photo);
        selectedStore.saveSelectedPhoto(context, photo);

        if (notifyListener) {
            notifyListeners(context.getApplicationContext());
        }

        sendChangeBroadcast(context);
    }

    public void deselect(Context context, AlbumPhoto photo) {
        deselect(context, photo, true);
    }

    /**
     * removeSelected removes by identity first, then falls back to the first entry with an equal
     * path.
     */
    public void deselect(Context context, AlbumPhoto photo, boolean notifyListener) {
        photo.selected = false;

        store.removeSelected(photo);
        selectedStore.removeSelectedPhoto(context, photo);

        if (notifyListener) {
            notifyListeners(context.getApplicationContext());
        }

        sendChangeBroadcast(context);
    }

    /**
     * Listen the media change
     */
    private class MediaObserver extends ContentObserver {

        /**
         * Holds the application context so the observer does not keep an activity alive.
         */
        private Context context;

        /**
         * The handler is passed to ContentObserver, so onChange is delivered on it, and it is also
         * kept for scheduling the reload.
         */
        public MediaObserver(Context context, Handler handler) {
            super(handler);
            this.context = context.getApplicationContext();
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            scheduleReload();
            if (DEBUG) {
                Log.i("PhotoShowModel", "Content observer onChange selfChange : " + selfChange);
            }
        }

        public void register() {
            if (DEBUG) {
                Log.i("PhotoShowModel", "Content observer registerObserver");
            }

            // notifyForDescendants true makes changes to any row under the images URI trigger
            // onChange.
            context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
        }

        public void unregister() {
            if (DEBUG) {
                Log.i("PhotoShowModel", "Content observer unregisterObserver");
            }
            context.getContentResolver().unregisterContentObserver(this);
        }

        private Handler handler;

        /**
         * Removing before posting debounces bursts: changes at 0, 300 and 800 ms produce a single
         * reload at 1800 ms.
         */
        private void scheduleReload() {
            handler.removeCallbacks(reloadTask);
            handler.postDelayed(reloadTask, 1000);
        }

        /**
         * Calls reloadAll with a null listener, so listeners and the broadcast are notified; it
         * does not touch loaded.
         */
        private Runnable reloadTask = new Runnable() {
            @Override
            public void run() {
                Log.i("PhotoShowModel", "tryReloadAllPhotos");
                reloadAll(context, null);
            }
        };
    }

    /**
     * Registers only when no observer exists; the handler uses the main looper, so onChange and
     * reloadTask run on the main thread.
     */
    public void startObserving(Context context) {
        if (observer == null) {
            observer =
                    new MediaObserver(context, new Handler(Looper.getMainLooper()));
            observer.register();
        }
    }

    /**
     * Clearing observer lets a later startObserving register a fresh observer.
     */
    public void stopObserving(Context context) {
        if (observer != null) {
            observer.unregister();
        }

        observer = null;
    }

    /**
     * Every method holds lock for its whole body and returns a new list, so callers never iterate
     * the internal collections.
     */
    private class AlbumStore {
        private final Object lock = new Object();
        /**
         * LinkedHashMap keeps buckets in the order their first photo was added; with newest-first
         * query order, albums follow their newest photo.
         */
        private LinkedHashMap<Integer, ArrayList<AlbumPhoto>> albumMap =
                new LinkedHashMap<Integer, ArrayList<AlbumPhoto>>();
        private ArrayList<AlbumPhoto> allPhotos = new ArrayList<AlbumPhoto>();
        private ArrayList<AlbumPhoto> selectedPhotos = new ArrayList<AlbumPhoto>();

        /**
         * Appends without clearing; reloadAll calls clear first so that entries are not
         * duplicated.
         */
        public void addPhotos(ArrayList<AlbumPhoto> list) {
            if (list == null) {
                return;
            }
            synchronized (lock) {
                allPhotos.addAll(list);
                int bucketId;
                ArrayList<AlbumPhoto> photos;
                for (AlbumPhoto photo : list) {
                    bucketId = photo.bucketId;
                    photos = albumMap.get(bucketId);
                    if (photos == null) {
                        photos = new ArrayList<AlbumPhoto>();
                        albumMap.put(bucketId, photos);
                    }
                    photos.add(photo);
                }
            }
        }

        /**
         * Adds the whole list with no duplicate check, unlike the single-photo overload.
         */
        public void addSelected(ArrayList<AlbumPhoto> list) {
            if (list == null) {
                return;
            }
            synchronized (lock) {
                selectedPhotos.addAll(list);
            }
        }

        public void addSelected(AlbumPhoto photo) {
            if (photo == null || photo.path == null) {
                return;
            }
            synchronized (lock) {
                if (!selectedPhotos.contains(photo)) {
                    for (AlbumPhoto selected : selectedPhotos) {
                        if (photo.path.equals(selected.path)) {
                            return;
                        }
                    }
                    selectedPhotos.add(photo);
                }
            }
        }

        public void removeSelected(AlbumPhoto photo) {
            if (photo == null || photo.path == null) {
                return;
            }
            synchronized (lock) {
                if (!selectedPhotos.remove(photo)) {
                    for (AlbumPhoto selected : selectedPhotos) {
                        if (photo.path.equals(selected.path)) {
                            selectedPhotos.remove(selected);
                            // The break is needed because continuing the for-each loop after
                            // remove would throw ConcurrentModificationException.
                            break;
                        }
                    }
                }
            }
        }

        public void clear() {
            synchronized (lock) {
                albumMap.clear();
                allPhotos.clear();
                selectedPhotos.clear();
            }
        }

        /**
         * For -2, selected photos with that bucketId are returned without the size filter; other
         * ids read albumMap and are filtered.
         */
        public ArrayList<AlbumPhoto> photosInAlbum(Context context, int bucketId) {
            synchronized (lock) {
                ArrayList<AlbumPhoto> list = new ArrayList<AlbumPhoto>();
                if (bucketId == -2) {
                    for (AlbumPhoto photo : selectedPhotos) {
                        if (photo.bucketId == -2) {
                            list.add(photo);
                        }
                    }
                    return list;
                }

                ArrayList<AlbumPhoto> photos = albumMap.get(bucketId);
                if (photos != null && !photos.isEmpty()) {
                    // Example: a filter of 100000 with sizes 0, 50000 and 200000 keeps the first
                    // and the last.
                    long minFileSize = ShowSettings.getFilterSize(context);
                    for (AlbumPhoto photo : photos) {
                        // Filter shared by the readers: fileSize 0 is always kept, other entries
                        // need fileSize at least ShowSettings.getFilterSize.
                        if (photo.fileSize == 0 || photo.fileSize >= minFileSize) {
                            list.add(photo);
                        }
                    }
                }
                return list;
            }
        }

        public ArrayList<AlbumPhoto> allPhotos(Context context) {
            synchronized (lock) {
                ArrayList<AlbumPhoto> list = new ArrayList<AlbumPhoto>();
                if (!allPhotos.isEmpty()) {
                    long minFileSize = ShowSettings.getFilterSize(context);
                    for (AlbumPhoto photo : allPhotos) {
                        if (photo.fileSize == 0 || photo.fileSize >= minFileSize) {
                            list.add(photo);
                        }
                    }
                }

                // Selected photos with bucketId -2 are appended after the filtered photos and are
                // not size-filtered.
                for (AlbumPhoto photo : selectedPhotos) {
                    if (photo.bucketId == -2) {
                        list.add(photo);
                    }
                }
                return list;
            }
        }

        /**
         * Result order is the all-photos entry, then an UNKNOWN entry when any selected photo has
         * bucketId -2, then one entry per bucket.
         */
        public ArrayList<AlbumPhoto> albums(Context context) {
            synchronized (lock) {
                Iterator<ArrayList<AlbumPhoto>> iter = albumMap.values().iterator();
                ArrayList<AlbumPhoto> albums = new ArrayList<AlbumPhoto>();
                AlbumPhoto allAlbum;

                int unknownCount = 0;
                String unknownPath = null;
                for (AlbumPhoto photo : selectedPhotos) {
                    if (photo.bucketId == -2) {
                        ++unknownCount;
                        if (unknownPath == null) {
                            unknownPath = photo.path;
                        }
                    }
                }
                allAlbum = new AlbumPhoto();
                allAlbum.bucketId = 0;
                // The count is unfiltered: with 10 indexed photos and 2 selected photos in bucket
                // -2, it is 12, even though the per-bucket counts below are filtered.
                allAlbum.count = allPhotos.size() + unknownCount;
                if (allPhotos.size() > 0) {
                    allAlbum.path = allPhotos.get(0).path;
                }
                allAlbum.bucketName = ResourceUtil.getString(R.string.photo_picker_all);
                albums.add(allAlbum);

                // add unknown photos
                if (unknownCount > 0) {
                    AlbumPhoto unknownAlbum = new AlbumPhoto();
                    unknownAlbum.bucketId = -2;
                    unknownAlbum.count = unknownCount;
                    unknownAlbum.path = unknownPath;
                    unknownAlbum.bucketName = "UNKNOWN";
                    albums.add(unknownAlbum);
                }

                long minFileSize = ShowSettings.getFilterSize(context);
                while (iter.hasNext()) {
                    ArrayList<AlbumPhoto> photos = iter.next();
                    if (photos != null && !photos.isEmpty()) {
                        AlbumPhoto album = null;
                        int count = 0;
                        for (AlbumPhoto photo : photos) {
                            if (photo.fileSize == 0 || photo.fileSize >= minFileSize) {
                                if (album == null) {
                                    // A copy is used so that setting count and selected does not
                                    // change the indexed photo.
                                    album = new AlbumPhoto(photo);
                                }
                                count++;
                            }
                        }

                        if (album != null) {
                            album.count = count;
                            album.selected = false;
                            albums.add(album);
                        }
                    }
                }

                return albums;
            }
        }

        public ArrayList<AlbumPhoto> selectedPhotos(Context context) {
            synchronized (lock) {
                ArrayList<AlbumPhoto> list = new ArrayList<AlbumPhoto>();
                if (!selectedPhotos.isEmpty()) {
                    long minFileSize = ShowSettings.getFilterSize(context);
                    for (AlbumPhoto photo : selectedPhotos) {
                        // Unlike photosInAlbum(-2), the size filter applies here to every selected
                        // photo, including those with bucketId -2.
                        if (photo.fileSize == 0 || photo.fileSize >= minFileSize) {
                            list.add(photo);
                        }
                    }
                }

                return list;
            }
        }
    }

    /**
     * Called through notifyListeners after select, deselect or an observer-triggered reload.
     */
    public interface PhotoChangeListener {
        void onPhotosChanged();
    }

    /**
     * Called when load finds data already loaded, or after a reload that was given this listener.
     */
    public interface WallpaperLoadListener {
        void onLoaded();
    }
}
