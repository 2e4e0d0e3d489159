package de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces;

/**
 * Access methods for VuCardIWRecord
 *
 */
public interface VuCardIWRecordIf {

    /**
     * Get the CardCardExpiryDate of the driver card
     *
     * @return CardCardExpiryDate of the driver card
     */
    public long getCardExpiryDate();

    /**
     * Get the CardInsertionDate of the driver card
     *
     * @return cardInsertionDate
     */
    public long getCardInsertionDate();

    /**
     * Get the CardWithdrawalTime of the driver card
     *
     * @return cardWithdrawalTime
     */
    public long getCardWithdrawalTime();

    /**
     * Get the cardIssuingMemberState of the driver card
     *
     * @return cardIssuingMemberState of the driver card
     */
    public int getCardIssuingMemberstate();

    /**
     * Get the cardType of the driver card
     *
     * @return cardType of the driver card
     */
    public int getCardType();

    /**
     * Get the VehicleOdometerValueAtInsertion of the driver card
     *
     * @return VehicleOdometerValueAtInsertion of the driver card
     */
    public int getVehicleOdometerValueAtInsertion();

    /**
     * Get the getVehicleOdometerValueAtWithdrawal of the driver card
     *
     * @return getVehicleOdometerValueAtWithdrawal of the driver card
     */
    public int getVehicleOdometerValueAtWithdrawal();

    /**
     * Get the getCardHolderFirstNames of the driver card
     *
     * @return getCardHolderFirstNames of the driver card
     */
    public String getCardHolderFirstNames();

    /**
     * Get the getCardHolderFirstNamesCP of the driver card
     *
     * @return getCardHolderFirstNamesCP of the driver card
     */
    public int getCardHolderFirstNamesCP();

    /**
     * Get the getCardHolderSurName of the driver card
     *
     * @return getCardHolderSurName of the driver card
     */
    public String getCardHolderSurName();

    /**
     * Get the getCardHolderSurNameCP of the driver card
     *
     * @return getCardHolderSurNameCP of the driver card
     */
    public int getCardHolderSurNameCP();

    /**
     * Get the getCardSlotNumber of the driver card
     *
     * @return getCardSlotNumber of the driver card
     */
    public int getCardSlotNumber();

    /**
     * Get the getFullCardNumber of the driver card
     *
     * @return getFullCardNumber of the driver card
     */
    public String getFullCardNumber();

    /**
     * Get the getFullCardIdentification of the driver card
     *
     * @return getFullCardIdentification of the driver card
     */
    public String getFullCardIdentification();

    /**
     * Get the getCardConsecutiveIndex of the driver card
     *
     * @return getCardConsecutiveIndex of the driver card
     */
    public String getCardConsecutiveIndex();

    /**
     * Get the getCardReplacementIndex of the driver card
     *
     * @return getCardReplacementIndex of the driver card
     */
    public String getCardReplacementIndex();

    /**
     * Get the getCardRenewalIndex of the driver card
     *
     * @return getCardRenewalIndex of the driver card
     */
    public String getCardRenewalIndex();

    /**
     * Get the PrevVehicleInfoVcardWithdrawalTime of the driver card
     *
     * @return PrevVehicleInfoVcardWithdrawalTime of the driver card
     */
    public long getPrevVehicleInfoVcardWithdrawalTime();

    /**
     * Get the getPrevVehicleInfoVvehicleRegistrationNation of the driver card
     *
     * @return getPrevVehicleInfoVvehicleRegistrationNation of the driver card
     */
    public int getPrevVehicleInfoVehicleRegistrationNation();

    /**
     * Get the getPrevVehicleInfoVvehicleRegistrationNumber of the driver card
     *
     * @return getPrevVehicleInfoVvehicleRegistrationNumber of the driver card
     */
    public String getPrevVehicleInfoVvehicleRegistrationNumber();

    /**
     * Get the getPrevVehicleInfoVvehicleRegistrationNumberCP of the driver card
     *
     * @return getPrevVehicleInfoVvehicleRegistrationNumberCP of the driver card
     */
    public int getPrevVehicleInfoVvehicleRegistrationNumberCP();

    /**
     * Get the getManualInputFlag of the driver card
     *
     * @return getManualInputFlag of the driver card
     */
    public int getManualInputFlag();

    /**
     * Get the card generation
     *
     * @return card generation, 0 by default
     */
    public default int getCardGeneration() {
    	// Implementations that do not override this always report 0. A record whose data carries a
    	// generation must override it, or callers see 0 no matter what was parsed.
    	return 0;
    }

    
    /**
     * Get the card identification of the driver card
     *
     * @return card identification of the driver card
     */
    public String getCardIdentification();
    

    /**
     * Find out if the driver slot contains a driver card
     *
     * @return true if driver slot of vu contains card
     */
    public boolean isDriverSlotInserted();

    /**
     * Find out if the codriver slot contains a driver card
     *
     * @return true if codriver slot of vu contains card
     */
    public boolean isCoDriverSlotInserted();

    /**
     * Find out if there are manual entries for this driver card
     *
     * @return true if driver card has manual entries
     */
    public boolean hasManualEntries();
}
