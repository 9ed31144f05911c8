/*
 * Tracks pausable play time in milliseconds: elapsed holds the finished spans and start marks the
 * beginning of the running one. start() and stop() are meant to be called alternately, and time()
 * formats the total for display.
 */
package com.belrovio.crossword.engine.game;

import java.text.NumberFormat;

public class Chronometer {
    private static final long SECONDS = 1000;
    private static final long MINUTES = SECONDS * 60;
    private static final long HOURS = MINUTES * 60;

    private final NumberFormat numberFormat = NumberFormat.getInstance();
    private long start;
    private long elapsed;

    private boolean running = false;

    public Chronometer(long elapsed) {
        this.elapsed = elapsed;
        numberFormat.setMinimumIntegerDigits(2);
    }

    /**
     * For example, 3,725,000 ms gives "1:02:05", while 65,000 ms gives "1:05" with no hour part.
     */
    public String time() {
        long time = getElapsed();

        long hours = (time / HOURS);
        long minutes = (time / MINUTES) % 60;
        long seconds = (time / SECONDS) % 60;

        if (hours > 0)
            return hours + ":" + numberFormat.format(minutes) + ":" + numberFormat.format(seconds);
        else
            return minutes + ":" + numberFormat.format(seconds);
    }


    public long getElapsed() {
        // While running, the live span is added on the fly without changing elapsed, so repeated
        // reads do not accumulate.
        return running ? (System.currentTimeMillis() - start) + elapsed : elapsed;
    }

    public void start() {
        start = System.currentTimeMillis();
        running = true;
    }

    public void stop() {
        elapsed += System.currentTimeMillis() - start;
        running = false;
    }
}
