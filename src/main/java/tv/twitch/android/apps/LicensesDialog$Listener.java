package tv.twitch.android.apps;

/**
 * This interface declares no methods.
 */
public interface LicensesDialog$Listener {
}
