package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces;

/**
 * An interface for the CardPlaceRecord of the Common Card Application.
 */
public interface CardPlaceRecordIf {

    long getEntryTime();

    int getEntryTypeDailyWorkPeriod();

    int getDailyWorkPeriodCountry();

    int getDailyWorkPeriodRegion();

    /**
     * A long here, while the vehicle record interface uses int for odometers.
     */
    long getVehicleOdometerValue();
}
