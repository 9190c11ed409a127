package tv.twitch.android.apps;

public interface BroadcastDialog$Listener {

		/**
		 * This is called once when the broadcast dialog is confirmed, just before it closes.
		 */
		public void onConfirm();

	}
