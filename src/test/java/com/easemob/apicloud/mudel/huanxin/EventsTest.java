/*
 * Checks how the module passes the SDK's broadcasts and listener events on to the page: new
 * messages, delivery and read acks, commands, and contact, group and connection events. It also
 * checks how unregistering or onClean stops them, the answer of startHuanxin, and the version and
 * model getters. Events that waited for an account reach the callbacks kept before setAppInited,
 * and they arrive once. Where a callback must be kept between logging in and setAppInited, the
 * tests call ok("login") instead of login.
 */
package com.easemob.apicloud.mudel.huanxin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

public class EventsTest extends ModuleTestCase {

	/**
	 * Reads one boolean field of getMessage's result, such as isDelivered or isAcked.
	 */
	private boolean flag(String msgId, String name) throws Exception {
		return ok("getMessage", "{msgId:'" + msgId + "'}").getJSONObject("result").getBoolean(name);
	}

	@Test
	public void newMessagesAndDeliveryAcksReachTheReceivers() throws Exception {
		login(alice);
		call("registerReceiver", "{}");
		List<Answer> acks = call("registerDeliveryAckMessageBroadcastReceiver", "{}");
		String id = sendText(bob, "hi");
		// bob logs in without setAppInited, so alice's message waits until the receiver below has
		// been kept.
		ok("login", user(bob));
		List<Answer> messages = call("registerNewMessageBroadcastReceiver", "{}");
		call("setAppInited", "{}");
		assertEquals(asList("onReceive(" + alice + ")"), events(messages));
		assertEquals(id, messages.get(0).json.getString("msgId"));
		// Logging in as alice again hands her bob's delivery ack. It reaches the callback kept in
		// her first session and flags the message as delivered.
		login(alice);
		assertEquals(asList("onReceive(" + bob + ")"), events(acks));
		assertTrue(flag(id, "isDelivered"));
	}

	@Test
	public void readAcksFlagTheMessageAndCommandsShowAToast() throws Exception {
		login(alice);
		call("registerReceiver", "{}");
		List<Answer> acks = call("registerAckMessageBroadcastReceiver", "{}");
		String id = sendText(bob, "hi");
		EMChatManager chat = EMChatManager.getInstance();
		// The read ack is made here as a broadcast with the SDK's ack action and the "from" and
		// "msgid" extras; idle runs the main looper so the module's receiver handles it.
		activity.sendBroadcast(new Intent(chat.getAckMessageBroadcastAction()).putExtra("from", bob).putExtra("msgid", id));
		idle();
		assertEquals(asList("onReceive(" + bob + ")"), events(acks));
		assertTrue(flag(id, "isAcked"));

		// A command message goes out through the command action with the message itself as an
		// extra, and the module answers it with a toast that shows its action.
		EMMessage command = EMMessage.createSendMessage(EMMessage.Type.CMD);
		command.addBody(new CmdMessageBody("refresh"));
		activity.sendBroadcast(new Intent(chat.getCmdMessageBroadcastAction()).putExtra("msgid", command.getMsgId())
				.putExtra("message", command));
		idle();
		assertEquals("收到透传：action：refresh", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unregisterReceiverStopsTheMessages() throws Exception {
		login(bob);
		call("registerReceiver", "{}");
		List<Answer> messages = call("registerNewMessageBroadcastReceiver", "{}");
		call("unregisterReceiver", "{}");
		// A second unregister must not throw.
		call("unregisterReceiver", "{}");
		login(alice);
		sendText(bob, "hi");
		login(bob);
		assertEquals(asList(), events(messages));
	}

	@Test
	public void closingThePageTakesTheReceiversAndListenersOff() throws Exception {
		login(bob);
		call("registerReceiver", "{}");
		call("registerListener", "{}");
		List<Answer> messages = call("registerNewMessageBroadcastReceiver", "{}");
		List<Answer> contacts = call("setContactListener", "{}");
		// onClean, as when the page closes, takes off both the receivers and the listeners, so
		// neither list gets alice's message or her invitation.
		module.onClean();
		login(alice);
		sendText(bob, "hi");
		ok("addContact", "{username:'" + bob + "'}");
		login(bob);
		assertEquals(asList(), events(messages));
		assertEquals(asList(), events(contacts));
	}

	@Test
	public void waitingEventsReachThePageOnceUntilUnregistered() throws Exception {
		login(bob);
		// The group needs approval, so alice's joinGroup becomes an application that waits for
		// bob.
		String group = ok("createPublicGroup", "{groupName:'g',needApprovalRequired:true}").getJSONObject("result")
				.getString("groupId");
		login(alice);
		sendText(bob, "hi");
		ok("addContact", "{username:'" + bob + "',reason:'hello'}");
		ok("joinGroup", "{groupId:'" + group + "'}");
		// Three events wait for bob: the message, the invitation and the application. Each reaches
		// its own callback once setAppInited runs.
		ok("login", user(bob));
		call("registerReceiver", "{}");
		call("registerListener", "{}");
		List<Answer> messages = call("registerNewMessageBroadcastReceiver", "{}");
		List<Answer> contacts = call("setContactListener", "{}");
		List<Answer> groups = call("addGroupChangeListener", "{}");
		List<Answer> connection = call("addEMConnectionListener", "{}");
		call("setAppInited", "{}");
		assertEquals(asList("onReceive(" + alice + ")"), events(messages));
		assertEquals(asList("onContactInvited(" + alice + ")"), events(contacts));
		assertEquals(asList("onApplicationReceived(" + group + ")"), events(groups));
		ok("logout", "{}");
		login(bob);
		// A logout followed by a login reaches the connection callback as onDisconnected with code
		// 1, then onConnected.
		assertEquals(asList("onDisconnected(1)", "onConnected"), events(connection));

		call("unregisterReceiver", "{}");
		call("unregisterListener", "{}");
		login(alice);
		sendText(bob, "again");
		ok("addContact", "{username:'" + bob + "'}");
		ok("joinGroup", "{groupId:'" + group + "'}");
		login(bob);
		// After unregistering, each of the three lists still holds only its earlier event, 1 + 1 +
		// 1, and the connection list still holds its two.
		assertEquals(3, messages.size() + contacts.size() + groups.size());
		assertEquals(2, connection.size());
	}

	@Test
	public void theActivityResultAnswersStartHuanxinOnce() throws Exception {
		// Only request code 100 with RESULT_OK and a JSON result answers startHuanxin, and only
		// once. The cancelled result, code 101 and the non-JSON text are passed over, {a:2}
		// answers, and {a:3} comes too late.
		List<Answer> answers = call("startHuanxin", "{}");
		module.onActivityResult(100, Activity.RESULT_CANCELED, new Intent().putExtra("result", "{a:1}"));
		module.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("result", "{a:1}"));
		module.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("result", "not json"));
		module.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("result", "{a:2}"));
		module.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("result", "{a:3}"));
		assertEquals(1, answers.size());
		assertEquals(2, answers.get(0).json.getInt("a"));
	}

	@Test
	public void theVersionAndModelAreTheDevices() {
		// The getters return the device's Build.VERSION.RELEASE and Build.MODEL.
		assertEquals(Build.VERSION.RELEASE, module.jsget_version());
		assertEquals(Build.MODEL, module.jsget_model());
	}
}
