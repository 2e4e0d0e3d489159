package de.lorrevia.devices.digitaltachograph.download;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.activities.ActivitiesBlock;
import de.lorrevia.devices.digitaltachograph.common.block.activities.ActivitiesBlockEuGen2;
import de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces.ActivityChangeInfoIf;
import de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces.VuCardIWRecordIf;
import de.lorrevia.devices.digitaltachograph.common.block.additionaldataatvehiclestop.AddionalDataAtVehicleStopBlock;
import de.lorrevia.devices.digitaltachograph.common.block.additionaldataatvehiclestop.datablock.AdditionalDataAtVehicleStopRecord;
import de.lorrevia.devices.digitaltachograph.common.block.additionalinputsandodometer.AdditionalInputStatesAndOdometerBlock;
import de.lorrevia.devices.digitaltachograph.common.block.additionalinputsandodometer.datablock.AdditionalInputStateAndOdometerRecord;
import de.lorrevia.devices.digitaltachograph.common.block.additionalinputstates.AdditionalInputStatesBlock;
import de.lorrevia.devices.digitaltachograph.common.block.additionalinputstates.datablock.AdditionalInputStateRecord;
import de.lorrevia.devices.digitaltachograph.common.block.detailedspeed.DetailedSpeedBlock;
import de.lorrevia.devices.digitaltachograph.common.block.detailedspeed.DetailedSpeedBlockEuGen2;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.EventsAndFaultsBlock;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.EventsAndFaultsBlockEuGen2;
import de.lorrevia.devices.digitaltachograph.common.block.highresolutionspeed.HighResolutionSpeedBlock;
import de.lorrevia.devices.digitaltachograph.common.block.highresolutionspeed.datablock.HighResSpeedRecord;
import de.lorrevia.devices.digitaltachograph.common.block.overview.CompanyLock;
import de.lorrevia.devices.digitaltachograph.common.block.overview.OverviewBlock;
import de.lorrevia.devices.digitaltachograph.common.block.overview.OverviewBlockEuGen2;
import de.lorrevia.devices.digitaltachograph.common.block.overview.OverviewBlockRus;
import de.lorrevia.devices.digitaltachograph.common.block.revolutionprofiles.RevolutionProfilesBlock;
import de.lorrevia.devices.digitaltachograph.common.block.revolutionprofiles.datablock.RevolutionProfileRecord;
import de.lorrevia.devices.digitaltachograph.common.block.sevendayspeedrecording.SevenDaysSpeedRecordingBlock;
import de.lorrevia.devices.digitaltachograph.common.block.speedprofiles.SpeedProfilesBlock;
import de.lorrevia.devices.digitaltachograph.common.block.speedprofiles.datablock.SpeedProfileRecord;
import de.lorrevia.devices.digitaltachograph.common.block.technicaldata.TechnicalDataBlock;
import de.lorrevia.devices.digitaltachograph.common.block.technicaldata.TechnicalDataBlockEuGen2;
import de.lorrevia.devices.digitaltachograph.common.block.tracebufferentry.BufferEntryDataBlock;
import de.lorrevia.devices.digitaltachograph.download.interfaces.ActivityOutOfRangeException;
import de.lorrevia.devices.digitaltachograph.download.interfaces.DeviceMaster;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 *
 * The Superclass for all Tacho-Download
 *
 * - access for counters, parse downloaded Data
 *
 */

public abstract class AbstractDTCODownload extends Thread implements DeviceMaster {

	/** Initialize Logger Class */
	private static final Logger LOGGER = Logger.getLogger(AbstractDTCODownload.class.getName());

	/** This attribute should be used in built-in DeviceMaster that can be cancelled like any Service that needs some Time */
	private boolean canceled = false;

	/** class name in which log messages originate */
	private String className;

	/** border information to strip VXX blocks */
	private BlockBorders overviewBorders = null;

	/** border information to strip VXX blocks */
	private Hashtable<Long, BlockBorders> activityBorders = new Hashtable<Long, BlockBorders>();

	/** border information to strip VXX blocks */
	private ArrayList<BlockBorders> massStorageBorders = new ArrayList<BlockBorders>();

	/** border information to strip VXX blocks */
	private ArrayList<BlockBorders> cardDownloadBorders = new ArrayList<BlockBorders>();

	/** border information to strip VXX blocks */
	private ArrayList<BlockBorders> svaSpecificBorders = new ArrayList<BlockBorders>();

	/* Don't use it itself. Recycling conflict with ID_OVERVIEW_EU! */
	/** Idetification of the Mass Data Block within the Mass Storage */
	protected static final int ID_MASS_DATA = 1;

	/** one 24h day in real time ( seconds since 01/01/1970 ) */
	private static final int DAY_OFFSET = 60 * 60 * 24;

	/** Identification of the Overview Block Tag */
	private static final int ID_OVERVIEW_EU = 1;

	/** Identification of the Overview Block for old RUS TLV Format */
	private static final int ID_OVERVIEW_RUS = 129;

	/** for NCM certificate cache */
	private static final int ID_NCM_CERTIFICATE = 130;

	/**
	 * Tag values are the byte after the 0x76 SID; parseMassData switches on them.
	 */
	private static final int ID_ACTIVITIES = 2;

	private static final int ID_EVENTS_AND_FAULTS = 3;

	private static final int ID_DETAILED_SPEED = 4;

	private static final int ID_TECHNICAL_DATA = 5;

	private static final int ID_DATA_SPEED_PROFILES = 17;

	private static final int ID_HIGH_RESOLUTION_SPEED = 18;

	private static final int ID_DATA_REVOLUTION_PROFILES = 19;

	private static final int ID_ADDITIONAL_INPUT_STATES = 20;

	private static final int ID_TRACE_BUFFER_ENTRY = 21;

	private static final int ID_ADDITIONAL_INPUT_STATES_AND_ODOMETERVALUE = 22;

	private static final int ID_ADDITIONAL_DATA_AT_VEHICLE_STOP = 24;

	private static final int ID_SEVEN_DAY_SPEED_RECORDING = 25;

	private static final int ID_ADDITIONAL_DATA_TO_IMS = 26;

	private static final int ID_MULTI_PURPOSE_DATA = 27;

	private static final int ID_CONFIGURATION = 28;

	// ----------------------------- EU Tacho Generation 2 -------------------------------------------
	private static final int ID_OVERVIEW_EU_GEN2 = 0x21;

	/**
	 * Gen2 tags are separate values, but their borders are stored under the generation 1 ids.
	 */
	private static final int ID_ACTIVITIES_EU_GEN2 = 0x22;

	private static final int ID_EVENTS_AND_FAULTS_EU_GEN2 = 0x23;

	private static final int ID_DETAILED_SPEED_EU_GEN2 = 0x24;

	private static final int ID_TECHNICAL_DATA_EU_GEN2 = 0x25;

	/** Stores the exception that occurs during downloading */
	private Exception exception = null;

	/** Indicates if it is a USVA (EU) File */
	private boolean isEUTacho = true;

	// -------------- new Russia Tacho support of TLV ---------------------------------------
	/** Indicates if it is a new Russia File */
	private boolean newRus = false;

	/** Indicates if it is an EU generation 2 File */
	private boolean isEUTachoGen2 = false;

	/** A short Name which identify the Tachograph AND/OR be shown to the user. */
	private String interfaceName;

	/** holds OverviewBlock contents from Tachograph */
	private OverviewBlock overView = null;

	/** holds ActivitiesBlock contents from Tachograph - is mapped on(Long) date */
	private Hashtable<Long, ActivitiesBlock> activities = new Hashtable<Long, ActivitiesBlock>();

	/** holds DetailedSpeedBlock contents from Tachograph */
	private DetailedSpeedBlock detailedSpeed = null;

	/** holds EventsAndFaultsBlock from Tachograph */
	private EventsAndFaultsBlock eventsAndFaults = null;

	/** holds TechnicalDataBLock contents from Tachograph */
	private TechnicalDataBlock technicalData = null;

	/** holds AdditionalInputStatesBlock from Tachograph */
	private AdditionalInputStatesBlock additionalStates = null;

	/** holds AdditionalInputStatesAndOdometerBlock from Tachograph */
	private AdditionalInputStatesAndOdometerBlock additionalInputStatesAndOdometerBlock = null;

	/** holds AddionalDataAtVehicleStopBlock from Tachograph */
	private AddionalDataAtVehicleStopBlock addionalDataAtVehicleStopBlock = null;

	/** holds HighResolutionSpeedBlock from Tachograph */
	private HighResolutionSpeedBlock highResolutionSpeedBlock = null;

	/** holds SevenDaysSpeedRecordingBlock from Tachograph */
	private SevenDaysSpeedRecordingBlock sevenDaysSpeedRecordingBlock = null;

	/** holds RevolutionProfilesBlock from Tachograph */
	private RevolutionProfilesBlock revolutionProfilesBlock = null;

	/** holds SpeedProfilesBlock from Tachograph */
	private SpeedProfilesBlock speedProfilesBlock = null;

	/** holds TraceBufferEntry data */
	private BufferEntryDataBlock bufferEntryData = null;

	/** holds NCM certificate 1 from Tachograph */
	private byte[] ncmCertificate1 = null;

	/** holds NCM certificate 2 from Tachograph */
	private byte[] ncmCertificate2 = null;

	/** Caching raw data read from the mass store */
	protected ByteArrayOutputStream massStorage = new ByteArrayOutputStream();

	/** Was the data from the massStorage parsed? */
	protected boolean dataParsed = false;

	/**
	 * Resets the stored exception to null
	 */
	public void clearException() {
		this.exception = null;
	}

	/**
	 * Clears parsed data for reuse
	 */
	public void clearParsedData() {
		// Only the flag is cleared; the parsed blocks stay until reset().
		this.dataParsed = false;
	}

	/**
	 * Converts a cardnumber like I123456 into the card holder name, first name first.
	 *
	 * @param cardNumber
	 *            The cardnumber like I123456
	 *
	 * @return The real name, or the cardnumber if not possible to convert
	 */
	@Override
	public String convertCardNumber(String cardNumber) {
		return convertCardNumber(cardNumber, false);
	}

	/**
	 * Converts a cardnumber like I123456 into the card holder name.
	 *
	 * @param cardNumber
	 *            The cardnumber like I123456
	 * @param lastNameFirst
	 *            Switches Surname and First name - more human readable
	 * @return The real name, or the cardnumber if not possible to convert
	 */
	@Override
	public String convertCardNumber(String cardNumber, boolean lastNameFirst) {
		String retVal = cardNumber;
		Iterator<ActivitiesBlock> it = this.activities.values().iterator();
		boolean notFound = true;
		//-- First find the cardnumber
		while (it.hasNext() && notFound) {
			ActivitiesBlock activity = it.next();
			VuCardIWRecordIf[] vuCardIWRecords = activity.getVuCardIWRecords();
			for (int i = 0; notFound && i < vuCardIWRecords.length; i++) {
				notFound = !cardNumber.equals(vuCardIWRecords[i].getFullCardNumber());
				if (!notFound) {
					if (lastNameFirst) {
						retVal = vuCardIWRecords[i].getCardHolderSurName().trim();
						// The separator is added only for a non-empty surname: surname S and first
						// names F give "S, F", and an empty surname gives just F.
						retVal += (retVal.length() > 0 ? ", " : "");
						retVal += vuCardIWRecords[i].getCardHolderFirstNames();
					} else {
						retVal = vuCardIWRecords[i].getCardHolderFirstNames().trim();
						retVal += (retVal.length() > 0 ? " " : "");
						retVal += vuCardIWRecords[i].getCardHolderSurName();
					}
				}
			}
		}

		return retVal;
	}

	/**
	 * Converts a name to cardholderid
	 *
	 * @param cardOwnerName
	 *            The name of cardholder
	 *
	 * @return The cardholder id, or the cardOwnerName if not possible to convert
	 */
	@Override
	public String convertCardOwnerName(String cardOwnerName) {
		String retVal = cardOwnerName;
		boolean notFound = true;
		Iterator<ActivitiesBlock> it = this.activities.values().iterator();
		while (it.hasNext() && notFound) {
			ActivitiesBlock activity = it.next();
			VuCardIWRecordIf[] vuCardIWRecords = activity.getVuCardIWRecords();
			for (int i = 0; notFound && i < vuCardIWRecords.length; i++) {
				// Matches when the given text contains both the first names and the surname as
				// substrings. An empty name field matches any text, because indexOf("") is 0.
				notFound = (cardOwnerName.indexOf(vuCardIWRecords[i].getCardHolderFirstNames()) == -1) || (cardOwnerName.indexOf(vuCardIWRecords[i].getCardHolderSurName()) == -1);
				if (!notFound) {
					retVal = vuCardIWRecords[i].getFullCardIdentification();
				}
			}
		}

		return retVal;
	}

	/**
	 * Converts a name to cardholderid limited by a time period
	 *
	 * @param cardOwnerName
	 *            The name of cardholder
	 * @param startDate
	 *            The start time as Unix-timestamp
	 * @param endDate
	 *            The end time as Unix-timestamp
	 * @return The cardholder id, or the cardOwnerName if not possible to convert
	 */
	@Override
	public String convertCardOwnerName(String cardOwnerName, long startDate, long endDate) {
		String retVal = cardOwnerName;
		ActivitiesBlock[] activitiesBlocks;
		boolean notFound = true;
		try {
			activitiesBlocks = this.getActivitiesBetween(startDate, endDate);
			for (int j = 0; notFound && j < activitiesBlocks.length; j++) {
				ActivitiesBlock activity = activitiesBlocks[j];
				// Days without parsed data come back as null entries from getActivitiesBetween and
				// are skipped.
				if (activity != null) {
					VuCardIWRecordIf[] vuCardIWRecords = activity.getVuCardIWRecords();
					for (int i = 0; notFound && i < vuCardIWRecords.length; i++) {
						notFound = (cardOwnerName.indexOf(vuCardIWRecords[i].getCardHolderFirstNames()) == -1) || (cardOwnerName.indexOf(vuCardIWRecords[i].getCardHolderSurName()) == -1);
						if (!notFound) {
							retVal = vuCardIWRecords[i].getFullCardIdentification();
						}
					}
				}
			}
		} catch (ActivityOutOfRangeException ex) {
			// Period outside the downloaded range: the given name is returned unchanged
		}

		return retVal;
	}

	/**
	 * Returns the activity block of the given day.
	 *
	 * @param timereal
	 *            The time for the activity
	 *
	 * @return The activity block, or null if not available
	 */
	@Override
	public ActivitiesBlock getActivitieFrom(long timereal) throws ActivityOutOfRangeException {

		LOGGER.entering(this.className, "getActivitieFrom", timereal);

		/*
		 * If an overview was parsed, the requested activity must lie within the days of its downloadable period (day keys are UTC midnights), otherwise throw exception.
		 */

		if ((this.overView != null) && this.overView.hasParsedData() && ((timereal < (this.overView.getMinDownloadablePeriod() - (this.overView.getMinDownloadablePeriod() % DAY_OFFSET))) || (timereal > this.overView.getMaxDownloadablePeriod()))) {
			ActivityOutOfRangeException ex = new ActivityOutOfRangeException("ACTIVITY_NOT_CONTAINED_IN_DOWNLOAD");
			LOGGER.throwing(this.className, "getActivitieFrom", ex);
			throw ex;
		}

		// The lookup needs the exact activity date in seconds; a time within the day finds
		// nothing.
		ActivitiesBlock retVal = this.activities.get(timereal);

		// Blocks without parsed data are reported as absent, the same as missing days.
		if ((retVal == null) || !retVal.hasParsedData()) {
			retVal = null;
		}
		LOGGER.exiting(this.className, "getActivitieFrom");
		return retVal;
	}

	/**
	 * Returns the activity blocks of each day between the given dates.
	 *
	 * @param startTimereal
	 *            The start time for the activity
	 * @param endTimereal
	 *            The end time for the activity
	 *
	 * @return The activity array, one entry per day
	 */
	@Override
	public ActivitiesBlock[] getActivitiesBetween(long startTimereal, long endTimereal) throws ActivityOutOfRangeException {
		ActivitiesBlock retVal;
		Long[] timerange = {startTimereal, endTimereal};

		LOGGER.entering(this.className, "getActivitiesBetween", (Object[]) timerange);

		/*
		 * If an overview was parsed, the requested period must lie within the days of its downloadable period (day keys are UTC midnights), otherwise throw exception.
		 */

		if ((this.overView != null) && this.overView.hasParsedData() && ((startTimereal < (this.overView.getMinDownloadablePeriod() - (this.overView.getMinDownloadablePeriod() % DAY_OFFSET))) || (endTimereal > this.overView.getMaxDownloadablePeriod()))) {
			ActivityOutOfRangeException ex = new ActivityOutOfRangeException("ACTIVITY_NOT_CONTAINED_IN_DOWNLOAD");
			LOGGER.throwing(this.className, "getActivitiesBetween", ex);
			throw ex;
		}

		// We need to return one activity record for each day between the given dates
		int noOfElements = (int) ((endTimereal - startTimereal) / DAY_OFFSET);
		noOfElements++; // because we always want to have at least one entry in the array containing the date startTime
		ActivitiesBlock[] activityRange = new ActivitiesBlock[noOfElements];

		long timereal = startTimereal;
		int i;
		for (i = 0; i < noOfElements; i++) {
			// Keys are stepped by exactly 86400 s, so only days whose key is startTimereal plus
			// whole days are found.
			retVal = this.activities.get(timereal);

			if ((retVal == null) || !retVal.hasParsedData()) {
				retVal = null;
			}
			activityRange[i] = retVal;
			timereal = timereal + DAY_OFFSET;
		}
		LOGGER.exiting(this.className, "getActivitiesBetween");
		return activityRange;
	}

	/**
	 * Returns a collection of month groups, available in the activities block. Only groups with available data after the cardnumber filter will be returned.
	 *
	 * @param cardNumber
	 *            The card number to be used as filter the correct return of data
	 *
	 * @return The collection of groups
	 */
	@Override
	public Collection<Calendar> getActivitiyMonthGroups(String cardNumber) {
		Iterator<ActivitiesBlock> it = this.activities.values().iterator();
		Hashtable<String, Calendar> monthGroups = new Hashtable<String, Calendar>();
		while (it.hasNext()) {
			ActivitiesBlock activity = it.next();
			boolean notFound;
			if ((cardNumber != null) && (cardNumber.length() > 0)) {
				VuCardIWRecordIf[] vuCardIwRecords = activity.getVuCardIWRecords();
				int i = 0;
				notFound = true;
				for (; notFound && (i < vuCardIwRecords.length); i++) {
					notFound = !cardNumber.equals(vuCardIwRecords[i].getFullCardNumber());
				}
			} else {
				// We take all month groups when cardnumber is empty
				notFound = false;
			}
			if (!notFound) {
				// Activity dates are in seconds; Calendar needs milliseconds.
				long timeReal = (activity.getActivityDate() * 1000L);
				Calendar cal = new GregorianCalendar();
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				cal.setTimeInMillis(timeReal);
				// Moving to the last day of the month keeps the time of day, so the calendars
				// returned for a month differ only by that time.
				cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set calendar to last day of month -> immediate comparison is much easier this way
				// Months are 0-based in the key, so "Y/0" is January. Several activities in one
				// month collapse to one entry, the last one visited.
				monthGroups.put((Integer.toString(cal.get(Calendar.YEAR)) + "/" + cal.get(Calendar.MONTH)), cal);
			}
		}
		// TreeSet orders the calendars chronologically and also removes calendars with equal
		// times.
		Collection<Calendar> retVal = new TreeSet<Calendar>();
		retVal.addAll(monthGroups.values());
		return retVal;
	}

	/**
	 * Returns a collection of activities available in a specific date groups, available in the activities block. Only activities with available data after the cardnumber filter will be returned.
	 *
	 * @param month
	 *            The calendar to be used as filter the correct return of data. Time is ignored, just the month of this date must fit to dates within activity block.
	 * @param cardNumber
	 *            The card number to be used as filter the correct return of data
	 *
	 * @return The collection of groups
	 */
	@Override
	public Collection<Calendar> getActivityDatesByMonthGroup(Calendar month, String cardNumber) {
		Collection<Calendar> retVal = new TreeSet<Calendar>();

		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(month.getTimeInMillis());
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long calStartValue = cal.getTime().getTime();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set calendar to last day of month.
		long calEndValue = cal.getTime().getTime();

		Iterator<ActivitiesBlock> it = this.activities.values().iterator();
		while (it.hasNext()) {
			ActivitiesBlock activity = it.next();
			long timeReal = (activity.getActivityDate() * 1000L);
			// Compare timeReal with calendar values to be in selected month
			if ((timeReal >= calStartValue) && (timeReal <= calEndValue)) {
				boolean notFound;
				if ((cardNumber != null) && (cardNumber.length() > 0)) {
					VuCardIWRecordIf[] vuCardIwRecords = activity.getVuCardIWRecords();
					int i = 0;
					notFound = true;
					for (; notFound && (i < vuCardIwRecords.length); i++) {
						notFound = !cardNumber.equals(vuCardIwRecords[i].getFullCardNumber());
					}
				} else {
					// We take all month groups when cardnumber is empty
					notFound = false;
				}
				if (!notFound) {
					cal = new GregorianCalendar();
					cal.setTimeZone(TimeZone.getTimeZone("UTC"));
					cal.setTimeInMillis(timeReal);
					retVal.add(cal);
				}
			}
		}
		return retVal;
	}

	/**
	 * Returns the AddionalDataAtVehicleStopBlock.
	 *
	 * @return The AddionalDataAtVehicleStopBlock, or null if not available
	 */
	@Override
	public AddionalDataAtVehicleStopBlock getAdditonalDataAtVehicleStopBlock() {
		// Unlike the other block getters, this one returns null rather than a new empty block when
		// nothing was parsed.
		LOGGER.entering(this.className, "getAddionalDataAtVehicleStopBlock");

		AddionalDataAtVehicleStopBlock retVal = null;
		if (this.hasAdditionalDataAtVehicleStop()) {
			retVal = this.addionalDataAtVehicleStopBlock;
		}

		LOGGER.exiting(this.className, "getAddionalDataAtVehicleStopBlock");
		return retVal;
	}

	/**
	 * returns a collection of additional data records which were recorded in the stop period starttime <= time <= endtime
	 *
	 * @returns the collection of data records
	 * @param startTimeReal
	 *            The start datetime in milliseconds for the data which has to be delivered
	 * @param endTimeReal
	 *            The end datetime in milliseconds for the data which has to be delivered
	 *
	 */
	@Override
	public Collection<AdditionalDataAtVehicleStopRecord> getAdditionalAtVehicleStopByDate(long startTimeReal, long endTimeReal) {
		ArrayList<AdditionalDataAtVehicleStopRecord> retVal = new ArrayList<AdditionalDataAtVehicleStopRecord>();
		// Reads the field directly, so it needs a parsed block; check
		// hasAdditionalDataAtVehicleStop() first. Record times are seconds, while the bounds are
		// milliseconds and inclusive.
		AdditionalDataAtVehicleStopRecord[] records = this.addionalDataAtVehicleStopBlock.getAdditionalInputStateRecords();
		for (int i = 0; i < records.length; i++) {
			// the records vehicle stop time is in seconds
			long timeReal = records[i].getVehicleStopTime() * 1000L;
			// Compare timeReal with start and endtime, between both borders means this record has to be delivered
			if ((timeReal >= startTimeReal) && (timeReal <= endTimeReal)) {
				retVal.add(records[i]);
			}
		}
		return retVal;
	}

	/**
	 * Returns a collection of dates within the given month, available in the additionalAtVehicleStop block.
	 *
	 * @return collection of dates
	 * @param month
	 *            The calendar to be used as filter the correct return of data. Time is ignored, just the month of this date must fit to dates within the block.
	 *
	 */
	@Override
	public Collection<Calendar> getAdditionalDataAtVehicleStopDatesByMonthGroup(Calendar month) {
		Collection<Calendar> retVal = new TreeSet<Calendar>();
		long timeReal;

		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(month.getTimeInMillis());
		// The window runs from the first day at 00:00:00 to the last day at 23:59:59 in UTC, with
		// both ends inclusive.
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long calStartValue = cal.getTime().getTime();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set calendar to last day of month.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		long calEndValue = cal.getTime().getTime();
		AdditionalDataAtVehicleStopRecord[] records = this.addionalDataAtVehicleStopBlock.getAdditionalInputStateRecords();
		Hashtable<String, Calendar> dateGroups = new Hashtable<String, Calendar>();
		for (int i = 0; i < records.length; i++) {
			timeReal = (records[i].getVehicleStopTime() * 1000L);
			// Compare timeReal with calendar values to be in selected month
			if ((timeReal >= calStartValue) && (timeReal <= calEndValue)) {
				cal = new GregorianCalendar();
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				cal.setTimeInMillis(timeReal);
				// The key is one per UTC day (months 0-based), so several stops on one day give
				// one calendar, the last one visited.
				dateGroups.put((Integer.toString(cal.get(Calendar.YEAR)) + "/" + cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DATE)), cal);
			}
		}
		retVal.addAll(dateGroups.values());
		return retVal;
	}

	/**
	 * Returns a Collection of group entries for additional data at vehicle stop if these records are available Group by each month
	 *
	 * @return The collection of data groups
	 */
	@Override
	public Collection<Calendar> getAdditionalDataAtVehicleStopStatesMonthGroup() {
		Collection<Calendar> retVal = new TreeSet<Calendar>();
		long timeReal;
		// Reads the field directly, so it needs a parsed block. Each month collapses to one
		// calendar on its last day.
		AdditionalDataAtVehicleStopRecord[] records = this.addionalDataAtVehicleStopBlock.getAdditionalInputStateRecords();
		Hashtable<String, Calendar> monthGroups = new Hashtable<String, Calendar>();
		for (int i = 0; i < records.length; i++) {
			timeReal = (records[i].getVehicleStopTime() * 1000L);
			Calendar cal = new GregorianCalendar();
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(timeReal);
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set calendar to last day of month -> immediate comparison is much easier this way
			monthGroups.put((Integer.toString(cal.get(Calendar.YEAR)) + "/" + cal.get(Calendar.MONTH)), cal);
		}
		retVal.addAll(monthGroups.values());
		return retVal;
	}

	/**
	 * Returns a collection of dates within the given month, available in the additional input states and odometer block.
	 *
	 * @return collection of dates
	 */
	@Override
	public Collection<Calendar> getAdditionalInputStateAndOdometerDatesByMonthGroup(Calendar month) {
		long timeReal;
		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(month.getTimeInMillis());
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long calStartValue = cal.getTime().getTime();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set calendar to last day of month.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		long calEndValue = cal.getTime().getTime();
		// Reads the field directly; check hasAdditionalInputStatesAndOdometerBlock() first.
		AdditionalInputStateAndOdometerRecord[] records = this.additionalInputStatesAndOdometerBlock.getAdditionalInputStateRecords();
		Hashtable<String, Calendar> dateGroups = new Hashtable<String, Calendar>();
		for (int i = 0; i < records.length; i++) {
			timeReal = (records[i].getIinputStateRecordTime() * 1000L);
			// Compare timeReal with calendar values to be in selected month
			if ((timeReal >= calStartValue) && (timeReal <= calEndValue)) {
				cal = new GregorianCalendar();
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				cal.setTimeInMillis(timeReal);
				dateGroups.put((Integer.toString(cal.get(Calendar.YEAR)) + "/" + cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DATE)), cal);
			}
		}
		Collection<Calendar> retVal = new TreeSet<Calendar>();
		retVal.addAll(dateGroups.values());
		return retVal;
	}

	/**
	 * Returns the AdditionalInputStatesBlock.
	 *
	 * @return The specific AdditionalInputStatesBlock or a new empty one, if not available
	 */
	@Override
	public AdditionalInputStatesBlock getAdditionalInputStates() {
		LOGGER.entering(this.className, "getAdditionalInputStates");

		// A fresh empty block built with the current EU flag is returned when nothing was parsed,
		// so callers never get null here.
		AdditionalInputStatesBlock retVal = new AdditionalInputStatesBlock(this.isEUTacho);
		if (this.hasAdditionalInputStatesBlock()) {
			retVal = this.additionalStates;
		}

		LOGGER.exiting(this.className, "getAdditionalInputStates");
		return retVal;
	}

	/**
	 * Returns the AdditionalInputStatesAndOdometerBlock.
	 *
	 * @return The specific AdditionalInputStatesAndOdometerBlock or a new empty one, if not available
	 */
	@Override
	public AdditionalInputStatesAndOdometerBlock getAdditionalInputStatesAndOdometerBlock() {
		LOGGER.entering(this.className, "getAdditionalInputStatesAndOdometerBlock");

		AdditionalInputStatesAndOdometerBlock retVal = new AdditionalInputStatesAndOdometerBlock(this.isEUTacho);
		if (this.hasAdditionalInputStatesAndOdometerBlock()) {
			retVal = this.additionalInputStatesAndOdometerBlock;
		}

		LOGGER.exiting(this.className, "getAdditionalInputStatesAndOdometerBlock");
		return retVal;
	}

	/**
	 * returns the collection of AdditionalInputStatesAndOdometerRecords for the given range
	 *
	 * @param startTimeReal
	 *            The absolute start time of range in milliseconds
	 * @param endTimeReal
	 *            The absolute end time of range in milliseconds
	 */
	@Override
	public Collection<AdditionalInputStateAndOdometerRecord> getAdditionalInputStatesAndOdometerDataByDate(long startTimeReal, long endTimeReal) {
		ArrayList<AdditionalInputStateAndOdometerRecord> retVal = new ArrayList<AdditionalInputStateAndOdometerRecord>();
		long timeReal;

		AdditionalInputStateAndOdometerRecord[] records = this.additionalInputStatesAndOdometerBlock.getAdditionalInputStateRecords();
		for (int i = 0; i < records.length; i++) {
			// the records time is in seconds
			timeReal = records[i].getIinputStateRecordTime() * 1000L;
			// Compare timeReal with start and endtime, if between both borders, add to returncollection
			if ((timeReal >= startTimeReal) && (timeReal <= endTimeReal)) {
				retVal.add(records[i]);
			}
		}
		return retVal;
	}

	/**
	 * Returns a Collection of group entries for additional input state and odometer if these records are available Group by each month
	 *
	 * @return The collection of data groups
	 */
	@Override
	public Collection<Calendar> getAdditionalInputStatesAndOdometerMonthGroup() {
		Collection<Calendar> retVal = new TreeSet<Calendar>();
		long timeReal;
		AdditionalInputStateAndOdometerRecord[] records = this.additionalInputStatesAndOdometerBlock.getAdditionalInputStateRecords();
		Hashtable<String, Calendar> monthGroups = new Hashtable<String, Calendar>();
		for (int i = 0; i < records.length; i++) {
			timeReal = (records[i].getIinputStateRecordTime() * 1000L);
			Calendar cal = new GregorianCalendar();
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(timeReal);
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set calendar to last day of month -> immediate comparison is much easier this way
			monthGroups.put((Integer.toString(cal.get(Calendar.YEAR)) + "/" + cal.get(Calendar.MONTH)), cal);
		}
		retVal.addAll(monthGroups.values());
		return retVal;
	}

	/**
	 * Returns the collection of AdditionalInputStatesRecords for the given range
	 *
	 * @param startTimeReal
	 *            The absolute start time of range in milliseconds
	 * @param endTimeReal
	 *            The absolute end time of range in milliseconds
	 */
	@Override
	public Collection<AdditionalInputStateRecord> getAdditionalInputStatesDataByDate(long startTimeReal, long endTimeReal) {
		ArrayList<AdditionalInputStateRecord> retVal = new ArrayList<AdditionalInputStateRecord>();
		long timeReal;

		// Reads the field directly; check hasAdditionalInputStatesBlock() first. Bounds are in
		// milliseconds and inclusive.
		AdditionalInputStateRecord[] records = this.additionalStates.getAdditionalInputStateRecords();
		for (int i = 0; i < records.length; i++) {
			// the records time is in seconds
			timeReal = records[i].getIinputStateRecordTime() * 1000L;
			// Compare timeReal with start and endtime, if between both borders, add to returncollection
			if ((timeReal >= startTimeReal) && (timeReal <= endTimeReal)) {
				retVal.add(records[i]);
			}
		}
		return retVal;
	}

	/**
	 * Returns a collection of dates within the given month, available in the additional input states block.
	 *
	 * @return collection of dates
	 * @param month
	 *            The calendar to be used as filter the correct return of data. Time is ignored, just the month of this date must fit to dates within the block.
	 *
	 */
	@Override
	public Collection<Calendar> getAdditionalInputStatesDatesByMonthGroup(Calendar month) {
		long timeReal;
		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(month.getTimeInMillis());
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long calStartValue = cal.getTime().getTime();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set calendar to last day of month.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		long calEndValue = cal.getTime().getTime();
		AdditionalInputStateRecord[] records = this.additionalStates.getAdditionalInputStateRecords();
		Hashtable<String, Calendar> dateGroups = new Hashtable<String, Calendar>();
		for (int i = 0; i < records.length; i++) {
			timeReal = records[i].getIinputStateRecordTime() * 1000L;
			// Compare timeReal with calendar values to be in selected month
			if ((timeReal >= calStartValue) && (timeReal <= calEndValue)) {
				cal = new GregorianCalendar();
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				cal.setTimeInMillis(timeReal);
				dateGroups.put((Integer.toString(cal.get(Calendar.YEAR)) + "/" + cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DATE)), cal);
			}
		}
		Collection<Calendar> retVal = new TreeSet<Calendar>();
		retVal.addAll(dateGroups.values());
		return retVal;
	}

	/**
	 * Returns a Collection of group entries for additional input states if these records are available Group by each month
	 *
	 * @return The collection of data groups
	 */
	@Override
	public Collection<Calendar> getAdditionalInputStatesMonthGroup() {
		Collection<Calendar> retVal = new TreeSet<Calendar>();
		long timeReal;
		AdditionalInputStateRecord[] records = this.additionalStates.getAdditionalInputStateRecords();
		Hashtable<String, Calendar> monthGroups = new Hashtable<String, Calendar>();
		for (int i = 0; i < records.length; i++) {
			timeReal = (records[i].getIinputStateRecordTime() * 1000L);
			Calendar cal = new GregorianCalendar();
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(timeReal);
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set calendar to last day of month -> immediate comparison is much easier this way
			monthGroups.put((Integer.toString(cal.get(Calendar.YEAR)) + "/" + cal.get(Calendar.MONTH)), cal);
		}
		retVal.addAll(monthGroups.values());
		return retVal;
	}

	/**
	 * Returns all activity blocks from the tachograph.
	 *
	 * @return The full activity array
	 */
	@Override
	public ActivitiesBlock[] getAllActivities() throws ActivityOutOfRangeException {
		LOGGER.entering(this.className, "getAllActivities");
		Collection<ActivitiesBlock> col = this.activities.values();
		Iterator<ActivitiesBlock> it = col.iterator();
		ActivitiesBlock retVal;
		// The array has one slot per stored day. Days without parsed data are null, and the order
		// follows the Hashtable, not the date.
		ActivitiesBlock[] activityRange = new ActivitiesBlock[col.size()];
		int i = 0;
		while (it.hasNext()) {
			retVal = it.next();
			if ((retVal == null) || !retVal.hasParsedData()) {
				retVal = null;
			}
			activityRange[i] = retVal;
			i++;
		}
		LOGGER.exiting(this.className, "getAllActivities");
		return activityRange;
	}

	/**
	 * Returns all available cardnumbers from all record.
	 *
	 * @return The card number list, only distinct inside
	 */
	@Override
	public Collection<String> getAllCardnumbersForActivities() {
		Collection<String> retVal = new TreeSet<String>();
		Hashtable<String, String> cardNumbers = new Hashtable<String, String>();
		Collection<ActivitiesBlock> col = this.activities.values();
		Iterator<ActivitiesBlock> it = col.iterator();
		// once driving without card is found in any block, no further block is searched for it
		boolean drivingWithoutCardFound = false;
		while (it.hasNext()) {
			ActivitiesBlock activity = it.next();
			ActivityChangeInfoIf[] activityChangeInfos = null;
			if (!drivingWithoutCardFound) {
				activityChangeInfos = activity.getActivityChangeInfos();
				int i = 0;
				for (; !drivingWithoutCardFound && (i < activityChangeInfos.length); i++) {
					drivingWithoutCardFound = !activityChangeInfos[i].isCardInserted();
				}
				if (drivingWithoutCardFound) {
					// "n/a" marks driving without a card and is sorted among the card
					// identifications.
					cardNumbers.put("n/a", "n/a");
				}
			}
			VuCardIWRecordIf[] vuCardIWRecords = activity.getVuCardIWRecords();
			for (int i = 0; i < vuCardIWRecords.length; i++) {
				cardNumbers.put(vuCardIWRecords[i].getFullCardIdentification(), vuCardIWRecords[i].getFullCardIdentification());
			}
			retVal.addAll(cardNumbers.values());
		}
		return retVal;
	}

	/**
	 * Returns the BufferEntryDataBlock.
	 *
	 * @return The BufferEntryDataBlock or a new empty one, if not available
	 */
	@Override
	public BufferEntryDataBlock getBufferEntryData() {
		LOGGER.entering(this.className, "getBufferEntryData");

		BufferEntryDataBlock retVal = new BufferEntryDataBlock(this.isEUTacho);

		if (this.hasBufferEntryData()) {
			retVal = this.bufferEntryData;
		}

		LOGGER.exiting(this.className, "getBufferEntryData");
		return retVal;
	}

	/**
	 * Returns a VuCardIWRecordIf objects for a specific card and datetime from activity.
	 *
	 * @param activityDate
	 *            The date and time for the activity
	 * @param fullCardNumber
	 *            The card data as full card data string represenmtation
	 *
	 * @return The VuCardIWRecordIf for the given date/driver card combination
	 */
	@Override
	public VuCardIWRecordIf[] getCardInsertionsForDate(Calendar activityDate, String fullCardNumber) {
		// TreeSet needs the records to be mutually comparable, and records that compare equal are
		// kept only once.
		Collection<VuCardIWRecordIf> cardIwRecords = new TreeSet<VuCardIWRecordIf>();
		long timeReal = activityDate.getTimeInMillis();

		// The calendar must hold the exact start of the activity day; any other time finds no
		// block.
		Object activity = this.activities.get(timeReal / 1000);
		if (activity != null) {
			VuCardIWRecordIf[] vuCardIWRecords = ((ActivitiesBlock) activity).getVuCardIWRecords();
			for (int i = 0; i < vuCardIWRecords.length; i++) {
				if (vuCardIWRecords[i].getFullCardIdentification().equals(fullCardNumber)) {
					cardIwRecords.add(vuCardIWRecords[i]);
				}
			}
		}

		// Copy sorted Set into Array
		VuCardIWRecordIf[] retVal = new VuCardIWRecordIf[cardIwRecords.size()];
		Iterator<VuCardIWRecordIf> it = cardIwRecords.iterator();
		int i = 0;
		while (it.hasNext()) {
			retVal[i] = it.next();
			i++;
		}
		return retVal;
	}

	/**
	 * Returns a card number for activity.
	 *
	 * @param activityDate
	 *            The date for the activity
	 * @param slotNumber
	 *            The slotnumber to be used 0- driver, 1- codriver
	 * @param convertToName
	 *            Returns the name instead of the card number
	 * @return The card number
	 */
	@Override
	public String getCardnumberForActivity(Calendar activityDate, int slotNumber, boolean convertToName) {
		String retVal = "n/a";
		// Cloned so the caller's calendar is not changed. Midnight is taken in the calendar's own
		// time zone and milliseconds are kept. The key below only matches an activity date when
		// both line up exactly.
		GregorianCalendar gc = (GregorianCalendar) activityDate.clone(); // Make the calendar a real clone, so no further change is done on anything defined outside!
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		// The time to test comes from the original calendar, so the time of day is kept.
		long timeReal = (activityDate.getTimeInMillis() / 1000);

		ActivitiesBlock activity = this.activities.get(gc.getTimeInMillis() / 1000);
		if (activity != null) {
			VuCardIWRecordIf[] vuCardIWRecords = activity.getVuCardIWRecords();
			boolean notFound = true;
			// Here we need to check the interval between card Insertion and Removal: insertionTime <= timeReal < withdrawalTime, or the card was not withdrawn
			for (int i = 0; notFound && (i < vuCardIWRecords.length); i++) {
				// Both ends are truncated to the minute. Example: a withdrawal at 10:15:30 counts
				// from 10:15:00, so a test time of 10:15:10 no longer matches that card.
				long insertionTime = removeSeconds(vuCardIWRecords[i].getCardInsertionDate(), false);
				long withDrawalTime = removeSeconds(vuCardIWRecords[i].getCardWithdrawalTime(), false);
				// A withdrawal of 0xffffffff (after truncation to the minute) stands for a card
				// still inserted. The slot must match as well, 0 for driver and 1 for co-driver.
				if ((timeReal >= insertionTime) && ((timeReal < withDrawalTime) || withDrawalTime == 0xffffffffL) && vuCardIWRecords[i].getCardSlotNumber() == slotNumber) {
					notFound = false;
					if (convertToName) {
						retVal = vuCardIWRecords[i].getCardHolderFirstNames();
						if (retVal.length() > 0) {
							retVal += " ";
						}
						retVal += vuCardIWRecords[i].getCardHolderSurName();
					} else {
						retVal = vuCardIWRecords[i].getFullCardNumber();
					}
				}
			}
		}
		// The second conversion looks the result up as a card number. A name or "n/a" that matches
		// no card number comes back unchanged.
		if (convertToName) {
			retVal = this.convertCardNumber(retVal);
		}
		return retVal;
	}

	/**
	 * Returns the card numbers used on the given activity day.
	 *
	 * @param activityDate
	 *            The date for the activity
	 *
	 * @return Sorted card numbers for the activity, "n/a" if driving without card was found
	 */
	@Override
	public Collection<String> getCardnumbersForActivity(Calendar activityDate) {
		Collection<String> retVal = new TreeSet<String>();
		Hashtable<String, String> cardNumbers = new Hashtable<String, String>();
		long timeReal = activityDate.getTimeInMillis();

		Object activity = this.activities.get(timeReal / 1000);
		if (activity != null) {
			ActivitiesBlock activitiesBlock = (ActivitiesBlock) activity;
			boolean drivingWithoutCardFound = false;
			ActivityChangeInfoIf[] activityChangeInfos = null;
			activityChangeInfos = activitiesBlock.getActivityChangeInfos();
			int j = 0;
			// One activity change without an inserted card is enough to add "n/a".
			for (; !drivingWithoutCardFound && (j < activityChangeInfos.length); j++) {
				drivingWithoutCardFound = !activityChangeInfos[j].isCardInserted();
			}
			if (drivingWithoutCardFound) {
				cardNumbers.put("n/a", "n/a");
			}
			VuCardIWRecordIf[] vuCardIWRecords = activitiesBlock.getVuCardIWRecords();
			for (int i = 0; i < vuCardIWRecords.length; i++) {
				cardNumbers.put(vuCardIWRecords[i].getFullCardIdentification(), vuCardIWRecords[i].getFullCardIdentification());
			}
			retVal.addAll(cardNumbers.values());
		}
		return retVal;
	}

	/**
	 * Returns a DetailedSpeedBlock from the Tachograph.
	 *
	 * @return The full DetailedSpeedBlock
	 */
	@Override
	public DetailedSpeedBlock getDetailedSpeed() {
		LOGGER.entering(this.className, "getDetailedSpeed");

		DetailedSpeedBlock retVal = new DetailedSpeedBlock(this.isEUTacho);

		if (this.hasDetailedSpeed()) {
			retVal = this.detailedSpeed;
		}

		LOGGER.exiting(this.className, "getDetailedSpeed");
		return retVal;
	}

	/**
	 * Returns the data downloaded from tacho. Should be an exact copy of the Mass Memory.
	 *
	 * @return The data from mass memory
	 */
	protected byte[] getDownloadData() {
		return this.massStorage.toByteArray();
	}

	/**
	 * Returns all Events or Faults from the Tachograph.
	 *
	 * @return The full EventsAndFaultsBlock
	 */
	@Override
	public EventsAndFaultsBlock getEventsAndFaults() {
		LOGGER.entering(this.className, "getEventsAndFaults");

		EventsAndFaultsBlock retVal = new EventsAndFaultsBlock(this.isEUTacho);

		if (this.hasEventsAndFaults()) {
			retVal = this.eventsAndFaults;
		}

		LOGGER.exiting(this.className, "getEventsAndFaults");
		return retVal;
	}

	/**
	 * Returns the Exception occurred.
	 *
	 * @return The stored exception, or null
	 */
	@Override
	public Exception getException() {
		return this.exception;
	}

	/**
	 * Returns the HighResolutionSpeedBlock.
	 *
	 * @return The HighResolutionSpeedBlock or a new empty one, if not available
	 */
	@Override
	public HighResolutionSpeedBlock getHighResolutionSpeedBlock() {
		LOGGER.entering(this.className, "getHighResolutionSpeedBlock");

		HighResolutionSpeedBlock retVal = new HighResolutionSpeedBlock(this.isEUTacho);

		if (this.hasHighResolutionSpeedBlock()) {
			retVal = this.highResolutionSpeedBlock;
		}

		LOGGER.exiting(this.className, "getHighResolutionSpeedBlock");
		return retVal;
	}

	/**
	 * returns the collection of HighResSpeedRecord for the given range
	 *
	 * @param startTimeReal
	 *            The absolute start time of range in milliseconds.
	 * @param endTimeReal
	 *            The absolute end time of range in milliseconds
	 */
	@Override
	public Collection<HighResSpeedRecord> getHighResSpeedProfileDataByDate(long startTimeReal, long endTimeReal) {
		ArrayList<HighResSpeedRecord> retVal = new ArrayList<HighResSpeedRecord>();
		long timeReal;
		// Reads the field directly; check hasHighResolutionSpeedBlock() first. Trigger times are
		// in seconds, while the bounds are milliseconds and inclusive.
		HighResSpeedRecord[] records = this.highResolutionSpeedBlock.getHighResSpeedRecords();
		for (int i = 0; i < records.length; i++) {
			// the records time is in seconds
			timeReal = records[i].getHighResTriggerTime() * 1000L;
			// Compare timeReal with start and endtime, if between both borders, add to returncollection
			if ((timeReal >= startTimeReal) && (timeReal <= endTimeReal)) {
				retVal.add(records[i]);
			}
		}
		return retVal;
	}

	/**
	 * Returns a collection of dates within the given month, available in the high resolution speed block.
	 *
	 * @return collection of dates
	 * @param month
	 *            The calendar to be used as filter the correct return of data. Time is ignored, just the month of this date must fit to dates within the block.
	 *
	 */
	@Override
	public Collection<Calendar> getHighResSpeedProfileDatesByMonthGroup(Calendar month) {
		long timeReal;
		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(month.getTimeInMillis());
		// Find first day of month
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long calStartValue = cal.getTime().getTime();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set calendar to last day of month.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		long calEndValue = cal.getTime().getTime();
		HighResSpeedRecord[] records = this.highResolutionSpeedBlock.getHighResSpeedRecords();
		Hashtable<String, Calendar> dateGroups = new Hashtable<String, Calendar>();
		for (int i = 0; i < records.length; i++) {
			timeReal = records[i].getHighResTriggerTime() * 1000L;
			// Compare timeReal with calendar values to be in selected month
			if ((timeReal >= calStartValue) && (timeReal <= calEndValue)) {
				cal = new GregorianCalendar();
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				cal.setTimeInMillis(timeReal);
				dateGroups.put((Integer.toString(cal.get(Calendar.YEAR)) + "/" + cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DATE)), cal);
			}
		}

		Collection<Calendar> retVal = new TreeSet<Calendar>();
		retVal.addAll(dateGroups.values());
		return retVal;
	}

	/**
	 * Returns a Collection of group entries for HighResolutionSpeed if these records are available Group by each month
	 *
	 * @return The collection of data groups
	 */
	@Override
	public Collection<Calendar> getHighResSpeedProfileMonthGroup() {
		Collection<Calendar> retVal = new TreeSet<Calendar>();
		long timeReal;
		HighResSpeedRecord[] records = this.highResolutionSpeedBlock.getHighResSpeedRecords();
		Hashtable<String, Calendar> monthGroups = new Hashtable<String, Calendar>();
		for (int i = 0; i < records.length; i++) {
			timeReal = records[i].getHighResTriggerTime() * 1000L;
			Calendar cal = new GregorianCalendar();
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(timeReal);
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set calendar to last day of month -> immediate comparison is much easier this way
			monthGroups.put((Integer.toString(cal.get(Calendar.YEAR)) + "/" + cal.get(Calendar.MONTH)), cal);
		}
		retVal.addAll(monthGroups.values());
		return retVal;
	}

	/**
	 * Returns the interface name.
	 */
	@Override
	public String getInterfaceName() {
		return this.interfaceName;
	}

	/**
	 * Returns the Mass Data from the Tachograph or File.
	 *
	 * @return The full mass data from tacho as binary data
	 */
	@Override
	public byte[] getMassData() {
		// Returns a copy of the raw buffer, with every block as received, including the ones that
		// were skipped rather than parsed.
		return this.massStorage.toByteArray();
	}

	/**
	 * @return The mass data from tacho as binary data, with activities limited to the company lock periods
	 * @throws IllegalStateException if the blocks cannot be copied, for example without an overview
	 */
	@Override
	public byte[] getMassData(CompanyLock[] companyLocks) {
		LOGGER.entering(this.className, "getMassData");

		ByteArrayOutputStream bos = new ByteArrayOutputStream(this.massStorage.size());

		try {
			// Without company locks the whole buffer is returned unchanged, including the skipped
			// and SVA-specific blocks.
			if ((companyLocks == null) || (companyLocks.length == 0)) {
				bos.write(this.massStorage.toByteArray());
			} else {
				// write overview block
				bos.write(this.massStorage.toByteArray(), this.overviewBorders.getStartBorder(), (this.overviewBorders.getEndBorder() - this.overviewBorders.getStartBorder()) + 1);

				// write the other mass data blocks (events and faults, detailed speed, technical data)
				for (int i = 0; i < this.massStorageBorders.size(); i++) {
					BlockBorders blockBorders = this.massStorageBorders.get(i);
					bos.write(this.massStorage.toByteArray(), blockBorders.getStartBorder(), (blockBorders.getEndBorder() - blockBorders.getStartBorder()) + 1);
				}

				DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT, Locale.getDefault());
				// A day covered by several locks is written once.
				Hashtable<Long, Long> processedActivities = new Hashtable<Long, Long>();

				for (int j = 0; j < companyLocks.length; j++) {
					CompanyLock companyLock = companyLocks[j];
					// Hashtable key order is unspecified, so activity blocks are not written in
					// date order.
					Enumeration<Long> keys = this.activityBorders.keys();
					int counter = 0;
					while (keys.hasMoreElements()) {
						Long activityDate = keys.nextElement();
						// Whole UTC days are compared via integer division by 86400. Example: a
						// lock-in at 1000000 s is day 11, and an activity at 950400 s is also day
						// 11. The activity is included even though it starts earlier that day.
						long activityTimeReal = activityDate / DAY_OFFSET;
						long lockInTimeReal = companyLock.getLockInTime() / DAY_OFFSET;
						long lockOutTimeReal = companyLock.getLockOutTime() / DAY_OFFSET;
						// Both lock bounds are inclusive at day granularity.
						if (activityTimeReal >= lockInTimeReal && activityTimeReal <= lockOutTimeReal && processedActivities.get(activityDate) == null) {
							counter++;
							processedActivities.put(activityDate, activityDate);
							// if the activity is contained in the interval, write it into the downloadfile
							BlockBorders blockBorders = this.activityBorders.get(activityDate);
							// massStorage.toByteArray() copies the buffer on every call, and
							// borders index into that copy.
							bos.write(this.massStorage.toByteArray(), blockBorders.getStartBorder(), (blockBorders.getEndBorder() - blockBorders.getStartBorder()) + 1);

							LOGGER.info("****************************************************************************************************");
							LOGGER.info("LockIn / Activity / Lockout:\t\t" + dateFormat.format(new Date(companyLock.getLockInTime() * 1000L)) + "\t" + dateFormat.format(new Date(activityDate * 1000L)) + "\t"
									+ dateFormat.format(new Date(companyLock.getLockOutTime() * 1000L)));
							LOGGER.info("StartBorder / EndBorder:\t\t" + Integer.toString(blockBorders.getStartBorder()) + "\t\t" + Integer.toString(blockBorders.getEndBorder()));
						}
					}
					System.out.println("Counter: " + counter);
				}
			}
		} catch (Exception ex) {
			LOGGER.throwing(this.className, "getMassData", ex);
			throw new IllegalStateException(ex);
		}

		LOGGER.exiting(this.className, "getMassData");
		return bos.toByteArray();
	}

	/**
	 * Returns an OverviewBlock from the Tachograph.
	 *
	 * @return The full OverviewBlock or a new empty one, if not available
	 */
	@Override
	public OverviewBlock getOverview() {
		LOGGER.entering(this.className, "getOverview");

		OverviewBlock retVal = new OverviewBlock(this.isEUTacho);
		if (this.hasOverviewBlock()) {
			retVal = this.overView;
		}

		LOGGER.exiting(this.className, "getOverview");
		return retVal;
	}

	/**
	 * Returns the revolution profile records within the given range (milliseconds).
	 *
	 * @return The collection of data records
	 */
	@Override
	public Collection<RevolutionProfileRecord> getRevolutionProfileDataByDate(long startTimeReal, long endTimeReal) {
		ArrayList<RevolutionProfileRecord> retVal = new ArrayList<RevolutionProfileRecord>();
		long timeReal;
		// Reads the field directly; check hasRevolutionProfilesBlock() first. Records are matched
		// by card insertion time.
		RevolutionProfileRecord[] records = this.revolutionProfilesBlock.getRevolutionProfileRecords();
		for (int i = 0; i < records.length; i++) {
			// the records time is in seconds
			timeReal = records[i].getCardInstertionTime() * 1000L;
			// Compare timeReal with start and endtime, if between both borders, add to return collection
			if ((timeReal >= startTimeReal) && (timeReal <= endTimeReal)) {
				retVal.add(records[i]);
			}
		}
		return retVal;
	}

	/**
	 * Return a collection of dates within the given month extracted from revolution profile records
	 *
	 * @returns a collection of dates
	 */
	@Override
	public Collection<Calendar> getRevolutionProfileDatesByMonthGroup(Calendar month) {
		long timeReal;
		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(month.getTimeInMillis());
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long calStartValue = cal.getTime().getTime();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set calendar to last day of month.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		long calEndValue = cal.getTime().getTime();
		RevolutionProfileRecord[] records = this.revolutionProfilesBlock.getRevolutionProfileRecords();
		Hashtable<String, Calendar> dateGroups = new Hashtable<String, Calendar>();
		for (int i = 0; i < records.length; i++) {
			timeReal = records[i].getCardInstertionTime() * 1000L;
			// Compare timeReal with calendar values to be in selected times range
			if ((timeReal >= calStartValue) && (timeReal <= calEndValue)) {
				cal = new GregorianCalendar();
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				cal.setTimeInMillis(timeReal);
				dateGroups.put((Integer.toString(cal.get(Calendar.YEAR)) + "/" + cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DATE)), cal);
			}
		}
		Collection<Calendar> retVal = new TreeSet<Calendar>();
		retVal.addAll(dateGroups.values());
		return retVal;
	}

	/**
	 * Returns a Collection of group entries for revolution profiles data if these records are available Group by each month
	 *
	 * @return The collection of data groups
	 */
	@Override
	public Collection<Calendar> getRevolutionProfileMonthGroup() {
		Collection<Calendar> retVal = new TreeSet<Calendar>();
		long timeReal;
		RevolutionProfileRecord[] records = this.revolutionProfilesBlock.getRevolutionProfileRecords();
		Hashtable<String, Calendar> monthGroups = new Hashtable<String, Calendar>();
		for (int i = 0; i < records.length; i++) {
			timeReal = records[i].getCardInstertionTime() * 1000L;
			Calendar cal = new GregorianCalendar();
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(timeReal);
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set calendar to last day of month -> immediate comparison is much easier this way
			monthGroups.put((Integer.toString(cal.get(Calendar.YEAR)) + "/" + cal.get(Calendar.MONTH)), cal);
		}
		retVal.addAll(monthGroups.values());
		return retVal;
	}

	/**
	 * Returns a RevolutionProfilesBlock from the Tachograph.
	 *
	 * @return The full RevolutionProfilesBlock
	 */
	@Override
	public RevolutionProfilesBlock getRevolutionProfilesBlock() {
		LOGGER.entering(this.className, "getRevolutionProfilesBlock");

		RevolutionProfilesBlock retVal = new RevolutionProfilesBlock(this.isEUTacho);

		if (this.hasRevolutionProfilesBlock()) {
			retVal = this.revolutionProfilesBlock;
		}

		LOGGER.exiting(this.className, "getRevolutionProfilesBlock");
		return retVal;
	}

	/**
	 * Returns All Seven Days Speed Recording From The Tacho
	 *
	 * @return The full SevenDaysSpeedRecordingBLock
	 */
	@Override
	public SevenDaysSpeedRecordingBlock getSevenDaysSpeedRecordingBlock() {
		LOGGER.entering(this.className, "getSevenDaysSpeedRecordingBlock");

		SevenDaysSpeedRecordingBlock retVal = new SevenDaysSpeedRecordingBlock(this.isEUTacho);

		if (this.hasSevenDaySpeedRecording()) {
			retVal = this.sevenDaysSpeedRecordingBlock;
		}

		LOGGER.exiting(this.className, "getSevenDaysSpeedRecordingBlock");
		return retVal;
	}

	/**
	 * Returns a collection of records instance for requested range
	 *
	 * @param startTimeReal
	 *            The absolute start time of range in milliseconds.
	 * @param endTimeReal
	 *            The absolute end time of range in milliseconds
	 * @return collection of data records for requested range
	 */
	@Override
	public Collection<SpeedProfileRecord> getSpeedProfileDataByDate(long startTimeReal, long endTimeReal) {
		ArrayList<SpeedProfileRecord> retVal = new ArrayList<SpeedProfileRecord>();
		long timeReal;
		// Reads the field directly; check hasSpeedProfilesBlock() first. Records are matched by
		// card insertion time, in seconds against millisecond bounds.
		SpeedProfileRecord[] records = this.speedProfilesBlock.getSpeedProfileRecords();
		for (int i = 0; i < records.length; i++) {
			// the records time is in seconds
			timeReal = records[i].getCardInstertionTime() * 1000L;
			// Compare timeReal with start and endtime, if between both borders, add to return collection
			if ((timeReal >= startTimeReal) && (timeReal <= endTimeReal)) {
				retVal.add(records[i]);
			}
		}
		return retVal;
	}

	/**
	 * Returns a collection of dates for all available speed profiles in the given month
	 *
	 * @param month
	 *            Any timestamp in the requested month. Only month and year is used from calendar
	 * @return The collection of Calendar objects, one per day with records
	 */
	@Override
	public Collection<Calendar> getSpeedProfileDatesByMonthGroup(Calendar month) {
		long timeReal;
		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(month.getTimeInMillis());
		// Find first day of month
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long calStartValue = cal.getTime().getTime();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set calendar to last day of month.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		long calEndValue = cal.getTime().getTime();
		SpeedProfileRecord[] records = this.speedProfilesBlock.getSpeedProfileRecords();
		Hashtable<String, Calendar> dateGroups = new Hashtable<String, Calendar>();
		for (int i = 0; i < records.length; i++) {
			timeReal = records[i].getCardInstertionTime() * 1000L;
			// Compare timeReal with calendar values to be in selected times range
			if ((timeReal >= calStartValue) && (timeReal <= calEndValue)) {
				cal = new GregorianCalendar();
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				cal.setTimeInMillis(timeReal);
				dateGroups.put((Integer.toString(cal.get(Calendar.YEAR)) + "/" + cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DATE)), cal);
			}
		}
		Collection<Calendar> retVal = new TreeSet<Calendar>();
		retVal.addAll(dateGroups.values());
		return retVal;
	}

	/**
	 * Returns a collection of months for which speed profile records are available, each set to the last day of the month.
	 *
	 * @return The collection of Calendar objects
	 */
	@Override
	public Collection<Calendar> getSpeedProfileMonthGroup() {
		Collection<Calendar> retVal = new TreeSet<Calendar>();
		long timeReal;
		SpeedProfileRecord[] records = this.speedProfilesBlock.getSpeedProfileRecords();
		Hashtable<String, Calendar> monthGroups = new Hashtable<String, Calendar>();
		for (int i = 0; i < records.length; i++) {
			timeReal = records[i].getCardInstertionTime() * 1000L;
			Calendar cal = new GregorianCalendar();
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(timeReal);
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set calendar to last day of month -> immediate comparison is much easier this way
			monthGroups.put((Integer.toString(cal.get(Calendar.YEAR)) + "/" + cal.get(Calendar.MONTH)), cal);
		}
		retVal.addAll(monthGroups.values());
		return retVal;
	}

	/**
	 * Returns a SpeedProfilesBlock from the Tachograph.
	 *
	 * @return The full SpeedProfilesBlock
	 */
	@Override
	public SpeedProfilesBlock getSpeedProfilesBlock() {
		LOGGER.entering(this.className, "getSpeedProfilesBlock");

		SpeedProfilesBlock retVal = new SpeedProfilesBlock(this.isEUTacho);
		if (this.hasSpeedProfilesBlock()) {
			retVal = this.speedProfilesBlock;
		}

		LOGGER.exiting(this.className, "getSpeedProfilesBlock");
		return retVal;
	}

	/**
	 * Returns an TechnicalDataBlock from the Tachograph.
	 *
	 * @return The full TechnicalDataBlock
	 */
	@Override
	public TechnicalDataBlock getTechnicalData() {
		LOGGER.entering(this.className, "getTechnicalData");

		TechnicalDataBlock retVal = new TechnicalDataBlock(this.isEUTacho);

		if (this.hasTechnicalData()) {
			retVal = this.technicalData;
		}

		LOGGER.exiting(this.className, "getTechnicalData");
		return retVal;
	}

	/**
	 * Returns if the tachograph has read any activity block.
	 *
	 * @return True when any activity read
	 */
	@Override
	public boolean hasActivityBlocks() {
		return (this.activities != null) && !this.activities.isEmpty();
	}

	/**
	 * Returns if the tachograph has read a non-empty additional vehicle stop block.
	 *
	 * @return True when read
	 */
	@Override
	public boolean hasAdditionalDataAtVehicleStop() {

		return (this.addionalDataAtVehicleStopBlock != null) && this.addionalDataAtVehicleStopBlock.hasParsedData();
	}

	/**
	 * Returns if the tachograph has read addition Additional Input States and Odometer Block.
	 *
	 *
	 * @return True when read
	 */
	@Override
	public boolean hasAdditionalInputStatesAndOdometerBlock() {
		return (this.additionalInputStatesAndOdometerBlock != null) && this.additionalInputStatesAndOdometerBlock.hasParsedData();
	}

	/**
	 * Returns if the tachograph has read a non-empty additional input states block.
	 *
	 * @return True when read
	 */
	@Override
	public boolean hasAdditionalInputStatesBlock() {

		return (this.additionalStates != null) && this.additionalStates.hasParsedData();
	}

	/**
	 * Returns if the tachograph has read all mass data blocks.
	 *
	 * @return True when all read
	 */
	@Override
	public boolean hasAllMassdataBlocks() {
		// Only the five mass data blocks count; SVA-specific blocks are not required.
		return this.hasOverviewBlock() && this.hasActivityBlocks() && this.hasDetailedSpeed() && this.hasEventsAndFaults() && this.hasTechnicalData();
	}

	/**
	 * Returns if the tachograph has read any mass data block.
	 *
	 * Read any block
	 *
	 * @return True when at least one is read
	 */
	@Override
	public boolean hasAtLeastOneMassdataBlock() {
		return this.hasOverviewBlock() || this.hasActivityBlocks() || this.hasDetailedSpeed() || this.hasEventsAndFaults() || this.hasTechnicalData();
	}

	/**
	 * Returns if the tachograph has read buffer entry data block.
	 *
	 *
	 * @return True when read
	 */
	@Override
	public boolean hasBufferEntryData() {
		return (this.bufferEntryData != null) && this.bufferEntryData.hasParsedData();
	}

	/**
	 * Returns if the tachograph has read a non-empty detailed speed block.
	 *
	 * @return True when read
	 */
	@Override
	public boolean hasDetailedSpeed() {
		return (this.detailedSpeed != null) && this.detailedSpeed.hasParsedData();
	}

	/**
	 * Returns if the file or tachograph was successfully read.
	 *
	 * @return True when data read
	 */
	@Override
	public boolean hasDownloadData() {
		return this.massStorage.size() > 0;
	}

	/**
	 * Returns if the tachograph has read a non-empty events and faults block.
	 *
	 * @return True when read
	 */
	@Override
	public boolean hasEventsAndFaults() {

		return (this.eventsAndFaults != null) && this.eventsAndFaults.hasParsedData();
	}

	/**
	 * Returns if the tachograph has read High Resolution Speed Block.
	 *
	 *
	 * @return True when read
	 */
	@Override
	public boolean hasHighResolutionSpeedBlock() {
		return (this.highResolutionSpeedBlock != null) && this.highResolutionSpeedBlock.hasParsedData();
	}

	/**
	 * Returns if the file or tachograph was successfully read any, at least one block.
	 *
	 * @return True any data Massdata Blocks read
	 */
	@Override
	public boolean hasMassdataBlocks() {
		// True only when bytes were received and at least one mass data block was parsed from
		// them.
		return (this.massStorage.size() > 0) && this.hasAtLeastOneMassdataBlock();
	}

	/**
	 * Returns if the tachograph has read the overview block but no other mass data block.
	 *
	 * @return True when only the overview was read
	 */
	@Override
	public boolean hasOnlyOverviewAndNoOtherMassdataBlocks() {
		return this.hasOverviewBlock() && !this.hasActivityBlocks() && !this.hasDetailedSpeed() && !this.hasEventsAndFaults() && !this.hasTechnicalData();
	}

	/**
	 * Whether there is an overview block but no SVA specific block
	 *
	 * @return whether there is an overview block but no SVA specific block
	 */
	@Override
	public boolean hasOnlyOverviewAndNoOtherSVABlocks() {
		return this.hasOverviewBlock() && !this.hasSVASpecificBlock();
	}

	/**
	 * Returns if the tachograph has read a non-empty overview block.
	 *
	 * @return True when read
	 */
	@Override
	public boolean hasOverviewBlock() {
		return (this.overView != null) && this.overView.hasParsedData();
	}

	/**
	 * Returns if the tachograph has read revolution profiles block.
	 *
	 *
	 * @return True when read
	 */
	@Override
	public boolean hasRevolutionProfilesBlock() {
		return (this.revolutionProfilesBlock != null) && this.revolutionProfilesBlock.hasParsedData();
	}

	/**
	 * Returns if the tachograph has read Seven Days Speed Recording Block.
	 *
	 *
	 * @return True when read
	 */
	@Override
	public boolean hasSevenDaySpeedRecording() {
		return (this.sevenDaysSpeedRecordingBlock != null) && this.sevenDaysSpeedRecordingBlock.hasParsedData();
	}

	/**
	 * Returns if the tachograph has read speed profiles block.
	 *
	 *
	 * @return True when read
	 */
	@Override
	public boolean hasSpeedProfilesBlock() {
		return (this.speedProfilesBlock != null) && this.speedProfilesBlock.hasParsedData();
	}

	/**
	 * Returns if the tachograph has read a smart vehicle block
	 *
	 * @return True when any smart vehicle block read
	 */
	@Override
	public boolean hasSVASpecificBlock() {
		return this.hasBufferEntryData() || this.hasAdditionalInputStatesBlock() || this.hasHighResolutionSpeedBlock() || this.hasRevolutionProfilesBlock() || this.hasSpeedProfilesBlock()
				|| this.hasAdditionalDataAtVehicleStop() || this.hasAdditionalInputStatesAndOdometerBlock() || this.hasSevenDaySpeedRecording();
	}

	/**
	 * Returns if the tachograph has read a non-empty technical data block.
	 *
	 * @return True when read
	 */
	@Override
	public boolean hasTechnicalData() {
		return (this.technicalData != null) && this.technicalData.hasParsedData();
	}

	/**
	 * Trace buffer blocks are not supported here; always false.
	 */
	@Override
	public boolean hasTraceBufferBlock() {
		return false;
	}

	/**
	 * Returns if the thread was canceled.
	 *
	 * @return The result of this.canceled
	 */
	public boolean isCanceled() {
		return this.canceled;
	}

	/**
	 * Returns if the file or tachograph was successfully parsed.
	 *
	 * @return True when data parsed
	 */
	@Override
	public boolean isDataParsed() {
		return this.dataParsed;
	}

	/**
	 * Returns true if an exception happens during DL.
	 *
	 * @return True for occured exception
	 */
	@Override
	public boolean isErrorOccured() {
		return this.exception != null;
	}

	/**
	 * Truncates timeValue to a multiple of offset
	 *
	 * @return Normalized timeValue
	 */
	protected long normalizeDate(long timeValue, long offset) {
		// Example: 1000000 with an offset of 86400 gives 950400. Java's % keeps the sign, so
		// negative values move toward zero: -100 gives 0. An offset of 0 throws
		// ArithmeticException.
		return (timeValue - (timeValue % offset));
	}

	/**
	 * Parse the Value from mass storage.
	 *
	 * @throws ParsingException
	 *             on invalid data format
	 */
	protected void parseMassData() throws ParsingException {
		LOGGER.entering(this.className, "parseMassData");
		// dataParsed becomes true only after a complete parse. On a ParsingException it stays
		// false, while the blocks read up to the failure remain set.
		this.parseMassData(this.massStorage.toByteArray());
		this.dataParsed = true;
		LOGGER.exiting(this.className, "parseMassData");
	}

	/**
	 * A helper function that reads the length of a TLV element whose TAG is at data[pos]; lengths longer than one byte are read big-endian
	 *
	 * @param data
	 *            - array where top level TAG is located
	 * @param pos
	 *            - position where the top level TAG is located
	 * @return - single TLV length (TL included), 0 for an unsupported length encoding, -1 if the data ends within the length field
	 */
	private int getTLV(byte[] data, int pos) {
		// Returns -1 when pos is negative or no length byte follows the tag, so callers can tell
		// truncated data from a valid length.
		if ((pos < 0) || (pos + 1 >= data.length)) {
			return -1;
		}
		int lengthByte = data[pos + 1] & 0x000000ff;
		// Short form: the byte itself is the value length. Example: a length byte of 5 gives 2 + 5
		// = 7 bytes in total.
		if (lengthByte < 128) {
			return 2 + lengthByte; // TLV
		} else if (lengthByte == 129) {
			if (pos + 2 >= data.length) {
				return -1;
			}
			return 3 + (data[pos + 2] & 0x000000ff); // TLVX
		} else if (lengthByte == 130) {
			if (pos + 3 >= data.length) {
				return -1;
			}
			return 4 + ((data[pos + 2] & 0x000000ff) << 8) + (data[pos + 3] & 0x000000ff);
			// TLVXX
		}
		// 0x80 and length bytes of 0x83 or more are not supported and report 0 rather than -1.
		return 0;
	}

	/**
	 * Parse the given mass data.
	 *
	 * @param data
	 *            The value from the tacho to be parsed
	 *
	 * @throws ParsingException
	 *             on invalid data format
	 */
	protected void parseMassData(byte[] data) throws ParsingException {
		int position = 0;
		int startBorder = 0;
		int trep;
		// Each block is 0x76, a tag byte, then block data. The block's parseData returns the
		// position of the next block, so blocks must follow each other with no gap. A null array
		// parses nothing.
		while ((data != null) && (position < data.length)) {
			// Mass data block identifier must be 0x76
			if (data[position] == 0x76) {
				// first of all get start border for data block
				startBorder = position;
				trep = Convert.convertUnsignedByteToInt(data[position + 1]);

				switch (trep) {
				// Tag 1 is shared with ID_MASS_DATA; this switch treats it only as the EU
				// overview.
				case ID_OVERVIEW_EU:
					LOGGER.info("ID_OVERVIEW at position" + Integer.toString(startBorder));
					// The flag is set before any other block is built, because every later
					// constructor takes isEUTacho. The overview therefore has to come first for
					// the flag to apply to the blocks after it.
					this.isEUTacho = true;
					this.overView = new OverviewBlock(this.isEUTacho);
					position = this.overView.parseData(data, position);
					// see if this is a new Russia calibration
					if (this.overView.isNewRussia()) {
						this.newRus = true;
					}

					// The end border is inclusive: position - 1 is the last byte of this block.
					// Example: a block at 10 that returns 50 gets borders 10..49, and getMassData
					// copies 49 - 10 + 1 = 40 bytes.
					this.overviewBorders = new BlockBorders(startBorder, (position - 1), ID_OVERVIEW_EU);
					break;

				case ID_ACTIVITIES:
					LOGGER.info("ID_ACTIVITIES at position" + Integer.toString(startBorder));
					ActivitiesBlock activity = new ActivitiesBlock(this.isEUTacho);
					position = activity.parseData(data, position);
					// Activities are keyed by their activity date in seconds. A second block with
					// the same date replaces the first here and in activityBorders.
					this.activities.put(activity.getActivityDate(), activity);
					// Uses the same key as activities, so getMassData can copy exactly the bytes
					// of one day.
					this.activityBorders.put(activity.getActivityDate(), new BlockBorders(startBorder, (position - 1), ID_ACTIVITIES));
					break;

				case ID_EVENTS_AND_FAULTS:
					LOGGER.info("ID_EVENTS_AND_FAULTS at position" + Integer.toString(startBorder));
					this.eventsAndFaults = new EventsAndFaultsBlock(this.isEUTacho);
					position = this.eventsAndFaults.parseData(data, position);
					// massStorageBorders keeps the order of appearance, and getMassData writes
					// these blocks back in that order.
					this.massStorageBorders.add(new BlockBorders(startBorder, (position - 1), ID_EVENTS_AND_FAULTS));
					break;

				case ID_DETAILED_SPEED:
					LOGGER.info("ID_DETAILED_SPEED at position" + Integer.toString(startBorder));
					this.detailedSpeed = new DetailedSpeedBlock(this.isEUTacho);
					position = this.detailedSpeed.parseData(data, position);
					this.massStorageBorders.add(new BlockBorders(startBorder, (position - 1), ID_DETAILED_SPEED));
					break;

				case ID_TECHNICAL_DATA:
					LOGGER.info("ID_TECHNICAL_DATA at position" + Integer.toString(startBorder));
					this.technicalData = new TechnicalDataBlock(this.isEUTacho);
					position = this.technicalData.parseData(data, position);
					this.massStorageBorders.add(new BlockBorders(startBorder, (position - 1), ID_TECHNICAL_DATA));
					break;

				case ID_DATA_SPEED_PROFILES:
					LOGGER.info("ID_DATA_SPEED_PROFILES at position" + Integer.toString(startBorder));
					this.speedProfilesBlock = new SpeedProfilesBlock(this.isEUTacho);
					position = this.speedProfilesBlock.parseData(data, position);
					// SVA-specific blocks go to svaSpecificBorders, not massStorageBorders, so
					// getMassData with company locks does not copy them.
					this.svaSpecificBorders.add(new BlockBorders(startBorder, (position - 1), ID_DATA_SPEED_PROFILES));
					break;

				case ID_HIGH_RESOLUTION_SPEED:
					LOGGER.info("ID_HIGH_RESOLUTION_SPEED at position" + Integer.toString(startBorder));
					this.highResolutionSpeedBlock = new HighResolutionSpeedBlock(this.isEUTacho);
					position = this.highResolutionSpeedBlock.parseData(data, position);
					this.svaSpecificBorders.add(new BlockBorders(startBorder, (position - 1), ID_HIGH_RESOLUTION_SPEED));
					break;

				case ID_DATA_REVOLUTION_PROFILES:
					LOGGER.info("ID_DATA_REVOLUTION_PROFILES at position" + Integer.toString(startBorder));
					this.revolutionProfilesBlock = new RevolutionProfilesBlock(this.isEUTacho);
					position = this.revolutionProfilesBlock.parseData(data, position);
					this.svaSpecificBorders.add(new BlockBorders(startBorder, (position - 1), ID_DATA_REVOLUTION_PROFILES));
					break;

				case ID_ADDITIONAL_INPUT_STATES:
					LOGGER.info("ID_ADDITIONAL_INPUT_STATES at position" + Integer.toString(startBorder));
					this.additionalStates = new AdditionalInputStatesBlock(this.isEUTacho);
					position = this.additionalStates.parseData(data, position);
					this.svaSpecificBorders.add(new BlockBorders(startBorder, (position - 1), ID_ADDITIONAL_INPUT_STATES));
					break;

				case ID_TRACE_BUFFER_ENTRY:
					LOGGER.info("ID_TRACE_BUFFER_ENTRY at position" + Integer.toString(startBorder));
					this.bufferEntryData = new BufferEntryDataBlock(this.isEUTacho);
					position = this.bufferEntryData.parseData(data, position);
					this.svaSpecificBorders.add(new BlockBorders(startBorder, (position - 1), ID_TRACE_BUFFER_ENTRY));
					break;

				case ID_ADDITIONAL_INPUT_STATES_AND_ODOMETERVALUE:
					LOGGER.info("ID_ADDITIONAL_INPUT_STATES_AND_ODOMETER_VALUE at position" + Integer.toString(startBorder));
					this.additionalInputStatesAndOdometerBlock = new AdditionalInputStatesAndOdometerBlock(this.isEUTacho);
					position = this.additionalInputStatesAndOdometerBlock.parseData(data, position);
					this.svaSpecificBorders.add(new BlockBorders(startBorder, (position - 1), ID_ADDITIONAL_INPUT_STATES_AND_ODOMETERVALUE));
					break;

				case ID_ADDITIONAL_DATA_AT_VEHICLE_STOP:
					LOGGER.info("ID_ADDITIONAL_DATA_AT_VEHICLE_STOP at position" + Integer.toString(startBorder));
					this.addionalDataAtVehicleStopBlock = new AddionalDataAtVehicleStopBlock(this.isEUTacho);
					position = this.addionalDataAtVehicleStopBlock.parseData(data, position);
					this.svaSpecificBorders.add(new BlockBorders(startBorder, (position - 1), ID_ADDITIONAL_DATA_AT_VEHICLE_STOP));
					break;

				case ID_SEVEN_DAY_SPEED_RECORDING:
					LOGGER.info("ID_SEVEN_DAY_SPEED_RECORDING at position" + Integer.toString(startBorder));
					this.sevenDaysSpeedRecordingBlock = new SevenDaysSpeedRecordingBlock(this.isEUTacho);
					position = this.sevenDaysSpeedRecordingBlock.parseData(data, position);
					this.svaSpecificBorders.add(new BlockBorders(startBorder, (position - 1), ID_SEVEN_DAY_SPEED_RECORDING));
					break;

				case ID_ADDITIONAL_DATA_TO_IMS: {
					// not added to download borders
					// block not parsed, just skipping it to continue
					position = position + 2;
					int num;
					for (int k = 0; k < 5 && position < data.length; k++) {
						num = data[position] & 0xff;
						position += 1 + (num * 16);
					}
					break;
				}

				case ID_MULTI_PURPOSE_DATA: {
					// not added to download borders
					// block not parsed, just skipping it to continue
					position = position + 2;
					// Skips the block without parsing it. The layout is a count byte, then that
					// many 2-byte entries whose second bytes are summed into the record length,
					// then a 2-byte big-endian record count, then count times length bytes.
					// Example: two entries of length 4 and 6 give len 10, and a count of 3 skips
					// 30 bytes.
					int len = 0;
					int num = data[position] & 0xff;
					position += 1;
					for (int k = 0; k < num; k++) {
						len += data[position + 1] & 0xff;
						position += 2;
					}
					num = ((data[position] & 0xff) << 8) | (data[position + 1] & 0x00ff);
					// The product is computed in long because len can reach 255 * 255 = 65025, and
					// 65025 * 65535 exceeds the int range. The result is clamped to data.length so
					// the outer loop ends cleanly instead of jumping past the end.
					position = (int) Math.min(position + 2L + ((long) num * len), (long) data.length);
					break;
				}

				case ID_CONFIGURATION: {
					// not added to download borders
					// block not parsed, just skipping it to continue
					position = position + 2;
					// Skips a count byte plus count 6-byte entries. Example: a count of 3 skips 1
					// + 18 = 19 bytes after the SID and tag.
					int num = data[position] & 0xff;
					position += 1 + (num * 6);
					break;
				}

				// ------------------------------------- EU Tacho Generation 2 ---------------------------------------------------------
				case ID_OVERVIEW_EU_GEN2:
					LOGGER.info(String.format("ID_OVERVIEW at position %1$d", startBorder));
					this.isEUTacho = true;
					this.isEUTachoGen2 = true;
					// The Gen2 overview keeps isEUTacho true and also sets isEUTachoGen2. Its
					// borders use the EU overview id, the same as generation 1.
					this.overView = new OverviewBlockEuGen2();
					position = this.overView.parseData(data, position);
					this.overviewBorders = new BlockBorders(startBorder, (position - 1), ID_OVERVIEW_EU);
					break;

				case ID_ACTIVITIES_EU_GEN2:
					LOGGER.info("ID_ACTIVITIES at position " + Integer.toString(startBorder));
					// Gen2 activity blocks share the activities map and border id with generation
					// 1, so a Gen2 day with the same date replaces a generation 1 day.
					ActivitiesBlock activityGen2 = new ActivitiesBlockEuGen2();
					position = activityGen2.parseData(data, position);
					this.activities.put(activityGen2.getActivityDate(), activityGen2);
					this.activityBorders.put(activityGen2.getActivityDate(), new BlockBorders(startBorder, (position - 1), ID_ACTIVITIES));
					break;

				case ID_EVENTS_AND_FAULTS_EU_GEN2:
					LOGGER.info("ID_EVENTS_AND_FAULTS at position " + Integer.toString(startBorder));
					this.eventsAndFaults = new EventsAndFaultsBlockEuGen2();
					position = this.eventsAndFaults.parseData(data, position);
					this.massStorageBorders.add(new BlockBorders(startBorder, (position - 1), ID_EVENTS_AND_FAULTS));
					break;

				case ID_DETAILED_SPEED_EU_GEN2:
					LOGGER.info("ID_DETAILED_SPEED at position " + Integer.toString(startBorder));
					this.detailedSpeed = new DetailedSpeedBlockEuGen2();
					position = this.detailedSpeed.parseData(data, position);
					this.massStorageBorders.add(new BlockBorders(startBorder, (position - 1), ID_DETAILED_SPEED));
					break;

				case ID_TECHNICAL_DATA_EU_GEN2:
					LOGGER.info("ID_TECHNICAL_DATA at position " + Integer.toString(startBorder));
					// Receives whichever overview was parsed before this block, or null if none
					// was.
					this.technicalData = new TechnicalDataBlockEuGen2(this.overView);
					position = this.technicalData.parseData(data, position);
					this.massStorageBorders.add(new BlockBorders(startBorder, (position - 1), ID_TECHNICAL_DATA));
					break;

				// ------------------------------------------------------------------------------------------------------------------------
				// ----------------------Russian TLV Calibration
				case ID_OVERVIEW_RUS:
					// newRus is only set by an EU overview that reports a new Russia calibration.
					// A tag 129 after such an overview therefore holds the first NCM certificate,
					// not an old-format overview. The overview must precede it in the data.
					if (this.newRus) { // retrieve only NCM certificate 1
						// The TLV element starts after the 0x76 SID and the tag byte.
						int len = getTLV(data, position + 2);
						// Aborts when the length cannot be read or would run past the end of data.
						// A length of 0, from an unsupported length encoding, yields an empty
						// certificate and advances only past the SID and tag.
						if ((len < 0) || (len > data.length - (position + 2))) {
							ParsingException ex = new ParsingException("PARSING_ERROR_DL");
							LOGGER.throwing(this.className, "parseMassData", ex);
							throw ex;
						}
						this.ncmCertificate1 = new byte[len];
						System.arraycopy(data, position + 2, this.ncmCertificate1, 0, len);
						// Advances past the SID, the tag byte and the whole TLV, whose length
						// already includes its own tag and length bytes.
						position += len + 2;
						break;
					}
					// retrieve top level TAG OVERVIEW
					LOGGER.info("ID_OVERVIEW at position" + Integer.toString(startBorder));
					// The old Russian overview clears isEUTacho, so every block parsed after it is
					// built with false.
					this.isEUTacho = false;
					this.overView = new OverviewBlockRus(this.isEUTacho);
					position = this.overView.parseData(data, position);
					this.overviewBorders = new BlockBorders(startBorder, (position - 1), ID_OVERVIEW_EU);
					break;

				case ID_NCM_CERTIFICATE: {
					// Same TLV handling as the first certificate, but this tag is accepted with or
					// without a preceding new-Russia overview.
					int len = getTLV(data, position + 2);
					if ((len < 0) || (len > data.length - (position + 2))) {
						ParsingException ex = new ParsingException("PARSING_ERROR_DL");
						LOGGER.throwing(this.className, "parseMassData", ex);
						throw ex;
					}
					this.ncmCertificate2 = new byte[len];
					System.arraycopy(data, position + 2, this.ncmCertificate2, 0, len);
					position += len + 2;
					break;
				}
				// ------------------------------------------------------------------------------------------------------------------
				default:
					// An unknown tag aborts the whole parse. Blocks parsed before it stay stored.
					ParsingException ex = new ParsingException("Unknown TREP" + trep + " at position " + position);
					LOGGER.throwing(this.className, "parseMassData", ex);
					throw ex;
				}

			} else {
				// Any byte other than 0x76 at a block start aborts parsing, so padding between
				// blocks is rejected.
				LOGGER.warning("SID 0x76 expected!");
				LOGGER.warning("Error at position " + position);
				ParsingException ex = new ParsingException("PARSING_ERROR_DL");
				LOGGER.throwing(this.className, "parseMassData", ex);
				throw ex;
			}
		}
	}

	/**
	 * Truncates the seconds of a unix timestamp, optionally rounding up to the next minute
	 */
	private long removeSeconds(long timeReal, boolean roundUp) {
		// Example: 1000000 s is 40 s past the minute, so it becomes 999960, or 1000020 with
		// roundUp.
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		gc.setTimeInMillis(timeReal * 1000);
		gc.set(Calendar.SECOND, 0);
		if (roundUp) {
			gc.add(Calendar.MINUTE, 1);
		}
		return gc.getTimeInMillis() / 1000;
	}

	/**
	 * Resets all states, so parsing works with new data
	 */
	@Override
	public void reset() {
		LOGGER.entering(this.className, "reset");

		this.overviewBorders = null;
		this.activityBorders.clear();
		this.massStorageBorders.clear();
		this.cardDownloadBorders.clear();
		this.svaSpecificBorders.clear();

		this.overView = null;
		this.activities.clear();
		this.detailedSpeed = null;
		this.eventsAndFaults = null;
		this.technicalData = null;
		this.additionalStates = null;
		this.addionalDataAtVehicleStopBlock = null;
		this.additionalInputStatesAndOdometerBlock = null;
		this.highResolutionSpeedBlock = null;
		this.revolutionProfilesBlock = null;
		this.speedProfilesBlock = null;
		this.bufferEntryData = null;
		this.sevenDaysSpeedRecordingBlock = null;
		this.massStorage.reset();
		this.isEUTacho = true;
		this.isEUTachoGen2 = false;
		this.newRus = false;
		this.dataParsed = false;
		this.exception = null;

		LOGGER.exiting(this.className, "reset");
	}

	/** Reads the data from device and stores it into an internal buffer. */
	@Override
	public void run() {
		LOGGER.entering(this.className, "run");
		try {
			// Runs on this thread, so failures are stored rather than thrown. Callers check
			// isErrorOccured() or getException() after the thread ends.
			readDownloadData();
		} catch (Exception ex) {
			this.exception = ex;
		}
		LOGGER.exiting(this.className, "run");
	}

	/**
	 * Appends download data to be parsed.
	 *
	 * @param data
	 *            The data from an serial interface which should be identical to mass storage
	 */
	protected void setDownloadData(byte[] data) {
		LOGGER.entering(this.className, "setDownloadData");

		if (data == null) {
			return;
		}
		try {
			// Data is appended, so a new download needs reset() first or the old bytes stay in
			// front.
			this.massStorage.write(data);
		} catch (IOException ex) {
		}
		// New bytes invalidate any earlier parse.
		this.dataParsed = false;
		LOGGER.exiting(this.className, "setDownloadData");
	}

	/**
	 * Returns if the tacho is an EU generation 2 device.
	 *
	 *
	 * @return True -> Tacho is EU generation 2
	 */
	@Override
	public boolean isEUTachoGen2() {
		// Example: a Gen2 overview sets both flags and leaves newRus false, so this is true.
		return this.isEUTachoGen2 && this.isEUTacho && !this.newRus;
	}

	/**
	 * Returns if the TACHO-Version is EU.
	 *
	 *
	 * @return True -> Tacho is TachoEU
	 */
	@Override
	public boolean isEUTacho() {
		// Example: an EU overview with a new Russia calibration leaves isEUTacho true but sets
		// newRus, so this is false. Before any parse the default flags report EU.
		return (this.isEUTacho || this.isEUTachoGen2) && !this.newRus;
	}

	/**
	 * Returns if the TACHO-Version is RUS.
	 *
	 *
	 * @return True -> Tacho is TachoRUS
	 */
	@Override
	public boolean isRUSTacho() {
		// True for the old Russian overview, which clears isEUTacho, and for a new Russia
		// calibration, which sets newRus.
		return !this.isEUTacho || this.newRus;
	}

	/**
	 * Allows clients to set the internal interface name.
	 *
	 * @param interfaceName
	 *            holds the new interface name
	 */
	protected void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

}
