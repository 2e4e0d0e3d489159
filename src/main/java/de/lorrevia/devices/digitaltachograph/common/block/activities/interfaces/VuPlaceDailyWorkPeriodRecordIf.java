package de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces;

/**
 * Access methods for the VuPlaceDailyWorkPeriodRecord
 *
 */
public interface VuPlaceDailyWorkPeriodRecordIf {

    /**
     * Get the CardType of the vu placedailyworkperiod record
     *
     * @return CardType of the vu placedailyworkperiod record
     */
    public int getCardType();

    /**
     * Get the CardIssuingMemberstate of the vu placedailyworkperiod record
     *
     * @return CardIssuingMemberstate of the vu placedailyworkperiod record
     */
    public int getCardIssuingMemberstate();

    /**
     * Get the FullCardIdentification of the vu placedailyworkperiod record
     *
     * @return FullCardIdentification of the vu placedailyworkperiod record
     */
    public String getFullCardIdentification();

    /**
     * Get the EntryTime of the vu placedailyworkperiod record
     *
     * @return EntryTime of the vu placedailyworkperiod record
     */
    public long getEntryTime();

    /**
     * Get the EntryTypeDailyWorkPeriod of the vu placedailyworkperiod record
     *
     * @return EntryTypeDailyWorkPeriod of the vu placedailyworkperiod record
     */
    public int getEntryTypeDailyWorkPeriod();

    /**
     * Get the DailyWorkPeriodCountry of the vu placedailyworkperiod record
     *
     * @return DailyWorkPeriodCountry of the vu placedailyworkperiod record
     */
    public int getDailyWorkPeriodCountry();

    /**
     * Get the DailyWorkPeriodRegion of the vu placedailyworkperiod record
     *
     * @return DailyWorkPeriodRegion of the vu placedailyworkperiod record
     */
    public int getDailyWorkPeriodRegion();


    /**
     * Get the VehicleOdometerValue of the vu placedailyworkperiod record
     *
     * @return VehicleOdometerValue of the vu placedailyworkperiod record
     */
    public long getVehicleOdometerValue();

    /**
     * Get the full card number of the vu placedailyworkperiod record
     *
     * @return full card number of the vu placedailyworkperiod record
     */
    public String getFullCardNumber();
    
    
    /**
     * Returns the card number part of the card identification field
     *
     * @return String representing the card number
     */
    public String getCardIdentification();
    
}
