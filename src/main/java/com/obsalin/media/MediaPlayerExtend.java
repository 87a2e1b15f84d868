/*
 * A MediaPlayer that, once prepared, calls an OnTimeUpdate callback about once a second until
 * playback completes or the player is released. It also has static helpers that open a file in a
 * temporary player to read its duration, its video size, or that size scaled down to a maximum
 * width. Ticking starts only if setOnPreparedListener has been called, because its wrapper is what
 * starts the Timer. The callback can be set before or after prepare, since each tick reads the
 * current field.
 */
package com.obsalin.media;

import android.media.MediaPlayer;
import android.util.Size;

import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerExtend extends MediaPlayer {
    /**
     * Read on every tick, so it can be replaced or set to null at any time; while it is null,
     * ticks do nothing.
     */
    OnTimeUpdate onTimeUpdate;
    Timer timer = new Timer();
    /**
     * Never scheduled itself; each Timer runs it through a wrapper, so the same task serves every
     * prepare.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (onTimeUpdate!=null )
                onTimeUpdate.Timeupdate();
        }
    };
   @Override
    public void setOnPreparedListener(final OnPreparedListener listener)
   {
       super.setOnPreparedListener(new OnPreparedListener() {
           @Override
           public void onPrepared(MediaPlayer mediaPlayer) {
               // The previous Timer is ended first; java.util.Timer rejects a task that was already
               // scheduled, so each prepare schedules a fresh TimerTask that runs task.
               timer.cancel();
               timer = new Timer();
               // A delay of 0 and a period of 1000 ms give one tick right away, then one each
               // second, on the Timer's own thread rather than the caller's thread.
               timer.schedule(new TimerTask() {
                   @Override
                   public void run() {
                       task.run();
                   }
               },0,1000);
               // The caller's listener runs after ticking is already scheduled.
               listener.onPrepared(mediaPlayer);
           }
       });

   }

   public void setOnTimeUpdate(OnTimeUpdate onTimeUpdate) {
        this.onTimeUpdate = onTimeUpdate;
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener)
    {
        super.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Stops ticks when playback ends; a later prepare creates a new Timer.
                timer.cancel();
                listener.onCompletion(mediaPlayer);
            }
        });

    }

    @Override
    public void release() {
        // Ends the ticks of a player released before its playback completed.
        timer.cancel();
        super.release();
    }

 public   static int getDuration(String filename) throws Exception{
        MediaPlayer player = new MediaPlayer();
        // The temporary player is released once it has answered, or failed to open the file.
        try {
            player.setDataSource(filename);
            player.prepare();
            return player.getDuration();
        } finally {
            player.release();
        }
    }
 /**
  * For a file with no video track, MediaPlayer reports a width and height of 0.
  */
 public   static Size getSize(String filename) throws Exception{
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filename);
            player.prepare();
            return  new Size(player.getVideoWidth(), player.getVideoHeight());
        } finally {
            player.release();
        }
    }

    /**
     * Scales down only, keeping the aspect ratio: 1920x1080 with width 960 gives 960x540, and a
     * 640-wide file is returned unchanged; the int cast truncates, so 1000x333 at 500 gives
     * 500x166.
     */
    public   static Size getReSize(String filename,int width) throws Exception{
        Size size = getSize(filename);
        if (size.getWidth()>width){
            return  new Size(width, (int) (width*1.0/size.getWidth()*size.getHeight()));
        }
        return size;
    }
}
