/*
 * Counts down on the main looper: each tick adds one to the service's stopCounter, and the end
 * stops the whole service.
 */
package timer;

import android.os.CountDownTimer;

import com.quamelor.onetouchUAT.drivesafe.GpsServices;

/**
 * Counts the idle seconds of a trip and stops GpsServices when the time runs out.
 */
public class IdleTimer extends CountDownTimer {
    private final GpsServices service;

    public IdleTimer(GpsServices service, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.service = service;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Counts ticks, so stopCounter equals idle seconds only when the interval is 1000 ms.
        service.stopCounter++;
    }

    @Override
    public void onFinish() {
        service.stopSelf();
    }
}
