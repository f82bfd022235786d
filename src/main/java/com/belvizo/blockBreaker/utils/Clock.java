/*
 * Turns a TimeCounter into a repeating or conditional alarm: checkAlarm asks a pluggable
 * CheckAlarmMethod and, when it says yes, records the current time as the last alarm stamp.
 * LoopCheck fires once the time the counter reports for that stamp exceeds a cycle length.
 * setLoopCycle changes the cycle and clears the stamp.
 */
package com.belvizo.blockBreaker.utils;

public class Clock {
    public interface CheckAlarmMethod {
        public boolean checkAlarm(Clock clock);
    }

    final TimeCounter timeCounter;
    final CheckAlarmMethod checkMethod;

    /**
     * Time of the last alarm, which the check method reads to decide the next one.
     */
    float lastAlarmStamp = 0;

    public Clock(TimeCounter timeCounter, CheckAlarmMethod checkMethod
        , float preAlarmOffTime) {

        this.timeCounter = timeCounter;
        this.checkMethod = checkMethod;
        lastAlarmStamp = timeCounter.getCurrentTime();
        // A positive preAlarmOffTime moves the starting stamp forward, which pushes back the first
        // alarm.
        lastAlarmStamp += preAlarmOffTime;
    }

    public Clock(TimeCounter timeCounter, CheckAlarmMethod checkMethod) {
        this(timeCounter, checkMethod, 0f);
    }

    public float getLastAlarmStamp() {
        return lastAlarmStamp;
    }

    public TimeCounter getTimeCounter() {
        return timeCounter;
    }

    public boolean checkAlarm() {
        boolean isAlarm = false;
        if (checkMethod.checkAlarm(this)) {
            // The stamp takes the time of the check that fired, so the next cycle is measured from
            // that check.
            lastAlarmStamp = timeCounter.getCurrentTime();
            isAlarm = true;
        }

        return isAlarm;
    }

    public void clearLastStamp() {
        lastAlarmStamp = Float.NEGATIVE_INFINITY;
    }

    /**
     * The alarm fires only when the measured time is strictly greater than loopCycle, so a value
     * exactly equal to it does not fire.
     */
    public static class LoopCheck implements CheckAlarmMethod {
        float loopCycle;

        public LoopCheck(float loopCycle) {
            setLoopCycle(loopCycle);
        }

        public void setLoopCycle(float loopCycle) {
            this.loopCycle = loopCycle;
        }

        @Override
        public boolean checkAlarm(Clock clock) {

            float lastAlarmStamp = clock.getLastAlarmStamp();
            TimeCounter tc = clock.getTimeCounter();
            float passTime = tc.getCurrentTime(lastAlarmStamp);

            // schedule alarm
            return passTime > loopCycle;
        }

    }

    public static void setLoopCycle(Clock clock, float loopCycle) {
        CheckAlarmMethod cm = clock.checkMethod;
        // Any check method other than LoopCheck throws, since it has no cycle to change.
        if (!(cm instanceof LoopCheck)) {
            throw new RuntimeException("can not set cycle for nonLoop clock");
        }
        ((LoopCheck) cm).setLoopCycle(loopCycle);
        // The old stamp is reset to negative infinity so the previous alarm time no longer counts
        // against the new cycle.
        clock.clearLastStamp();
    }

    /**
     * The stamp starts at the current time with no offset.
     */
    public static Clock getLoopClock(TimeCounter tc, float loopCycle) {
        LoopCheck checkMethod = new LoopCheck(loopCycle);
        return new Clock(tc, checkMethod);
    }
}
