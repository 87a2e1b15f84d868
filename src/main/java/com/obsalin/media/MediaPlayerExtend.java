package com.obsalin.media;

import android.media.MediaPlayer;
import android.util.Size;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Player that raises a once-per-second time update from the moment it is prepared until playback
 * completes.
 */
public class MediaPlayerExtend extends MediaPlayer {
    OnTimeUpdate onTimeUpdate;
    Timer timer = new Timer();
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
               timer = new Timer();
               // The same TimerTask instance is scheduled on each prepare; java.util.Timer rejects
               // a task that was already scheduled, so a second prepare throws here.
               timer.schedule(task,0,1000);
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
                // Cancelling the timer stops the ticks; the Timer is rebuilt on the next prepare
                // because a cancelled Timer cannot schedule again.
                timer.cancel();
                listener.onCompletion(mediaPlayer);
            }
        });

    }


 public   static int getDuration(String filename) throws Exception{
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(filename);
        player.prepare();
        // The temporary player is never released, so each call keeps its native resources until
        // collected.
        return player.getDuration();
    }
 public   static Size getSize(String filename) throws Exception{
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(filename);
        player.prepare();
        return  new Size(player.getVideoWidth(), player.getVideoHeight());
    }

    public   static Size getReSize(String filename,int width) throws Exception{
        Size size = getSize(filename);
        if (size.getWidth()>width){
            // Scales the height by the same ratio as the width, e.g. 1920x1080 with width 960
            // gives 960x540; narrower videos are returned unchanged.
            return  new Size(width, (int) (width*1.0/size.getWidth()*size.getHeight()));
        }
        return size;
    }
}
