/*
 * An empty model class with no fields or methods.
 */
package tv.twitch.android.Models;

public class APIObjectModel {
}
