/*
 * An empty class with no state or behaviour.
 */
package tv.twitch.android.Locks;

public class CpuLock
{
}
