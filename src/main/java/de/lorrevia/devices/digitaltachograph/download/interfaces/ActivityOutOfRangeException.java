package de.lorrevia.devices.digitaltachograph.download.interfaces;

/**
 * Exception for {@link DeviceMaster#getActivitieFrom(long)}
 */
public class ActivityOutOfRangeException extends Exception
{
    /**
     * Checked exception, so every DeviceMaster activity getter that declares it forces callers to
     * catch or rethrow it. The fixed serialVersionUID keeps serialized instances compatible across
     * recompiles.
     */
    private static final long serialVersionUID = 7305077139930482188L;

    /**
     * Constructor
     */
    public ActivityOutOfRangeException()
    {
        super();
    }

    /**
     * Constructor
     *
     * @param message - message
     */
    public ActivityOutOfRangeException(String message)
    {
        super(message);
    }

    /**
     * Constructor
     *
     * @param message - message
     * @param cause   - Throwable
     */
    public ActivityOutOfRangeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Constructor
     *
     * @param cause - Throwable
     */
    public ActivityOutOfRangeException(Throwable cause)
    {
        super(cause);
    }
}
