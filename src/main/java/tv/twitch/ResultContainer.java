package tv.twitch;

/**
 * Out-parameter holder: the callee stores its result in the field.
 */
public class ResultContainer<T> {
	public T result;
}
