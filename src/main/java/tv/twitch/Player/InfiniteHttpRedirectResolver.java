/*
 * Adds no behaviour of its own and inherits HttpRedirectResolver unchanged.
 */
package tv.twitch.Player;

public class InfiniteHttpRedirectResolver extends HttpRedirectResolver {

}
