package com.easemob.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.easemob.exceptions.EaseMobException;

/**
 * Stand-in for the chat SDK's group manager, over the in-memory server that EMChatManager keeps,
 * under its lock. "me" is the logged-in user; every refusal is an EaseMobException.
 */
public class EMGroupManager {

	private static final EMGroupManager INSTANCE = new EMGroupManager();

	private final Map<String, EMGroup> mGroups = new LinkedHashMap<String, EMGroup>();
	private final CopyOnWriteArrayList<GroupChangeListener> mListeners = new CopyOnWriteArrayList<GroupChangeListener>();
	private long mLastId;

	/** A group event, for the listeners of the session that takes it. */
	private abstract class GroupEvent implements Runnable {
		public void run() {
			for (GroupChangeListener listener : mListeners) {
				fire(listener);
			}
		}

		abstract void fire(GroupChangeListener listener);
	}

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	public void addGroupChangeListener(GroupChangeListener listener) {
		mListeners.addIfAbsent(listener);
	}

	public void removeGroupChangeListener(GroupChangeListener listener) {
		mListeners.remove(listener);
	}

	/** The groups live in memory: there is nothing to load. */
	public void loadAllGroups() {
	}

	public List<EMGroup> getGroupsFromServer() {
		// This stub sends no request and answers from memory, where the SDK fetches the groups
		// from the server.
		return getAllGroups();
	}

	public List<EMGroup> getAllGroups() {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			List<EMGroup> groups = new ArrayList<EMGroup>();
			for (EMGroup group : mGroups.values()) {
				if (group.members.contains(chat.getCurrentUser()))
					groups.add(group);
			}
			return groups;
		}
	}

	/** The group when I am a member, else null. */
	public EMGroup getGroup(String groupId) {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMGroup group = mGroups.get(groupId);
			return group != null && group.members.contains(chat.getCurrentUser()) ? group : null;
		}
	}

	public EMGroup getGroupFromServer(String groupId) {
		synchronized (EMChatManager.getInstance()) {
			return mGroups.get(groupId);
		}
	}

	/** Open unless needApprovalRequired makes it members-only. */
	public EMGroup createPublicGroup(String groupName, String desc, String[] members, boolean needApprovalRequired,
			int maxUsers) throws EaseMobException {
		return create(groupName, desc, members, true, needApprovalRequired, false, maxUsers);
	}

	/** Members-only; allowInvite lets its members invite. */
	public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite, int maxUsers)
			throws EaseMobException {
		return create(groupName, desc, members, false, true, allowInvite, maxUsers);
	}

	private EMGroup create(String groupName, String desc, String[] members, boolean isPublic, boolean membersOnly,
			boolean allowInvites, int maxUsers) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMGroup group = new EMGroup();
			group.groupId = String.valueOf(++mLastId);
			group.groupName = groupName;
			group.description = desc;
			group.owner = chat.me();
			group.isPublic = isPublic;
			group.membersOnly = membersOnly;
			group.allowInvites = allowInvites;
			group.maxUsers = maxUsers;
			group.members.add(group.owner);
			addMembers(group, members);
			mGroups.put(group.groupId, group);
			return group;
		}
	}

	/** The accounts join, unless one is on the group's black list or the group would be too full. */
	private void addMembers(EMGroup group, String... usernames) throws EaseMobException {
		List<String> joining = new ArrayList<String>();
		for (String username : usernames) {
			EMChatManager.getInstance().account(username);
			if (group.blockedUsers.contains(username))
				throw new EaseMobException(username + " is on the black list of the group");
			if (!group.members.contains(username) && !joining.contains(username))
				joining.add(username);
		}
		if (group.members.size() + joining.size() > group.maxUsers)
			throw new EaseMobException("the group may have " + group.maxUsers + " members at most");
		group.members.addAll(joining);
	}

	private EMGroup find(String groupId) throws EaseMobException {
		EMGroup group = mGroups.get(groupId);
		if (group == null)
			throw new EaseMobException("the group " + groupId + " does not exist");
		return group;
	}

	private EMGroup asMember(String groupId) throws EaseMobException {
		EMGroup group = find(groupId);
		if (!group.members.contains(EMChatManager.getInstance().me()))
			throw new EaseMobException("only a member of the group may do this");
		return group;
	}

	private EMGroup asOwner(String groupId) throws EaseMobException {
		EMGroup group = find(groupId);
		if (!group.owner.equals(EMChatManager.getInstance().me()))
			throw new EaseMobException("only the owner of the group may do this");
		return group;
	}

	public void addUsersToGroup(String groupId, String[] members) throws EaseMobException {
		synchronized (EMChatManager.getInstance()) {
			addMembers(asOwner(groupId), members);
		}
	}

	/**
	 * Each invitation reaches the invitee's session; there the invitee joins at once when the
	 * acceptInvitationAlways option is on, and is told of it otherwise.
	 */
	public void inviteUser(final String groupId, String[] members, final String reason) throws EaseMobException {
		final EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			final EMGroup group = asMember(groupId);
			final String me = chat.me();
			if (!group.isPublic && !group.allowInvites && !group.owner.equals(me))
				throw new EaseMobException("only the owner of the group may invite");
			for (final String invitee : members) {
				chat.account(invitee);
				group.invitations.put(invitee, new String[] { me, reason });
				chat.deliver(invitee, new Runnable() {
					public void run() {
						if (!chat.getChatOptions().acceptInvitationAlways) {
							new GroupEvent() {
								void fire(GroupChangeListener listener) {
									listener.onInvitationReceived(groupId, group.groupName, me, reason);
								}
							}.run();
							return;
						}
						try {
							addMembers(group, invitee);
							group.invitations.remove(invitee);
						} catch (EaseMobException e) {
							// a full group, or the black list, leaves the invitation waiting
						}
					}
				});
			}
		}
	}

	public void acceptInvitation(final String groupId) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMGroup group = find(groupId);
			final String me = chat.me();
			final String[] invitation = group.invitations.get(me);
			if (invitation == null)
				throw new EaseMobException("no invitation to the group " + groupId + " is waiting");
			addMembers(group, me);
			group.invitations.remove(me);
			chat.deliver(invitation[0], new GroupEvent() {
				void fire(GroupChangeListener listener) {
					listener.onInvitationAccpted(groupId, me, invitation[1]);
				}
			});
		}
	}

	public void removeUserFromGroup(final String groupId, String username) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			final EMGroup group = asOwner(groupId);
			if (username.equals(group.owner) || !group.members.remove(username))
				throw new EaseMobException(username + " is not a member that can be removed");
			chat.deliver(username, new GroupEvent() {
				void fire(GroupChangeListener listener) {
					listener.onUserRemoved(groupId, group.groupName);
				}
			});
		}
	}

	/** Open groups only. */
	public void joinGroup(String groupId) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMGroup group = find(groupId);
			if (group.membersOnly)
				throw new EaseMobException("the group " + groupId + " takes members by application only");
			addMembers(group, chat.me());
		}
	}

	/** The application waits for the owner's answer. */
	public void applyJoinToGroup(final String groupId, final String reason) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			final EMGroup group = find(groupId);
			final String me = chat.me();
			group.applications.put(me, reason);
			chat.deliver(group.owner, new GroupEvent() {
				void fire(GroupChangeListener listener) {
					listener.onApplicationReceived(groupId, group.groupName, me, reason);
				}
			});
		}
	}

	public void acceptApplication(String username, final String groupId) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			final EMGroup group = asOwner(groupId);
			final String me = chat.me();
			if (!group.applications.containsKey(username))
				throw new EaseMobException("no application from " + username + " is waiting");
			addMembers(group, username);
			group.applications.remove(username);
			chat.deliver(username, new GroupEvent() {
				void fire(GroupChangeListener listener) {
					listener.onApplicationAccept(groupId, group.groupName, me);
				}
			});
		}
	}

	public void declineApplication(String username, final String groupId, final String reason) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			final EMGroup group = asOwner(groupId);
			final String me = chat.me();
			if (group.applications.remove(username) == null)
				throw new EaseMobException("no application from " + username + " is waiting");
			chat.deliver(username, new GroupEvent() {
				void fire(GroupChangeListener listener) {
					listener.onApplicationDeclined(groupId, group.groupName, me, reason);
				}
			});
		}
	}

	/** A member other than the owner leaves. */
	public void exitFromGroup(String groupId) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMGroup group = asMember(groupId);
			if (group.owner.equals(chat.me()))
				throw new EaseMobException("the owner cannot leave the group");
			group.members.remove(chat.me());
		}
	}

	public void exitAndDeleteGroup(final String groupId) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			final EMGroup group = asOwner(groupId);
			mGroups.remove(groupId);
			for (String member : group.members) {
				if (!member.equals(group.owner)) {
					chat.deliver(member, new GroupEvent() {
						void fire(GroupChangeListener listener) {
							listener.onGroupDestroy(groupId, group.groupName);
						}
					});
				}
			}
		}
	}

	/** I stop receiving the group's messages. */
	public void blockGroupMessage(String groupId) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			asMember(groupId).mutedBy.add(chat.me());
		}
	}

	public void unblockGroupMessage(String groupId) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			asMember(groupId).mutedBy.remove(chat.me());
		}
	}

	/** The user leaves and may not join or be added until unblocked. */
	public void blockUser(String groupId, String username) throws EaseMobException {
		synchronized (EMChatManager.getInstance()) {
			EMGroup group = asOwner(groupId);
			if (username.equals(group.owner))
				throw new EaseMobException("the owner cannot be blocked");
			group.members.remove(username);
			if (!group.blockedUsers.contains(username))
				group.blockedUsers.add(username);
		}
	}

	public void unblockUser(String groupId, String username) throws EaseMobException {
		synchronized (EMChatManager.getInstance()) {
			asOwner(groupId).blockedUsers.remove(username);
		}
	}

	public List<String> getBlockedUsers(String groupId) throws EaseMobException {
		synchronized (EMChatManager.getInstance()) {
			return new ArrayList<String>(find(groupId).blockedUsers);
		}
	}

	public void changeGroupName(String groupId, String groupName) throws EaseMobException {
		synchronized (EMChatManager.getInstance()) {
			asOwner(groupId).groupName = groupName;
		}
	}
}
