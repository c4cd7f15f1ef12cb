package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays MIDI resources /1.mid to /7.mid, with fades advanced by fadeStep.
 */
public final class MusicPlayer implements PlayerListener
{
  public final static byte[] volumeSteps = {0, 2, 2, 2, 4, 4, 4, 4};
  
  private VolumeControl volumeControl = null;
  private int volume = 0;
  private int currentLevel = 0;
  private int targetLevel = 0;
  private Player player = null;
  private int currentTrack = 0;
  private int loopCount = 0;
  private int fadeState = 0;  // 0 not fading, 1 fading in, 2 fading out
  private int currentFlags = 0;
  private boolean pendingStop = false;
  public boolean disabled;  // set this true to disable music

  public MusicPlayer() 
  {
    player = null;
    volumeControl = null;
    volume = 0;
    currentLevel = 0;
    targetLevel = 0;
    currentTrack = 0;
    loopCount = 0;
    fadeState = 0;    // 0 not fading, 1 fading in, 2 fading out
    currentFlags = 0;
    pendingStop = false;
  }

  /**
   * Call this repeatedly; each call moves the level 8 steps, so a fade from 0 to 70 takes 9 calls
   * (the 9th reaches 72, clamped to 70).
   */
  public final void fadeStep() 
  {
    try 
    {
      switch (fadeState) 
      {
        default:
          return;
        case 1:
          if (currentLevel < targetLevel) 
          {
            currentLevel += 8;
            if (currentLevel >= targetLevel) 
            {
              currentLevel = targetLevel;
              fadeState = 0;
            }
            if (volumeControl != null) 
            {
              volumeControl.setLevel(currentLevel);
            }
          }
          return;
        case 2:
          if (currentLevel > targetLevel) 
          {
            currentLevel -= 8;
            if (currentLevel <= targetLevel) 
            {
              currentLevel = targetLevel;
              fadeState = 0;
              // Completes a stop that stop(false) deferred until the fade-out reached level 0.
              if (pendingStop) 
              {
                currentFlags = 0;
                stop(true);
              }
            }
            if (volumeControl != null) 
            {
              volumeControl.setLevel(currentLevel);
            }
          }
          return;
      }
    } 
    catch (Exception ex) 
    {
      //no debug
    }
  }

  private void fadeTo(int waveTarget) 
  {
    // Without a volume control no fade starts, and the requested level is not stored.
    if (volumeControl == null) 
    {
      return;
    }
    volume = waveTarget;
    targetLevel = volume;
    if (volume > currentLevel) {
      fadeState = 1; // starts the fading
    } else if (volume < currentLevel) {
      fadeState = 2; // also starts the fading
    }
  }


  public final void setVolume(int playerVolume, boolean instant) 
  {
    
    // Settings 1 to 5 map to VolumeControl levels 30 to 100; any other value mutes.
    switch (playerVolume) 
    {
      default:
        volume = 0;
        break;
      case 1:
        volume = 30;
        break;
      case 2:
        volume = 50;
        break;
      case 3:
        volume = 70;
        break;
      case 4:
        volume = 88;
        break;
      case 5:
        volume = 100;
        break;
    }
    try 
    {
      if (instant) 
      {
        if (volumeControl != null) 
        {
          volumeControl.setLevel(volume);
        }
        currentLevel = volume;
        fadeState = 0;
      } 
      else 
      {
        fadeTo(volume);
      }
    } 
    catch (Exception ex) 
    {
      //no debug
    }
  }

  public final boolean isPlaying() 
  {
    try 
    {
      if (null != player && player.getState() == Player.STARTED) 
        return true;
    } 
    catch (RuntimeException ex) 
    {
      // nothing happens
    }
    return false;
	}

	// Changes the currently playing song
	public final void play(int track, int flags, int loops) 
  {

    try 
    {
      if (disabled) 
      {  // If sound is disabled, return
        return;
      }
      if (track < 1 || track > 7) 
      {
        return;
      }
      // Asking again for the same endlessly looping track with the same flags does nothing, so the
      // music does not restart.
      if (currentTrack == track && loops == loopCount 
       && loopCount == -1 && flags == currentFlags) 
      {
        return;
      }
      stop(true);
      InputStream playerStream;
      playerStream = getClass().getResourceAsStream("/" + track + ".mid");
      player = Manager.createPlayer(playerStream, "audio/midi");
      // Realize, then prefetch, before getControl, because a player's controls are not available
      // while it is unrealized.
      if (player.getState() == Player.UNREALIZED) 
      {
        player.realize();
      }
      if (player.getState() == Player.REALIZED) 
      {
        player.prefetch();
      }
      player.addPlayerListener(this);
      player.setLoopCount(loops);
      volumeControl = (VolumeControl) player.getControl("VolumeControl");
      currentFlags = flags;
      // Flag bit 1 fades in from silence; bit 2 makes a non-instant stop fade out first.
      if ((flags & 1) != 0) // fade in
      {
        currentLevel = 0;
        targetLevel = volume;
        fadeState = 1;
      } 
      else 
      {
        targetLevel = currentLevel = volume;
        fadeState = 0;
      }
      if (volumeControl != null) 
      {
        volumeControl.setLevel(currentLevel);
      }
      player.start();
      currentTrack = track;
      loopCount = loops;
    } 
    catch (Exception ex) 
    {
      //no debug
    }
  }

  public final void playerUpdate(Player player, String event, Object eventData) 
  {

    try 
    {
      // When the current player's playback ends for any reason, the track is forgotten so the next
      // play of it is not skipped. Events of a player already replaced, and the end of each pass of
      // a track that loops on, change nothing.
      if (player == this.player && player.getState() != Player.STARTED
       && (event == PlayerListener.CLOSED || event == PlayerListener.END_OF_MEDIA || event == PlayerListener.STOPPED)) 
      {
        currentTrack = -1;
        loopCount = 0;
        currentFlags = -1;
      }
    } 
    catch (Exception ex) 
    {
      // no debug
    }
  }

  public final void stop(boolean instant) {
    try {
      if (player == null)
        return; //nothing is playing, so there's nothing to do

      // With flag 2, stop(false) only starts the fade-out, and fadeStep performs the real stop at
      // level 0. At level 0 already there is nothing to fade, so the player stops at once.
      if (!instant && (currentFlags & 2) != 0 && currentLevel > 0) {
        // it should fade out first, the player is stopped when the fade ends
        pendingStop = true;
        targetLevel = 0;
        fadeState = 2;
        return;
      }



      // The player is stopped, deallocated and closed before all track state is reset.
      if (null != player && player.getState() == Player.STARTED) 
      {
		    player.stop();
		  }
      if (null != player && player.getState() == Player.PREFETCHED) 
      {
		    player.deallocate();
		  }
		  player.close();
      volumeControl = null;
      player = null;
      currentTrack = -1;
      loopCount = 0;
      currentFlags = -1;
      pendingStop = false;
    } catch (Exception ex) {
      //no debug
    }
  }
}
