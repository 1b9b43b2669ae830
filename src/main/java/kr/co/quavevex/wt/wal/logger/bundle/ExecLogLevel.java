/*
 * Bit-flag constants for exec logging levels; a level value ORs several flags together, and each
 * helper tests a single bit.
 */
package kr.co.quavevex.wt.wal.logger.bundle;

public class ExecLogLevel
{

    public static final int UNKNOWN_METHOD_LOG = 1;
    public static final int BY_AP_LOG = 2;
    public static final int DEBUG_LOG = 4;
    public static final int ERROR_LOG = 8;
    public static final int INFO_LOG = 16;

    /**
     * Masks one bit, so level 6 (2|4) gives false here and true for writeByApLog and writeDebug.
     */
    public static boolean writeUnknownMethod(int level)
    {
        return (level & UNKNOWN_METHOD_LOG)==UNKNOWN_METHOD_LOG;
    }

    public static boolean writeByApLog(int level)
    {
        return (level & BY_AP_LOG)==BY_AP_LOG;
    }

    public static boolean writeDebug(int level)
    {
        return (level & DEBUG_LOG)==DEBUG_LOG;
    }
}
