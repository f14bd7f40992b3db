package test;

import java.util.Date;

public final class TimeCommand {
    /**
     * 0 marks a timer that is not started or not stopped; values are wall-clock milliseconds.
     */
    private long start = 0;
    private long end = 0;

    /** Call this to start timing */
    public void start() {
        Date now = new Date();
        start = now.getTime();
        end = 0;
    }

    /** Call this to stop timing. */
    public long stop() {
        // Each call moves the end time, so calling again extends the measured span.
        Date now = new Date();
        end = now.getTime();
        return end - start;
    }

    /** Get elapsed milliseconds, stopping the timer if it is still running. */
    public long getMilliseconds() {
        // end == 0 means the timer is still running; the first read stops it, so later reads
        // repeat that value.
        if (end == 0) {
            stop();
        }
        return end - start;
    }

    @Override
    public String toString() {
        return "Time[" + getMilliseconds() + " ms]";
    }

}
