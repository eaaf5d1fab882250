/*
 * Checks the group calls against this run's accounts: creating public and private groups, adding
 * and inviting members, joining and applying, removal, leaving and deletion, message blocking,
 * user blocking and renaming. Group events are read through listen, which logs in as a user, keeps
 * the addGroupChangeListener callback and then hands over that account's waiting events. Group ids
 * come from the create calls' result and go back out through group(), and membership is checked
 * through getGroup's members array.
 */
package com.easemob.apicloud.mudel.huanxin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class GroupsTest extends ModuleTestCase {

	private String create(String method, String json) throws Exception {
		return ok(method, json).getJSONObject("result").getString("groupId");
	}

	/**
	 * Builds the parameters from the id and a raw JSON fragment, so group("g1", ",block:true")
	 * gives {groupId:'g1',block:true}.
	 */
	private static String group(String groupId, String more) {
		return "{groupId:'" + groupId + "'" + more + "}";
	}

	private JSONObject getGroup(String groupId) throws Exception {
		return ok("getGroup", group(groupId, "")).getJSONObject("result");
	}

	/**
	 * Joins the members with commas and drops the quotes, so the owner and members compare as a
	 * string like "alice5,bob5".
	 */
	private String members(String groupId) throws Exception {
		return getGroup(groupId).getJSONArray("members").join(",").replace("\"", "");
	}

	private List<Answer> listen(String name) throws Exception {
		return listen(name, "addGroupChangeListener");
	}

	@Test
	public void createdGroupsHoldTheOwnerAndTheMembers() throws Exception {
		login(alice);
		// Members go in as one comma-separated string, and the owner comes first in the list. The
		// group gets maxUsers 200 by default and, being public, is not membersOnly.
		String open = create("createPublicGroup", "{groupName:'pub',members:'" + bob + "," + carol + "'}");
		JSONObject group = getGroup(open);
		assertEquals(alice + "," + bob + "," + carol, members(open));
		assertEquals(200, group.getInt("maxUsers"));
		assertFalse(group.getBoolean("membersOnly"));
		String small = create("createPrivateGroup", "{groupName:'priv',members:'" + bob + "',maxUsers:'2'}");
		assertTrue(getGroup(small).getBoolean("membersOnly"));
		// maxUsers 2 is filled by alice and bob, so adding carol fails with the add-member error
		// prefix.
		assertTrue(fails("addUsersToGroup", group(small, ",members:'" + carol + "'")).getString("error").startsWith("添加群成员失败:"));
		// An unknown member makes the whole create fail, so getAllGroups still counts two groups.
		assertTrue(fails("createPublicGroup", "{groupName:'x',members:'nobody'}").getString("error").startsWith("创建群组失败:"));
		assertEquals(2, ok("getAllGroups", "{}").getJSONArray("result").length());
	}

	@Test
	public void theOwnerAddsAndAMemberInvites() throws Exception {
		login(alice);
		// allowInvite lets bob, a member, add users to this group. closed leaves it out, so his
		// add there fails.
		String id = create("createPrivateGroup", "{groupName:'g',allowInvite:true}");
		String closed = create("createPrivateGroup", "{groupName:'closed',members:'" + bob + "'}");
		ok("addUsersToGroup", group(id, ",members:'" + bob + "'"));
		assertEquals(alice + "," + bob, members(id));
		login(bob);
		ok("addUsersToGroup", group(id, ",members:'" + carol + "," + dave + "'"));
		fails("addUsersToGroup", group(closed, ",members:'" + carol + "'"));
		login(carol);
		// carol turns automatic acceptance off and then must call acceptInvitationGroup, and a
		// second accept fails. dave is told by onInvitationReceived naming bob as the inviter, and
		// all four end up as members.
		call("setAcceptInvitationAlways", "{flag:false}");
		List<Answer> daves = listen(dave);
		assertEquals(asList("onInvitationReceived(" + id + ")"), events(daves));
		assertEquals(bob, daves.get(0).json.getString("inviter"));
		ok("acceptInvitationGroup", group(id, ""));
		assertEquals("接受加入群组邀请失败", fails("acceptInvitationGroup", group(id, "")).getString("result"));
		// bob, the inviter, hears of carol's acceptance.
		assertEquals(asList("onInvitationAccpted(" + id + ")"), events(listen(bob)));
		assertEquals(alice + "," + bob + "," + carol + "," + dave, members(id));
	}

	@Test
	public void theOwnerRemovesAMember() throws Exception {
		login(alice);
		String id = create("createPublicGroup", "{groupName:'g',members:'" + bob + "'}");
		// The owner removes bob, who is told by onUserRemoved; removing the owner fails with the
		// delete-failure prefix.
		ok("removeUserFromGroup", group(id, ",username:'" + bob + "'"));
		assertEquals(alice, members(id));
		assertEquals(asList("onUserRemoved(" + id + ")"), events(listen(bob)));
		assertTrue(fails("removeUserFromGroup", group(id, ",username:'" + alice + "'")).getString("error").startsWith("删除失败："));
	}

	@Test
	public void openGroupsAreJoinedAndMembersOnlyGroupsAppliedTo() throws Exception {
		login(alice);
		String open = create("createPublicGroup", "{groupName:'open'}");
		// needApprovalRequired turns a join into an application for the owner, answered with the
		// waiting text, while a join of the open group answers success at once.
		String closed = create("createPublicGroup", "{groupName:'closed',needApprovalRequired:true}");
		login(carol);
		assertEquals("加入群聊成功", ok("joinGroup", group(open, "")).getString("result"));
		login(dave);
		assertEquals("发送请求成功，等待群主同意", ok("joinGroup", group(closed, ",reason:'let me in'")).getString("result"));
		login(bob);
		ok("joinGroup", group(closed, ""));
		List<Answer> alices = listen(alice);
		// alice gets both applications, dave's first, with his reason.
		assertEquals(asList("onApplicationReceived(" + closed + ")", "onApplicationReceived(" + closed + ")"), events(alices));
		assertEquals("let me in", alices.get(0).json.getString("reason"));
		ok("acceptApplicationGroup", group(closed, ",username:'" + dave + "'"));
		ok("declineApplicationGroup", group(closed, ",username:'" + bob + "',reason:'full'"));
		// Declining bob's application removed it, so accepting it afterwards fails.
		assertEquals("同意加群申请失败", fails("acceptApplicationGroup", group(closed, ",username:'" + bob + "'")).getString("result"));
		assertEquals(asList("onApplicationAccept(" + closed + ")"), events(listen(dave)));
		// dave's only group is the one he was let into.
		assertEquals(closed, ok("getAllGroups", "{}").getJSONArray("result").getJSONObject(0).getString("groupId"));
		assertEquals(asList("onApplicationDeclined(" + closed + ")"), events(listen(bob)));
	}

	@Test
	public void membersLeaveAndOnlyTheOwnerDeletes() throws Exception {
		login(alice);
		String id = create("createPublicGroup", "{groupName:'g',members:'" + bob + "," + carol + "'}");
		login(bob);
		// Once bob has left he cannot delete the group. The owner cannot just exit and must use
		// exitAndDeleteGroup, after which getGroup answers the not-found text. carol, still a
		// member, gets onGroupDestroy, while bob, already gone, gets nothing.
		ok("exitFromGroup", group(id, ""));
		assertTrue(fails("exitAndDeleteGroup", group(id, "")).getString("error").startsWith("解散群聊失败: "));
		login(alice);
		assertTrue(fails("exitFromGroup", group(id, "")).getString("error").startsWith("退出群聊失败: "));
		ok("exitAndDeleteGroup", group(id, ""));
		assertEquals("群组不存在", fails("getGroup", group(id, "")).getString("error"));
		assertEquals(asList("onGroupDestroy(" + id + ")"), events(listen(carol)));
		assertEquals(asList(), events(listen(bob)));
	}

	private int count(String groupId) throws Exception {
		return ok("getMsgCount", "{conversation:'" + groupId + "'}").getInt("result");
	}

	@Test
	public void groupMessagesReachTheMembersThatDidNotBlockThem() throws Exception {
		login(alice);
		String id = create("createPublicGroup", "{groupName:'g',members:'" + bob + "," + carol + "'}");
		// chatType GROUPCHAT sends to the group id instead of to a user.
		String toGroup = "{chatType:'GROUPCHAT',toUser:'" + id + "',content:'hi'}";
		login(bob);
		ok("blockGroupMessage", group(id, ",block:true"));
		login(dave);
		// dave is not a member, so his send errors.
		assertEquals("error", fails("sendTextMessage", toGroup).getString("status"));
		login(alice);
		ok("sendTextMessage", toGroup);
		login(carol);
		assertEquals(1, count(id));
		login(bob);
		// bob blocked the group's messages, so the first one never counts for him; after
		// unblocking only the second arrives, giving 1.
		assertEquals(0, count(id));
		ok("blockGroupMessage", group(id, ",block:false"));
		login(alice);
		ok("sendTextMessage", toGroup);
		login(bob);
		assertEquals(1, count(id));
	}

	@Test
	public void aBlockedUserLeavesAndCannotComeBackUntilUnblocked() throws Exception {
		login(alice);
		String id = create("createPublicGroup", "{groupName:'g',members:'" + bob + "'}");
		// Blocking bob also takes him out of the members, lists him in getBlockedUsers and keeps
		// him from joining again.
		ok("blockUser", group(id, ",username:'" + bob + "',block:true"));
		assertEquals("[\"" + bob + "\"]", ok("getBlockedUsers", group(id, "")).getJSONArray("result").toString());
		assertEquals(alice, members(id));
		login(bob);
		assertTrue(fails("joinGroup", group(id, "")).getString("error").startsWith("请求加入群聊失败："));
		// Only the owner can block.
		assertTrue(fails("blockUser", group(id, ",username:'" + carol + "',block:true")).getString("error").startsWith("移入黑名单失败,"));
		login(alice);
		// Without the block field, blockUser unblocks, and bob can join again.
		ok("blockUser", group(id, ",username:'" + bob + "'"));
		login(bob);
		ok("joinGroup", group(id, ""));
	}

	@Test
	public void onlyTheOwnerRenamesTheGroup() throws Exception {
		login(alice);
		String id = create("createPublicGroup", "{groupName:'g',members:'" + bob + "'}");
		ok("changeGroupName", group(id, ",changedGroupName:'renamed'"));
		assertEquals("renamed", getGroup(id).getString("groupName"));
		login(bob);
		// Only the owner can rename; bob's attempt answers a fixed error text.
		assertEquals("改变群名称失败，请检查网络或稍后重试", fails("changeGroupName", group(id, ",changedGroupName:'x'")).getString("error"));
	}
}
