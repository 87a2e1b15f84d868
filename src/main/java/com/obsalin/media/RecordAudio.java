/*
 * Records MP3 audio for script pages and reports each stage through RssAppRecordCallBack. Factory
 * dispatches the "action" in the caller's jsondict to start, stop or upload on one shared
 * instance. Start writes to a new timestamped file under AppConfig.filepath. A one-second Timer
 * then reports the seconds remaining and calls Stop itself when the countdown runs out. Stop
 * reports the path and the counted seconds, and Upload sends the last file, because file_name and
 * duration persist between calls.
 */
package com.obsalin.media;

import android.os.Bundle;

import com.czt.mp3recorder.MP3Recorder;
import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.RssBundle;
import com.obsalin.net.FileUploadAsync;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordAudio {
    MP3Recorder mp3Recorder=new MP3Recorder();
    /**
     * Single shared recorder created on first Factory call; each call hands it the calling page's
     * JsAdapterHelper.
     */
    static private RecordAudio audio;
    String file_name="";
    int time=60;
    int duration=0;
    Timer timer;
    JsAdapterHelper jsAdapter;
    /**
     * Captured only from the first caller; Start reads "time" from the current jsAdapter instead.
     */
    Bundle jsondict;
    public RecordAudio(JsAdapterHelper jsAdapter){
        this.jsAdapter= jsAdapter;
        jsondict=jsAdapter.jsondict;
    }

    public void Start() throws Exception {
        // A second start while recording returns without any callback.
        if (mp3Recorder.isRecording()) return;
        file_name = AppConfig.filepath + System.currentTimeMillis()+".mp3";
        jsAdapter.RssAppRecordCallBack(new RssBundle().onStart().keyvalue("path",file_name).getBundle());
        mp3Recorder.setOutFile(new File(file_name) );
        mp3Recorder.start();
        // The same bundle is reused for every progress tick.
        final RssBundle bundle=new RssBundle();
        duration=0;

        // With "time" 60 this gives 59. Ticks then report 59 down to 1, and the 59th tick brings
        // time to 0 and stops the recording about 58 seconds after start, with duration 59.
        this.time= jsAdapter.jsondict.getInt("time",60)-1;
        timer = new Timer();

        timer.schedule(new TimerTask() {
                        @Override
            public void run() {

                            // Reads the jsAdapter field on each tick, so a later Factory call
                            // redirects the remaining ticks to the newer page.
                            jsAdapter.  RssAppRecordCallBack(bundle.onProgress(time).getBundle());
                            duration++;
                            time--;
                            if (time<=0){
                               this.cancel();
                               timer.cancel();
                               Stop();
                            }
            }
        },0,1000);
    }
    /**
     * When nothing is recording, Stop still sends a stop event, using the last path and duration;
     * before any Start these are "" and 0.
     */
    public void Stop(){
        if (  mp3Recorder.isRecording())
        {
            timer.cancel();
            mp3Recorder.stop();
        }

        jsAdapter.RssAppRecordCallBack(new RssBundle().onStop().keyvalue("path",file_name).keyvalue("duration",this.duration).getBundle());
    }
    public void Upload(){
        // Sends the file from the most recent Start, or "" if none has run.
        new FileUploadAsync(jsAdapter).UpLoad(file_name);
    }
    public static void Factory(JsAdapterHelper js){

        try {
            if (audio==null)
                audio= new RecordAudio(js);
            // Replaced on every call, so callbacks go to the page that made the latest request.
            audio.jsAdapter= js;
            // A missing "action" makes the switch throw NullPointerException, which, like an
            // unknown action, is reported through onError.
            switch (js.jsondict.getString("action")){
                case "start":
                    audio.Start();
                    break;
                case "stop":
                    audio.Stop();
                    break;
                case "upload":
                    audio.Upload();
                    break;
                default:
                    throw new IllegalArgumentException("action: " + js.jsondict.getString("action"));
            }
        }catch (Exception e){
            js.RssAppRecordCallBack( new RssBundle().onError(e).getBundle());
        }
    }
}
