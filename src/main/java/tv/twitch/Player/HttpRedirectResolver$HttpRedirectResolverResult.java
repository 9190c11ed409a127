package tv.twitch.Player;

import java.net.URL;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable pair of a URL and the outcome of reaching it.
 */
public class HttpRedirectResolver$HttpRedirectResolverResult {
		@NotNull public final URL url;
		@NotNull public final HttpRedirectResolver$ErrorCodes errorCode;
			
		public HttpRedirectResolver$HttpRedirectResolverResult(@NotNull URL url, @NotNull HttpRedirectResolver$ErrorCodes errorCode) {
			this.url = url;
			this.errorCode = errorCode;
		}
	}
