/*
 * Checked exception with only a message; LogEnvBundle.load() catches it and ignores it.
 */
package kr.co.quavevex.wt.wal.logger.bundle;

public class EnvAlreadyLoadException extends Exception
{
    private static final long serialVersionUID = 3466353781962798740L;

    public EnvAlreadyLoadException(String s)
    {
        super(s);
    }
}
