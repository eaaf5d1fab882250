package com.easemob.apicloud.mudel.huanxin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Does the engine's part, as ModuleExample does: the module in a web view over an Activity, each
 * call made as the page makes it. The chat server lives for the whole run, so each test registers
 * accounts of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ModuleTestCase {

	/**
	 * Counts tests in this JVM; its suffix keeps every test's accounts apart on the shared server.
	 */
	private static int sRun;

	/** One answer that the page's callback got: the payload of success or of error. */
	protected static class Answer {
		final boolean success;
		final JSONObject json;

		Answer(boolean success, JSONObject json) {
			this.success = success;
			this.json = json;
		}
	}

	protected Activity activity;
	protected APIModuleDemo module;
	protected String alice, bob, carol, dave;

	@Before
	public void setUpModule() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		module = new APIModuleDemo(new UZWebView(activity));
		// Each test inits again with its own new activity, so the SDK holds the current context.
		call("init", "{appkey:'test#module'}");
		call("setAcceptInvitationAlways", "{}");
		int run = ++sRun;
		alice = "alice" + run;
		bob = "bob" + run;
		carol = "carol" + run;
		dave = "dave" + run;
		for (String user : new String[] { alice, bob, carol, dave }) {
			ok("register", user(user));
		}
	}

	protected static String user(String name) {
		return "{username:'" + name + "',pwd:'pw'}";
	}

	/** Calls the JS method; the list fills with the answers as they come. */
	protected List<Answer> call(String name, String json) throws Exception {
		// Callbacks may add answers from other threads while the test reads the list.
		final List<Answer> answers = new CopyOnWriteArrayList<Answer>();
		UZModuleContext context = new UZModuleContext(new JSONObject(json), new UZModuleContext.Callback() {
			public void onAnswer(boolean success, JSONObject ret, JSONObject err) {
				answers.add(new Answer(success, success ? ret : err));
			}
		});
		// An exception thrown by the method comes wrapped in InvocationTargetException and fails
		// the test.
		APIModuleDemo.class.getMethod("jsmethod_" + name, UZModuleContext.class).invoke(module, context);
		// Runs the work the call posted to the main looper; answers that come later are picked up
		// by ask or a later idle.
		idle();
		return answers;
	}

	/** Calls and waits for the first answer. */
	protected Answer ask(String name, String json) throws Exception {
		List<Answer> answers = call(name, json);
		// Waits up to 5 s, idling the looper so that posted answers can arrive.
		long end = System.currentTimeMillis() + 5000;
		while (answers.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			idle();
		}
		assertFalse(name + " answered nothing", answers.isEmpty());
		return answers.get(0);
	}

	protected JSONObject ok(String name, String json) throws Exception {
		Answer answer = ask(name, json);
		assertTrue(name + " answered error " + answer.json, answer.success);
		return answer.json;
	}

	protected JSONObject fails(String name, String json) throws Exception {
		Answer answer = ask(name, json);
		assertFalse(name + " answered success " + answer.json, answer.success);
		return answer.json;
	}

	/** A new session of the user, with its waiting events handed over. */
	protected void login(String name) throws Exception {
		ok("login", user(name));
		call("setAppInited", "{}");
	}

	/** A new session of the user, whose events reach the callback that the keeping call leaves. */
	protected List<Answer> listen(String name, String keeper) throws Exception {
		ok("login", user(name));
		// Registering before setAppInited lets the events that waited for this user reach the
		// returned list.
		call("registerListener", "{}");
		List<Answer> events = call(keeper, "{}");
		call("setAppInited", "{}");
		return events;
	}

	protected String sendText(String toUser, String content) throws Exception {
		return ok("sendTextMessage", "{toUser:'" + toUser + "',content:'" + content + "'}").getJSONObject("result")
				.getString("msgId");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each event's status, with its first other field in brackets. */
	protected static List<String> events(List<Answer> answers) throws Exception {
		// For example, {status:'onConnected'} gives "onConnected".
		List<String> events = new ArrayList<String>();
		for (Answer answer : answers) {
			// Works on a copy so that remove leaves the stored answer as it was.
			JSONObject json = new JSONObject(answer.json.toString());
			String status = (String) json.remove("status");
			// With several other fields, the one in brackets is the first that keys() yields, so
			// the tests depend on that order.
			String key = json.length() == 0 ? null : json.keys().next();
			events.add(key == null ? status : status + "(" + json.get(key) + ")");
		}
		return events;
	}
}
