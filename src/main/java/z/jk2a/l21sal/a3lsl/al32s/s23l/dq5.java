package z.jk2a.l21sal.a3lsl.al32s.s23l;

/**
 * The preload config: how long a preload download may run.
 */
public class dq5 {
    /**
     * Seconds; 3600 is one hour.
     */
    public long timeoutSeconds = 3600;
}
