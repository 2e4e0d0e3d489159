package de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces;

/**
 * Access methods to the Activity Change Info block
 *
 */
public interface ActivityChangeInfoIf {

    /**
     * Get the activity
     *
     * @return activity
     */
    public int getActivity();

    /**
     * Get the cardState
     *
     * @return cardState
     */
    public int getCardState();

    /**
     * Get the drivingType
     *
     * @return drivingType
     */
    public int getDrivingType();

    /**
     * Get the slotUsed
     *
     * @return slotUsed
     */
    public int getSlotUsed();

    /**
     * Get the timeOfChange in seconds of the day
     *
     * @return timeOfChange
     */
    public int getTimeOfChange();

    /**
     * Find out if the card is inserted in this activity change info
     *
     * @return true if card is inserted
     */
    public boolean isCardInserted();

    /**
     * Find out if the driver slot is used in this activity change info
     * @return true if driver slot is used
     */
    public boolean isDriverSlotUsed();

    /**
     * Find out if the codriver slot is used in this activity change info
     * @return true if codriver slot is used
     */
    public boolean isCoDriverSlotUsed();

    /**
     * Find out if the vehicle has a single driver in this activity change info
     * @return true if single driver
     */
    public boolean isSingleDriving();

    /**
     * Find out if the vehicle has a crew in this activity change info
     * @return true if crew
     */
    public boolean isCrewDriving();

    /**
     * Get the entire activity change info value
     *
     * @return activity change info value
     */
    public int getActivityChangeInfoValue();

    /**
     * Get the index in the ActivityRecord block
     * @return index in the ActivityRecord
     */
    public int getIndex();

}
