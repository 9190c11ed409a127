/*
 * Follows HTTP redirects one hop at a time. resolveFinalUrl issues a single GET with automatic
 * redirects turned off and reports the Location target. checkRedirect then marks that hop as
 * cancelled or as a loop, using a RedirectLoopDetector that remembers each URL already seen. Every
 * step yields an immutable result that pairs a URL with an error code, and isSuccessful tests
 * whether that code is Success.
 */
package tv.twitch.Player;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.jetbrains.annotations.NotNull;

public class HttpRedirectResolver {
	
	public enum ErrorCodes {
		Success,
		CouldNotCompleteHttpRequest,
		InvalidHttpRedirectUrl,
		ReachedMaximumRedirectCount,
		RedirectLoopDetected,
		Cancelled,
	}

	public static class HttpRedirectResolverResult {
		@NotNull public final URL url;
		@NotNull public final ErrorCodes errorCode;
			
		public HttpRedirectResolverResult(@NotNull URL url, @NotNull ErrorCodes errorCode) {
			this.url = url;
			this.errorCode = errorCode;
		}
	}

	public interface HttpRedirectResolverCompleteListener{ 
	    void onResolveComplete(@NotNull HttpRedirectResolverResult result);
	}

	public static class RedirectLoopDetector {
		private HashSet visitedUrls;
		final HttpRedirectResolver resolver;
		
		protected RedirectLoopDetector(HttpRedirectResolver resolver) {
			this.resolver = resolver;
			visitedUrls = new HashSet();
		}
		
		/**
		 * Returns true only when the URL was recorded before, and adds it otherwise; for example,
		 * recording A and then A again returns false and then true.
		 */
		public boolean recordUrl(@NotNull URL url) {
			boolean wasInSet = visitedUrls.contains(url);
			if (wasInSet != true) {
				visitedUrls.add(url);	
			}
			
			return wasInSet;
		}
	}

	@NotNull
	protected static HttpRedirectResolverResult resolveFinalUrl(@NotNull URL url) {
		ErrorCodes errorCode = ErrorCodes.Success;
		
		HttpParams params = new BasicHttpParams();
		// Redirects are turned off so the status and Location header of this one hop can be read
		// directly.
		HttpClientParams.setRedirecting(params, false);
		HttpClient client = new DefaultHttpClient(params);
		
		try {
			HttpUriRequest request = new HttpGet(url.toURI());
			HttpContext context = new BasicHttpContext();
			try {
				HttpResponse response = client.execute(request, context);
				
				int statusCode = response.getStatusLine().getStatusCode();
				// A 301 or 302 without a Location header, and any other status including errors
				// such as 404, keep the original URL with Success; a relative Location has no
				// protocol, fails URL parsing, and yields InvalidHttpRedirectUrl with the old URL.
				if (statusCode == 301 || statusCode == 302) {
					Header[] headers = response.getHeaders("Location");
					if(headers.length > 0) {
						String responseURLString = headers[0].getValue();
						try {
							url = new URL(responseURLString);
						} catch (MalformedURLException e) {
							errorCode = ErrorCodes.InvalidHttpRedirectUrl;
						}
					}
				}
			} catch (IOException e) {
				errorCode = ErrorCodes.CouldNotCompleteHttpRequest;
			}
		} catch (URISyntaxException e) {
			errorCode = ErrorCodes.CouldNotCompleteHttpRequest;
		} finally {
			// The client serves this one hop: its connections are closed here.
			client.getConnectionManager().shutdown();
		}
		
		return new HttpRedirectResolverResult(url, errorCode);
	} 
	
	@NotNull
	protected HttpRedirectResolverResult checkRedirect(@NotNull HttpRedirectResolverResult result, boolean isCancelled, @NotNull RedirectLoopDetector detector) {
		URL url = result.url;
		ErrorCodes errorCode = result.errorCode; 
		// A failure already in the result passes through untouched. The detector is consulted even
		// when the hop is cancelled, and a loop overrides Cancelled, so a cancelled repeat reports
		// RedirectLoopDetected.
		if (result.errorCode == ErrorCodes.Success) {
			if(isCancelled) {
				errorCode = ErrorCodes.Cancelled;
			}
			if (detector.recordUrl(result.url)){
				errorCode = ErrorCodes.RedirectLoopDetected;
			}
		} 
		
		return new HttpRedirectResolverResult(url, errorCode);
	} 

	protected boolean isSuccessful(@NotNull HttpRedirectResolverResult result) {
		return result.errorCode == ErrorCodes.Success;
	} 
}
