/* Stand-in for com.czt.mp3recorder.MP3Recorder (the MP3 recording library, not served): records the
 * microphone with AudioRecord (44100 Hz, mono, 16-bit PCM) on a background thread and encodes what it
 * reads to MP3 (32 kbit/s mono; at that rate LAME resamples to 22.05 kHz, MPEG-2 layer III) with
 * jump3r, the pure-Java LAME port. stop() ends the recording,
 * flushes the encoder and closes the file. jump3r's LameEncoder describes its input with
 * javax.sound.sampled.AudioFormat, which the JVM host has (Android itself does not). */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 32;

    private File outFile;
    private volatile boolean recording;
    private Thread thread;

    public void setOutFile(File outFile) {
        this.outFile = outFile;
    }

    public boolean isRecording() {
        return recording;
    }

    public void start() throws IOException {
        if (recording) return;
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        final LameEncoder encoder = new LameEncoder(
                new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        final OutputStream out;
        try {
            out = new FileOutputStream(outFile);
            audioRecord.startRecording();
        } catch (IOException | RuntimeException e) {
            audioRecord.release();
            throw e;
        }
        final byte[] pcm = new byte[Math.min(bufferSize, encoder.getPCMBufferSize())];
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] mp3 = new byte[encoder.getMP3BufferSize()];
                try {
                    while (recording) {
                        int read = audioRecord.read(pcm, 0, pcm.length);
                        // Whole 16-bit samples only; 0 or an error code means nothing was read.
                        int length = read - read % 2;
                        if (length > 0) {
                            out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, length, mp3));
                        }
                    }
                    out.write(mp3, 0, encoder.encodeFinish(mp3));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    encoder.close();
                    audioRecord.stop();
                    audioRecord.release();
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "MP3Recorder");
        thread.start();
    }

    public void stop() {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }
}
