/*
 * Exposes a chat SDK to the JavaScript pages of an app module engine, reading each call's
 * parameters from a UZModuleContext and answering through that same context, usually with a JSON
 * object whose "status" field marks the outcome. The calls cover accounts, messages,
 * conversations, contacts, blacklists and groups. Calls that query or change conversations,
 * contacts or groups call the SDK singletons from a fresh Thread and answer from it. The six send
 * methods build an EMMessage, add it to the local conversation and hand it to the shared
 * sendMessage helper. The appkey stored by jsmethod_init is class-wide state that setKey applies
 * again before login and register. Push-style events come from four BroadcastReceivers and three
 * SDK listeners; they reach JavaScript only after jsmethod_registerReceiver or
 * jsmethod_registerListener attaches them and a matching register, add or set method has stored a
 * callback context, and onClean detaches them when the page closes.
 */
package com.easemob.apicloud.mudel.huanxin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.apicloud.mudel.huanxin.domain.Result;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;
import com.google.gson.Gson;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptProperty;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIModuleDemo extends UZModule {

	/**
	 * Static, so every module instance shares it: jsmethod_init overwrites it, and setKey copies
	 * whatever it holds into the SDK config. Until init runs it stays the empty string it starts
	 * with.
	 */
	private static String APPKEY = "";

	/**
	 * Set by jsmethod_startHuanxin and used once by onActivityResult, which nulls it after a
	 * successful answer so a later result is ignored until startHuanxin stores a new context.
	 */
	private UZModuleContext mJsCallback;
	/**
	 * Each of these six contexts receives the events of one receiver or listener below. Assigning
	 * a new context replaces the old one, so only the most recent JavaScript registration gets
	 * events, and while a field is null its events are dropped.
	 */
	private UZModuleContext mNewMessageBroadcastReceivers;
	private UZModuleContext mAckMessageBroadcastReceivers;
	private UZModuleContext mDeliveryAckMessageBroadcastReceivers;
	private UZModuleContext mGroupChangeListeners;
	private UZModuleContext mEMConnectionListeners;
	private UZModuleContext mContactListeners;
	/**
	 * onActivityResult answers only results that carry this request code together with RESULT_OK.
	 */
	static final int ACTIVITY_REQUEST_CODE_A = 100;

	public APIModuleDemo(UZWebView webView) {
		super(webView);
	}

	/**
	 * Stores the appkey and applies it at once through setKey, which also runs the helper's init.
	 * Login and register call setKey again, so they use the last key that init stored.
	 */
	@UzJavascriptMethod
	public void jsmethod_init(final UZModuleContext moduleContext) {
		APPKEY = moduleContext.optString("appkey");
		setKey();
	}

	@UzJavascriptMethod
	public void jsmethod_updateCurrentUserNick(final UZModuleContext moduleContext) {

		// The nickname update runs off the calling thread and sends nothing back to JavaScript, so
		// the page gets no confirmation or error.
		new Thread(new Runnable() {
			public void run() {
				String nickname = moduleContext.optString("nickname");
				EMChatManager.getInstance().updateCurrentUserNick(nickname);
			}
		}).start();

	}

	/**
	 * Logs out through the SDK's asynchronous callback. Every outcome, error included, goes to
	 * JavaScript through success() with false as the second argument, and the status string names
	 * the callback that fired.
	 */
	@UzJavascriptMethod
	public void jsmethod_logout(final UZModuleContext moduleContext) {

		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", "onSuccess");
					moduleContext.success(ret, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(int code, String message) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", "onError");
					ret.put("code", code);
					ret.put("message", message);
					moduleContext.success(ret, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onProgress(int progress, String status) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", "onProgress");
					ret.put("progress", progress);
					ret.put("message", status);
					moduleContext.success(ret, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Logs in with username and pwd. On success it loads local groups and conversations and
	 * fetches groups from the server before it answers, so the page hears about success only after
	 * that data is loaded.
	 */
	@UzJavascriptMethod
	public void jsmethod_login(final UZModuleContext moduleContext) {

		String currentUsername = moduleContext.optString("username");
		String currentPassword = moduleContext.optString("pwd");
		// Reapplies the stored appkey and the helper init right before the login request, so the
		// SDK config holds the key even when the page skipped init in this session.
		setKey();
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Both values start as the success answer and are overwritten only by the catch
				// below, so a single response block serves both outcomes.
				boolean success = true;
				String result = "登录成功";
				try {
					// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (Exception e) {
					// If loading local groups, conversations or the server group list fails, the
					// session is logged out and the failure is answered through error.
					EMChatManager.getInstance().logout(null);
					success = false;
					result = "登录失败: " + e.getMessage();
				}

				// Both outcomes send the same shape, {status: boolean, result: text}. Success goes
				// through success(), and failure goes through error() with a null first argument.
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", success);
					ret.put("result", result);
					if (success)
						moduleContext.success(ret, true);
					else
						moduleContext.error(null, ret, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Login progress is not forwarded, so the page receives exactly one answer from this
			// callback object.
			@Override
			public void onProgress(int progress, String status) {

			}

			// SDK login errors answer in the same shape as the local-loading failure above, with
			// the SDK message appended to the fixed failure prefix.
			@Override
			public void onError(int code, final String message) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					ret.put("result", "登录失败: " + message);
					moduleContext.error(null, ret, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shared by init, login and register. It writes APPKEY into the SDK config first and then runs
	 * HXSDKHelper's init with this module's context, so the helper init runs again on every one of
	 * those calls.
	 */
	private void setKey() {
		EMChatConfig.getInstance().setAppkey(APPKEY);
		// 初始化
		HXSDKHelper.getInstance().onInit(getContext());
	}

	/**
	 * Creates an account on the server. The blocking request runs on a background thread, which
	 * answers with {status, result}.
	 */
	@UzJavascriptMethod
	public void jsmethod_register(final UZModuleContext moduleContext) {
		final String username = moduleContext.optString("username");
		final String pwd = moduleContext.optString("pwd");
		// username and pwd are read before the thread starts. setKey and the server call run
		// inside the thread.
		new Thread(new Runnable() {
			public void run() {
				setKey();
				boolean success = true;
				String result = "注册成功";
				try {
					EMChatManager.getInstance().createAccountOnServer(username, pwd);
				} catch (final EaseMobException e) {
					success = false;
					// 注册失败
					int errorCode = e.getErrorCode();
					// Three specific SDK error codes each map to a fixed message. Any other code
					// falls back to the prefix plus the exception's own message.
					if (errorCode == -1001) {
						result = "网络异常，请检查网络！";
					} else if (errorCode == -1015) {
						result = "用户已存在！";
					} else if (errorCode == -1021) {
						result = "注册失败，无权限！";
					} else {
						result = "注册失败: " + e.getMessage();
					}
				}

				// The answer shape matches login's: success() when the account was created, and
				// error() carrying the message chosen above.
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", success);
					ret.put("result", result);
					if (success)
						moduleContext.success(ret, true);
					else
						moduleContext.error(null, ret, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sends a text message. All six send methods follow the same order: build the message, mark it
	 * as group chat if requested, attach the body, set the receiver, add it to the local
	 * conversation, then send through sendMessage.
	 */
	@UzJavascriptMethod
	public void jsmethod_sendTextMessage(final UZModuleContext moduleContext) {
		// 创建一条文本消息
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Only the exact string "GROUPCHAT" selects group chat. Any other value, including a
		// different letter case or a missing chatType, leaves the default single chat.
		String chatType = moduleContext.optString("chatType");
		String toUser = moduleContext.optString("toUser");
		String content = moduleContext.optString("content");
		// 如果是群聊，设置chattype,默认是单聊
		if ("GROUPCHAT".equals(chatType))
			message.setChatType(EMMessage.ChatType.GroupChat);
		// 设置消息body
		TextMessageBody txtBody = new TextMessageBody(content);
		message.addBody(txtBody);
		// 设置接收人
		message.setReceipt(toUser);
		// The message is added to the conversation named by toUser before sending, so it is
		// already in local history while sendMessage reports progress and the final state for it.
		EMChatManager.getInstance().getConversation(toUser).addMessage(message);
		sendMessage(moduleContext, message);
	}
	
	/**
	 * Sends the file at imagePath as an image message, using the same build-and-send order as the
	 * text message.
	 */
	@UzJavascriptMethod
	public void jsmethod_sendImageMessage(final UZModuleContext moduleContext) {
		// 创建一条图片消息
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		String chatType = moduleContext.optString("chatType");
		String toUser = moduleContext.optString("toUser");
		String filePath = moduleContext.optString("imagePath");
		// 如果是群聊，设置chattype,默认是单聊
		if ("GROUPCHAT".equals(chatType))
			message.setChatType(EMMessage.ChatType.GroupChat);

		// The path is wrapped in a File without checking it, so a wrong path reaches the SDK
		// unchanged.
		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		message.addBody(body);
		// 设置接收人
		message.setReceipt(toUser);
		EMChatManager.getInstance().getConversation(toUser).addMessage(message);
		sendMessage(moduleContext, message);
	}
	
	/**
	 * Sends a voice file. The length is given by the duration parameter, not measured from the
	 * file.
	 */
	@UzJavascriptMethod
	public void jsmethod_sendVoiceMessage(final UZModuleContext moduleContext) {
		// 创建一条语音消息
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
		String chatType = moduleContext.optString("chatType");
		String toUser = moduleContext.optString("toUser");
		String filePath = moduleContext.optString("voicePath");
		// 如果是群聊，设置chattype,默认是单聊
		if ("GROUPCHAT".equals(chatType))
			message.setChatType(EMMessage.ChatType.GroupChat);
		
		String duration = moduleContext.optString("duration");
		// Integer.parseInt throws on a non-numeric duration. That exception leaves the method
		// before anything is added or sent, and no callback answers.
		int len = Integer.parseInt(duration);

		VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
		message.addBody(body);
		// 设置接收人
		message.setReceipt(toUser);
		EMChatManager.getInstance().getConversation(toUser).addMessage(message);
		sendMessage(moduleContext, message);
	}
	
	/**
	 * Sends any file at filePath as a file message, in the same order as the other send methods.
	 */
	@UzJavascriptMethod
	public void jsmethod_sendFileMessage(final UZModuleContext moduleContext) {
		// 创建一条文件消息
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
		String chatType = moduleContext.optString("chatType");
		String toUser = moduleContext.optString("toUser");
		String filePath = moduleContext.optString("filePath");
		// 如果是群聊，设置chattype,默认是单聊
		if ("GROUPCHAT".equals(chatType))
			message.setChatType(EMMessage.ChatType.GroupChat);

		NormalFileMessageBody body = new NormalFileMessageBody(new File(filePath));
		message.addBody(body);
		// 设置接收人
		message.setReceipt(toUser);
		EMChatManager.getInstance().getConversation(toUser).addMessage(message);
		sendMessage(moduleContext, message);
	}
	
	/**
	 * Sends a location built from an address string and two coordinates passed as strings.
	 */
	@UzJavascriptMethod
	public void jsmethod_sendLocationMessage(final UZModuleContext moduleContext) {
		// 创建一条位置消息
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
		String chatType = moduleContext.optString("chatType");
		String toUser = moduleContext.optString("toUser");
		String locationAddress = moduleContext.optString("locationAddress");
		String latitude = moduleContext.optString("latitude");
		String longitude = moduleContext.optString("longitude");
		// 如果是群聊，设置chattype,默认是单聊
		if ("GROUPCHAT".equals(chatType))
			message.setChatType(EMMessage.ChatType.GroupChat);

		// The coordinates are parsed as floats, for example "31.23" becomes 31.23f. A non-numeric
		// value throws here before the message is added or sent.
		Float lt = Float.parseFloat(latitude);
		Float lgt = Float.parseFloat(longitude);
		LocationMessageBody locBody = new LocationMessageBody(locationAddress, lt, lgt);
		message.addBody(locBody);
		// 设置接收人
		message.setReceipt(toUser);
		EMChatManager.getInstance().getConversation(toUser).addMessage(message);
		sendMessage(moduleContext, message);
	}
	
	/**
	 * Sends a video. A JPEG thumbnail is first written to the SDK's image path, and the message
	 * then carries the video, that thumbnail path, the length and the file size.
	 */
	@UzJavascriptMethod
	public void jsmethod_sendVideoMessage(final UZModuleContext moduleContext) {
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
		String chatType = moduleContext.optString("chatType");
		String toUser = moduleContext.optString("toUser");
		String videoPath = moduleContext.optString("videoPath");
		// 如果是群聊，设置chattype,默认是单聊
		if ("GROUPCHAT".equals(chatType))
			message.setChatType(EMMessage.ChatType.GroupChat);

		// duration is read as a string here and parsed only after the thumbnail step.
		String duration = moduleContext.optString("duration");
		File videoFile = new File(videoPath);
		// Everything, including the send and any callback, happens only when the video file
		// exists. For a missing file the method returns without answering.
		if (videoFile.exists()) {
			// The thumbnail name ends in the current time in milliseconds, so repeated sends of
			// the same video write separate files.
			File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
			Bitmap bitmap = null;
			FileOutputStream fos = null;
			try {
				// The parent folder is created if needed so that the FileOutputStream below can
				// open the file.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				// Builds the smallest thumbnail kind from the video. When the platform returns
				// null, a bundled drawable found by resource name is used instead.
				bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(mContext.getResources(), UZResourcesIDFinder.getResDrawableID("app_panel_video_icon"));
				}
				fos = new FileOutputStream(file);

				// Writes the bitmap as JPEG at quality 100.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed and the bitmap recycled whether or not writing worked.
				// Failures in this block are only printed, and the message below is still built
				// with this thumbnail path.
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (bitmap != null)
					bitmap.recycle();
			}

			int len = Integer.parseInt(duration);
			// The duration is divided by 1000 with integer division, so "15000" becomes 15 and
			// "999" becomes 0. videoFile.length() gives the size in bytes.
			VideoMessageBody body = new VideoMessageBody(videoFile, file.getAbsolutePath(), len / 1000, videoFile.length());
			message.addBody(body);
			// 设置接收人
			message.setReceipt(toUser);
			EMChatManager.getInstance().getConversation(toUser).addMessage(message);
			sendMessage(moduleContext, message);
		}
	}
	

	/**
	 * Answers {status: true, result: count} with the unread count of the conversation named by the
	 * conversation parameter.
	 */
	@UzJavascriptMethod
	public void jsmethod_getUnreadMsgCount(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				String conver = moduleContext.optString("conversation");
				EMConversation conversation = EMChatManager.getInstance().getConversation(conver);
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("result", conversation.getUnreadMsgCount());
					moduleContext.success(ret, true);
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
		}).start();

	}
	
	/**
	 * Clears the unread count of one conversation, then answers {status: true}.
	 */
	@UzJavascriptMethod
	public void jsmethod_resetUnreadMsgCount(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				String conver = moduleContext.optString("conversation");
				EMConversation conversation = EMChatManager.getInstance().getConversation(conver);
				try {
					conversation.resetUnreadMsgCount();
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					moduleContext.success(ret, true);
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Clears unread counts across all conversations through the chat manager, then answers
	 * {status: true}.
	 */
	@UzJavascriptMethod
	public void jsmethod_resetAllUnreadMsgCount(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMChatManager.getInstance().resetAllUnreadMsgCount();
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					moduleContext.success(ret, true);
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
		}).start();

	}
	
	/**
	 * Answers {status: true, result: n} with the conversation's message count as the SDK reports
	 * it.
	 */
	@UzJavascriptMethod
	public void jsmethod_getMsgCount(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				String conver = moduleContext.optString("conversation");
				EMConversation conversation = EMChatManager.getInstance().getConversation(conver);
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("result", conversation.getMsgCount());
					moduleContext.success(ret, true);
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
		}).start();

	}
	
	/**
	 * Looks up one message by msgId and answers with the whole EMMessage serialized by Gson inside
	 * a Result wrapper.
	 */
	@UzJavascriptMethod
	public void jsmethod_getMessage(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				String msgId = moduleContext.optString("msgId");
				EMMessage message = EMChatManager.getInstance().getMessage(msgId);
				try {
					Result ret = new Result();
					ret.status = true;
					ret.result = message;
					// Gson turns the Result into a JSON string, which is parsed back into a
					// JSONObject because success() takes one. If that parse throws, the catch
					// answers through error() with a fixed failure text.
					moduleContext.success(new JSONObject(new Gson().toJson(ret)), true);
				} catch (JSONException je) {
					je.printStackTrace();
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("result", "获取信息失败");
						moduleContext.error(null, ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}
	
	/**
	 * Answers with every message the SDK holds for the conversation, serialized by Gson the same
	 * way as getMessage.
	 */
	@UzJavascriptMethod
	public void jsmethod_getMessages(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				String conver = moduleContext.optString("conversation");
				// 获取此会话的所有消息
				EMConversation conversation = EMChatManager.getInstance().getConversation(conver);
				try {
					List<EMMessage> messages = conversation.getAllMessages();
					Result result = new Result();
					result.status = true;
					result.result = messages;

					// The catch here covers any Exception from loading or serializing, not only
					// JSON errors, and answers with a fixed failure text.
					moduleContext.success(new JSONObject(new Gson().toJson(result)), true);
				} catch (Exception je) {
					je.printStackTrace();
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("result", "获取所有信息失败");
						moduleContext.error(null, ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}
	
	/**
	 * Pages through stored messages from startMsgId, with pagesize defaulting to 20, and answers
	 * with the Gson-serialized list.
	 */
	@UzJavascriptMethod
	public void jsmethod_loadMoreMsg(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				String startMsgId = moduleContext.optString("startMsgId");
				int pagesize = 20;
				String conver = moduleContext.optString("conversation");
				EMConversation conversation = EMChatManager.getInstance().getConversation(conver);
				try {
					// optInt keeps 20 when pagesize is absent, and the empty catch also keeps 20
					// if reading the value throws.
					pagesize = moduleContext.optInt("pagesize", pagesize);
				} catch (Exception e) {
				}
				try {
					List<EMMessage> messages = null;
					// Group conversations and single chats use separate SDK loaders. Each is given
					// startMsgId and pagesize.
					if (conversation.isGroup())
						messages = conversation.loadMoreGroupMsgFromDB(startMsgId, pagesize);
					else
						messages = conversation.loadMoreMsgFromDB(startMsgId, pagesize);
					Result result = new Result();
					result.status = true;
					result.result = messages;

					moduleContext.success(new JSONObject(new Gson().toJson(result)), true);
				} catch (Exception je) {
					je.printStackTrace();
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("result", "加载更多信息失败");
						moduleContext.error(null, ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}
	
	/**
	 * Clears the messages of the named conversation through the chat manager and answers {status:
	 * true}. Only a JSON error can stop the answer.
	 */
	@UzJavascriptMethod
	public void jsmethod_clearConversation(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String conver = moduleContext.optString("conversation");
					EMChatManager.getInstance().clearConversation(conver);
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					moduleContext.success(ret, true);
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
		}).start();

	}
	
	/**
	 * Deletes the named conversation and answers {status: true}.
	 */
	@UzJavascriptMethod
	public void jsmethod_deleteConversation(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String conver = moduleContext.optString("conversation");
					EMChatManager.getInstance().deleteConversation(conver);
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					moduleContext.success(ret, true);
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
		}).start();

	}
	
	/**
	 * Removes one message, by msgId, from the named conversation and answers {status: true}.
	 */
	@UzJavascriptMethod
	public void jsmethod_removeMessage(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String conver = moduleContext.optString("conversation");
					String msgId = moduleContext.optString("msgId");
					EMConversation conversation = EMChatManager.getInstance().getConversation(conver);

					conversation.removeMessage(msgId);
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					moduleContext.success(ret, true);
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Deletes every conversation through the chat manager, then answers {status: true}.
	 */
	@UzJavascriptMethod
	public void jsmethod_deleteAllConversation(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMChatManager.getInstance().deleteAllConversation();
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					moduleContext.success(ret, true);
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
		}).start();

	}
	
	/**
	 * Answers with the contact usernames as a JSON array, or through error() with a fixed failure
	 * text if any exception occurs.
	 */
	@UzJavascriptMethod
	public void jsmethod_getContactUserNames(final UZModuleContext moduleContext) {
		// Roster use is switched on in the chat options on the calling thread, before the
		// background thread asks the contact manager for names.
		EMChatManager.getInstance().getChatOptions().setUseRoster(true);
		new Thread(new Runnable() {
			public void run() {
				try {
					List<String> usernames = EMContactManager.getInstance().getContactUserNames();
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					// The list becomes a JSON array in its own order, for example ["a","b"].
					JSONArray arr = new JSONArray(usernames);
					ret.put("result", arr);
					moduleContext.success(ret, true);
				} catch (Exception je) {
					je.printStackTrace();
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("result", "获取好友失败");
						moduleContext.error(null, ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Sends a contact request to username with the given reason. Success means only that the SDK
	 * call returned without throwing.
	 */
	@UzJavascriptMethod
	public void jsmethod_addContact(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {
				try {
					String toAddUsername = moduleContext.optString("username");
					String reason = moduleContext.optString("reason");
					EMContactManager.getInstance().addContact(toAddUsername, reason);
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					moduleContext.success(ret, true);
				} catch (Exception je) {
					je.printStackTrace();
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("result", "添加好友失败");
						moduleContext.error(null, ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Removes username from contacts and answers {status: true}, or a fixed failure text through
	 * error().
	 */
	@UzJavascriptMethod
	public void jsmethod_deleteContact(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {
				try {

					String username = moduleContext.optString("username");
					EMContactManager.getInstance().deleteContact(username);
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					moduleContext.success(ret, true);
				} catch (Exception je) {
					je.printStackTrace();
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("result", "删除好友失败");
						moduleContext.error(null, ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Accepts a contact request from username through the chat manager, in the same answer pattern
	 * as the other contact calls.
	 */
	@UzJavascriptMethod
	public void jsmethod_acceptInvitation(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {
				try {

					String username = moduleContext.optString("username");
					EMChatManager.getInstance().acceptInvitation(username);
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					moduleContext.success(ret, true);
				} catch (Exception je) {
					je.printStackTrace();
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("result", "同意好友请求失败");
						moduleContext.error(null, ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Refuses a contact request from username and answers in the same pattern.
	 */
	@UzJavascriptMethod
	public void jsmethod_refuseInvitation(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {
				try {
					String username = moduleContext.optString("username");
					EMChatManager.getInstance().refuseInvitation(username);
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					moduleContext.success(ret, true);
				} catch (Exception je) {
					je.printStackTrace();
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("result", "拒绝好友请求失败");
						moduleContext.error(null, ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Answers with the blacklist usernames as a JSON array.
	 */
	@UzJavascriptMethod
	public void jsmethod_getBlackListUsernames(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {
				try {
					List<String> usernames = EMContactManager.getInstance().getBlackListUsernames();
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("result", new JSONArray(usernames));
					moduleContext.success(ret, true);
				} catch (Exception je) {
					je.printStackTrace();
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("result", "获取黑名单列表失败");
						moduleContext.error(null, ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Adds username to the blacklist and answers {status: true}, or a fixed failure text through
	 * error().
	 */
	@UzJavascriptMethod
	public void jsmethod_addUserToBlackList(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {
				try {
					String username = moduleContext.optString("username");
					// optBoolean is called without a default and its value goes to the SDK as the
					// second argument of addUserToBlackList.
					boolean both = moduleContext.optBoolean("both");
					EMContactManager.getInstance().addUserToBlackList(username, both);
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					moduleContext.success(ret, true);
				} catch (Exception je) {
					je.printStackTrace();
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("result", "加入到黑名单列表失败");
						moduleContext.error(null, ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Removes username from the blacklist and answers in the same pattern.
	 */
	@UzJavascriptMethod
	public void jsmethod_deleteUserFromBlackList(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {
				try {
					String username = moduleContext.optString("username");
					EMContactManager.getInstance().deleteUserFromBlackList(username);
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					moduleContext.success(ret, true);
				} catch (Exception je) {
					je.printStackTrace();
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("result", "从黑名单中移除失败");
						moduleContext.error(null, ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Creates a public group and answers {status: true, result: {groupId}}. Failures are answered
	 * with the exception text.
	 */
	@UzJavascriptMethod
	public void jsmethod_createPublicGroup(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {

				String groupName = moduleContext.optString("groupName");
				String desc = moduleContext.optString("desc");
				String members = moduleContext.optString("members");
				boolean needApprovalRequired = moduleContext.optBoolean("needApprovalRequired");
				String maxUsers = moduleContext.optString("maxUsers");
				// The member limit starts at 200, and any parse failure keeps it. For example "50"
				// gives 50, while "" or "abc" gives 200.
				int max = 200;
				try {
					max = Integer.parseInt(maxUsers);
				} catch (Exception e) {
				}
				// members is a comma-separated string that is not trimmed: "a,b" gives ["a","b"],
				// "a, b" gives ["a"," b"], and an empty or missing value gives an empty array.
				String memberArray[] = {};
				if (!TextUtils.isEmpty(members)) {
					memberArray = members.split(",");
				}
				// The inner try handles only building the answer. The outer catch handles any
				// failure of the SDK call, including a null group at getGroupId.
				try {
					// 创建公开群
					EMGroup group = EMGroupManager.getInstance().createPublicGroup(groupName, desc, memberArray, needApprovalRequired,
							max);
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", true);
						JSONObject result = new JSONObject();
						result.put("groupId", group.getGroupId());
						ret.put("result", result);
						moduleContext.success(ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						// Group failures are reported under an "error" key with the exception's
						// localized message appended, while the contact methods above use
						// "result".
						ret.put("error", "创建群组失败:" + e.getLocalizedMessage());
						moduleContext.error(null, ret, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Creates a private group. It follows the public-group version step for step, except that
	 * allowInvite replaces the approval flag.
	 */
	@UzJavascriptMethod
	public void jsmethod_createPrivateGroup(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {

				String groupName = moduleContext.optString("groupName");
				String desc = moduleContext.optString("desc");
				String members = moduleContext.optString("members");
				boolean allowInvite = moduleContext.optBoolean("allowInvite");
				String maxUsers = moduleContext.optString("maxUsers");
				int max = 200;
				try {
					max = Integer.parseInt(maxUsers);
				} catch (Exception e) {
				}
				String memberArray[] = {};
				if (!TextUtils.isEmpty(members)) {
					memberArray = members.split(",");
				}
				try {
					EMGroup group = EMGroupManager.getInstance().createPrivateGroup(groupName, desc, memberArray, allowInvite, max);
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", true);
						JSONObject result = new JSONObject();
						result.put("groupId", group.getGroupId());
						ret.put("result", result);
						moduleContext.success(ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("error", "创建群组失败:" + e.getLocalizedMessage());
						moduleContext.error(null, ret, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Adds comma-separated members to a group. The group is looked up first so the method can
	 * choose between a direct add and an invitation.
	 */
	@UzJavascriptMethod
	public void jsmethod_addUsersToGroup(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {
				String groupId = moduleContext.optString("groupId");
				String members = moduleContext.optString("members");
				String memberArray[] = {};
				if (!TextUtils.isEmpty(members)) {
					memberArray = members.split(",");
				}
				try {
					// The local group cache is tried first and the server only when the cache has
					// no entry. If both return null, the answer is "group does not exist".
					EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
					if (group == null)
						group = EMGroupManager.getInstance().getGroupFromServer(groupId);
					if (group == null) {
						try {
							JSONObject ret = new JSONObject();
							ret.put("status", false);
							ret.put("error", "群组不存在");
							moduleContext.error(null, ret, true);
						} catch (JSONException je) {
							je.printStackTrace();
						}
					} else {
						// A direct add is used only when the current user equals the group owner.
						// Everyone else sends an invitation with a null reason. The answer is
						// {status: true} in both cases.
						if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner()))
							EMGroupManager.getInstance().addUsersToGroup(groupId, memberArray);
						else
							// 一般成员只能发邀请
							EMGroupManager.getInstance().inviteUser(groupId, memberArray, null);
						try {
							JSONObject ret = new JSONObject();
							ret.put("status", true);
							moduleContext.success(ret, true);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("error", "添加群成员失败:" + e.getLocalizedMessage());
						moduleContext.error(null, ret, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			}

		}).start();
	}

	/**
	 * Removes username from the group through the SDK and answers {status: true}, or an error
	 * carrying the exception text.
	 */
	@UzJavascriptMethod
	public void jsmethod_removeUserFromGroup(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {
				String groupId = moduleContext.optString("groupId");
				String username = moduleContext.optString("username");
				try {
					EMGroupManager.getInstance().removeUserFromGroup(groupId, username);
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", true);
						moduleContext.success(ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("error", "删除失败：" + e.getLocalizedMessage());
						moduleContext.error(null, ret, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}

				}
			}
		}).start();
	}

	/**
	 * Joins a group, or applies to join it, after finding the group locally or on the server.
	 */
	@UzJavascriptMethod
	public void jsmethod_joinGroup(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {
				// 需异步处理
				String groupId = moduleContext.optString("groupId");
				String msg = moduleContext.optString("reason");
				try {
					EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
					if (group == null)
						group = EMGroupManager.getInstance().getGroupFromServer(groupId);
					if (group == null) {
						try {
							JSONObject ret = new JSONObject();
							ret.put("status", false);
							ret.put("error", "群组不存在");
							moduleContext.error(null, ret, true);
						} catch (JSONException je) {
							je.printStackTrace();
						}
					} else {
						// The default result text describes a pending application. It is replaced
						// only on the direct-join path, so a members-only group answers with the
						// waiting message and sends the reason parameter to the owner.
						String result = "发送请求成功，等待群主同意";
						// 如果是membersOnly的群，需要申请加入，不能直接join
						if (group.isMembersOnly())
							EMGroupManager.getInstance().applyJoinToGroup(groupId, msg);
						else {
							result = "加入群聊成功";
							EMGroupManager.getInstance().joinGroup(groupId);
						}
						try {
							JSONObject ret = new JSONObject();
							ret.put("status", true);
							ret.put("result", result);
							moduleContext.success(ret, true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("error", "请求加入群聊失败：" + e.getMessage());
						moduleContext.error(null, ret, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}

			}
		}).start();
	}

	/**
	 * Leaves a group and answers {status: true}, or an error carrying the localized exception
	 * text.
	 */
	@UzJavascriptMethod
	public void jsmethod_exitFromGroup(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {
				// 需异步处理
				String groupId = moduleContext.optString("groupId");
				try {
					EMGroupManager.getInstance().exitFromGroup(groupId);
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", true);
						moduleContext.success(ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("error", "退出群聊失败: " + e.getLocalizedMessage());
						moduleContext.error(null, ret, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Calls exitAndDeleteGroup for the group and answers in the same pattern as exitFromGroup.
	 */
	@UzJavascriptMethod
	public void jsmethod_exitAndDeleteGroup(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {
				// 需异步处理
				String groupId = moduleContext.optString("groupId");
				try {
					EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", true);
						moduleContext.success(ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("error", "解散群聊失败: " + e.getLocalizedMessage());
						moduleContext.error(null, ret, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Blocks or unblocks messages from a group depending on the block flag, which is false when
	 * absent.
	 */
	@UzJavascriptMethod
	public void jsmethod_blockGroupMessage(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {
				String groupId = moduleContext.optString("groupId");
				boolean block = moduleContext.optBoolean("block");
				// The label is chosen before the SDK call so the error text names the operation
				// that failed: the unblock label by default, switched when block is true.
				String message = "解除群屏蔽";
				try {
					if (block) {
						message = "群屏蔽";
						EMGroupManager.getInstance().blockGroupMessage(groupId);
					} else {
						EMGroupManager.getInstance().unblockGroupMessage(groupId);
					}
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", true);
						moduleContext.success(ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("error", message + "失败，请检查网络或稍后重试!");
						moduleContext.error(null, ret, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Blocks or unblocks a user in a group, depending on the block flag.
	 */
	@UzJavascriptMethod
	public void jsmethod_blockUser(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				String groupId = moduleContext.optString("groupId");
				String username = moduleContext.optString("username");
				boolean block = moduleContext.optBoolean("block");
				// The label starts as the block wording and switches only in the unblock branch,
				// so a failure text names the direction that was attempted.
				String message = "移入";
				try {
					if (block) {
						EMGroupManager.getInstance().blockUser(groupId, username);
					} else {
						message = "移出";
						EMGroupManager.getInstance().unblockUser(groupId, username);
					}
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", true);
						moduleContext.success(ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("error", message + "黑名单失败," + e.getLocalizedMessage());
						moduleContext.error(null, ret, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Answers with the group's blocked usernames as a JSON array.
	 */
	@UzJavascriptMethod
	public void jsmethod_getBlockedUsers(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				String groupId = moduleContext.optString("groupId");
				String message = "移入";
				try {
					List<String> blockedList = EMGroupManager.getInstance().getBlockedUsers(groupId);
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", true);
						ret.put("result", new JSONArray(blockedList));
						moduleContext.success(ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("error", message + "获取失败," + e.getLocalizedMessage());
						moduleContext.error(null, ret, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Renames the group. A failure is answered with a fixed retry message instead of the exception
	 * text.
	 */
	@UzJavascriptMethod
	public void jsmethod_changeGroupName(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				// 需异步处理
				String groupId = moduleContext.optString("groupId");
				String changedGroupName = moduleContext.optString("changedGroupName");
				try {
					EMGroupManager.getInstance().changeGroupName(groupId, changedGroupName);
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", true);
						moduleContext.success(ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("error", "改变群名称失败，请检查网络或稍后重试");
						moduleContext.error(null, ret, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			}
		}).start();
	}
		
	/**
	 * Answers with the full EMGroup serialized by Gson, after the same cache-then-server lookup
	 * used by join and add.
	 */
	@UzJavascriptMethod
	public void jsmethod_getGroup(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				// 需异步处理
				try {
					String groupId = moduleContext.optString("groupId");
					EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
					if (group == null)
						group = EMGroupManager.getInstance().getGroupFromServer(groupId);
					if (group == null) {
						try {
							JSONObject ret = new JSONObject();
							ret.put("status", false);
							ret.put("error", "群组不存在");
							moduleContext.error(null, ret, true);
						} catch (JSONException je) {
							je.printStackTrace();
						}
					} else
						try {
							// The group object goes through Gson inside Result, then is parsed
							// into a JSONObject for success().
							Result ret = new Result();
							ret.status = true;
							ret.result = group;
							moduleContext.success(new JSONObject(new Gson().toJson(ret)), true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				} catch (Exception e) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("error", "获取群聊信息失败: " + e.getLocalizedMessage());
						moduleContext.error(null, ret, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Answers with the SDK's full group list, serialized by Gson inside a Result.
	 */
	@UzJavascriptMethod
	public void jsmethod_getAllGroups(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			public void run() {
				// 需异步处理
				try {
					List<EMGroup> grouplist = EMGroupManager.getInstance().getAllGroups();
					try {
						Result ret = new Result();
						ret.status = true;
						ret.result = grouplist;
						moduleContext.success(new JSONObject(new Gson().toJson(ret)), true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("error", "获取群聊列表失败: " + e.getLocalizedMessage());
						moduleContext.error(null, ret, true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Only stores the context. Its answer arrives later, through onActivityResult.
	 */
	@UzJavascriptMethod
	public void jsmethod_startHuanxin(final UZModuleContext moduleContext) {
		mJsCallback = moduleContext;
	}

	/**
	 * Forwards an activity result to the context stored by startHuanxin when both the result code
	 * and the request code match.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_REQUEST_CODE_A) {
			// The "result" extra must be a JSON object string. If parsing fails, the exception is
			// printed and mJsCallback is kept, so a later result can still answer it.
			String result = data.getStringExtra("result");
			if (result != null && mJsCallback != null) {
				try {
					JSONObject ret = new JSONObject(result);
					mJsCallback.success(ret, true);
					// Cleared only after a successful answer, so each startHuanxin context
					// receives at most one result.
					mJsCallback = null;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Read by JavaScript as a property. It returns the Android release string of the device.
	 */
	@UzJavascriptProperty
	public String jsget_version() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Read as a property; returns the device model string.
	 */
	@UzJavascriptProperty
	public String jsget_model() {
		return Build.MODEL;
	}

	/**
	 * Called by the engine when the page closes: takes the receivers and SDK listeners off, as
	 * jsmethod_unregisterReceiver and jsmethod_unregisterListener do.
	 */
	@Override
	protected void onClean() {
		// Null is passed because neither unregister method reads its argument.
		jsmethod_unregisterReceiver(null);
		jsmethod_unregisterListener(null);
	}

	/**
	 * Sends a built message and reports on it through the page's context. Every one of the three
	 * callbacks includes the message's msgId, so the page can match reports to messages it sent.
	 */
	private void sendMessage(final UZModuleContext moduleContext, final EMMessage message) {
		// 发送消息
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			// Success answers {status: "success", result: {msgId}}.
			@Override
			public void onSuccess() {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", "success");
					JSONObject result = new JSONObject();
					result.put("msgId", message.getMsgId());
					ret.put("result", result);
					moduleContext.success(ret, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Failure goes through error() with the SDK's error text under result.errormsg. The
			// numeric code is not forwarded.
			@Override
			public void onError(int code, String error) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", "error");
					JSONObject result = new JSONObject();
					result.put("msgId", message.getMsgId());
					result.put("errormsg", error);
					ret.put("result", result);
					moduleContext.error(null, ret, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Progress reports also go through success(), so the page tells them apart from the
			// final success by status "progress". Each report carries progress and the SDK's
			// status text.
			@Override
			public void onProgress(int progress, String status) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", "progress");
					JSONObject result = new JSONObject();
					result.put("msgId", message.getMsgId());
					result.put("status", status);
					result.put("progress", progress);
					ret.put("result", result);
					moduleContext.success(ret, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Forwards each new-message broadcast's "from" and "msgid" extras to the context stored by
	 * jsmethod_registerNewMessageBroadcastReceiver. When no context is stored, the broadcast is
	 * only read and nothing is sent.
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String from = intent.getStringExtra("from");
			final String msgId = intent.getStringExtra("msgid");
			try {
				final JSONObject ret = new JSONObject();
				ret.put("status", "onReceive");
				ret.put("from", from);
				ret.put("msgId", msgId);
				if(mNewMessageBroadcastReceivers != null)
					mNewMessageBroadcastReceivers.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles read acknowledgements. It marks the local message copy as acked, then forwards from
	 * and msgId to the ack callback context.
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String msgid = intent.getStringExtra("msgid");
			final String from = intent.getStringExtra("from");

			System.out.println("ackMessageReceiver");
			// The conversation is looked up by the sender, and the message by its id, before the
			// flag is set. A missing conversation or message skips the flag but still forwards the
			// event.
			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			if (conversation != null) {
				// 根据消息的id来获取此条消息的对象。

				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					// 将msg中的isAcked字段改为true。
					msg.isAcked = true;
				}
			}
			System.out.println("ackMessageReceiver");
			try {
				final JSONObject ret = new JSONObject();
				ret.put("status", "onReceive");
				ret.put("from", from);
				ret.put("msgId", msgid);
				if(mAckMessageBroadcastReceivers != null)
					mAckMessageBroadcastReceivers.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles delivery acknowledgements. It sets isDelivered on the local copy in the same way
	 * that the ack receiver sets isAcked, then forwards to the delivery callback context.
	 */
	private BroadcastReceiver deliveryAckMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String msgid = intent.getStringExtra("msgid");
			final String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			if (conversation != null) {
				// 根据消息的id来获取此条消息的对象。
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					// 将msg中的isDelivered字段改为true。
					msg.isDelivered = true;
				}
			}

			try {
				final JSONObject ret = new JSONObject();
				ret.put("status", "onReceive");
				ret.put("from", from);
				ret.put("msgId", msgid);
				if(mDeliveryAckMessageBroadcastReceivers != null)
					mDeliveryAckMessageBroadcastReceivers.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles command messages. It shows their action in a short Toast and sends nothing to
	 * JavaScript.
	 */
	private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");
			// The broadcast must carry an EMMessage in its "message" extra, and the body cast
			// below requires that message to be a command message.
			EMMessage message = intent.getParcelableExtra("message");
			// 获取消息body
			CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
			String action = cmdMsgBody.action;// 获取自定义action
			Toast.makeText(context, "收到透传：" + "action：" + action, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Registers all four receivers on the module's context and turns on read and delivery
	 * acknowledgements in the chat options. Calling jsmethod_unregisterReceiver, or closing the
	 * page, detaches the receivers again.
	 */
	@UzJavascriptMethod
	public void jsmethod_registerReceiver(UZModuleContext moduleContext) {
		// 注册一个接收消息的BroadcastReceiver
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 3 applies to the new-message, ack and command filters. The delivery filter
		// below uses 5.
		intentFilter.setPriority(3);
		mContext.registerReceiver(msgReceiver, intentFilter);

		// Read acks are requested in the chat options before their receiver is registered.
		EMChatManager.getInstance().getChatOptions().setRequireAck(true);
		// 注册一个ack回执消息的BroadcastReceiver
		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		mContext.registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

		EMChatManager.getInstance().getChatOptions().setRequireDeliveryAck(true);
		// 注册一个透传消息的BroadcastReceiver
		IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
		cmdMessageIntentFilter.setPriority(3);
		mContext.registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);
		// 注册一个消息送达BroadcastReceiver
		IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
				.getDeliveryAckMessageBroadcastAction());
		// This filter gets priority 5, the highest of the four.
		deliveryAckMessageIntentFilter.setPriority(5);
		mContext.registerReceiver(deliveryAckMessageReceiver, deliveryAckMessageIntentFilter);
	}

	/**
	 * Turns contact events into JSON with a status named after the callback and forwards them to
	 * the context stored by jsmethod_setContactListener, or drops them while no context is stored.
	 */
	private EMContactListener emContactListener = new EMContactListener() {

		@Override
		public void onContactAgreed(String username) {
			// 参数为对方的username 好友请求被同意
			try {
				final JSONObject ret = new JSONObject();
				ret.put("status", "onContactAgreed");
				ret.put("username", username);
				if(mContactListeners != null)
					mContactListeners.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onContactRefused(String username) {
			// 参数为对方的username 好友请求被拒绝
			try {
				final JSONObject ret = new JSONObject();
				ret.put("status", "onContactRefused");
				ret.put("username", username);
				if(mContactListeners != null)
					mContactListeners.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onContactInvited(String username, String reason) {
			// 参数为对方的username 收到好友请求
			try {
				final JSONObject ret = new JSONObject();
				ret.put("status", "onContactInvited");
				ret.put("username", username);
				ret.put("reason", reason);
				if(mContactListeners != null)
					mContactListeners.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Username lists are sent as JSON arrays under "usernameList". The add event below sends
		// them the same way.
		@Override
		public void onContactDeleted(List<String> usernameList) {
			// 被删除时回调此方法
			try {
				final JSONObject ret = new JSONObject();
				ret.put("status", "onContactDeleted");
				JSONArray arr = new JSONArray(usernameList);
				ret.put("usernameList", arr);
				if(mContactListeners != null)
					mContactListeners.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onContactAdded(List<String> usernameList) {
			// 增加了联系人时回调此方法
			try {
				final JSONObject ret = new JSONObject();
				ret.put("status", "onContactAdded");
				JSONArray arr = new JSONArray(usernameList);
				ret.put("usernameList", arr);
				if(mContactListeners != null)
					mContactListeners.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Turns group events into JSON objects whose status repeats the callback's name, and forwards
	 * them to the context stored by jsmethod_addGroupChangeListener.
	 */
	private GroupChangeListener groupChangeListener = new GroupChangeListener() {

		@Override
		public void onUserRemoved(String groupId, String groupName) {
			// 用户被管理员移除出群组
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", "onUserRemoved");
				ret.put("groupId", groupId);
				ret.put("groupName", groupName);
				if(mGroupChangeListeners != null)
					mGroupChangeListeners.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// This event forwards groupId, inviter and reason. groupName is received but not placed in
		// the JSON.
		@Override
		public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
			// 接到别人的入群邀请
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", "onInvitationReceived");
				ret.put("groupId", groupId);
				ret.put("inviter", inviter);
				ret.put("reason", reason);
				if(mGroupChangeListeners != null)
					mGroupChangeListeners.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee, String reason) {
			// 别人拒绝了您的群邀请
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", "onInvitationDeclined");
				ret.put("groupId", groupId);
				ret.put("invitee", invitee);
				ret.put("reason", reason);
				if(mGroupChangeListeners != null)
					mGroupChangeListeners.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The status string is copied exactly from the SDK callback's name, so the page must match
		// it letter for letter.
		@Override
		public void onInvitationAccpted(String groupId, String inviter, String reason) {
			// 别人接受了你的入群邀请
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", "onInvitationAccpted");
				ret.put("groupId", groupId);
				ret.put("inviter", inviter);
				ret.put("reason", reason);
				if(mGroupChangeListeners != null)
					mGroupChangeListeners.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
			// 群被解散
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", "onGroupDestroy");
				ret.put("groupId", groupId);
				ret.put("groupName", groupName);
				if(mGroupChangeListeners != null)
					mGroupChangeListeners.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
			// 用户申请加入群聊
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", "onApplicationReceived");
				ret.put("groupId", groupId);
				ret.put("groupName", groupName);
				ret.put("applyer", applyer);
				ret.put("reason", reason);
				if(mGroupChangeListeners != null)
					mGroupChangeListeners.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onApplicationAccept(String groupId, String groupName, String accepter) {
			// 加群申请被同意
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", "onApplicationAccept");
				ret.put("groupId", groupId);
				ret.put("groupName", groupName);
				ret.put("accepter", accepter);
				if(mGroupChangeListeners != null)
					mGroupChangeListeners.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
			// 加群申请被拒绝
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", "onApplicationDeclined");
				ret.put("groupId", groupId);
				ret.put("groupName", groupName);
				ret.put("decliner", decliner);
				ret.put("reason", reason);
				if(mGroupChangeListeners != null)
					mGroupChangeListeners.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reports connection changes to the context stored by jsmethod_addEMConnectionListener.
	 */
	private EMConnectionListener mEMConnectionListener = new EMConnectionListener() {
		@Override
		public void onConnected() {
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", "onConnected");
				if(mEMConnectionListeners != null)
					mEMConnectionListeners.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The SDK's numeric disconnect error is forwarded unchanged under "error".
		@Override
		public void onDisconnected(int error) {
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", "onDisconnected");
				ret.put("error", error);
				if(mEMConnectionListeners != null)
					mEMConnectionListeners.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Attaches the three SDK listeners. Their events reach JavaScript only after the page has also
	 * stored contexts through setContactListener, addGroupChangeListener and
	 * addEMConnectionListener.
	 */
	@UzJavascriptMethod
	public void jsmethod_registerListener(UZModuleContext moduleContext) {
		// 注册联系人、群组和连接状态监听
		EMContactManager.getInstance().setContactListener(emContactListener);
		// The contact listener is set, so it replaces any earlier contact listener, while the
		// group and connection listeners are added.
		EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);
		EMChatManager.getInstance().addConnectionListener(mEMConnectionListener);

	}
	
	/**
	 * Tells the SDK through EMChat that the app has finished initializing.
	 */
	@UzJavascriptMethod
	public void jsmethod_setAppInited(UZModuleContext moduleContext) {
		EMChat.getInstance().setAppInited();
	}

	/**
	 * This method and the five that follow only store the given context for one event source. A
	 * second call replaces the first, and nothing is sent until the matching event arrives.
	 */
	@UzJavascriptMethod
	public void jsmethod_registerNewMessageBroadcastReceiver(UZModuleContext moduleContext) {
		mNewMessageBroadcastReceivers = moduleContext;
	}
	
	@UzJavascriptMethod
	public void jsmethod_registerAckMessageBroadcastReceiver(UZModuleContext moduleContext) {
		mAckMessageBroadcastReceivers = moduleContext;
	}
	
	@UzJavascriptMethod
	public void jsmethod_registerDeliveryAckMessageBroadcastReceiver(UZModuleContext moduleContext) {
		mDeliveryAckMessageBroadcastReceivers = moduleContext;
	}
	
	@UzJavascriptMethod
	public void jsmethod_addGroupChangeListener(UZModuleContext moduleContext) {
		mGroupChangeListeners = moduleContext;
	}
	
	@UzJavascriptMethod
	public void jsmethod_addEMConnectionListener(UZModuleContext moduleContext) {
		mEMConnectionListeners = moduleContext;
	}
	
	@UzJavascriptMethod
	public void jsmethod_setContactListener(UZModuleContext moduleContext) {
		mContactListeners = moduleContext;
	}
	
	/**
	 * Detaches the three SDK listeners attached by jsmethod_registerListener. The stored callback
	 * contexts are left in place.
	 */
	@UzJavascriptMethod
	public void jsmethod_unregisterListener(UZModuleContext moduleContext) {
		// 注销联系人、群组和连接状态监听
		EMContactManager.getInstance().removeContactListener();
		EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);
		EMChatManager.getInstance().removeConnectionListener(mEMConnectionListener);
	}

	@UzJavascriptMethod
	public void jsmethod_unregisterReceiver(UZModuleContext moduleContext) {
		// Each unregister has its own try so that a receiver that was never registered does not
		// stop the others from being removed. Android throws for an unknown receiver, and that
		// exception is swallowed here.
		try {
			// 注销接收消息的BroadcastReceiver
			mContext.unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
		try {
			// 注销ack回执的BroadcastReceiver
			mContext.unregisterReceiver(ackMessageReceiver);
		} catch (Exception e) {
		}
		try {
			// 注销透传消息的BroadcastReceiver
			mContext.unregisterReceiver(cmdMessageReceiver);
		} catch (Exception e) {
		}
		try {
			// 注销消息送达的BroadcastReceiver
			mContext.unregisterReceiver(deliveryAckMessageReceiver);
		} catch (Exception e) {
		}

	}
	
	/**
	 * Accepts an invitation into the group with groupId and answers {status: true}, or a fixed
	 * failure text through error().
	 */
	@UzJavascriptMethod
	public void jsmethod_acceptInvitationGroup(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {
				try {
					String groupId = moduleContext.optString("groupId");
					EMGroupManager.getInstance().acceptInvitation(groupId);
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					moduleContext.success(ret, true);
				} catch (Exception je) {
					je.printStackTrace();
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("result", "接受加入群组邀请失败");
						moduleContext.error(null, ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Declines a user's application to join a group, passing the given reason.
	 */
	@UzJavascriptMethod
	public void jsmethod_declineApplicationGroup(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {
				try {
					String groupId = moduleContext.optString("groupId");
					String username = moduleContext.optString("username");
					String reason = moduleContext.optString("reason");
					// The SDK takes the applicant's username first and the groupId second.
					EMGroupManager.getInstance().declineApplication(username, groupId, reason);
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					moduleContext.success(ret, true);
				} catch (Exception je) {
					je.printStackTrace();
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("result", "接受加入群组邀请失败");
						moduleContext.error(null, ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Approves a user's application to join a group, with username first and groupId second, and
	 * answers in the same pattern.
	 */
	@UzJavascriptMethod
	public void jsmethod_acceptApplicationGroup(final UZModuleContext moduleContext) {

		new Thread(new Runnable() {
			public void run() {
				try {
					String username = moduleContext.optString("username");
					String groupId = moduleContext.optString("groupId");
					EMGroupManager.getInstance().acceptApplication(username, groupId);
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					moduleContext.success(ret, true);
				} catch (Exception je) {
					je.printStackTrace();
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						ret.put("result", "同意加群申请失败");
						moduleContext.error(null, ret, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@UzJavascriptMethod
	public void jsmethod_setAcceptInvitationAlways(UZModuleContext moduleContext) {
		// 设置收到群聊邀请直接加入群聊
		// true：无需经过用户确认直接加入群聊,此属性为false时，sdk会发一条"你有一条入群邀请待接收"的消息，只有用户同意后才能加入群聊
		boolean flag = moduleContext.optBoolean("flag", true);
		// optBoolean defaults to true, so a call without "flag" turns the option on. Each setter
		// below uses the same default.
		EMChatManager.getInstance().getChatOptions().setAcceptInvitationAlways(flag);
	}
	
	/**
	 * Sets whether a new-message notification is shown while the app is in the background; a
	 * missing flag means true.
	 */
	@UzJavascriptMethod
	public void jsmethod_setShowNotificationInBackgroud(UZModuleContext moduleContext) {
		// 设置app在后台时是否显示新消息通知
		boolean flag = moduleContext.optBoolean("flag", true);
		EMChatManager.getInstance().getChatOptions().setShowNotificationInBackgroud(flag);
	}
	
	/**
	 * Sets the speaker option in the chat options, true when flag is absent.
	 */
	@UzJavascriptMethod
	public void jsmethod_setUseSpeaker(UZModuleContext moduleContext) {
		boolean flag = moduleContext.optBoolean("flag", true);
		EMChatManager.getInstance().getChatOptions().setUseSpeaker(flag);
	}
	
	/**
	 * Sets notification by vibration, true when flag is absent.
	 */
	@UzJavascriptMethod
	public void jsmethod_setNoticedByVibrate(UZModuleContext moduleContext) {
		boolean flag = moduleContext.optBoolean("flag", true);
		EMChatManager.getInstance().getChatOptions().setNoticedByVibrate(flag);
	}
	
	/**
	 * Sets notification by sound, true when flag is absent.
	 */
	@UzJavascriptMethod
	public void jsmethod_setNoticeBySound(UZModuleContext moduleContext) {
		boolean flag = moduleContext.optBoolean("flag", true);
		EMChatManager.getInstance().getChatOptions().setNoticeBySound(flag);
	}
	
	/**
	 * Sets the combined sound-and-vibration notice option, true when flag is absent.
	 */
	@UzJavascriptMethod
	public void jsmethod_setNotifyBySoundAndVibrate(UZModuleContext moduleContext) {
		boolean flag = moduleContext.optBoolean("flag", true);
		EMChatManager.getInstance().getChatOptions().setNotifyBySoundAndVibrate(flag);
	}
}
