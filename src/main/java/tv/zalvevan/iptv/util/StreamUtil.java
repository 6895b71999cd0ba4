package tv.zalvevan.iptv.util;

public class StreamUtil {
    /**
     * Seconds a broadcast takes to reach the archive, so a recording can be asked for only that
     * long after its start.
     */
    private static final long DELAY = 60;

    public static long getDelay() {
        return DELAY;
    }
}
