/*
 * Plain data holder: attempts and nextDelayMs are mutable, while clock and the 1000, 60000 and
 * 30000 limits are fixed.
 */
package app.runtime;

public final class BackoffPolicy {
    public int attempts;
    public final D3.a_2 clock = CurrentTimeMillisFunction3.INSTANCE;
    public final long initialDelayMs = 1000L;
    public final long maxDelayMs = 60000L;
    public final long resetAfterMs = 30000L;
    public long nextDelayMs;
}
