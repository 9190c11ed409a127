package tv.twitch.android.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Polls the player once a second on its own looper and posts progress back to the thread that
 * built it.
 */
public class VideoAds$VideoProgressThread extends Thread {

	private Handler tickHandler;
	private VideoAds$VideoAdsPlayer player;
	private VideoAds$VideoAdsPlayerCallbacks callbacks;
	private Handler callbackHandler;
	final VideoAds owner;
	
	public VideoAds$VideoProgressThread(VideoAds owner, VideoAds$VideoAdsPlayer player, VideoAds$VideoAdsPlayerCallbacks callbacks) {
		super();
		this.owner = owner;
		this.player = player;
		this.callbacks = callbacks;
		setName("VideoProgressThread");
		
		// Handler on the constructing thread's looper that delivers progress to the callbacks
		callbackHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message message) {
				return handleCallback(message);
			}
		});
	}
	
	private void postProgress() {
		try {
			// Position and duration travel as arg1 and arg2.
			Message m = Message.obtain(callbackHandler, 1, player.getPosition(), player.getDuration());
			if(m != null) {
				callbackHandler.sendMessage(m);
			}
		} catch(IllegalStateException e) {
			Logger.logDebug("VideoProgressThread: IllegalStateException during update");
		}
	}
	
	/**
	 * Sent to the front of the queue so quit beats a pending tick; tickHandler exists only after
	 * run starts.
	 */
	public void quit() {
		Message m = Message.obtain(tickHandler, 2);
		if(m != null) {
			tickHandler.sendMessageAtFrontOfQueue(m);
		}
	}
	
	protected boolean handleTick(Message message) {
		switch(message.what) {
		case 1: // UpdateProgress
			postProgress();
			tickHandler.sendEmptyMessageDelayed(1, 1000);
			break;
		case 2: // Quit
			// Pending ticks are removed before the looper stops.
			tickHandler.removeCallbacksAndMessages(null);
			Looper.myLooper().quit();
			break;
		default:
			return false;
		}
		return true;
	}
	
	protected boolean handleCallback(Message message) {
		switch(message.what) {
		case 1: // UpdateProgress 
			final int position = message.arg1;
			final int duration = message.arg2;
			callbacks.onProgress(position, duration);
			break;
		default:
			return false;
		}
		return true;
	}
	
	@Override
	public void run() {
		Looper.prepare();
		tickHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message message) {
				return handleTick(message);
			}
		});
		// The first tick fires at once, then each tick schedules the next one a second later.
		tickHandler.sendEmptyMessage(1);
		Looper.loop();
	}
}
