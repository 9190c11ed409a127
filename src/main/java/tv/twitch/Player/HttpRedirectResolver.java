package tv.twitch.Player;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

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
	
	@NotNull
	protected static HttpRedirectResolver$HttpRedirectResolverResult resolveFinalUrl(@NotNull URL url) {
		HttpRedirectResolver$ErrorCodes errorCode = HttpRedirectResolver$ErrorCodes.Success;
		
		HttpParams params = new BasicHttpParams();
		// Redirects are disabled so that each hop can pass through the loop check.
		HttpClientParams.setRedirecting(params, false);
		HttpClient client = new DefaultHttpClient(params);
		
		try {
			HttpUriRequest request = new HttpGet(url.toURI());
			HttpContext context = new BasicHttpContext();
			try {
				HttpResponse response = client.execute(request, context);
				
				int statusCode = response.getStatusLine().getStatusCode();
				// Any other status, including 303 and 307, keeps the URL unchanged with Success.
				if (statusCode == 301 || statusCode == 302) {
					Header[] headers = response.getHeaders("Location");
					if(headers.length > 0) {
						// Only the first Location header is used. A relative value has no protocol
						// and fails URL parsing.
						String responseURLString = headers[0].getValue();
						try {
							url = new URL(responseURLString);
						} catch (MalformedURLException e) {
							errorCode = HttpRedirectResolver$ErrorCodes.InvalidHttpRedirectUrl;
						}
					}
				}
			} catch (IOException e) {
				errorCode = HttpRedirectResolver$ErrorCodes.CouldNotCompleteHttpRequest;
			}
		} catch (URISyntaxException e) {
			// A URL that is not a valid URI is reported the same way as a failed request.
			errorCode = HttpRedirectResolver$ErrorCodes.CouldNotCompleteHttpRequest;
		} finally {
			// The client serves this one hop: its connections are closed here.
			client.getConnectionManager().shutdown();
		}
		
		// On any error or non-redirect response this holds the original URL.
		HttpRedirectResolver$HttpRedirectResolverResult result = new HttpRedirectResolver$HttpRedirectResolverResult(url, errorCode);
		
		return(result);
	} 
	
	@NotNull
	protected HttpRedirectResolver$HttpRedirectResolverResult checkRedirect(@NotNull HttpRedirectResolver$HttpRedirectResolverResult result, boolean isCancelled, @NotNull HttpRedirectResolver$RedirectLoopDetector detector) {
		URL url = result.url;
		HttpRedirectResolver$ErrorCodes errorCode = result.errorCode; 
		if (result.errorCode == HttpRedirectResolver$ErrorCodes.Success) {
			if(isCancelled) {
				errorCode = HttpRedirectResolver$ErrorCodes.Cancelled;
			}
			// Runs even when cancelled, so the URL is still recorded and a loop replaces
			// Cancelled.
			if (detector.recordUrl(result.url)){
				errorCode = HttpRedirectResolver$ErrorCodes.RedirectLoopDetected;
			}
		} 
		
		return new HttpRedirectResolver$HttpRedirectResolverResult(url, errorCode);
	} 

	protected boolean isSuccessful(@NotNull HttpRedirectResolver$HttpRedirectResolverResult result) {
		return result.errorCode == HttpRedirectResolver$ErrorCodes.Success;
	} 
}
