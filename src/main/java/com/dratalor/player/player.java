/*
 * VideoView that reports seeks to one SeekListener: seekTo announces the requested position and
 * then hands it to VideoView, and the media player's seek-complete event is passed on. The
 * seek-complete hook is attached inside the wrapped prepared callback. It is therefore wired only
 * after setOnPreparedListener has been called (a null listener is accepted) and the media has been
 * prepared.
 */
package com.dratalor.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that reports seeks: onSeek when a position is asked for, onSeekComplete when the
 * media player has reached it.
 */
public class player extends VideoView {

    public interface SeekListener {
        void onSeek(int progress);

        void onSeekComplete(MediaPlayer mp);
    }

    /**
     * May stay null; both callbacks check it when they fire, so a listener set after preparation
     * still gets seek-complete events.
     */
    private SeekListener _seekListener;

    public player(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekListener(SeekListener aListener) {
        _seekListener = aListener;
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener aListener) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Registered again on each prepare, on the MediaPlayer handed to that call.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        if (_seekListener != null) _seekListener.onSeekComplete(mp);
                    }
                });
                if (aListener != null) aListener.onPrepared(mp);
            }
        });
    }

    @Override
    public void seekTo(int msec) {
        // Reports the requested msec before the seek starts, not the position finally reached.
        if (_seekListener != null) _seekListener.onSeek(msec);
        super.seekTo(msec);
    }
}
