/*
 * Records the microphone into a file in the app's private files directory, then plays that file
 * back once the recorder reports its time limit. playarcoding sets the path field and builds the
 * recorder. The listener it registers reads the same path later to play the file, so each call
 * redirects any later playback to the newest file.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice note into the app's files with the device's recorder and plays it back once the
 * recording ends (after MAX_DURATION milliseconds).
 */
public class AudioRecorder {
    /**
     * The limit is in milliseconds: 10000 is ten seconds. It is handed to setMaxDuration, and
     * reaching it fires the info listener below.
     */
    static final int MAX_DURATION = 10000;
    Context context;
    /**
     * Written by playarcoding and read later inside the listener, once the recording has finished.
     */
    String path;
    MediaRecorder recorder;

    public AudioRecorder(Context context, String fileName) {
        this.context = context;
    }

    /**
     * The setup runs in the order MediaRecorder requires: source, output format, encoder, output
     * file, then prepare and start. Setting the encoder before the format throws
     * IllegalStateException. An IOException from prepare reaches the caller.
     */
    public void playarcoding(String fileName) throws IOException {
        path = new File(context.getFilesDir(), fileName).getAbsolutePath();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        recorder.setMaxDuration(MAX_DURATION);
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // Other info codes are ignored, so the recorder keeps running until the limit is
                // reached.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    mr.stop();
                    // After release this recorder can't be used again, so a new recording needs
                    // another call to playarcoding.
                    mr.release();
                    try {
                        // play the recording back
                        MediaPlayer player = new MediaPlayer();
                        player.setDataSource(path);
                        // prepare is synchronous here, so start only runs once the file is ready
                        // to play.
                        player.prepare();
                        player.start();
                    } catch (IOException ex) {
                        Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        recorder.prepare();
        recorder.start();
        // The toast appears only after start succeeded. A prepare failure throws before reaching
        // it.
        Toast.makeText(context, "recording...", Toast.LENGTH_SHORT).show();
    }
}
