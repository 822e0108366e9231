/*
 * Checks the media screen, which gets a file path and a numeric type as intent extras. Type 1
 * shows the audio logo and type 2 hides it. Playback state is read through the Robolectric
 * VideoView shadow.
 */
package com.dratalor.bexdi.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import com.dratalor.bexdi.R;
import com.dratalor.player.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DratalorPlayerTest {

    /**
     * Both tests share the same path; only the type extra changes.
     */
    private DratalorPlayer play(int aType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DratalorPlayer.class)
                .putExtra("com.dratalor.bexdi.path.audio.video", "/sdcard/bexdi/audio/entrevista.mp3")
                .putExtra("com.dratalor.bexdi.type.audio.video", aType);
        return Robolectric.buildActivity(DratalorPlayer.class, intent).setup().get();
    }

    @Test
    public void playsAnAudioFileWithItsLogoAndPausesOnBack() {
        DratalorPlayer screen = play(1);
        player view = (player) screen.findViewById(R.id.viewerPlayer);
        ShadowVideoView video = shadowOf(view);
        assertEquals("/sdcard/bexdi/audio/entrevista.mp3", video.getVideoPath());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgAudioLogo).getVisibility());

        // Playback starts only once the prepared callback fires, so the test invokes it by hand.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Releasing the back key pauses playback and finishes the screen.
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aVideoHidesTheAudioLogo() {
        assertEquals(View.GONE, play(2).findViewById(R.id.imgAudioLogo).getVisibility());
    }
}
