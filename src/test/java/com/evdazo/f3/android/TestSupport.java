package com.evdazo.f3.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.WelcomeUI;
import com.evdazo.f3.android.module.shellc.HomeUI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers: the host's part of starting the app under Robolectric, and a small HTTP server on
 * server_url's port that answers each path with what the test gave it.
 */
public final class TestSupport {
	private static HttpServer server;
	private static final Map<String, Object[]> ANSWERS = new ConcurrentHashMap<String, Object[]>();
	/** The last body sent to each path. */
	public static final Map<String, String> SENT = new ConcurrentHashMap<String, String>();

	private TestSupport() {
	}

	/** Answers the path (without leading slash) with the status and body. */
	public static void serve(String path, int status, String body) {
		serve(path, status, body, 0);
	}

	/** The same, the answer sent only after the delay. */
	public static void serve(String path, int status, String body, long delayMillis) {
		start();
		ANSWERS.put(path, new Object[] { status, body, delayMillis });
	}

	public static void serve(String path, String body) {
		serve(path, 200, body);
	}

	public static void reset() {
		ANSWERS.clear();
		SENT.clear();
	}

	private static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
			server.setExecutor(Executors.newCachedThreadPool());
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) {
					try {
						String path = ex.getRequestURI().getPath().substring(1);
						SENT.put(path, read(ex.getRequestBody()));
						Object[] answer = ANSWERS.get(path);
						Thread.sleep(answer == null ? 0 : (Long) answer[2]);
						byte[] body = (answer == null ? "{}" : (String) answer[1]).getBytes("UTF-8");
						ex.sendResponseHeaders(answer == null ? 404 : (Integer) answer[0], body.length);
						OutputStream out = ex.getResponseBody();
						out.write(body);
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			server.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not met in time");
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets posted and delayed work on the main looper run. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The host's part: LocalActivityManager.startActivity needs the SDK-sandbox flag off under
	 * Robolectric on SDK 35.
	 */
	public static void hostFlags() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Waits for the next activity that the app starts. */
	public static Intent next() {
		final Intent[] out = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (out[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
			}
		});
		return out[0];
	}

	/** Starts a screen directly, after the app's own start-up setup. */
	public static <T extends Activity> T open(Class<T> c, Intent i) {
		ActivityController<T> a = Robolectric.buildActivity(c, i);
		Engine.init(a.get());
		Constants.InitValue(a.get());
		return a.setup().get();
	}

	/** A finger on the view at (x, y): down, two moves by (dx, dy) in all, then up. */
	public static void drag(View v, float x, float y, float dx, float dy) {
		idle(50);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i, actions[i], x + dx * Math.min(i, 2) / 2, y + dy * Math.min(i, 2) / 2, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		idle(50);
	}

	public static void waitCount(final ListView list, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
	}

	/** The dots a view draws, '*' filled and 'o' outlined. */
	public static String dots(View v) {
		final StringBuilder sb = new StringBuilder();
		v.draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				sb.append(paint.getStyle() == Paint.Style.FILL ? '*' : 'o');
			}
		});
		return sb.toString();
	}

	public static ActivityController<HomeUI> startApp() {
		return startApp(new Intent());
	}

	/**
	 * Starts the app as the launcher does: WelcomeUI, the HomeUI it starts (with the given extras
	 * added), and a return from the help page that the first start shows. The starts so far are
	 * passed over.
	 */
	public static ActivityController<HomeUI> startApp(Intent extras) {
		hostFlags();
		Activity welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
		Intent next = shadowOf(welcome).getNextStartedActivity().putExtras(extras);
		ActivityController<HomeUI> home = Robolectric.buildActivity(HomeUI.class, next).setup();
		Intent help = shadowOf(home.get()).getNextStartedActivityForResult().intent;
		shadowOf(home.get()).receiveResult(help, Activity.RESULT_OK, null);
		idle(100);
		while (shadowOf(welcome).getNextStartedActivityForResult() != null | shadowOf(welcome).getNextStartedActivity() != null) {
		}
		return home;
	}

	/** The texts of the visible TextViews under a view, in tree order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
