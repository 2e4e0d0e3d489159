/*
 * Records the outcome of checking each area of a card's data, with one int state per area, such as
 * identification, events, places and the two certificates. Each state starts at
 * CHECKING_STATE_NOT_CHECKED and changes only through its setter. The checker writes a result per
 * area, and readers fetch it with the matching getter, so a getter returning -1 means that area
 * was never set.
 */
package de.lorrevia.signaturechecking;

public class CardCheckingResult
{

    /**
     * Setters store whatever int they receive without checking it against these three values, so
     * callers must pass one of them.
     */
    public static final int                 CHECKING_STATE_NOT_CHECKED         = -1;

    public static final int                 CHECKING_STATE_CHECKED_NOK         = 0;

    public static final int                 CHECKING_STATE_CHECKED_OK          = 1;

    /**
     * The default of -1 lets a caller tell an unchecked area apart from a failed one, which is 0.
     */
    private int                             applicationIdentificationOK        = CHECKING_STATE_NOT_CHECKED;

    private int                             cardDownloadDriverOK               = CHECKING_STATE_NOT_CHECKED;

    private int                             vehicleUsedOK                      = CHECKING_STATE_NOT_CHECKED;

    private int                             driverActivityDataOK               = CHECKING_STATE_NOT_CHECKED;

    /**
     * Backs setCurrentUsageCheckingResult and getCurrentUsageCheckingResult despite the field's
     * spelling.
     */
    private int                             currentUssageOK                    = CHECKING_STATE_NOT_CHECKED;

    private int                             specificConditionsOK               = CHECKING_STATE_NOT_CHECKED;

    private int                             drivingLicenseInfoOK               = CHECKING_STATE_NOT_CHECKED;

    private int                             eventsDataOK                       = CHECKING_STATE_NOT_CHECKED;

    private int                             faultsDataOK                       = CHECKING_STATE_NOT_CHECKED;

    private int                             identificationOK                   = CHECKING_STATE_NOT_CHECKED;

    private int                             placesOK                           = CHECKING_STATE_NOT_CHECKED;

    /**
     * Certificate results are kept apart from the data areas and have their own setter and getter
     * pair further down.
     */
    private int                             caCertificateOK                    = CHECKING_STATE_NOT_CHECKED;

    private int                             cardCertificateOK                  = CHECKING_STATE_NOT_CHECKED;

    public CardCheckingResult()
    {
    }

    public void setApplicationIdentificationCheckingResult( final int checkingState )
    {
        // The write happens under this object's monitor, so it does not interleave with other code
        // that locks the same instance; the getters read without taking the lock.
        synchronized ( this )
        {
            this.applicationIdentificationOK = checkingState;
        }
    }

    public void setCardDownloadDriverCheckingResult( final int checkingState )
    {
        synchronized ( this )
        {
            this.cardDownloadDriverOK = checkingState;
        }
    }

    public void setCurrentUsageCheckingResult( final int checkingState )
    {
        synchronized ( this )
        {
            this.currentUssageOK = checkingState;
        }
    }

    public void setDriverActivityDataCheckingResult( final int checkingState )
    {
        synchronized ( this )
        {
            this.driverActivityDataOK = checkingState;
        }
    }

    public void setDrivingLicenseInfoCheckingResult( final int checkingState )
    {
        synchronized ( this )
        {
            this.drivingLicenseInfoOK = checkingState;
        }
    }

    public void setEventsCheckingResult( final int checkingState )
    {
        synchronized ( this )
        {
            this.eventsDataOK = checkingState;
        }
    }

    public void setFaultsCheckingResult( final int checkingState )
    {
        synchronized ( this )
        {
            this.faultsDataOK = checkingState;
        }
    }

    public void setIdentificationCheckingResult( final int checkingState )
    {
        synchronized ( this )
        {
            this.identificationOK = checkingState;
        }
    }

    public void setPlacesCheckingResult( final int checkingState )
    {
        synchronized ( this )
        {
            this.placesOK = checkingState;
        }
    }

    public void setSpecificConditionsCheckingResult( final int checkingState )
    {
        synchronized ( this )
        {
            this.specificConditionsOK = checkingState;
        }
    }

    public void setVehicleUsedCheckingResult( final int checkingState )
    {
        this.vehicleUsedOK = checkingState;
    }

    /**
     * A plain read of the field with no locking; it returns -1 if the matching setter was never
     * called.
     */
    public int getApplicationIdentificationCheckingResult()
    {
        return this.applicationIdentificationOK;
    }

    public int getCardDownloadDriverCheckingResult()
    {
        return this.cardDownloadDriverOK;
    }

    public int getCurrentUsageCheckingResult()
    {
        return this.currentUssageOK;
    }

    public int getDriverActivityDataCheckingResult()
    {
        return this.driverActivityDataOK;
    }

    public int getDrivingLicenseInfoCheckingResult()
    {
        return this.drivingLicenseInfoOK;
    }

    public int getEventsCheckingResult()
    {
        return this.eventsDataOK;
    }

    public int getFaultsCheckingResult()
    {
        return this.faultsDataOK;
    }

    public int getIdentificationCheckingResult()
    {
        return this.identificationOK;
    }

    public int getPlacesCheckingResult()
    {
        return this.placesOK;
    }

    public int getSpecificConditionsCheckingResult()
    {
        return this.specificConditionsOK;
    }

    /**
     * Returns the value stored by setVehicleUsedCheckingResult, or -1 if that setter was never
     * called.
     */
    public int getVehicleUsedCheckingResult()
    {
        return this.vehicleUsedOK;
    }

    /**
     * Like the data-area setters, this replaces the earlier state without merging, so a later NOK
     * overwrites an earlier OK.
     */
    public void setCaCertificateCheckingResult( final int checkingState )
    {
        synchronized ( this )
        {
            this.caCertificateOK = checkingState;
        }
    }

    public void setCardCertificateCheckingResult( final int checkingState )
    {
        synchronized ( this )
        {
            this.cardCertificateOK = checkingState;
        }
    }

    /**
     * After setCaCertificateCheckingResult(CHECKING_STATE_CHECKED_OK) this returns 1; on a fresh
     * instance it returns -1.
     */
    public int getCaCertificateCheckingResult()
    {
        return this.caCertificateOK;
    }

    /**
     * Returns 0 after a failed card-certificate check, which keeps it distinct from the unchecked
     * -1.
     */
    public int getCardCertificateCheckingResult()
    {
        return this.cardCertificateOK;
    }
}
