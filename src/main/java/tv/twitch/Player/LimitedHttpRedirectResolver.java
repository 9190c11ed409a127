/*
 * Starts resolution as soon as it is constructed, running a RedirectResolveTask with the given URL
 * on AsyncTask's parallel thread pool.
 */
package tv.twitch.Player;

import android.os.AsyncTask;

import java.net.URL;

import org.jetbrains.annotations.NotNull;

public class LimitedHttpRedirectResolver extends HttpRedirectResolver {
	
	int maxRedirects;
	@NotNull HttpRedirectResolverCompleteListener listener;
	@NotNull
	private AsyncTask task;
	
	public LimitedHttpRedirectResolver(@NotNull HttpRedirectResolverCompleteListener listener, @NotNull URL url) {
		this.listener = listener;
		this.maxRedirects = 21;
		
		// The listener and the redirect limit are assigned before the task starts, so both are
		// already set when it runs.
		task = new RedirectResolveTask(this);
		
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[]{url}); 
	}
}
