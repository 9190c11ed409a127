/*
 * Base of the request classes; each one supplies a logging tag through getTag.
 */
package tv.twitch.android.net;

public abstract class RequestBase {
	protected abstract String getTag();
}
