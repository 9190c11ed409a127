/*
 * Runs a Telegraph on its own thread: it connects to one channel, polls once a second until the
 * connection drops or requestStop is called, then disconnects. Listener callbacks therefore arrive
 * on this thread.
 */
package tv.twitch.telegraph;

import tv.twitch.android.util.Logger;

public class TelegraphThread extends Thread
{
    /**
     * Set by requestStop, from another thread; the loop then ends within a poll.
     */
    private volatile boolean stopRequested = false;
    /**
     * True from the start of run until it returns, including when connecting fails.
     */
    private boolean running = false;
    private Telegraph telegraph = new Telegraph();
    private String channel;

    public TelegraphThread(String channel, Telegraph.Listener listener)
    {
        telegraph.setListener(listener);
        this.channel = channel;
        running = false;
    }
    
    public boolean isRunning()
    {
        return running;
    }

    public void requestStop()
    {
        stopRequested = true;
    }
    
    @Override
    public void run()
    {
        running = true;
        
        // connect blocks here until the socket opens or fails; on failure the thread ends without
        // polling.
        if (telegraph.getState() == Telegraph.State.Disconnected)
            if (!telegraph.connect(channel))
            {
                Logger.logError("Failed to connect to telegraph: " + channel);
                running = false;
                return;
            }

        while (true)
        {
            if (telegraph.getState() == Telegraph.State.Disconnected || stopRequested)
                break;

            telegraph.poll();

            try
            {
                // An interrupt only cuts this sleep short; the loop ends only on requestStop or
                // disconnection.
                Thread.sleep(1000);
            } catch (InterruptedException e)
            {
            }
        }

        telegraph.disconnect();

        while (true)
        {
            if (telegraph.getState() == Telegraph.State.Disconnected)
                break;

            telegraph.poll();

            try
            {
                Thread.sleep(1000);
            } catch (InterruptedException e)
            {
            }

        }

        running = false;
    }

}
