/*
 * Watches one channel's events on a background thread and prints them until a timeout, then shuts
 * the thread down. main starts the thread, waits, asks it to stop and waits again, while the
 * listener turns the messages and state changes it receives into console lines.
 */
package tv.twitch.telegraph.test;

import tv.twitch.telegraph.Message;
import tv.twitch.telegraph.PlayCommercialMessage;
import tv.twitch.telegraph.StreamDownMessage;
import tv.twitch.telegraph.StreamUpMessage;
import tv.twitch.telegraph.Telegraph;
import tv.twitch.telegraph.TelegraphThread;
import tv.twitch.telegraph.ViewCountMessage;

public class Main {

    /** Subscribes to the channel args[0] and prints its events for args[1] seconds (default 10). */
    public static void main(String[] args) throws InterruptedException {
        // With no arguments, args[0] throws ArrayIndexOutOfBoundsException before any thread
        // starts.
        TelegraphThread thread = new TelegraphThread(args[0], new TelegraphListener());
        thread.start();
        // Waits 1000 times the seconds in args[1] (for example "5" gives 5000 ms), or 10000 ms,
        // and returns early if the thread ends first.
        thread.join(1000L * (args.length > 1 ? Integer.parseInt(args[1]) : 10));
        thread.requestStop();
        // The untimed join makes main return only after the thread has finished.
        thread.join();
    }

    public static class TelegraphListener implements Telegraph.Listener {

        @Override
        public void onMessage(Telegraph telegraph, Message message) {
            // Message types matched by none of these branches are ignored.
            if(message instanceof StreamUpMessage) {
                System.out.println("Stream up");
            }
            else if(message instanceof StreamDownMessage) {
                System.out.println("Stream down");
            }
            else if(message instanceof ViewCountMessage) {
                ViewCountMessage viewCountMessage = (ViewCountMessage) message;
                System.out.println("Viewer count for stream: "+viewCountMessage.viewerCount);
            }
            else if(message instanceof PlayCommercialMessage) {
                PlayCommercialMessage playCommercialMessage = (PlayCommercialMessage) message;
                System.out.println("Time for a commercial of duration: "+playCommercialMessage.length);
            }
        }

        @Override
        public void onStateChanged(Telegraph telegraph, Telegraph.State state) {
            System.out.println("Telegraph state changed: "+state.toString());
        }
    }
}
