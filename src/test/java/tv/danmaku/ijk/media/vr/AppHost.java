/*
 * A JUnit rule: before each test it starts the stub servers and sets up the emulated device, and
 * after each test it tears down every activity it built. Tests create activities only through
 * start, next or build, so the host holds all their controllers in started. idle and waitFor drive
 * the main looper, because the app's results arrive as posts from its own threads. The engine is
 * reset with P2PClass.ReinitXigua both when a test begins and when it ends.
 */
package tv.danmaku.ijk.media.vr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.belrovia.p2p.P2PClass;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServers;

/**
 * The device around the app under Robolectric (a rule for each test): the stub servers, mounted storage, Wi-Fi, a media
 * player that knows every source, and the app started from its launcher activity.
 */
public class AppHost extends ExternalResource {
	/**
	 * Kept in build order; after destroys them in reverse.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Override
	protected void before() {
		StubServers.start();
		Context app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The Wi-Fi entry is set both by type and as the active network, so lookups of either kind
		// see it connected. Tests later replace only the by-type entry.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// the device's brightness setting: 128 of 255
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		// a device that decodes every source: two minutes long, prepared after 100 ms
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 100));
		XGApplication.getp2p();
		P2PClass.ReinitXigua();
	}

	/** Starts the launcher activity and lets the splash hand over to MainActivity. */
	public MainActivity start() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = build(SplashActivity.class, launch);
		// Moves the main looper's clock on 1100 ms, so anything the splash posted with a shorter
		// delay runs before next looks for the started activity.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		return next(splash, MainActivity.class);
	}

	/** Builds the activity that {@code from} started last, which must be of class {@code type}. */
	public <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return build(type, intent);
	}

	public <T extends Activity> T build(Class<T> type, Intent intent) {
		// setup drives the activity through create, start and resume to visible before the looper
		// is idled.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		idle();
		return controller.get();
	}

	/** The controller of an activity this host built, to pause or resume it. */
	public ActivityController<?> controller(Activity activity) {
		for (ActivityController<?> c : started) {
			// Compared by identity: it must be the same activity instance, not an equal one.
			if (c.get() == activity) {
				return c;
			}
		}
		throw new AssertionError("not built here: " + activity);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (replies and downloads come from other threads). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// A 15 s deadline. The condition is checked after each idle and before the deadline test,
		// so one that holds at the last poll still passes. Between polls the thread sleeps 50 ms
		// to give other threads time to work.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Destroys what was started, so that the screens' own threads end. */
	@Override
	protected void after() {
		// Reverse order destroys the newest screens first, for example the player before the
		// MainActivity that started it.
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished and destroyed by the app itself
			}
		}
		P2PClass.ReinitXigua();
	}
}
