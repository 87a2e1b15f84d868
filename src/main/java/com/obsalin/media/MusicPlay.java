/*
 * Plays audio for a page using one long-lived player driven by Bundle commands: "action" (play,
 * pause or stop), "loop" and an optional "url". On play with a url, update calls ready, which
 * resets the player, loads a network or file URL or else an app asset, and prepares it
 * synchronously before start. The static helpers each create their own player: a one-shot beep
 * that frees itself, and a looping track that is never released. The listener callbacks are
 * registered but take no action.
 */
package com.obsalin.media;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.obsalin.R;

import java.io.IOException;

public class MusicPlay implements   MediaPlayer.OnErrorListener,MediaPlayer.OnInfoListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnBufferingUpdateListener {
    private  MediaPlayer player= new MediaPlayer();
    private  Activity activity;

    /**
     * The completion listener is not registered here, so onCompletion below is never set on this
     * player.
     */
    public MusicPlay(Activity activity){

        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        this.activity= activity;
    }

    public static  void payBeep(Context activity) throws Exception{
        // MediaPlayer.create returns a player that is already prepared, so start can follow at
        // once.
        final MediaPlayer player= MediaPlayer.create(activity, R.raw.beep);

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Frees each beep's player once it has finished, so repeated beeps do not keep
                // players alive.
                player.release();
            }
        });

        player.start();

    }
    public static void  backGrounp(Activity activity){
         final MediaPlayer player = MediaPlayer.create(activity,R.raw.blank);
         // With looping on, completion is normally not reported, so the restart below runs only if
         // looping ends; the player is never released.
         player.setLooping(true);
         player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
             @Override
             public void onCompletion(MediaPlayer mediaPlayer) {
                 player.start();
             }
         });
         player.start();
    }
    public  void update(Bundle data){
        try{
        // Looping is applied on every command, before the action, and is reset to false when
        // "loop" is absent.
        player.setLooping( data.getBoolean("loop",false));
        switch ( data.getString("action","play")){
            case "play":
                // Without a url, play resumes or restarts whatever source is already loaded.
                if (data.containsKey("url"))
                    ready(data.getString("url"));
                player.start();
                break;
            case "pause":
                // Pause toggles: a second pause resumes playback.
                if (player.isPlaying())
                    player.pause();
                else
                    player.start();
                break;
            case "stop":
                player.stop();
                break;
        }}catch(Exception e){
            e.printStackTrace();
        }

    }
    public void ready(String url){
        try {
            // Returns the player to the idle state so that a new data source can be set.
            player.reset();
            if (url.indexOf("http://")!=-1 || url.indexOf("https://")!=-1 || url.indexOf("file:///")!=-1)
            {
                player.setDataSource(url);
            }else {

                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                AssetFileDescriptor afd = activity.getAssets().openFd(url);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            // Blocks until the source is ready, including for network URLs.
            player.prepare();
        } catch (IOException e) {
            // On failure the player is left unprepared.
            e.printStackTrace();
        }
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false reports the error as not handled.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }
}
