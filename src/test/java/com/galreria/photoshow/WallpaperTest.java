/*
 * Runs the live wallpaper without a GPU. The test builds the service's engine, takes its manager's
 * renderer by reflection and calls it by hand with a proxy GL10 that records every four-vertex
 * triangle fan as a quad. frame() draws one frame and returns those quads. The switch schedule
 * moves with the paused main looper (idle, TestHost.settle), while the cross-fade follows the wall
 * clock, hence the Thread.sleep calls.
 */
package com.galreria.photoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.galreria.photoshow.model.AlbumManager;
import com.galreria.photoshow.model.AlbumPhoto;
import com.galreria.photoshow.model.EffectConfig;
import com.galreria.photoshow.model.ShowSettings;
import com.galreria.wallpaper.livewallpaper.GLLiveWallpaperService;
import com.galreria.wallpaper.livewallpaper.GLWallpaperManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The live wallpaper as the system runs it: the service's engine and its manager's renderer, drawn
 * on a GL10 that stands in for the GPU driver. Photos are told apart by the width of their quad on
 * the 400x800 surface: 100x100 -> 800, 200x100 -> 1600, 100x300 -> 400, a default image -> 450.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	/**
	 * Quad widths of photos a, b and c in the order photos() writes them; the in-order check steps
	 * through this list and wraps around.
	 */
	private static final List<Float> PHOTOS = Arrays.asList(800f, 1600f, 400f);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	/** The quads of the last frame: width, height, alpha, texture id, rotated (1). */
	private final ArrayList<float[]> quads = new ArrayList<float[]>();
	/**
	 * Last id handed out by glGenTextures, so ids start at 1 and a bound photo texture is above 0.
	 */
	private int textures;
	/**
	 * Ids passed to glDeleteTextures; only the first id of each call is kept.
	 */
	private final ArrayList<Integer> deleted = new ArrayList<Integer>();
	private GLLiveWallpaperService.GLLiveWallpaperEngine engine;
	private GLSurfaceView.Renderer renderer;
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			new java.lang.reflect.InvocationHandler() {
				float alpha = 1, texture, rotated;
				final float[] vertices = new float[8];

				@Override
				public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] a) {
					switch (m.getName()) {
					case "glGenTextures":
						for (int i = 0; i < (Integer) a[0]; i++) {
							((int[]) a[1])[(Integer) a[2] + i] = ++textures;
						}
						break;
					case "glDeleteTextures":
						deleted.add(((int[]) a[1])[(Integer) a[2]]);
						break;
					case "glColor4f":
						alpha = (Float) a[3];
						break;
					case "glBindTexture":
						texture = (Integer) a[1];
						break;
					case "glLoadIdentity":
						rotated = 0;
						break;
					case "glRotatef":
						rotated = 1;
						break;
					// Reads the four x,y pairs through a duplicate, so the renderer's buffer
					// position does not move; width is x1 - x0 and height is y2 - y0.
					case "glVertexPointer":
						((FloatBuffer) a[3]).duplicate().get(vertices);
						break;
					case "glDrawArrays":
						// Only fans of four vertices count as quads; other draws are not recorded.
						if ((Integer) a[0] == GL10.GL_TRIANGLE_FAN && (Integer) a[2] == 4) {
							quads.add(new float[] { vertices[2] - vertices[0], vertices[5] - vertices[1], alpha, texture, rotated });
						}
						break;
					}
					// Calls that return int give 0 (so glGetError reports GL_NO_ERROR), boolean
					// ones give false, and all others give null.
					return m.getReturnType() == int.class ? (Object) 0 : m.getReturnType() == boolean.class ? (Object) false : null;
				}
			});

	@After
	public void tearDown() {
		// Stops an engine the test left running, so its GL thread and receivers do not carry into
		// the next test.
		if (engine != null) {
			engine.onDestroy();
		}
	}

	@Test
	public void engineDrawsPhotoCrossFadesToNextAndRainsSprites() throws Exception {
		start(photos());
		List<float[]> f = frame();
		float first = f.get(0)[0];
		assertTrue(PHOTOS.contains(first));
		assertEquals(1f, f.get(0)[2], 0);
		assertTrue(f.get(0)[3] > 0);

		// 500 ms before the 5 s interval ends the next photo is prepared and fades in over 800 ms.
		TestHost.settle(4499);
		// 4499 ms is one short of 5000 - 500, so only one photo is drawn; idle(1) reaches that
		// point and the decode finishes in the background.
		assertEquals(1, frame().size());
		idle(1);
		assertTrue(TestHost.waitFor(() -> frame().size() == 2, 5000));
		// The fade runs on the wall clock: the old photo's alpha a goes 1 -> 0 in 800 ms, the new one's
		// 0.1 -> 1, that is 1 - 0.9a; then only the new photo is drawn.
		f = frame();
		float next = f.get(1)[0];
		assertTrue(PHOTOS.contains(next));
		assertNotEquals(first, next, 0);
		assertEquals(first, f.get(0)[0], 0);
		float alpha = f.get(0)[2];
		// a > 0.6 means less than 320 ms of the 800 ms fade has passed; at a = 0.8 the new photo's
		// alpha is 1 - 0.72 = 0.28.
		assertTrue(alpha > 0.6f);
		assertEquals(1 - 0.9f * alpha, f.get(1)[2], 0.02);
		Thread.sleep(150);
		f = frame();
		assertTrue(f.get(0)[2] < alpha && f.get(0)[2] > 0);
		assertEquals(1 - 0.9f * f.get(0)[2], f.get(1)[2], 0.02);
		Thread.sleep(800);
		// The first frame after the fade's end is thrown away, so the check does not rest on
		// whether that frame still draws the old photo.
		frame();
		f = frame();
		assertEquals(1, f.size());
		assertEquals(next, f.get(0)[0], 0);
		assertEquals(1f, f.get(0)[2], 0);

		// Rain (id 10): four spinning sprites per spawn, sized from the frame's drawable.
		for (EffectConfig e : ShowSettings.getEffects(app)) {
			if (e.id == 10) {
				ShowSettings.saveSelectedEffect(app, e);
			}
		}
		Intent effects = new Intent("action_galreria_live_wallpaper_effects_change");
		app.sendBroadcast(effects);
		// Robolectric delivers the broadcast through the main looper, so idle(0) must run before
		// the next frame shows the photo plus four sprites.
		idle(0);
		f = frame();
		assertEquals(5, f.size());
		Bitmap drop = BitmapFactory.decodeResource(app.getResources(), R.drawable.effect_rainning);
		for (float[] sprite : f.subList(1, 5)) {
			assertEquals(1f, sprite[4], 0);
			assertEquals(f.get(1)[3], sprite[3], 0);
			// Integer bounds from the drop bitmap: width in [w/3, w), height in [3h/5, h); a
			// 90x100 bitmap would allow widths 30 to 89 and heights 60 to 99.
			assertTrue(sprite[0] >= drop.getWidth() / 3 && sprite[0] < drop.getWidth());
			assertTrue(sprite[1] >= drop.getHeight() * 3 / 5 && sprite[1] < drop.getHeight());
		}
		assertNotEquals(f.get(0)[3], f.get(1)[3], 0);

		// The engine stops its GL thread (EGL is missing here) and its manager lets go of the broadcasts
		// and of the sprites' texture.
		assertTrue(shadowOf(app).hasReceiverForIntent(effects));
		engine.onDestroy();
		engine = null;
		assertFalse(shadowOf(app).hasReceiverForIntent(effects));
		assertTrue(deleted.contains((int) f.get(1)[3]));
	}

	@Test
	public void picksRandomlyWithoutRepeatThenInOrderWrapping() throws Exception {
		start(photos());
		float current = frame().get(0)[0];
		// With three photos, random play never repeats the current one over six switches.
		for (int i = 0; i < 6; i++) {
			float next = next(4500);
			assertNotEquals(current, next, 0);
			current = next;
		}
		Intent order = new Intent("action_galreria_live_wallpaper_playorder_change");
		// Extra 0 selects in-order play: from b (1600) the next is c (400), and from c it wraps to
		// a (800).
		app.sendBroadcast(order.putExtra("galreria_live_wallpaper_playorder", 0));
		idle(0);
		for (int i = 0; i < 3; i++) {
			float next = next(4500);
			assertEquals(PHOTOS.get((PHOTOS.indexOf(current) + 1) % 3), next, 0);
			current = next;
		}
	}

	@Test
	public void timeBroadcastReschedulesOnlyForPositiveInterval() throws Exception {
		start(photos());
		// 2 s from 1 s into the 5 s interval: the switch is rescheduled to 1500 ms from now.
		idle(1000);
		time(2);
		// 1499 ms after the broadcast is one short of the rescheduled switch; idle(1) reaches it,
		// and next(0) only waits out the fade.
		TestHost.settle(1499);
		assertEquals(1, frame().size());
		idle(1);
		next(0);
		// A missing, zero or negative extra leaves the 2 s interval and the pending switch alone.
		idle(500);
		app.sendBroadcast(new Intent("action_galreria_live_wallpaper_time_change"));
		time(0);
		time(-3);
		// After next(0) the 2 s interval starts again: 500 + 999 = 1499 ms is one short of 2000 -
		// 500, so the ignored broadcasts changed nothing.
		TestHost.settle(999);
		assertEquals(1, frame().size());
		idle(1);
		assertTrue(TestHost.waitFor(() -> frame().size() == 2, 5000));
	}

	@Test
	public void dataBroadcastReloadsAndUndecodablePhotoFallsBackToDefaults() throws Exception {
		// Robolectric otherwise turns any bytes into a bitmap; with this off, the text file
		// decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		start(photos());
		File text = folder.newFile("text.jpg");
		Files.write(text.toPath(), "not an image".getBytes());
		for (AlbumPhoto p : AlbumManager.getInstance().getSelectedPhotos(app)) {
			AlbumManager.getInstance().deselect(app, p);
		}
		select(text);
		// The only selected photo cannot be decoded: it is dropped and a default image is shown.
		assertTrue(TestHost.waitFor(() -> frame().get(0)[0] == 450f, 5000));
	}

	private File[] photos() throws Exception {
		File dir = folder.getRoot();
		return new File[] { TestHost.writePhotos(dir, "a", 1, 100, 100).get(0),
				TestHost.writePhotos(dir, "b", 1, 200, 100).get(0), TestHost.writePhotos(dir, "c", 1, 100, 300).get(0) };
	}

	private void select(File file) {
		AlbumPhoto photo = new AlbumPhoto();
		photo.path = file.getPath();
		AlbumManager.getInstance().select(app, photo);
	}

	/**
	 * Selects the files, creates the service's engine and gives its renderer a 400x800 surface; returns
	 * once the first photo is drawn.
	 */
	private void start(File... selected) throws Exception {
		// No folder and no permissions: photos come only from select(), after the singleton is
		// reset.
		TestHost.prepare(null, false);
		for (File file : selected) {
			select(file);
		}
		engine = (GLLiveWallpaperService.GLLiveWallpaperEngine) Robolectric.setupService(GLLiveWallpaperService.class)
				.onCreateEngine();
		// The engine keeps its manager private; nothing else hands out the renderer it was given.
		Field manager = engine.getClass().getDeclaredField("wallpaperManager");
		manager.setAccessible(true);
		renderer = ((GLWallpaperManager) manager.get(engine)).getRenderer();
		// The holder is null. The engine gets a 400x800 surface and is made visible, and then the
		// renderer is driven by hand with the proxy GL, since EGL cannot run here.
		engine.onSurfaceCreated(null);
		engine.onSurfaceChanged(null, 0, 400, 800);
		engine.onVisibilityChanged(true);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 400, 800);
		assertTrue(TestHost.waitFor(() -> frame().size() == 1, 5000));
	}

	private List<float[]> frame() {
		// Cleared first so the list holds only this frame's quads; a copy is returned because the
		// next frame clears the list again.
		quads.clear();
		renderer.onDrawFrame(gl);
		return new ArrayList<float[]>(quads);
	}

	/** Waits ms for the switch, lets the cross-fade finish and returns the new photo's quad width. */
	private float next(long ms) throws InterruptedException {
		idle(ms);
		// Two quads mean the fade has begun. The 800 ms sleep outlasts it, the frame after that
		// lets it end, and idle(0) runs whatever is then due on the looper.
		assertTrue(TestHost.waitFor(() -> frame().size() == 2, 5000));
		Thread.sleep(800);
		frame();
		idle(0);
		List<float[]> f = frame();
		assertEquals(1, f.size());
		assertTrue(PHOTOS.contains(f.get(0)[0]));
		return f.get(0)[0];
	}

	private void time(int seconds) {
		app.sendBroadcast(new Intent("action_galreria_live_wallpaper_time_change").putExtra("galreria_live_wallpaper_time", seconds));
	}

	private static void idle(long ms) {
		// Advances only the looper clock, without settle's 300 ms of wall time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
