package com.easemob.apicloud.mudel.huanxin;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The start: does the engine's part for APIModuleDemo. It puts the module into a web view over an
 * Activity, prints the version and model properties, then makes the calls of a calls file
 * (-Dcalls=FILE, else calls.txt), one a line: name {json}. Each answer is printed as it comes,
 * under the name of the call whose callback gets it; the next line waits until the answers stop.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleExample {

	/**
	 * After this many milliseconds with no answer, the next line runs.
	 */
	private static final long QUIET_MILLIS = 300;

	/**
	 * Set by callbacks, which may run off the test thread, and read by the wait loop.
	 */
	private final AtomicLong mLastAnswer = new AtomicLong();

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		APIModuleDemo module = new APIModuleDemo(new UZWebView(activity));
		System.out.println("version = " + module.jsget_version());
		System.out.println("model = " + module.jsget_model());
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			int space = line.indexOf(' ');
			final String name = space < 0 ? line : line.substring(0, space);
			// A line with no space gets empty params; malformed JSON throws and ends the run.
			JSONObject params = new JSONObject(space < 0 ? "{}" : line.substring(space + 1));
			System.out.println("> " + line);
			// The wait starts at the call, so even a call that never answers holds the next line
			// for QUIET_MILLIS.
			mLastAnswer.set(System.currentTimeMillis());
			try {
				// Looks up jsmethod_ plus the name, the same way the page's call reaches the
				// module.
				APIModuleDemo.class.getMethod("jsmethod_" + name, UZModuleContext.class).invoke(module,
						new UZModuleContext(params, new UZModuleContext.Callback() {
							public void onAnswer(boolean success, JSONObject ret, JSONObject err) {
								System.out.println(name + " -> " + (success ? "success " + ret : "error " + err));
								mLastAnswer.set(System.currentTimeMillis());
							}
						}));
			} catch (NoSuchMethodException e) {
				System.out.println(name + ": no such method");
			} catch (InvocationTargetException e) {
				System.out.println(name + " threw " + e.getCause());
			}
			// Idles the main looper so posted answers and broadcasts run; each answer restarts the
			// quiet window.
			while (System.currentTimeMillis() - mLastAnswer.get() < QUIET_MILLIS) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		}
	}
}
