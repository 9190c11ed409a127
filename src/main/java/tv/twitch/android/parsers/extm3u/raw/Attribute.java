/*
 * Holds one mutable name with a value of any type.
 */
package tv.twitch.android.parsers.extm3u.raw;

public class Attribute {
    public String name;
    public Object value;
}
