/*
 * Adds press-twice-to-exit: the first back key or home button press shows a toast and sets
 * _doubleBack, and a second press while the flag is still set calls finish. A daemon Timer clears
 * the flag about four seconds later. It then replaces itself with a fresh Timer, because a
 * cancelled Timer cannot be scheduled again.
 */
package com.lanvitro.core.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * El diseño estan en base a Material.
 */
public class KMCoreApplication extends KMBase {

    protected String _pressMsgExit = "Presione nuevamente para salir";
    /**
     * Written on the timer thread and read on the UI thread, hence volatile.
     */
    protected volatile boolean _doubleBack;
    protected volatile Timer _timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _timer = new Timer(true);
        _doubleBack = false;
    }

    public void setPressAgainToExit(String aValue) {
        _pressMsgExit = aValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goToExit();
                break;
            default:
                break;
        }

        // Returns true for every item, so no menu item reaches the superclass.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goToExit();
                break;
        }

        // Every key-up is consumed, and only back triggers the exit logic.
        return true;
    }

    protected void goToExit() {
        if (!_doubleBack) {
            _doubleBack = true;
            Toast.makeText(getApplicationContext(), _pressMsgExit, Toast.LENGTH_LONG).show();
            runTimer();
        } else {
            finish();
        }
    }

    private void runTimer() {
        TimerTask timerTask = new TimerTask() {
            // The task runs at 0, 1, 2, 3 and 4 seconds. On the fifth run the count has reached 4
            // and the flag is cleared, which gives a window of about four seconds.
            int secondsActive = 0;

            @Override
            public void run() {
                if (secondsActive >= 4) {
                    _timer.cancel();
                    _timer.purge();
                    // The increment after the reset still runs, but only on the counter of a task
                    // whose timer is already cancelled.
                    _timer = new Timer(true);
                    _doubleBack = false;
                    secondsActive = 0;
                }

                secondsActive++;
            }
        };

        if (_doubleBack) {
            _timer.schedule(timerTask, 0, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any pending countdown before the activity goes away.
        _timer.cancel();
        _timer.purge();
        super.onDestroy();
    }
}
