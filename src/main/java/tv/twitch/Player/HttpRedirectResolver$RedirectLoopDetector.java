package tv.twitch.Player;

import java.net.URL;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public class HttpRedirectResolver$RedirectLoopDetector {
		private HashSet visitedUrls;
		final HttpRedirectResolver resolver;
		
		protected HttpRedirectResolver$RedirectLoopDetector(HttpRedirectResolver resolver) {
			this.resolver = resolver;
			visitedUrls = new HashSet();
		}
		
		/**
		 * Returns true only on a repeat visit. URL hashing and equality may trigger host-name
		 * lookups.
		 */
		public boolean recordUrl(@NotNull URL url) {
			boolean wasInSet = visitedUrls.contains(url);
			if (wasInSet != true) {
				visitedUrls.add(url);	
			}
			
			return wasInSet;
		}
	}
