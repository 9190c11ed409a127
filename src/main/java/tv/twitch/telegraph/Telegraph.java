/*
 * Client for a text-framed push protocol over a TCP socket: it connects, subscribes to one
 * channel, and turns each framed message into a Message for its Listener. After connect, callers
 * invoke poll repeatedly, and each call takes one step for the current State: sending the
 * subscribe command, awaiting the SUBSCRIBED reply, or handling at most one message. Received
 * bytes collect in inputBuffer across polls and are taken off the front. streamOnline lets
 * StreamUp and StreamDown fire only on a change.
 */
package tv.twitch.telegraph;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URLDecoder;

public class Telegraph
{
  protected Listener listener;
  protected State state;
  protected String channel;
  /**
   * Starts false and returns to false on reset, so the first up or viewer_count message after each
   * connect sends StreamUp.
   */
  protected Boolean streamOnline;
  protected Socket socket;
  protected DataInputStream input;
  protected DataOutputStream output;
  /**
   * Bytes received but not yet consumed occupy indices 0 to inputLength - 1.
   */
  protected byte[] inputBuffer;
  protected int inputLength;
  /**
   * A message whose body has not fully arrived, kept between polls.
   */
  protected RawMessage pendingMessage;
  protected byte[] outputBuffer;
  protected int outputLength;
  protected StringBuffer commandBuffer;
  protected float serverOffset;

  public Telegraph()
  {
    this.listener = null;

    this.state = State.Disconnected;

    this.channel = null;
    this.streamOnline = Boolean.valueOf(false);

    this.socket = null;
    this.input = null;
    this.output = null;

    this.inputBuffer = null;
    this.inputLength = 0;
    this.pendingMessage = null;

    this.outputBuffer = null;
    this.outputLength = 0;
    this.commandBuffer = null;

    this.serverOffset = 0.0F;
  }

  /**
   * Only works from Disconnected; any other state returns false with no event. The socket opens on
   * the calling thread, which waits for it. The listener sees Connecting, then Connected or, on
   * failure, Disconnected.
   */
  public Boolean connect(String channel)
  {
    if (this.state != State.Disconnected)
    {
      return Boolean.valueOf(false);
    }

    this.channel = channel;
    this.state = State.Connecting;
    dispatchState(this.state); 
    try
    {
      this.socket = new Socket("messaging.example", 443);
      this.input = new DataInputStream(this.socket.getInputStream());
      this.output = new DataOutputStream(this.socket.getOutputStream());
    } catch (Exception e) {
      System.err.println(e);
      reset();
      this.state = State.Disconnected;
      dispatchState(this.state);
      return Boolean.valueOf(false);
    }

    this.outputBuffer = new byte[16];
    this.inputBuffer = new byte[128];
    this.outputLength = 0;
    this.inputLength = 0;
    this.commandBuffer = new StringBuffer(64);

    this.state = State.Connected;
    dispatchState(this.state); 
    return Boolean.valueOf(true);
  }

  /**
   * Closes the streams, drops the buffers and pending message, and marks the stream offline and
   * Disconnected, but sends no event; callers dispatch the state themselves.
   */
  protected void reset()
  {
    if (this.input != null) {
      try {
        this.input.close();
      } catch (IOException e) {
        System.err.println(e);
      }
      this.input = null;
    }

    if (this.output != null) {
      try {
        this.output.close();
      } catch (IOException e) {
        System.err.println(e);
      }
      this.output = null;
    }

    if (this.socket != null) {
      this.socket = null;
    }

    this.channel = null;

    this.outputBuffer = null;
    this.outputLength = -1;
    this.commandBuffer = null;

    this.inputBuffer = null;
    this.inputLength = -1;
    this.pendingMessage = null;
    this.streamOnline = Boolean.valueOf(false);
    this.state = State.Disconnected;
  }

  /**
   * Sends all queued bytes in one write; an IOException propagates so poll can disconnect.
   */
  protected Boolean flush()
    throws IOException
  {
    this.output.write(this.outputBuffer, 0, this.outputLength);

    this.outputLength = 0;
    return Boolean.valueOf(true);
  }

  /**
   * Disconnected and Connecting do nothing. A failed subscribe in Connected, or an IOException
   * while Subscribing or Subscribed, disconnects, and the listener sees a Disconnected event.
   */
  public void poll()
  {
    switch (this.state) {
    case Connected:
      Boolean subscribed = Boolean.valueOf(false);
      try {
        subscribed = subscribe(this.channel);
      } catch (IOException e) {
        if (!subscribed.booleanValue()) disconnect();
      }
      if (subscribed.booleanValue()) {
        this.state = State.Subscribing;
        dispatchState(this.state);
      } else {
        disconnect();
      }
      break;
    case Subscribing:
      try
      {
        readSubscribeResponse();
      } catch (IOException e) {
        disconnect();
      }
      break;
    case Subscribed:
      try
      {
        processMessage();
      } catch (IOException e) {
        disconnect();
      }
      break;
    default:
      break;
    }
  }

  /**
   * Does nothing when already Disconnected, so the listener gets one Disconnected event per
   * connection; the event is sent after reset has cleared the fields.
   */
  public void disconnect()
  {
    if (this.state != State.Disconnected)
    {
      this.state = State.Disconnected;
      reset();
      dispatchState(this.state);
    }
  }

  /**
   * Listener exceptions are printed and swallowed, so a failing callback cannot stop the poll that
   * triggered it.
   */
  protected void dispatchMessage(Message message)
  {
    if (this.listener != null)
      try {
        this.listener.onMessage(this, message);
      } catch (Exception e) {
        System.err.println(e.toString());
      }
  }

  protected void dispatchState(State newState) {
    if (this.listener != null)
      try {
        this.listener.onStateChanged(this, newState);
      } catch (Exception e) {
        System.err.println(e.toString());
      }
  }

  /**
   * Returns the same array while capacity is below its size. Otherwise it returns a copy sized by
   * the smallest power-of-two multiple reaching capacity, keeping the first length bytes. Example:
   * 128 bytes and capacity 300 give 512.
   */
  protected byte[] ensureCapacity(byte[] buffer, int capacity, int length)
  {
    if (capacity >= buffer.length) {
      int factor = 2;
      while (buffer.length * factor < capacity) {
        factor *= 2;
      }
      byte[] newBuffer = new byte[buffer.length * factor];
      System.arraycopy(buffer, 0, newBuffer, 0, length);
      return newBuffer;
    }
    return buffer;
  }

  /**
   * Moves bytes begin to end - 1 to the front of inputBuffer and returns their count as the new
   * inputLength, or 0 when none remain. Example: 10 bytes with a terminator at index 3 leave 6.
   */
  protected int shiftBuffer(byte[] buffer, int begin, int end)
  {
    int newEnd = 0;

    if (begin < end) {
      newEnd = end - begin;
      System.arraycopy(buffer, begin, this.inputBuffer, 0, end - begin);
    }
    return newEnd;
  }

  protected Boolean subscribe(String channel)
    throws IOException
  {
    // The command is SUBSCRIBE /channel. TELEGRAPH/0.1 followed by a NUL and a newline. For
    // channel abc that is 31 bytes, so the 16-byte output buffer grows to 32.
    this.commandBuffer.append("SUBSCRIBE /").append(channel).append(". ").append("TELEGRAPH/0.1").append('\0').append('\n');
    writeCommand(this.commandBuffer.toString());
    this.commandBuffer.delete(0, this.commandBuffer.length());
    return flush();
  }

  protected void writeCommand(String str) {
    byte[] bytes = str.getBytes();

    this.outputBuffer = ensureCapacity(this.outputBuffer, this.outputLength + bytes.length, this.outputLength);

    System.arraycopy(bytes, 0, this.outputBuffer, this.outputLength, bytes.length);

    this.outputLength += bytes.length;
  }

  /**
   * Reads only what available() reports, so the polling thread never waits on the socket; returns
   * false when no new bytes arrived.
   */
  protected Boolean readAvailable()
    throws IOException
  {
    int bytesAvailable = this.input.available();

    if (bytesAvailable < 1) {
      return Boolean.valueOf(false);
    }
    this.inputBuffer = ensureCapacity(this.inputBuffer, this.inputLength + bytesAvailable, this.inputLength);
    this.inputLength += this.input.read(this.inputBuffer, this.inputLength, bytesAvailable);

    return Boolean.valueOf(true);
  }

  /**
   * Returns false without parsing when no new bytes arrived this poll, and stays Subscribing while
   * no full line is buffered. The first non-empty line must be exactly SUBSCRIBED; any other line
   * disconnects.
   */
  protected Boolean readSubscribeResponse() throws IOException
  {
    if (!readAvailable().booleanValue())
    {
      return Boolean.valueOf(false);
    }
    String response = readLine(Boolean.valueOf(true));
    if (response == null) {
      return Boolean.valueOf(false);
    }
    if (response.equals("SUBSCRIBED")) {
      this.state = State.Subscribed;
      dispatchState(this.state);
    }
    else {
      disconnect();
    }
    return Boolean.valueOf(this.state == State.Subscribed);
  }

  /**
   * Frames are a path line, a hexadecimal body-length line, then that many body bytes.
   * pendingMessage keeps the progress, so a frame split over several polls resumes where it
   * stopped; null means more input is needed.
   */
  protected RawMessage readRawMessage()
    throws IOException
  {
    RawMessage rawMessage = null;
    readAvailable();
    if (this.pendingMessage == null) {
      this.pendingMessage = new RawMessage();
    }

    while (true)
    {
      if (this.pendingMessage.path == null) {
        String path = readLine(Boolean.valueOf(true));
        if (path != null) {
          this.pendingMessage.path = path;
          continue;
        }
      } else if (this.pendingMessage.length < 0) {
        String length = readLine(Boolean.valueOf(true));
        if (length != null) {
          int messageLength;
          try {
            // Hexadecimal: a length line of 1a means a 26-byte body.
            messageLength = Integer.parseInt(length, 16);
          } catch (NumberFormatException e) {
            throw new IOException("Invalid message length: " + length);
          }
          if (messageLength < 0) {
            throw new IOException("Invalid message length: " + length);
          }
          this.pendingMessage.length = messageLength;
          continue;
        }
      } else if (this.inputLength >= this.pendingMessage.length) {
        this.pendingMessage.body = consumeInput(this.pendingMessage.length);
        rawMessage = this.pendingMessage;
        this.pendingMessage = null;
      }

      // either a complete message or null while more input is needed
      return rawMessage;
    }
  }

  /**
   * A line ends at a NUL or newline byte. With trim true, blank lines are dropped and the scan
   * restarts. Null means no terminator is buffered yet, and the bytes stay in place.
   */
  protected String readLine(Boolean trim)
  {
    Boolean done;
    do
    {
      done = Boolean.valueOf(true);
      for (int i = 0; i < this.inputLength; i++) {
        if ((this.inputBuffer[i] != 0) && (this.inputBuffer[i] != '\n'))
          continue;
        String str = new String(this.inputBuffer, 0, i).trim();
        this.inputLength = shiftBuffer(this.inputBuffer, i + 1, this.inputLength);

        if ((!trim.booleanValue()) || (!str.equals(""))) {
          return str;
        }
        // empty line skipped, scan the remaining input again
        done = Boolean.valueOf(false);
        break;
      }
    }
    while (!done.booleanValue());
    return null;
  }

  protected String consumeInput(int length)
  {
    String str = new String(this.inputBuffer, 0, length);
    this.inputLength = shiftBuffer(this.inputBuffer, length, this.inputLength);
    return str;
  }

  /**
   * viewers=42 becomes name viewers and value 42, both URL-decoded. No equals sign, more than one,
   * an empty value such as a= (split drops the trailing empty part), or a decoding error gives
   * null.
   */
  protected Property parseProperty(String str)
  {
    String[] tokens = str.split("=");
    Property property = null;
    if (tokens.length == 2)
      try {
        property = new Property(URLDecoder.decode(tokens[0], "UTF-8"), URLDecoder.decode(tokens[1], "UTF-8"));
      } catch (Exception e) {
        property = null;
      }
    return property;
  }

  /**
   * True only when a known type for this channel was dispatched. Example on channel abc: path
   * /abc.viewer_count with body server_time=12.5&viewers=42 sends StreamUp if the stream was
   * offline, then a ViewCountMessage of 42, both at 12.5. Missing numbers stay 0.
   */
  protected Boolean processMessage()
    throws IOException
  {
    float serverTime = 0.0F;
    float playedLength = 0.0F;
    RawMessage rawMessage = readRawMessage();
    if (rawMessage == null) {
      return Boolean.valueOf(false);
    }

    // Messages whose path lacks this channel's prefix are dropped after being consumed.
    String prefix = "/" + this.channel + ".";
    if (!rawMessage.path.startsWith(prefix)) {
      return Boolean.valueOf(false);
    }
    String type = rawMessage.path.substring(prefix.length());
    Property[] properties = null;
    String[] tokens = rawMessage.body.split("&");
    properties = new Property[tokens.length];
    for (int i = 0; i < properties.length; i++) {
      properties[i] = parseProperty(tokens[i]);
    }

    int viewerCount = 0;

    for (int i = 0; i < properties.length; i++) {
      Property prop = properties[i];
      if (prop == null) {
        continue;
      }
      try {
        if (prop.name.equals("type")) {
          // the path already gives the type
        }
        else if (prop.name.equals("server_time"))
          serverTime = Float.parseFloat(prop.value);
        else if (prop.name.equals("play_delay"))
          Integer.parseInt(prop.value);
        else if (prop.name.equals("viewers"))
          viewerCount = Integer.parseInt(prop.value);
        else if (prop.name.equals("length")) {
          playedLength = Float.parseFloat(prop.value);
        }
      } catch (NumberFormatException e) {
        System.err.println(e);
      }
    }
    if (type.equals("viewer_count")) {
      Boolean wasStreamOnline = this.streamOnline;
      this.streamOnline = Boolean.valueOf(true);

      if (!wasStreamOnline.booleanValue()) {
        dispatchMessage(new StreamUpMessage(serverTime));
      }
      dispatchMessage(new ViewCountMessage(serverTime, viewerCount));
    }
    else if (type.equals("up")) {
      Boolean wasStreamOnline = this.streamOnline;
      this.streamOnline = Boolean.valueOf(true);

      if (!wasStreamOnline.booleanValue())
        dispatchMessage(new StreamUpMessage(serverTime));
    }
    else if (type.equals("down")) {
      Boolean wasStreamOnline = this.streamOnline;
      this.streamOnline = Boolean.valueOf(false);

      if (wasStreamOnline.booleanValue())
        dispatchMessage(new StreamDownMessage(serverTime));
    }
    else if (type.equals("commercial")) {
      // The commercial length is 0 when the message has no usable length property.
      dispatchMessage(new PlayCommercialMessage(serverTime, playedLength));
    }
    else {
      return Boolean.valueOf(false);
    }
    
    return Boolean.valueOf(true);
  }

  public void setListener(Listener l)
  {
    this.listener = l;
  }

  public State getState() {
    return this.state;
  }

  public class Property
  {
    public String name;
    public String value;

    public Property(String name, String value)
    {
      this.name = name;
      this.value = value;
    }
  }

  public class RawMessage
  {
    public String path;
    /**
     * -1 until the length line is read; readRawMessage uses this to know which part comes next.
     */
    public int length;
    public String body;

    protected RawMessage()
    {
      this.path = null;
      this.length = -1;
      this.body = null;
    }
  }

  /**
   * Callbacks run on whichever thread calls connect, poll or disconnect.
   */
  public static interface Listener
  {
    public void onMessage(Telegraph telegraph, Message message);

    public void onStateChanged(Telegraph telegraph, Telegraph.State state);
  }

  public static enum State
  {
    Disconnected, Connecting, Connected, Subscribing, Subscribed;
  }
}
