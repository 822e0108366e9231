/*
 * Plays one audio or video file whose path and type arrive as intent extras, using the player view
 * with a MediaController pinned to frame1. Playback starts once the media is prepared and again on
 * every resume. It pauses on pause, on the back action and on the back key. Type 1 shows an audio
 * logo over the player, and the email and edit actions only show toasts.
 */
package com.dratalor.bexdi.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dratalor.bexdi.R;
import com.dratalor.player.player;

public class DratalorPlayer extends AppCompatActivity {

    player viewerPlayer;
    View frame1;

    private String _path = "";
    private int _typeAudioVideo = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_player);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // Missing extras keep the defaults of an empty path and type 0, and setVideoPath still
            // receives that path.
            if (bundle.containsKey("com.dratalor.bexdi.path.audio.video"))
                _path = bundle.getString("com.dratalor.bexdi.path.audio.video");

            if (bundle.containsKey("com.dratalor.bexdi.type.audio.video"))
                _typeAudioVideo = bundle.getInt("com.dratalor.bexdi.type.audio.video");

        }

        frame1 = findViewById(R.id.frame1);

        viewerPlayer = (player) findViewById(R.id.viewerPlayer);

        // The player fills its parent and is centred in it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewerPlayer.setLayoutParams(params);

        // The controller is anchored to frame1 and wired both ways: the player gets the
        // controller, and the controller drives the player through its MediaPlayerControl methods.
        mc = new MediaAudioController(DratalorPlayer.this, frame1);
        viewerPlayer.setMediaController(mc);
        mc.setMediaPlayer(viewerPlayer);

        // The logo is hidden first and shown only for type 1, so type 0 or any other value plays
        // with it hidden.
        findViewById(R.id.imgAudioLogo).setVisibility(View.GONE);

        // Type 1 is audio: show the logo instead of a video picture
        if (_typeAudioVideo == 1) {
            findViewById(R.id.imgAudioLogo).setVisibility(View.VISIBLE);
        }


        viewerPlayer.setVideoPath(_path);

        _actionBack = (RelativeLayout) findViewById(R.id.actionBack);
        // Pausing first stops playback before onBackPressed starts closing the screen.
        _actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewerPlayer.pause();
                DratalorPlayer.this.onBackPressed();
            }
        });

        _actionSendEmail = (RelativeLayout) findViewById(R.id.actionSendEmail);
        _actionSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getBaseContext(), "Enviar por correo electrónico", Toast.LENGTH_LONG).show();
            }
        });

        _actionEditProperties = (RelativeLayout) findViewById(R.id.actionEditProperties);
        _actionEditProperties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getBaseContext(), "Editar la metainformación", Toast.LENGTH_LONG).show();
            }
        });

        // Seek and completion events are received with empty bodies, so they change nothing on
        // this screen.
        viewerPlayer.setSeekListener(new player.SeekListener() {

            @Override
            public void onSeek(int progress) {
            }

            @Override
            public void onSeekComplete(MediaPlayer mp) {
            }

        });

        // Playback starts only after the player reports the media as prepared.
        viewerPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                viewerPlayer.start();
            }
        });

        viewerPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });

    }

    /**
     * The back key is acted on at key-up: it pauses, finishes, and returns true to mark the event
     * consumed. Every other key goes to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                viewerPlayer.pause();
                finish();
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }

        return true;
    }

    /**
     * The constructor calls super.setAnchorView directly because this class's own setAnchorView
     * does nothing, which keeps later calls from moving it off frame1.
     */
    public class MediaAudioController extends MediaController {
        public MediaAudioController(Context context, View anchor) {
            super(context);
            super.setAnchorView(anchor);
        }

        // Keeps the anchor set in the constructor
        @Override
        public void setAnchorView(View view) {
        }
    }

    private MediaAudioController mc;

    private RelativeLayout _actionBack;
    private RelativeLayout _actionSendEmail;
    private RelativeLayout _actionEditProperties;

    /**
     * Starts playback each time the activity resumes, including the first resume after onCreate;
     * onPause pauses it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (viewerPlayer != null) {
            viewerPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (viewerPlayer != null) {
            viewerPlayer.pause();
        }
    }

}
