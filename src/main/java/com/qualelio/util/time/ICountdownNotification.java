package com.qualelio.util.time;

/**
 * Invoked on the Countdown service thread, once for each countdown() request.
 */
public interface ICountdownNotification {
    /**
     * This interface is called only once when the associated countdown
     * event occurs. If the caller wishes to restart or extend a countdown,
     * they will need to call back to the countdown service with the
     * additional request.
     */
    void countdownTrigger(Object token);
}
