package de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces;

/**
 * Access methods for the Activity
 *
 */
public interface ActivityIf {

    /**
     * Get the ActivityChangeInfo for the given index
     * @param index index of the changeInfo
     * @return the activity change info
     */
     public ActivityChangeInfoIf getActivityChangeInfo(int index);

    /**
     * Get all ActivityChangeInfos
     * @return array of all activity change infos
     */
     public ActivityChangeInfoIf[] getActivityChangeInfos();

    /**
     * Get the ActivityDate
     *
     * @return activityDate
     */
    public long getActivityDate();

    /**
     * Get the NoOfActivityChanges
     *
     * @return noOfActivityChanges
     */
    public int getNoOfActivityChanges();

    /**
     * Get the NoOfPlaceRecords
     *
     * @return noOfPlaceRecords
     */
    public int getNoOfPlaceRecords();

    /**
     * Get the getNoOfSpecificConitionRecords
     *
     * @return noOfSpecificConitionRecords
     */
    public int getNoOfSpecificConitionRecords();

    /**
     * Get the NoOfVuCardIWRecords
     *
     * @return noOfVuCardIWRecords
     */
    public int getNoOfVuCardIWRecords();

    /**
     * Get the OdometerValueMidnight
     *
     * @return odometerValueMidnight
     */
    public long getOdometerValueMidnight();

    /**
     * Get the SpecificConditionRecord for the given index
     * @param index of specific condition record
     * @return the specific condition record
     */
    public SpecificConditionRecordIf getSpecificConditionRecord(int index);

    /**
     * Get all SpecificConditionRecords
     * @return array of all specific condition records
     */
    public SpecificConditionRecordIf[] getSpecificConditionRecords();


    /**
     * Get the TimeReal
     *
     * @return timeReal
     */
    public long getTimeReal();

    /**
     * Get the VuCardIWRecord for the given index
     * @param index of VuCardIWRecord to get
     * @return the VuCardIWRecord
     */
    public VuCardIWRecordIf getVuCardIWRecord(int index);

    /**
     * Get all VuCardIWRecords
     * @return array of all VuCardIWRecords
     */
    public VuCardIWRecordIf[] getVuCardIWRecords();

    /**
     * Get the VuPlaceDailyWorkPeriodRecord for the given index
     * @param index of VuPlaceDailyWorkPeriodRecord to get
     * @return the VuPlaceDailyWorkPeriodRecord
     */
    public VuPlaceDailyWorkPeriodRecordIf getVuPlaceDailyWorkPeriodRecord(int index);

    /**
     * Get all VuPlaceDailyWorkPeriodRecords
     * @return array of all VuPlaceDailyWorkPeriodRecords
     */
    public VuPlaceDailyWorkPeriodRecordIf[] getVuPlaceDailyWorkPeriodRecords();

}
