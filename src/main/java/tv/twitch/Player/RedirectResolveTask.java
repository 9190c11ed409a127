package tv.twitch.Player;

import android.os.AsyncTask;

import java.net.URL;

/**
 * Follows a URL's HTTP redirects off the main thread, one hop at a time, until a response is not
 * a redirect; stops on an error, a loop or more hops than the resolver allows, and
 * hands the result to the resolver's listener.
 */
class RedirectResolveTask extends AsyncTask<URL, Void, HttpRedirectResolver.HttpRedirectResolverResult> {
	private final LimitedHttpRedirectResolver resolver;

	RedirectResolveTask(LimitedHttpRedirectResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	protected HttpRedirectResolver.HttpRedirectResolverResult doInBackground(URL... urls) {
		HttpRedirectResolver.RedirectLoopDetector detector = new HttpRedirectResolver.RedirectLoopDetector(resolver);
		detector.recordUrl(urls[0]);
		HttpRedirectResolver.HttpRedirectResolverResult result =
				new HttpRedirectResolver.HttpRedirectResolverResult(urls[0], HttpRedirectResolver.ErrorCodes.Success);
		for (int redirects = 0; ; redirects++) {
			HttpRedirectResolver.HttpRedirectResolverResult step = HttpRedirectResolver.resolveFinalUrl(result.url);
			if (step.errorCode == HttpRedirectResolver.ErrorCodes.Success && step.url.toString().equals(result.url.toString())) {
				return step;
			}
			if (redirects >= resolver.maxRedirects) {
				return new HttpRedirectResolver.HttpRedirectResolverResult(result.url, HttpRedirectResolver.ErrorCodes.ReachedMaximumRedirectCount);
			}
			result = resolver.checkRedirect(step, isCancelled(), detector);
			if (!resolver.isSuccessful(result)) {
				return result;
			}
		}
	}

	@Override
	protected void onPostExecute(HttpRedirectResolver.HttpRedirectResolverResult result) {
		resolver.listener.onResolveComplete(result);
	}

}
