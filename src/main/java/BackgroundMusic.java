/*
 * Loads one MIDI resource, chosen by index into resourcePaths, into players[0], and loops it until
 * stopAndRelease stops and closes it. Media and I/O failures are ignored, which leaves the player
 * null.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class BackgroundMusic
{
  public String[] resourcePaths = {"/back.mid"};
  public Player[] players;

  public BackgroundMusic(int index)
  {
    InputStream[] streams = new InputStream[this.resourcePaths.length];
    this.players = new Player[this.resourcePaths.length];
    try
    {
      streams[0] = getClass().getResourceAsStream(this.resourcePaths[index]);

      this.players[0] = Manager.createPlayer(streams[0], "audio/midi");
    }
    catch (MediaException e) {
    }
    catch (IOException e) {
    }
  }

  public void play() {
    try {
      // A loop count of -1 repeats playback indefinitely.
      this.players[0].setLoopCount(-1);
      this.players[0].start();
    }
    catch (Exception e) {
    }
  }

  public void stopAndRelease() {
    try {
      this.players[0].stop();
      this.players[0].close();
      // Later calls then throw inside their try blocks and are ignored.
      this.players = null;
      System.gc();
    }
    catch (Exception e) {
    }
  }
}
