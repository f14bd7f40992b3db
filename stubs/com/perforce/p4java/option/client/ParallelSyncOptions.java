// Stand-in for the com.perforce.p4java library (not fetched): only the members this project calls.
package com.perforce.p4java.option.client;

/** Thresholds and thread count for a parallel sync; 0 threads lets the server choose. */
public class ParallelSyncOptions {
    private long minimumSize;
    private int minimum;
    private int numberOfThreads;

    public long getMinumumSize() {
        return minimumSize;
    }

    public void setMinumumSize(long minimumSize) {
        this.minimumSize = minimumSize;
    }

    public int getMinimum() {
        return minimum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public int getNumberOfThreads() {
        return numberOfThreads;
    }

    public void setNumberOfThreads(int numberOfThreads) {
        this.numberOfThreads = numberOfThreads;
    }

    @Override
    public String toString() {
        return "ParallelSyncOptions[threads=" + numberOfThreads + ", minimum=" + minimum
                + ", minimumSize=" + minimumSize + "]";
    }
}
