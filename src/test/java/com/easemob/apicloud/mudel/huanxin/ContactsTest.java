/*
 * Checks the contact calls between this run's accounts: invitations and their acceptance or
 * refusal, deletion, and the blacklist. Events are read through listen, which logs in as a user,
 * keeps the setContactListener callback and then hands over the events that waited for that
 * account. events() renders each event as status(first field), for example
 * onContactInvited(alice5).
 */
package com.easemob.apicloud.mudel.huanxin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class ContactsTest extends ModuleTestCase {

	private List<Answer> listen(String name) throws Exception {
		return listen(name, "setContactListener");
	}

	/**
	 * Returns the contact names as JSON array text, such as ["alice5"], so a whole list compares
	 * as one string.
	 */
	private String contacts() throws Exception {
		return ok("getContactUserNames", "{}").getJSONArray("result").toString();
	}

	@Test
	public void anAcceptedInvitationMakesContactsOfBoth() throws Exception {
		login(alice);
		ok("addContact", "{username:'" + bob + "',reason:'hello'}");
		// Inviting an unknown account answers the module's add-failure text.
		assertEquals("添加好友失败", fails("addContact", "{username:'nobody'}").getString("result"));
		List<Answer> bobs = listen(bob);
		assertEquals(asList("onContactInvited(" + alice + ")"), events(bobs));
		assertEquals("hello", bobs.get(0).json.getString("reason"));
		ok("acceptInvitation", user(alice));
		// The first acceptance used up the invitation, so a second one fails.
		assertEquals("同意好友请求失败", fails("acceptInvitation", user(alice)).getString("result"));
		assertEquals("[\"" + alice + "\"]", contacts());
		List<Answer> alices = listen(alice);
		assertEquals("[\"" + bob + "\"]", contacts());
		// alice learns of the acceptance as two events: agreed, naming bob, and then added,
		// carrying the array of new contacts.
		assertEquals(asList("onContactAgreed(" + bob + ")", "onContactAdded([\"" + bob + "\"])"), events(alices));
	}

	@Test
	public void aRefusedInvitationIsDropped() throws Exception {
		login(alice);
		ok("addContact", "{username:'" + bob + "'}");
		login(bob);
		ok("refuseInvitation", user(alice));
		// As with acceptance, refusing a second time fails because the invitation is gone.
		assertEquals("拒绝好友请求失败", fails("refuseInvitation", user(alice)).getString("result"));
		assertEquals("[]", contacts());
		assertEquals(asList("onContactRefused(" + bob + ")"), events(listen(alice)));
	}

	@Test
	public void deleteContactEndsItForBoth() throws Exception {
		login(alice);
		ok("addContact", "{username:'" + bob + "'}");
		login(bob);
		ok("acceptInvitation", user(alice));
		ok("deleteContact", user(alice));
		assertEquals("删除好友失败", fails("deleteContact", user(alice)).getString("result"));
		List<Answer> alices = listen(alice);
		assertEquals("[]", contacts());
		// alice's waiting events hold agreed and added from the acceptance, which came before the
		// deletion, so the deletion is the third event.
		assertEquals("onContactDeleted([\"" + bob + "\"])", events(alices).get(2));
	}

	@Test
	public void theBlackListRefusesMessages() throws Exception {
		login(bob);
		ok("addUserToBlackList", "{username:'" + alice + "'}");
		// bob's blacklist lists names in the order they were added. both:true on carol also stops
		// bob's messages to carol, while alice, added without it, still gets bob's messages but
		// cannot send to him.
		ok("addUserToBlackList", "{username:'" + carol + "',both:true}");
		assertEquals("[\"" + alice + "\",\"" + carol + "\"]",
				ok("getBlackListUsernames", "{}").getJSONArray("result").toString());
		sendText(alice, "mine still go");
		assertEquals("error", fails("sendTextMessage", "{toUser:'" + carol + "',content:'hi'}").getString("status"));
		login(alice);
		assertEquals("error", fails("sendTextMessage", "{toUser:'" + bob + "',content:'hi'}").getString("status"));
		login(bob);
		ok("deleteUserFromBlackList", user(alice));
		login(alice);
		// Once bob takes alice off the list, her messages to him go through.
		sendText(bob, "through again");
	}
}
