package tv.twitch.Player;

import org.jetbrains.annotations.NotNull;

/**
 * Callback that receives a resolve result.
 */
public interface HttpRedirectResolver$HttpRedirectResolverCompleteListener{ 
	    void onResolveComplete(@NotNull HttpRedirectResolver$HttpRedirectResolverResult result);
	}
