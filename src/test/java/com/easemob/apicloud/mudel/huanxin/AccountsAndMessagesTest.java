/*
 * Drives the module's account calls (register, login, logout, nickname) and its message calls
 * (sending each kind of body, reading back, unread counts, paging, removal) against the chat
 * server through ModuleTestCase's helpers. Each test starts with this run's alice, bob, carol and
 * dave registered under the key that setUpModule set. It logs in as a sender, acts, and then often
 * logs in as the receiver to read what arrived. ok and fails wait for the first answer and assert
 * its success flag, and the tests read only that answer's payload.
 */
package com.easemob.apicloud.mudel.huanxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.easemob.chat.EMChatManager;

public class AccountsAndMessagesTest extends ModuleTestCase {

	@Test
	public void registerNeedsAnAppKeyAFreeNameAndAPassword() throws Exception {
		// With an empty appkey the module answers register of a fresh name with its no-permission
		// text and refuses login of an existing account; the second init puts the key back so the
		// rest of the test registers normally.
		call("init", "{appkey:''}");
		// Prefixing alice's name gives an account unique to this run, so the later register under
		// the key cannot collide with an account from an earlier test.
		assertEquals("注册失败，无权限！", fails("register", user("eve" + alice)).getString("result"));
		assertTrue(fails("login", user(alice)).getString("result").startsWith("登录失败: "));
		call("init", "{appkey:'test#module'}");
		assertEquals("注册成功", ok("register", user("eve" + alice)).getString("result"));
		// alice was registered in setUpModule, so this answers the already-exists text, not a
		// failure with a prefix.
		assertEquals("用户已存在！", fails("register", user(alice)).getString("result"));
		assertTrue(fails("register", "{username:'fay',pwd:''}").getString("result").startsWith("注册失败: "));
	}

	@Test
	public void loginNeedsThePasswordAndLogoutEndsTheSession() throws Exception {
		assertTrue(fails("login", "{username:'" + alice + "',pwd:'wrong'}").getString("result").startsWith("登录失败: "));
		assertEquals("登录成功", ok("login", user(alice)).getString("result"));
		// logout answers status onSuccess, and once the session has ended a send answers status
		// error.
		assertEquals("onSuccess", ok("logout", "{}").getString("status"));
		assertEquals("error", fails("sendTextMessage", "{toUser:'" + bob + "',content:'hi'}").getString("status"));
	}

	@Test
	public void updateCurrentUserNickKeepsTheNickname() throws Exception {
		login(alice);
		call("updateCurrentUserNick", "{nickname:'Ally'}");
		// No module call returns the nickname, so the test reads the SDK's private mAccounts map,
		// keyed by username, and that account's nick field by reflection.
		Field accounts = EMChatManager.class.getDeclaredField("mAccounts");
		accounts.setAccessible(true);
		Object account = ((Map<?, ?>) accounts.get(EMChatManager.getInstance())).get(alice);
		Field nick = account.getClass().getDeclaredField("nick");
		nick.setAccessible(true);
		// The nickname is set asynchronously, so this polls every 10 ms for at most 500 rounds,
		// about five seconds, and stops as soon as nick is set.
		for (int i = 0; i < 500 && nick.get(account) == null; i++) {
			Thread.sleep(10);
		}
		assertEquals("Ally", nick.get(account));
	}

	/**
	 * Writes the content as UTF-8 into the activity's cache directory and returns the absolute
	 * path; ASCII content has one byte per character, so "12345" gives a 5-byte file.
	 */
	private String file(String name, String content) throws Exception {
		File file = new File(activity.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file.getAbsolutePath();
	}

	@Test
	public void everyKindOfMessageReachesTheReceiverWithItsBody() throws Exception {
		login(alice);
		String to = "{toUser:'" + bob + "',";
		String video = file("clip.mp4", "12345");
		sendText(bob, "hi");
		ok("sendImageMessage", to + "imagePath:'" + file("a.jpg", "jpg") + "'}");
		ok("sendVoiceMessage", to + "voicePath:'" + file("v.amr", "amr") + "',duration:'3'}");
		ok("sendFileMessage", to + "filePath:'" + file("f.txt", "txt") + "'}");
		ok("sendLocationMessage", to + "locationAddress:'Main St',latitude:'39.5',longitude:'116.25'}");
		// The duration is given in milliseconds: 15300 shows up as body length 15, and the 5-byte
		// clip shows up as fileSize 5.
		ok("sendVideoMessage", to + "videoPath:'" + video + "',duration:'15300'}");
		// call idles the main looper once and does not wait, so an empty list means a missing
		// video file gets no immediate answer; nothing is stored, as the count of six below shows.
		assertTrue(call("sendVideoMessage", to + "videoPath:'/no/such.mp4',duration:'1000'}").isEmpty());

		JSONArray sent = ok("getMessages", "{conversation:'" + bob + "'}").getJSONArray("result");
		assertEquals(6, sent.length());
		// Index 5 is the video because the six stored messages keep their send order: text, image,
		// voice, file, location, video.
		JSONObject videoBody = sent.getJSONObject(5).getJSONObject("body");
		assertEquals(15, videoBody.getInt("length"));
		assertEquals(5, videoBody.getLong("fileSize"));
		FileInputStream thumbnail = new FileInputStream(videoBody.getString("thumbnailUrl"));
		// Reads the first two bytes big-endian; 0xFFD8 is the JPEG start-of-image marker, so a
		// JPEG thumbnail was written for the clip.
		assertEquals(0xFFD8, thumbnail.read() << 8 | thumbnail.read());
		thumbnail.close();
		// Unlike the video, a missing image answers error.
		assertEquals("error", fails("sendImageMessage", to + "imagePath:'/no/such.jpg'}").getString("status"));

		login(bob);
		// bob receives the same six messages in the same order; neither the failed video nor the
		// failed image reaches him.
		JSONArray received = ok("getMessages", "{conversation:'" + alice + "'}").getJSONArray("result");
		String[] types = { "TXT", "IMAGE", "VOICE", "FILE", "LOCATION", "VIDEO" };
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], received.getJSONObject(i).getString("type"));
		}
		assertEquals("hi", received.getJSONObject(0).getJSONObject("body").getString("message"));
		// The voice duration '3' arrives as length 3, with no millisecond conversion like the
		// video's.
		assertEquals(3, received.getJSONObject(2).getJSONObject("body").getInt("length"));
		assertEquals("Main St", received.getJSONObject(4).getJSONObject("body").getString("address"));
	}

	@Test
	public void aMessageToNoAccountAnswersErrorWithItsId() throws Exception {
		login(alice);
		JSONObject result = fails("sendTextMessage", "{toUser:'nobody',content:'hi'}").getJSONObject("result");
		// The error payload still carries the message's id, 36 characters long, and an errormsg
		// that names the unknown recipient.
		assertEquals(36, result.getString("msgId").length());
		assertTrue(result.getString("errormsg").contains("nobody"));
	}

	/**
	 * Reads the integer result of a per-conversation count call such as getUnreadMsgCount or
	 * getMsgCount.
	 */
	private int count(String method, String conversation) throws Exception {
		return ok(method, "{conversation:'" + conversation + "'}").getInt("result");
	}

	@Test
	public void unreadCountsFollowTheReceiversResets() throws Exception {
		login(alice);
		sendText(bob, "one");
		sendText(bob, "two");
		login(carol);
		sendText(bob, "three");
		login(bob);
		// Unread counts are kept per conversation. alice's two messages count 2, while carol's one
		// stays separate and remains at 1 after alice's reset, until resetAllUnreadMsgCount.
		// getMsgCount counts stored messages, so resets leave it at 2.
		assertEquals(2, count("getUnreadMsgCount", alice));
		assertEquals(2, count("getMsgCount", alice));
		ok("resetUnreadMsgCount", "{conversation:'" + alice + "'}");
		assertEquals(0, count("getUnreadMsgCount", alice));
		assertEquals(1, count("getUnreadMsgCount", carol));
		ok("resetAllUnreadMsgCount", "{}");
		assertEquals(0, count("getUnreadMsgCount", carol));
		assertEquals(2, count("getMsgCount", alice));
	}

	/**
	 * Concatenates the text bodies of one loadMoreMsg page in order. pagesize is passed as a raw
	 * JSON fragment, or as an empty string to leave it out, and an empty startMsgId starts from
	 * the newest message.
	 */
	private String page(String startMsgId, String pagesize) throws Exception {
		JSONArray messages = ok("loadMoreMsg", "{conversation:'" + bob + "',startMsgId:'" + startMsgId + "'" + pagesize + "}")
				.getJSONArray("result");
		StringBuilder contents = new StringBuilder();
		for (int i = 0; i < messages.length(); i++) {
			contents.append(messages.getJSONObject(i).getJSONObject("body").getString("message"));
		}
		return contents.toString();
	}

	@Test
	public void loadMoreMsgPagesBackAndGetMessageFindsOne() throws Exception {
		login(alice);
		String[] ids = new String[5];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = sendText(bob, String.valueOf(i));
		}
		// With messages 0 to 4, the newest page of two is "34", in oldest-first order. Starting at
		// ids[3] gives the two before it, "12", without the start message itself. From ids[1] only
		// "0" is left, and with no pagesize all five come back.
		assertEquals("34", page("", ",pagesize:2"));
		assertEquals("12", page(ids[3], ",pagesize:2"));
		assertEquals("0", page(ids[1], ",pagesize:2"));
		assertEquals("01234", page("", ""));
		JSONObject message = ok("getMessage", "{msgId:'" + ids[2] + "'}").getJSONObject("result");
		assertEquals("2", message.getJSONObject("body").getString("message"));
	}

	@Test
	public void removeClearAndDeleteEmptyTheConversations() throws Exception {
		login(alice);
		String first = sendText(bob, "a");
		sendText(bob, "b");
		sendText(carol, "c");
		// removeMessage drops one of bob's two messages, clearConversation and deleteConversation
		// each empty one conversation, and deleteAllConversation empties both again after new
		// messages arrive.
		ok("removeMessage", "{conversation:'" + bob + "',msgId:'" + first + "'}");
		assertEquals(1, count("getMsgCount", bob));
		ok("clearConversation", "{conversation:'" + bob + "'}");
		assertEquals(0, count("getMsgCount", bob));
		ok("deleteConversation", "{conversation:'" + carol + "'}");
		assertEquals(0, count("getMsgCount", carol));
		sendText(bob, "d");
		sendText(carol, "e");
		ok("deleteAllConversation", "{}");
		assertEquals(0, count("getMsgCount", bob) + count("getMsgCount", carol));
	}
}
