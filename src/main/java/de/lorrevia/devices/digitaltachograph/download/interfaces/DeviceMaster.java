package de.lorrevia.devices.digitaltachograph.download.interfaces;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.activities.ActivitiesBlock;
import de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces.VuCardIWRecordIf;
import de.lorrevia.devices.digitaltachograph.common.block.additionaldataatvehiclestop.AddionalDataAtVehicleStopBlock;
import de.lorrevia.devices.digitaltachograph.common.block.additionaldataatvehiclestop.datablock.AdditionalDataAtVehicleStopRecord;
import de.lorrevia.devices.digitaltachograph.common.block.additionalinputsandodometer.AdditionalInputStatesAndOdometerBlock;
import de.lorrevia.devices.digitaltachograph.common.block.additionalinputsandodometer.datablock.AdditionalInputStateAndOdometerRecord;
import de.lorrevia.devices.digitaltachograph.common.block.additionalinputstates.AdditionalInputStatesBlock;
import de.lorrevia.devices.digitaltachograph.common.block.additionalinputstates.datablock.AdditionalInputStateRecord;
import de.lorrevia.devices.digitaltachograph.common.block.detailedspeed.DetailedSpeedBlock;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.EventsAndFaultsBlock;
import de.lorrevia.devices.digitaltachograph.common.block.highresolutionspeed.HighResolutionSpeedBlock;
import de.lorrevia.devices.digitaltachograph.common.block.highresolutionspeed.datablock.HighResSpeedRecord;
import de.lorrevia.devices.digitaltachograph.common.block.overview.CompanyLock;
import de.lorrevia.devices.digitaltachograph.common.block.overview.OverviewBlock;
import de.lorrevia.devices.digitaltachograph.common.block.revolutionprofiles.RevolutionProfilesBlock;
import de.lorrevia.devices.digitaltachograph.common.block.revolutionprofiles.datablock.RevolutionProfileRecord;
import de.lorrevia.devices.digitaltachograph.common.block.sevendayspeedrecording.SevenDaysSpeedRecordingBlock;
import de.lorrevia.devices.digitaltachograph.common.block.speedprofiles.SpeedProfilesBlock;
import de.lorrevia.devices.digitaltachograph.common.block.speedprofiles.datablock.SpeedProfileRecord;
import de.lorrevia.devices.digitaltachograph.common.block.technicaldata.TechnicalDataBlock;
import de.lorrevia.devices.digitaltachograph.common.block.tracebufferentry.BufferEntryDataBlock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;

/**
 * Digital tachograph device master.
 * Prepares data.
 */
public interface DeviceMaster extends Runnable
{
    /**
     * Sets the current interface for reading data.
     *
     * @param sessionInterface
     * @param outputStream
     */
    public void setInterface( String sessionInterface, ByteArrayOutputStream outputStream );

    /**
     * Read all download data for effective reading
     * of tachograph sub blocks
     *
     * @throws IOException
     * @throws ParsingException
     */
    public void readDownloadData() throws IOException, ParsingException;

    /**
     * Checks, if there is at least one massdata block.
     *
     * @return
     */
    public boolean hasMassdataBlocks();

    /**
     * The has... checks below each cover one kind of block, so callers can test for a single block
     * without depending on the others.
     */
    public boolean hasActivityBlocks();

    public boolean hasEventsAndFaults();

    public boolean hasDetailedSpeed();

    public boolean hasTechnicalData();

    public boolean hasOverviewBlock();

    public boolean hasTraceBufferBlock();

    public boolean hasBufferEntryData();

    public boolean hasAtLeastOneMassdataBlock();

    /**
     * SVA blocks and massdata blocks are tested separately. This check and
     * hasOnlyOverviewAndNoOtherMassdataBlocks differ only in which group must be absent besides
     * the overview.
     */
    public boolean hasOnlyOverviewAndNoOtherSVABlocks();

    public boolean hasAllMassdataBlocks();

    public boolean hasOnlyOverviewAndNoOtherMassdataBlocks();

    public boolean hasDownloadData();

    public boolean hasAdditionalInputStatesBlock();

    public boolean hasAdditionalDataAtVehicleStop();

    public boolean hasAdditionalInputStatesAndOdometerBlock();

    public boolean hasHighResolutionSpeedBlock();

    public boolean hasRevolutionProfilesBlock();

    public boolean hasSpeedProfilesBlock();

    /**
     * @return List of Calendars representing the different months.
     */
    public Collection<Calendar> getActivitiyMonthGroups( String cardnumber );

    /**
     * Pass one of the Calendars returned by getActivitiyMonthGroups, with the same card number.
     * Month groups are requested per card number, so mixing numbers between the two calls mixes
     * groups.
     */
    public Collection<Calendar> getActivityDatesByMonthGroup( final Calendar monthGroup, final String cardNumber );

    /**
     * returns the first activity block that contains activity data at timestamp
     * "fromTime"
     *
     * @param fromTime
     * @return ActivitiesBlock
     */
    public ActivitiesBlock getActivitieFrom( final long fromTime ) throws ActivityOutOfRangeException;

    /**
     * Returns a collection containing all activities between two dates.
     *
     * @param fromTime
     * @param toTime
     * @return
     */
    public ActivitiesBlock[] getActivitiesBetween( final long fromTime, final long toTime )
        throws ActivityOutOfRangeException;

    /**
     * @return array of all ActivitiesBlocks
     */
    public ActivitiesBlock[] getAllActivities() throws ActivityOutOfRangeException;

    /**
     * Access to overview block.
     * Contains VEH ID, VRN, Download-Time, etc.
     *
     * @return OverviewBlock
     */
    public OverviewBlock getOverview();

    /**
     * @return TechnicalDataBlock
     */
    public TechnicalDataBlock getTechnicalData();

    /**
     * @return EventsAndFaultsBlock
     */
    public EventsAndFaultsBlock getEventsAndFaults();

    /**
     * @return DetailedSpeedBlock
     */
    public DetailedSpeedBlock getDetailedSpeed();

    /**
     * @return List of Calendars representing the different months.
     */
    public Collection<Calendar> getAdditionalDataAtVehicleStopStatesMonthGroup();

    /**
     * Expects a month Calendar from getAdditionalDataAtVehicleStopStatesMonthGroup. The other
     * ...DatesByMonthGroup methods below pair with their own ...MonthGroup getter in the same way.
     */
    public Collection<Calendar> getAdditionalDataAtVehicleStopDatesByMonthGroup( final Calendar monthGroup );

    /**
     * @return AddionalDataAtVehicleStopBlock
     */
    public AddionalDataAtVehicleStopBlock getAdditonalDataAtVehicleStopBlock();

    /**
     * The time-span lookups for the other block types declare no ActivityOutOfRangeException,
     * unlike the activity getters. A span they cannot serve therefore cannot be reported through
     * that exception.
     */
    public Collection<AdditionalDataAtVehicleStopRecord> getAdditionalAtVehicleStopByDate( final long fromTime,
                                                                                           final long toTime );

    /**
     * @return AdditionalInputStatesAndOdometerBlock
     */
    public AdditionalInputStatesAndOdometerBlock getAdditionalInputStatesAndOdometerBlock();

    /**
     * @return List of Calendars representing the different months.
     */
    public Collection<Calendar> getAdditionalInputStatesAndOdometerMonthGroup();

    public Collection<Calendar> getAdditionalInputStateAndOdometerDatesByMonthGroup( final Calendar monthGroup );

    public Collection<AdditionalInputStateAndOdometerRecord> getAdditionalInputStatesAndOdometerDataByDate(
        final long fromTime, final long toTime );

    /**
     * @return AdditionalInputStatesBlock
     */
    public AdditionalInputStatesBlock getAdditionalInputStates();

    /**
     * @return List of Calendars representing the different months.
     */
    public Collection<Calendar> getAdditionalInputStatesMonthGroup();

    public Collection<Calendar> getAdditionalInputStatesDatesByMonthGroup( final Calendar monthGroup );

    public Collection<AdditionalInputStateRecord> getAdditionalInputStatesDataByDate( final long fromTime,
                                                                                      final long toTime );

    /**
     * @return HighResolutionSpeedBlock
     */
    public HighResolutionSpeedBlock getHighResolutionSpeedBlock();

    /**
     * @return List of Calendars representing the different months.
     */
    public Collection<Calendar> getHighResSpeedProfileMonthGroup();

    public Collection<Calendar> getHighResSpeedProfileDatesByMonthGroup( final Calendar monthGroup );

    public Collection<HighResSpeedRecord> getHighResSpeedProfileDataByDate( final long fromTime, final long toTime );

    /**
     * @return RevolutionProfilesBlock
     */
    public RevolutionProfilesBlock getRevolutionProfilesBlock();

    /**
     * @return List of Calendars representing the different months.
     */
    public Collection<Calendar> getRevolutionProfileMonthGroup();

    public Collection<Calendar> getRevolutionProfileDatesByMonthGroup( final Calendar monthGroup );

    public Collection<RevolutionProfileRecord> getRevolutionProfileDataByDate( final long fromTime, final long toTime );

    /**
     * @return SpeedProfilesBlock
     */
    public SpeedProfilesBlock getSpeedProfilesBlock();

    /**
     * @return List of Calendars representing the different months.
     */
    public Collection<Calendar> getSpeedProfileMonthGroup();

    public Collection<Calendar> getSpeedProfileDatesByMonthGroup( final Calendar monthGroup );

    public Collection<SpeedProfileRecord> getSpeedProfileDataByDate( final long fromTime, final long toTime );

    /**
     * Returns true if an error occured during parsing (exception thrown ...)
     *
     * @return
     */
    public boolean isErrorOccured();

    /**
     * Paired with isErrorOccured, whose comment ties the error flag to an exception thrown during
     * parsing.
     */
    public Exception getException();

    public String getInterfaceName();

    /**
     * Returns all previously recorded Tacho-Traces from the VU
     *
     * @return BufferBlock
     */
    public BufferEntryDataBlock getBufferEntryData();

    /**
     * returns the cardnumber that is used at the given "time"
     *
     * @param time
     * @param positionOfDesiredDriver
     * @param addCheckDigits
     * @return
     */
    public String getCardnumberForActivity( final Calendar time, final int positionOfDesiredDriver,
                                            boolean addCheckDigits );

    /**
     * Returns all cardnumbers
     *
     * @param time
     * @return
     */
    public Collection<String> getCardnumbersForActivity( final Calendar time );

    /**
     * @return the distinct card numbers of all activity blocks.
     */
    public Collection<String> getAllCardnumbersForActivities();

    /**
     * methode returns name of card owner
     *
     * @param cardNumber - card number
     * @param fromTime   - time in msec
     * @param toTime     - time in msec
     * @return String name (surname, firstname)
     */
    public String convertCardOwnerName( String cardNumber, long fromTime, long toTime );

    /**
     * methode returns name of card owner
     *
     * @param cardNumber - card number
     * @return String name (surname, firstname)
     */
    public String convertCardOwnerName( String cardNumber );

    /**
     * methode returns converted card number string
     *
     * @param cardNumberString - card number
     * @param addCheckDigits   - add check digits
     * @return String converted card number
     */
    public String convertCardNumber( String cardNumberString, boolean addCheckDigits );

    /**
     * methode returns converted card number string
     *
     * @param cardNumberString - card number
     * @return String converted card number
     */
    public String convertCardNumber( String cardNumberString );

    /**
     * methode returns array of card insertions
     *
     * @param date             - date of file
     * @param cardNumberString - card number
     * @return VuCardIWRecordIf[] array of VuCardIWRecordIf objects
     */
    public VuCardIWRecordIf[] getCardInsertionsForDate( Calendar date, String cardNumberString );

    /**
     * Resets the DeviceMaster to its unparsed state.
     */
    public void reset();

    /**
     * releases all acquired system ressources
     */
    public void dispose();

    /**
     * Retrieve all mass data
     *
     * @return
     */
    public byte[] getMassData();

    public byte[] getMassData( final CompanyLock[] companyLocks );

    public SevenDaysSpeedRecordingBlock getSevenDaysSpeedRecordingBlock();

    public boolean hasSevenDaySpeedRecording();

    /**
     * Region and generation are separate flags. Nothing in this interface makes them mutually
     * exclusive, so do not assume exactly one of them is true.
     */
    public boolean isEUTacho();

    public boolean isEUTachoGen2();

    public boolean isRUSTacho();

    public boolean hasSVASpecificBlock();

    /**
     * Reflects the parsed state that reset() is documented to undo. Check it before relying on the
     * block getters.
     */
    public boolean isDataParsed();
}
