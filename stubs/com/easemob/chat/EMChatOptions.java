package com.easemob.chat;

/**
 * Stand-in for the chat SDK's client options. Each flag is kept; the notification, sound,
 * vibration and speaker flags would drive a device, which the stand-in has not.
 */
public class EMChatOptions {

	volatile boolean useRoster;
	volatile boolean requireAck;
	volatile boolean requireDeliveryAck;
	/**
	 * Here only group invitations read this flag, unlike the chat SDK, where it is on by default
	 * and also has contact invitations accepted without asking.
	 */
	volatile boolean acceptInvitationAlways = true;
	volatile boolean showNotificationInBackground = true;
	volatile boolean useSpeaker = true;
	volatile boolean noticedByVibrate = true;
	volatile boolean noticeBySound = true;
	volatile boolean notifyBySoundAndVibrate = true;

	public void setUseRoster(boolean useRoster) {
		this.useRoster = useRoster;
	}

	public void setRequireAck(boolean requireAck) {
		this.requireAck = requireAck;
	}

	public void setRequireDeliveryAck(boolean requireDeliveryAck) {
		this.requireDeliveryAck = requireDeliveryAck;
	}

	public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
		this.acceptInvitationAlways = acceptInvitationAlways;
	}

	public void setShowNotificationInBackgroud(boolean show) {
		this.showNotificationInBackground = show;
	}

	public void setUseSpeaker(boolean useSpeaker) {
		this.useSpeaker = useSpeaker;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		this.noticedByVibrate = noticedByVibrate;
	}

	public void setNoticeBySound(boolean noticeBySound) {
		this.noticeBySound = noticeBySound;
	}

	public void setNotifyBySoundAndVibrate(boolean notifyBySoundAndVibrate) {
		this.notifyBySoundAndVibrate = notifyBySoundAndVibrate;
	}
}
