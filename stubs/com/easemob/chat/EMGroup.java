package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the chat SDK's group. Its plain fields are what the module's Gson replies write;
 * the transient ones are the in-memory server's own.
 */
public class EMGroup {

	String groupId;
	String groupName;
	String description;
	String owner;
	List<String> members = new ArrayList<String>();
	boolean isPublic;
	boolean membersOnly;
	boolean allowInvites;
	int maxUsers;

	/** The group's black list. */
	transient List<String> blockedUsers = new ArrayList<String>();
	/** Each waiting application: the applicant and the reason. */
	transient Map<String, String> applications = new LinkedHashMap<String, String>();
	/** Each waiting invitation: the invitee, and the inviter with the reason. */
	transient Map<String, String[]> invitations = new LinkedHashMap<String, String[]>();
	/** The members who blocked the group's messages. */
	transient Set<String> mutedBy = new HashSet<String>();

	public String getGroupId() {
		return groupId;
	}

	public String getOwner() {
		return owner;
	}

	public boolean isMembersOnly() {
		return membersOnly;
	}
}
