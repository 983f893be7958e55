/*
 * Drives a live wallpaper that cycles album photos on an OpenGL surface. start() creates a
 * Handler, reads the interval and play order, asks AlbumManager to load photos and registers a
 * broadcast receiver for setting changes. When photos arrive, the playlist is filled, falling back
 * to three bundled asset images if no photos are selected, and a random item is decoded through
 * TaskRunner and shown without animation. A delayed MSG_SWITCH message then decodes the next item,
 * and LayerSwitcher fades it in over 800 ms inside onDrawFrame. onTransitionFinished schedules the
 * next switch, but only while the playlist holds more than one entry. The playlist is guarded by
 * synchronizing on itself, and the layers by LayerSwitcher's lock.
 */
package com.galreria.wallpaper.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galreria.gl.GLRenderer;
import com.galreria.gl.ScreenSize;
import com.galreria.util.BitmapLoader;
import com.galreria.util.TaskRunner;
import com.galreria.util.ValueHolder;
import com.galreria.photoshow.model.AlbumManager;
import com.galreria.photoshow.model.AlbumPhoto;
import com.galreria.photoshow.model.ShowSettings;
import com.galreria.wallpaper.livewallpaper.effect.WallpaperRenderer;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GLWallpaperManager implements GLRenderer.RenderListener {
	/**
	 * 当前引擎状态
	 */
	private static final int STATE_UNKNOWN = 0;
	/**
	 * STATE_PLAY_LIST_INITED is set once the playlist is filled, and PREPARING while the current
	 * image decodes. PREPARED is set once decoding ends, even when it failed; retryPrepareCurrent
	 * picks a fresh item only in that state.
	 */
	private static final int STATE_PLAY_LIST_INITED = 2;
	private static final int STATE_CURRENT_PREPARING = 3;
	private static final int STATE_CURRENT_PREPARED = 4;

	private int state = STATE_UNKNOWN;

	/**
	 * The only message "what" used on messageHandler; handling it starts decoding the next
	 * wallpaper.
	 */
	private static final int MSG_SWITCH = 1000;

	/**
	 * 系统传递过来的引擎对象
	 */
	private GLLiveWallpaperService.GLLiveWallpaperEngine engine;

	/**
	 * 系统传递过来的上下文对象
	 */
	private Context context;

	/**
	 * 切换消息处理器
	 */
	private Handler messageHandler;

	/**
	 * GL渲染器
	 */
	private GLRenderer renderer;

	/**
	 * 特效渲染器
	 */
	private WallpaperRenderer effectRenderer;

	/**
	 * 从专辑加载的壁纸播放列表
	 */
	private ArrayList<AlbumPhoto> playlist = new ArrayList<AlbumPhoto>();

	/**
	 * 默认的播放列表
	 */
	private ArrayList<AlbumPhoto> defaultPlaylist = new ArrayList<AlbumPhoto>(4);

	/**
	 * 播放方式
	 */
	private int playOrder = 1;

	/**
	 * 接收变更消息
	 */
	private ChangeReceiver changeReceiver;

	/**
	 * 图层切换控制器
	 */
	private LayerSwitcher layerSwitcher;

	/**
	 * 当前播放的壁纸项目
	 */
	private AlbumPhoto currentWallItem;

	/**
	 * 下一张待切换的壁纸项目
	 */
	private AlbumPhoto nextWallItem;

	/**
	 * 壁纸切换间隔时间(单位毫秒)
	 */
	private int intervalMs;

	/**
	 * 屏幕尺寸
	 */
	private ScreenSize screenSize;

	/**
	 * 构造方法
	 */
	public GLWallpaperManager(Context context) {
		// Only the application context is kept, and it is used for receiver registration,
		// resources and AlbumManager.
		this.context = context.getApplicationContext();

		renderer = new GLRenderer();
		renderer.setRenderListener(this);
		// The same ScreenSize object is handed to the effect renderer and to every ImageLayer, and
		// getWidth/getHeight read it.
		screenSize = renderer.getScreenSize();

		effectRenderer = new WallpaperRenderer(this.context, screenSize);
	}

	/*
	 * 开始
	 */
	public void start() {
		Log.i("GLWallpaperMananger", "onCreate");
		// The no-argument Handler binds to the Looper of the thread calling start(), so switches
		// run on that thread. start() must run before stop(), detachEngine() or any scheduling,
		// because those dereference messageHandler.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_SWITCH) {
					prepareNext();
				}
			}
		};

		// GcScheduler posts its gc runnable on this same handler.
		GcScheduler.init(messageHandler);

		// Settings are loaded before the data listener is registered, so intervalMs and
		// defaultPlaylist are ready before onWallpapersLoaded may fall back to defaults or
		// schedule a switch.
		loadSettings();
		registerDataListener();

		effectRenderer.onResume();

		//注册更新接收
		registerChangeReceiver();
	}

	/*
	 * 停止
	 */
	public void stop() {
		Log.i("GLWallpaperMananger", "onDestroy");
		cancelScheduledSwitch();

		synchronized (playlist) {
			playlist.clear();
		}

		synchronized (defaultPlaylist) {
			defaultPlaylist.clear();
		}

		// With engine null, notifyIntervalChanged and the texture-release task in onSurfaceChanged
		// skip the engine.
		engine = null;
		if (layerSwitcher != null) {
			//清理图层
			layerSwitcher.release();
		}

		layerSwitcher = null;
		releaseDataManager();

		effectRenderer.destroy();

		//注销接收器
		unregisterChangeReceiver();
		state = STATE_UNKNOWN;
	}

	/*
	 * 创建engine
	 */
	public void attachEngine(GLLiveWallpaperService.GLLiveWallpaperEngine engine) {
		Log.i("GLWallpaperMananger", "onCreateEngine");
		// A fresh LayerSwitcher starts with no layers. The image reappears once prepareCurrent
		// runs again, for example through retryPrepareCurrent after a surface change.
		this.engine = engine;

		//创建图层管理器
		layerSwitcher = new LayerSwitcher();
		effectRenderer.restart();
	}

	/*
	 * 销毁engine
	 */
	public void detachEngine() {
		Log.i("GLWallpaperMananger", "onDestroyEngine");
		if (layerSwitcher != null) {
			//清理图层
			layerSwitcher.release();
		}

		// The playlist and currentWallItem are kept, so a later attachEngine plus surface change
		// can re-prepare the same image.
		engine = null;
		cancelScheduledSwitch();

		effectRenderer.stop();
	}

	/**
	 * 默认的播放列表
	 */
	private void loadDefaultPlaylist() {
		// The list is cleared first, so repeated calls never leave duplicate default entries.
		synchronized (defaultPlaylist) {
			defaultPlaylist.clear();

			AlbumPhoto albumPhoto = new AlbumPhoto();
			albumPhoto.path = "defaultWallpaper/default_01.jpg";
			albumPhoto.source = 1;
			defaultPlaylist.add(albumPhoto);

			albumPhoto = new AlbumPhoto();
			albumPhoto.path = "defaultWallpaper/default_03.jpg";
			albumPhoto.source = 1;
			defaultPlaylist.add(albumPhoto);

			albumPhoto = new AlbumPhoto();
			albumPhoto.path = "defaultWallpaper/default_04.jpg";
			albumPhoto.source = 1;
			defaultPlaylist.add(albumPhoto);
		}
	}

	/**
	 * 加载当前的设置参数
	 */
	private void loadSettings() {
		loadDefaultPlaylist();

		// The setting is in seconds, so for example 30 becomes 30000 ms; the switch message is
		// then sent after 29500 ms.
		intervalMs = ShowSettings.getLivewallpaperInterval(context) * 1000;
		GcScheduler.getInstance().setIntervalMs(intervalMs);

		playOrder = ShowSettings.getLivewallpaperPlayOrder(context);
	}

	/**
	 * 注册壁纸数据变更监听器
	 */
	private void registerDataListener() {
		// Removing any earlier observer first keeps a repeated start() from stacking observers.
		unregisterDataListener();
		AlbumManager.getInstance().load(context, new AlbumManager.WallpaperLoadListener() {
			@Override
			public void onLoaded() {
				onWallpapersLoaded();
			}
		});
	}

	/**
	 * 注销壁纸数据变更监听器
	 */
	private void unregisterDataListener() {
		AlbumManager.getInstance().stopObserving(context);
	}

	/**
	 * 释放数据管理器
	 */
	private void releaseDataManager() {
		AlbumManager.getInstance().stopObserving(context);
	}

	/**
	 * 注册变更接收器
	 */
	private void registerChangeReceiver() {
		// The receiver instance is created once and reused across start/stop cycles.
		if (changeReceiver == null) {
			changeReceiver = new ChangeReceiver();
		}

		// Registration errors are only printed, so start() still finishes without the receiver.
		try {
			final IntentFilter filter = new IntentFilter("action_galreria_live_wallpaper_time_change");
			filter.addAction("action_galreria_live_wallpaper_playorder_change");
			filter.addAction("action_galreria_live_wallpaper_data_change");
			filter.addAction("action_galreria_live_wallpaper_effects_change");

			context.registerReceiver(changeReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注销变更接收器
	 */
	private void unregisterChangeReceiver() {
		if (changeReceiver != null) {
			try {
				context.unregisterReceiver(changeReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public GLSurfaceView.Renderer getRenderer() {
		return renderer;
	}

	/**
	 * 设置可见性
	 */
	public void setVisible(boolean visible) {
		if (layerSwitcher != null) {
			layerSwitcher.onVisibilityChanged(visible);
		}
	}

	/**
	 * 设置滚动位置
	 */
	public void setOffsets(float xOffset, float xOffsetStep, float yOffset, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		if (layerSwitcher != null) {
			layerSwitcher.setOffsets(xOffset, xOffsetStep, yOffset, yOffsetStep, xPixelOffset, yPixelOffset);
		}
	}

	/**
	 * 通知引擎刷新间隔，有特效时使用较小的值
	 */
	private void notifyIntervalChanged() {
		// When the effect renderer has photos, the value passed to the engine drops from 20 to 10.
		int renderInterval = 20;
		if (effectRenderer.hasPhotos()) {
			renderInterval = 10;
		}

		if (engine != null) {
			engine.setRenderInterval(renderInterval);
		}
	}

	/**
	 * 重新加载播放列表
	 */
	private void reloadWallpapers() {
		// With no selected photos, the defaults are copied in, so the playlist is non-empty
		// whenever the defaults are loaded.
		ArrayList<AlbumPhoto> photos = AlbumManager.getInstance().getSelectedPhotos(context);
		synchronized (playlist) {
			playlist.clear();
			if (!photos.isEmpty()) {
				playlist.addAll(photos);
			} else {
				//添加默认的壁纸
				playlist.addAll(defaultPlaylist);
			}
		}

		notifyIntervalChanged();
	}

	/**
	 * 删除无效的壁纸数据
	 */
	private void removeItem(AlbumPhoto item) {
		synchronized (playlist) {
			// If removing the failed item empties the list, the defaults are re-added, so
			// pickRandomItem still has something to return.
			playlist.remove(item);
			if (playlist.isEmpty()) {
				//加回默认的播放列表
				playlist.addAll(defaultPlaylist);
			}
		}
	}

	/**
	 * 壁纸加载完毕
	 */
	private void onWallpapersLoaded() {
		Log.i("GLWallpaperMananger", "onWallpaperLoadFinished");
		reloadWallpapers();

		state = STATE_PLAY_LIST_INITED;
		AlbumPhoto wallItem = pickRandomItem();
		if (wallItem != null) {
			prepareCurrent(wallItem);
		}
	}

	/**
	 * 加载图片
	 */
	private Bitmap loadBitmap(AlbumPhoto wallItem) {
		Bitmap bmp = null;
		if (wallItem != null) {
			int resourceType = wallItem.getType();
			// Types 0 and 1 are decoded from path, and type 2 from mediaId, each scaled to the
			// screen size. Any other type yields null, which callers treat as a failed item.
			if (resourceType == 0) {
				bmp = BitmapLoader.decodeFile(wallItem.path, getWidth(), getHeight(), true, false);
			} else if (resourceType == 2) {
				bmp = BitmapLoader.decodeMedia(wallItem.mediaId, getWidth(), getHeight(), true);
			} else if (resourceType == 1) {
				bmp = BitmapLoader.decodeFile(wallItem.path, getWidth(), getHeight(), true, false);
			}
		}

		return bmp;
	}

	/**
	 * 准备当前的壁纸，直接转换到当前壁纸，不带动画
	 */
	private void prepareCurrent(final AlbumPhoto current) {
		Log.i("GLWallpaperMananger", "prepareCurrentWallpaperItem");
		state = STATE_CURRENT_PREPARING;

		//创建任务
		final ValueHolder result = new ValueHolder();
		TaskRunner.execute(1, new Runnable() {
			@Override
			public void run() {
				result.value = loadBitmap(current);
			}
		}, new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				if (result.value != null) {
					bmp = (Bitmap) result.value;
				}

				onCurrentPrepared(current, bmp);
			}
		});
	}

	/**
	 * 当前壁纸准备完毕
	 */
	private void onCurrentPrepared(AlbumPhoto current, Bitmap bmp) {
		Log.i("GLWallpaperMananger", "onCurrentWallItemPrepared bitmap = " + bmp);

		// PREPARED is set before the null check, so a failed decode also counts as finished.
		state = STATE_CURRENT_PREPARED;
		// On a failed decode, the item is dropped and another random pick is prepared. The return
		// skips scheduling here, because that recursive attempt reaches this code again.
		if (bmp == null) {
			removeItem(current);

			//尝试重头加载
			current = pickRandomItem();
			if (current != null) {
				prepareCurrent(current);
				return;
			}

		} else {
			currentWallItem = current;

			if (layerSwitcher != null) {
				layerSwitcher.setCurrent(bmp);
			}

		}

		// An already pending switch is left alone, so the timer is not restarted; a single-photo
		// playlist never schedules a switch.
		if (!hasScheduledSwitch()) {
			synchronized (playlist) {
				if (playlist.size() > 1) {
					//安排下一次预准备
					scheduleNextSwitch();
				}
			}
		} else {
			Log.i("GLWallpaperMananger", "onCurrentWallItemPrepared has next runnable, donot repost");
		}

	}

	/**
	 * 尝试重新准备当前的图片
	 */
	private void retryPrepareCurrent() {
		Log.i("GLWallpaperMananger", "tryReprepareCurrentItem");
		if (currentWallItem != null) {
			prepareCurrent(currentWallItem);
		} else {
			// With no current item, a new pick is made only after a previous preparation finished.
			// This avoids starting a second decode while one is running or before the playlist
			// exists.
			if (state == STATE_CURRENT_PREPARED) {
				AlbumPhoto next = pickRandomItem();
				if (next != null) {
					prepareCurrent(next);
				}
			}
		}
	}

	/**
	 * 取消计划切换
	 */
	private void cancelScheduledSwitch() {
		messageHandler.removeMessages(MSG_SWITCH);
	}

	/**
	 * 安排下一次切换
	 */
	private void scheduleNextSwitch() {
		Log.i("GLWallpaperMananger", "postNextRunnable");

		//先移除以前的消息
		cancelScheduledSwitch();

		// The message fires 500 ms before the full interval; for example, 10000 ms gives 9500 ms.
		// Decoding and the 800 ms fade then follow.
		messageHandler.sendEmptyMessageDelayed(MSG_SWITCH, intervalMs - 500);
	}

	/**
	 * 是否已安排下一次切换
	 */
	private boolean hasScheduledSwitch() {
		return messageHandler.hasMessages(MSG_SWITCH);
	}

	/**
	 * 计算下一张图片
	 */
	private AlbumPhoto pickNextItem() {
		AlbumPhoto result = null;
		// Play order 1 is random. Any other value steps through the list in order and wraps
		// around; for example, with size 3 and current index 2, the next index is 0.
		if (playOrder == 1) {
			result = pickRandomItem();
		} else {
			synchronized (playlist) {
				int index = playlist.indexOf(currentWallItem);
				if (index >= 0) {
					int nextIndex = index + 1;
					if (nextIndex >= playlist.size()) {
						nextIndex = 0;
					}

					result = playlist.get(nextIndex);
				}
			}

			// If the current item is no longer in the list, such as after removal or when it is
			// null, indexOf returns -1 and a random item is used instead.
			if (result == null) {
				result = pickRandomItem();
			}
		}

		return result;
	}

	/**
	 * 准备下一张图片
	 */
	private void prepareNext() {
		Log.i("GLWallpaperMananger", "prepareNextBitmap");
		final AlbumPhoto next = pickNextItem();
		if (next != null) {
			//创建任务
			final ValueHolder result = new ValueHolder();
			TaskRunner.execute(1, new Runnable() {
				@Override
				public void run() {
					result.value = loadBitmap(next);
				}
			}, new Runnable() {
				@Override
				public void run() {
					Bitmap bmp = null;
					if (result.value != null) {
						bmp = (Bitmap) result.value;
					}

					onNextPrepared(next, bmp);
				}
			});
		}
	}

	/**
	 * 壁纸准备完毕
	 */
	private void onNextPrepared(AlbumPhoto next, Bitmap bmp) {
		Log.i("GLWallpaperMananger", "onNextBitmapPrepared bitmap = " + bmp);
		// A failed next image is removed, and another candidate is decoded right away rather than
		// waiting for the next interval.
		if (bmp == null) {
			removeItem(next);
			prepareNext();
		} else {
			nextWallItem = next;
			if (layerSwitcher != null) {
				//下一张准备好了，设置好图层，开始切换动画
				layerSwitcher.setNext(bmp);
				// setNext must come before beginTransition, because drawLayers only draws
				// nextLayer while ready is true.
				layerSwitcher.beginTransition();
			}
		}
	}

	/**
	 * 图层切换完毕
	 */
	private void onTransitionFinished() {
		Log.i("GLWallpaperMananger", "onWallpaperChangeFinished");
		//下一张成为当前壁纸
		currentWallItem = nextWallItem;
		nextWallItem = null;

		synchronized (playlist) {
			if (playlist.size() > 1) {
				scheduleNextSwitch();
			}
		}
	}

	public int getWidth() {
		// Until the GL surface reports a size (width 0 or less), the display metrics are used
		// instead; the same applies to the height in getHeight.
		int width = screenSize.getSize().getWidth();
		if (width <= 0) {
			width = context.getResources().getDisplayMetrics().widthPixels;
		}

		return width;
	}

	public int getHeight() {
		int height = screenSize.getSize().getHeight();
		if (height <= 0) {
			height = context.getResources().getDisplayMetrics().heightPixels;
		}

		return height;
	}

	/**
	 * 挑选一张随机的图片
	 */
	private AlbumPhoto pickRandomItem() {
		AlbumPhoto wallItem = null;
		synchronized (playlist) {
			int size = playlist.size();
			if (size != 0) {
				Random rand = new Random();
				// nextInt(size) always returns a value below size, so the index check below always
				// passes.
				int index = rand.nextInt(size);
				if (index < size) {
					wallItem = playlist.get(index);

					boolean duplicate = false;

					// The duplicate check compares mediaId for type 2 and path for the other
					// types. A duplicate is swapped for the following entry, wrapping to index 0,
					// so a one-item list still returns the current item.
					if (currentWallItem != null) {
						int newType = wallItem.getType();
						if (newType == 2) {
							if (wallItem.mediaId == currentWallItem.mediaId) {
								duplicate = true;
							}
						} else {
							if (wallItem.path != null && wallItem.path.equals(currentWallItem.path)) {
								duplicate = true;
							}
						}
					}

					if (duplicate) {
						index++;
						if (index < size) {
							wallItem = playlist.get(index);
						} else {
							wallItem = playlist.get(0);
						}
					}

				}
			}
		}

		return wallItem;
	}

	@Override
	public void onSurfaceCreated(GL10 gl) {
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, ScreenSize screenSize) {
		if (layerSwitcher != null) {
			// The layer that is current at resize time is captured now, because
			// retryPrepareCurrent will replace currentLayer with one decoded for the new size.
			final ValueHolder oldLayer = new ValueHolder();
			oldLayer.value = layerSwitcher.getCurrentLayer();

			final Runnable releaseTask = new Runnable() {
				@Override
				public void run() {
					if (oldLayer.value instanceof ImageLayer) {
						((ImageLayer) oldLayer.value).releaseTexture(gl);
					}
				}
			};

			TaskRunner.post(2, new Runnable() {
				@Override
				public void run() {
					retryPrepareCurrent();

					// After 300 ms, the old texture is released through engine.queueEvent, so
					// releaseTexture runs on the GL thread with this gl instance.
					TaskRunner.postDelayed(2, new Runnable() {
						@Override
						public void run() {
							if (engine != null) {
								engine.queueEvent(releaseTask);
							}
						}
					}, 300L);
				}
			});
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Effects are drawn after the photo layers, so they appear on top of them.
		if (layerSwitcher != null) {
			layerSwitcher.drawLayers(gl);
		}

		effectRenderer.draw(gl);
	}

	/**
	 * 设置壁纸切换间隔(单位：秒)
	 */
	private void setIntervalSeconds(int time) {
		// Changing the interval always restarts the countdown, but only for playlists with more
		// than one entry.
		intervalMs = time * 1000;

		synchronized (playlist) {
			if (playlist.size() > 1) {
				scheduleNextSwitch();
			}
		}

		GcScheduler.getInstance().setIntervalMs(intervalMs);
	}

	/**
	 * 设置播放顺序
	 */
	private void setPlayOrder(int playOrder) {
		this.playOrder = playOrder;
	}

	/**
	 * 处理数据更新消息
	 */
	private void onDataChanged() {
		reloadWallpapers();
		synchronized (playlist) {
			AlbumPhoto wallItem = pickRandomItem();
			if (wallItem != null) {
				prepareCurrent(wallItem);

				// prepareCurrent's callback also schedules a switch if none is pending, so this
				// check prevents a second, earlier timer from being posted.
				if (playlist.size() > 1 && !hasScheduledSwitch()) {
					scheduleNextSwitch();
				}
			}
		}
	}

	/**
	 * 特效变更消息
	 */
	private void onEffectsChanged() {
		effectRenderer.reload();
		notifyIntervalChanged();
	}

	private class ChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// A missing or non-positive time extra is ignored. A missing play-order extra falls
			// back to 1, which is random order.
			if ("action_galreria_live_wallpaper_time_change".equals(action)) {
				//切换时间
				int time = intent.getIntExtra("galreria_live_wallpaper_time", -1);
				if (time > 0) {
					setIntervalSeconds(time);
				}
			} else if ("action_galreria_live_wallpaper_playorder_change".equals(action)) {
				//切换播放顺序
				int playOrder = intent.getIntExtra("galreria_live_wallpaper_playorder", 1);
				setPlayOrder(playOrder);
			} else if ("action_galreria_live_wallpaper_data_change".equals(action)) {
				//切换照片
				onDataChanged();
			} else if ("action_galreria_live_wallpaper_effects_change".equals(action)) {
				//更改特效
				onEffectsChanged();
			}
		}
	}

	/**
	 * 图层切换控制器
	 */
	private class LayerSwitcher {
		/**
		 * Fade length in milliseconds, used both for blending and for deciding when the swap
		 * happens.
		 */
		private static final long DURATION = 800;
		private ImageLayer currentLayer;
		private ImageLayer nextLayer;
		private long startTime;
		/**
		 * ready stays true from beginTransition until advanceTransition swaps the layers.
		 */
		private boolean ready;
		/**
		 * The last scroll offsets are kept so that layers created later start at the current
		 * scroll position.
		 */
		private float offsetX = 0.0f;
		private float offsetY = 0.0f;
		private Object lock = new Object();

		public LayerSwitcher() {
			startTime = System.currentTimeMillis();
			ready = false;
		}

		public void setCurrent(Bitmap bmp) {
			if (bmp != null) {
				synchronized (lock) {
					if (currentLayer != null) {
						currentLayer.recycleBitmap();
					}
					currentLayer = new ImageLayer(screenSize);
					currentLayer.setBitmap(bmp);
					currentLayer.setOffsets(offsetX, 0, offsetY, 0, 0, 0);
				}
			}
		}

		public void setNext(Bitmap bmp) {
			if (bmp != null) {
				synchronized (lock) {
					if (nextLayer != null) {
						nextLayer.recycleBitmap();
						nextLayer = null;
					}
					nextLayer = new ImageLayer(screenSize);
					nextLayer.setBitmap(bmp);
					nextLayer.setOffsets(offsetX, 0, offsetY, 0, 0, 0);
				}
			}
		}

		private void beginTransition() {
			synchronized (lock) {
				ready = true;
				startTime = System.currentTimeMillis();
			}
		}

		public void onVisibilityChanged(boolean visible) {
			synchronized (lock) {
				if (ready && visible) {
					// When the wallpaper becomes visible mid-fade, the clock restarts so the fade
					// plays in full while shown.
					startTime = System.currentTimeMillis();
				}
			}
		}

		private void advanceTransition(GL10 gl) {
			if (ready) {
				final long elapsed = System.currentTimeMillis() - startTime;
				// Math.abs treats a clock that moved backwards as elapsed time, so the swap still
				// happens.
				if (Math.abs(elapsed) >= DURATION) {
					ImageLayer old = currentLayer;
					currentLayer = nextLayer;
					//释放旧对象
					if (old != null) {
						old.recycleBitmap();
						// Calling releaseTexture here is done on the GL thread, because this code
						// is reached only from drawLayers.
						old.releaseTexture(gl);
					}

					nextLayer = null;
					ready = false;

					// The playlist bookkeeping and rescheduling run on TaskRunner queue 2 instead
					// of the GL thread.
					TaskRunner.post(2, new Runnable() {
						@Override
						public void run() {
							onTransitionFinished();
						}
					});
				}
			}
		}

		/**
		 * When idle, the current layer gets 1 and the next layer gets 0. During a fade, the next
		 * layer rises from 0.1 to 1 and the current layer falls from 1 to 0. For example, at 400
		 * ms the next layer gets 0.9*0.5+0.1 = 0.55 and the current layer gets 0.5. Results are
		 * clamped to the range 0 to 1.
		 */
		private float transitionProgress(boolean next) {
			float result = 0.0f;
			final float goal = next ? 1.0f : 0.0f;

			if (!ready) {
				result = 1.0f - goal;
			} else {
				float start = 1.0f - goal * 0.9f;
				float value = ((goal - start) * Math.abs(System.currentTimeMillis() - startTime) / DURATION + start);
				if (value > 1.0f) {
					result = 1.0f;
				} else if (value < 0.0f) {
					result = 0.0f;
				} else {
					result = value;
				}
			}

			return result;
		}

		public void setOffsets(float xOffset, float xOffsetStep, float yOffset, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			offsetX = xOffset;
			offsetY = yOffset;

			synchronized (lock) {
				if (currentLayer != null) {
					currentLayer.setOffsets(xOffset, xOffsetStep, yOffset, yOffsetStep, xPixelOffset, yPixelOffset);
				}

				if (nextLayer != null) {
					nextLayer.setOffsets(xOffset, xOffsetStep, yOffset, yOffsetStep, xPixelOffset, yPixelOffset);
				}
			}
		}

		public void drawLayers(GL10 gl) {
			synchronized (lock) {
				if (currentLayer != null) {
					// Only the current layer is checked for a valid texture; the next layer is
					// drawn whenever a fade is running.
					if (currentLayer.isTextureValid()) {
						currentLayer.draw(gl, transitionProgress(false));
					}
				}

				if (nextLayer != null && ready) {
					nextLayer.draw(gl, transitionProgress(true));
				}

				//推进图层
				if (ready) {
					// The swap happens inside the lock, so it cannot interleave with setCurrent,
					// setNext or release.
					advanceTransition(gl);
				}
			}
		}

		public void release() {
			synchronized (lock) {
				if (currentLayer != null) {
					currentLayer.recycleBitmap();
				}

				currentLayer = null;

				if (nextLayer != null) {
					nextLayer.recycleBitmap();
				}

				nextLayer = null;
			}

			ready = false;
		}

		public ImageLayer getCurrentLayer() {
			return currentLayer;
		}
	}
}
