/*
 * Decodes one fixed-layout binary calibration record of at least 105 bytes into flat fields, and
 * offers each field through a boxed getter and a matching getter that returns text. The three
 * create overloads all end in create(ByteBuffer, CalibrationRecord), which checks the size and
 * then reads every field in order from the buffer's current position. Along the way it masks
 * unsigned values, changes 32-bit second counts into milliseconds and splits two extended serial
 * numbers into their parts. It then logs the result at FINEST level. The calibration number is not
 * part of the bytes and is set separately, and getDate derives a second count that lies two
 * calendar years before nextCalibrationDate.
 */
package de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile.efrecords;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.ExtendedSerialNumber;
import de.lorrevia.devices.digitaltachograph.common.block.common.OdometerShort;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * Holds one record, with every field at the constructor default until create fills it in. Because
 * the fields are protected and create accepts an existing instance, a subclass object can be
 * passed in and filled by the same parser.
 */
public class CalibrationRecord {

	/***** CLASS LEVEL FIELDS *****/

	// used in TRACE messages
	private static final String CLASSNAME = CalibrationRecord.class.getName();

	// used for logging and tracing
	private Logger logger = Logger.getLogger(CLASSNAME);

	/*
	 * time in milliseconds (conversion from received seconds is performed when
	 * data is initialised)
	 */
	protected long nextCalibrationDate;

	/*
	 * odometer value at time of new calibration
	 */
	protected int newOdometer;

	/*
	 * time in milliseconds (conversion from received seconds is performed when
	 * data is initialised)
	 */
	protected long newTimeValue;

	/**
	 * odometer value at time of last calibration
	 */
	protected int oldOdometer;

	/*
	 * time in milliseconds (conversion from received seconds is performed when
	 * data is initialised)
	 */
	protected long oldTimeValue;

	/**
	 * authorised speed of calibration
	 */
	protected int authorisedSpeed;

	/**
	 * Byte count read for the tyre size text, which is trimmed after decoding, so its stored
	 * length can be less than 15.
	 */
	protected static final int LENGTH_TYRE_SIZE = 15;

	protected String tyreSize;

	/**
	 * Byte count of the VIN text at bytes 1-17; trailing and leading blanks are trimmed off after
	 * reading.
	 */
	protected static final int LENGTH_VIN = 17;

	protected String vin;

	/**
	 * Unsigned value from byte 0, in the range 0 to 255. The constructor preset of 0xFF (255) is
	 * also a valid parsed value, so the two cannot be told apart by value alone.
	 */
	protected int calibrationPurpose;

	/**
	 * Byte count of the registration text at bytes 20-32, decoded with the code page byte read
	 * just before it.
	 */
	protected static final int LENGTH_VRN = 13;

	/**
	 * Byte count of the part number text at bytes 73-88.
	 */
	protected static final int LENGTH_VU_PART_NUMBER = 16;

	/**
	 * Kept as a signed byte exactly as read, so a raw 0x80 is held and reported as -128, not 128.
	 */
	protected byte vrnCodepage;

	/**
	 * Unsigned value from byte 18, masked into 0 to 255.
	 */
	protected int vrnNation;

	protected long sensorSerialNumber;

	protected String vrn;

	protected long vuSerialNumber;

	/**
	 * Unsigned big-endian 16-bit value from bytes 33-34, in the range 0 to 65535.
	 */
	protected int w;

	protected int k;

	/**
	 * Holds the raw unsigned 16-bit value from bytes 37-38 after integer division by 8. For
	 * example, raw 1000 gives 125 and raw 1007 also gives 125, so the low three bits are lost.
	 */
	protected int l;

	protected String vuPartNumber;

	protected int sensorSerialNumberMonth;

	protected int vuSerialNumberMonth;

	protected int sensorSerialNumberType;

	protected int vuSerialNumberType;

	protected int sensorSerialNumberManufacturerCode;

	protected int vuSerialNumberManufacturerCode;

	/**
	 * Never read from the byte data; it stays 0 unless setCalibrationNumber is called, and it is
	 * logged along with the parsed fields.
	 */
	protected int calibrationNumber;

	/**
	 * Equals the sum of the widths that create consumes: 1+17+1+1+13+6+15+1+3+3+4+4+4+16+8+8 =
	 * 105. Any bytes past these are left unread in the buffer.
	 */
	protected static final int MIN_EXPECTED_DATASIZE = 105;

	/**
	 * Null until create runs; after that it is the object whose parts are copied into the
	 * vuSerialNumber... fields.
	 */
	protected ExtendedSerialNumber vuExtendedSerialNumber;

	/**
	 * Null until create runs, then filled from bytes 97-104, the last eight of the 105.
	 */
	protected ExtendedSerialNumber sensorExtendedSerialNumber;

	/**
	 * Presets strings to "", numbers to 0 and calibrationPurpose to 255, so every getter returns a
	 * value even before parsing. The two extended serial number objects stay null.
	 */
	public CalibrationRecord() {
		logger.entering(CLASSNAME, "CalibrationRecord");
		calibrationPurpose = 0xFF;
		vin = "";
		vrnNation = 0;
		vrnCodepage = 0;
		vrn = "";
		w = 0;
		k = 0;
		l = 0;
		tyreSize = "";
		authorisedSpeed = 0;

		oldOdometer = 0;
		newOdometer = 0;

		oldTimeValue = 0;
		newTimeValue = 0;

		nextCalibrationDate = 0;

		vuPartNumber = "";
		vuExtendedSerialNumber = null;
		vuSerialNumber = 0;
		vuSerialNumberMonth = 0;
		vuSerialNumberType = 0;
		vuSerialNumberManufacturerCode = 0;
		sensorExtendedSerialNumber = null;
		sensorSerialNumber = 0;
		sensorSerialNumberMonth = 0;
		sensorSerialNumberType = 0;
		sensorSerialNumberManufacturerCode = 0;
		calibrationNumber = 0;
		logger.exiting(CLASSNAME, "CalibrationRecord");
	}

	/**
	 * @return Returns the authorisedSpeed.
	 */
	public Integer getAuthorisedSpeed() {
		logger.entering(CLASSNAME, "getAuthorisedSpeed");
		logger.exiting(CLASSNAME, "getAuthorisedSpeed");
		return authorisedSpeed;
	}

	/**
	 * Gives the decimal text of the unsigned speed byte; for example, a stored 90 yields "90".
	 */
	public String getAuthorisedSpeedStr() {
		logger.entering(CLASSNAME, "getAuthorisedSpeedStr");
		Integer retVal = getAuthorisedSpeed();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		// The exit log carries the text being returned, so traces show the value and not only the
		// call.
		logger.exiting(CLASSNAME, "getAuthorisedSpeedStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the calibrationPurpose.
	 */
	public Integer getCalibrationPurpose() {
		logger.entering(CLASSNAME, "getCalibrationPurpose");
		logger.exiting(CLASSNAME, "getCalibrationPurpose");
		return calibrationPurpose;
	}

	public String getCalibrationPurposeStr() {
		logger.entering(CLASSNAME, "getCalibrationPurposeStr");
		Integer retVal = getCalibrationPurpose();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getCalibrationPurposeStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the k.
	 */
	public Integer getK() {
		logger.entering(CLASSNAME, "getK");
		logger.exiting(CLASSNAME, "getK");
		return k;
	}

	public String getKStr() {
		logger.entering(CLASSNAME, "getKStr");
		Integer retVal = getK();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getKStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the l.
	 */
	public Integer getL() {
		logger.entering(CLASSNAME, "getL");
		logger.exiting(CLASSNAME, "getL");
		return l;
	}

	public String getLStr() {
		logger.entering(CLASSNAME, "getLStr");
		Integer retVal = getL();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getLStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the newOdometer.
	 */
	public Integer getNewOdometer() {
		logger.entering(CLASSNAME, "getNewOdometer");
		logger.exiting(CLASSNAME, "getNewOdometer");
		return newOdometer;
	}

	public String getNewOdometerStr() {
		logger.entering(CLASSNAME, "getNewOdometerStr");
		Integer retVal = getNewOdometer();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getNewOdometerStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the newTimeValue.
	 */
	public Long getNewTimeValue() {
		logger.entering(CLASSNAME, "getNewTimeValue");
		logger.exiting(CLASSNAME, "getNewTimeValue");
		// Milliseconds, because create multiplies the unsigned 32-bit second count by 1000; for
		// example, a raw 60 becomes 60000.
		return newTimeValue;
	}

	public String getNewTimeValueStr() {
		logger.entering(CLASSNAME, "getNewTimeValueStr");
		Long retVal = getNewTimeValue();
		String retValStr = "";
		if (retVal != null) {
			// Gives the millisecond count as decimal text, not a formatted date.
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getNewTimeValueStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the nextCalibrationDate.
	 */
	public Long getNextCalibrationDate() {
		logger.entering(CLASSNAME, "getNextCalibrationDate");
		logger.exiting(CLASSNAME, "getNextCalibrationDate");
		// Milliseconds derived from an unsigned 32-bit second count. The largest raw value,
		// 4294967295, becomes 4294967295000, which still fits in a long because the mask widens
		// the value before the multiply.
		return nextCalibrationDate;
	}

	public String getNextCalibrationDateStr() {
		logger.entering(CLASSNAME, "getNextCalibrationDateStr");
		Long retVal = getNextCalibrationDate();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getNextCalibrationDateStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the oldOdometer.
	 */
	public Integer getOldOdometer() {
		logger.entering(CLASSNAME, "getOldOdometer");
		logger.exiting(CLASSNAME, "getOldOdometer");
		return oldOdometer;
	}

	public String getOldOdometerStr() {
		logger.entering(CLASSNAME, "getOldOdometerStr");
		Integer retVal = getOldOdometer();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getOldOdometerStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the oldTimeValue.
	 */
	public Long getOldTimeValue() {
		logger.entering(CLASSNAME, "getOldTimeValue");
		logger.exiting(CLASSNAME, "getOldTimeValue");
		return oldTimeValue;
	}

	public String getOldTimeValueStr() {
		logger.entering(CLASSNAME, "getOldTimeValueStr");
		Long retVal = getOldTimeValue();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getOldTimeValueStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the tyreSize.
	 */
	public String getTyreSize() {
		logger.entering(CLASSNAME, "getTyreSize");
		logger.exiting(CLASSNAME, "getTyreSize");
		// Returns the trimmed text, or "" when create has not run.
		return tyreSize;
	}

	public String getTyreSizeStr() {
		logger.entering(CLASSNAME, "getTyreSizeStr");
		String retVal = getTyreSize();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getTyreSizeStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the vin.
	 */
	public String getVin() {
		logger.entering(CLASSNAME, "getVin");
		logger.exiting(CLASSNAME, "getVin", vin);
		return vin;
	}

	public String getVinStr() {
		logger.entering(CLASSNAME, "getVinStr");
		String retVal = getVin();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getVinStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the vrn.
	 */
	public String getVrn() {
		logger.entering(CLASSNAME, "getVrn");
		logger.exiting(CLASSNAME, "getVrn");
		return vrn;
	}

	/**
	 * @return Returns the vrnCodepage.
	 */
	public Integer getVrnCodepage() {
		logger.entering(CLASSNAME, "getVrnCodepage");
		logger.exiting(CLASSNAME, "getVrnCodepage");
		// Widens the signed byte, so the sign is kept: a raw 0xFF gives -1.
		return new Integer(vrnCodepage);
	}

	public String getVrnCodepageStr() {
		logger.entering(CLASSNAME, "getVrnCodepageStr");
		Integer retVal = getVrnCodepage();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getVrnCodepageStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the vrnNation.
	 */
	public Integer getVrnNation() {
		logger.entering(CLASSNAME, "getVrnNation");
		logger.exiting(CLASSNAME, "getVrnNation");
		return vrnNation;
	}

	public String getVrnNationStr() {
		logger.entering(CLASSNAME, "getVrnNationStr");
		logger.exiting(CLASSNAME, "getVrnNationStr");
		// Calls toString on the boxed int directly, so the result is the plain decimal text of 0
		// to 255.
		return getVrnNation().toString();
	}

	public String getVrnStr() {
		logger.entering(CLASSNAME, "getVrnStr");
		String retVal = getVrn();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getVrnStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the vuPartNumber.
	 */
	public String getVuPartNumber() {
		logger.entering(CLASSNAME, "getVuPartNumber");
		logger.exiting(CLASSNAME, "getVuPartNumber");
		return vuPartNumber;
	}

	/**
	 * @return the sensor extended serial number object
	 */
	public ExtendedSerialNumber getSensorExtendedSerialNumber() {
		return sensorExtendedSerialNumber;
	}

	/**
	 * @return Returns the sensorSerialNumber.
	 */
	public Long getSensorSerialNumber() {
		logger.entering(CLASSNAME, "getSensorSerialNumber");
		logger.exiting(CLASSNAME, "getSensorSerialNumber");
		// Copied from the sensor's extended serial number during create; it is 0 before that.
		return sensorSerialNumber;
	}

	/**
	 * @return Returns the sensorSerialNumberManufacturerCode.
	 */
	public Integer getSensorSerialNumberManufacturerCode() {
		logger.entering(CLASSNAME, "getSensorSerialNumberManufacturerCode");
		logger.exiting(CLASSNAME, "getSensorSerialNumberManufacturerCode");
		return sensorSerialNumberManufacturerCode;
	}

	public String getSensorSerialNumberManufacturerCodeStr() {
		logger.entering(CLASSNAME, "getSensorSerialNumberManufacturerCodeStr");
		Integer retVal = getSensorSerialNumberManufacturerCode();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME,
				"getSensorSerialNumberManufacturerCodeStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the sensorSerialNumberMonth.
	 */
	public Integer getSensorSerialNumberMonth() {
		logger.entering(CLASSNAME, "getSensorSerialNumberMonth");
		logger.exiting(CLASSNAME, "getSensorSerialNumberMonth");
		return sensorSerialNumberMonth;
	}

	public String getSensorSerialNumberMonthStr() {
		logger.entering(CLASSNAME, "getSensorSerialNumberMonthStr");
		Integer retVal = getSensorSerialNumberMonth();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getSensorSerialNumberMonthStr", retValStr);
		return retValStr;
	}

	public String getSensorSerialNumberStr() {
		logger.entering(CLASSNAME, "getSensorSerialNumberStr");
		Long retVal = getSensorSerialNumber();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getSensorSerialNumberStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the sensorSerialNumberType.
	 */
	public Integer getSensorSerialNumberType() {
		logger.entering(CLASSNAME, "getSensorSerialNumberType");
		logger.exiting(CLASSNAME, "getSensorSerialNumberType");
		return sensorSerialNumberType;
	}

	public String getSensorSerialNumberTypeStr() {
		logger.entering(CLASSNAME, "getSensorSerialNumberTypeStr");
		Integer retVal = getSensorSerialNumberType();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getSensorSerialNumberTypeStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the vuSerialNumberManufacturerCode.
	 */
	public Integer getVuSerialNumberManufacturerCode() {
		logger.entering(CLASSNAME, "getVuSerialNumberManufacturerCode");
		logger.exiting(CLASSNAME, "getVuSerialNumberManufacturerCode");
		return vuSerialNumberManufacturerCode;
	}

	public String getVuSerialNumberManufacturerCodeStr() {
		logger.entering(CLASSNAME, "getVuSerialNumberManufacturerCodeStr");
		Integer retVal = getVuSerialNumberManufacturerCode();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getVuSerialNumberManufacturerCodeStr",
				retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the vuSerialNumberMonth.
	 */
	public Integer getVuSerialNumberMonth() {
		logger.entering(CLASSNAME, "getVuSerialNumberMonth");
		logger.exiting(CLASSNAME, "getVuSerialNumberMonth");
		return vuSerialNumberMonth;
	}

	public String getVuSerialNumberMonthStr() {
		logger.entering(CLASSNAME, "getVuSerialNumberMonthStr");
		// The pattern pads to at least four digits with no grouping: a stored 312 gives "0312",
		// and 12345 stays "12345" because nothing is cut off.
		NumberFormat nf = new DecimalFormat("0000");
		Integer retVal = getVuSerialNumberMonth();
		String retValStr = "";
		if (retVal != null) {
			retValStr = nf.format(retVal);
		}
		logger.exiting(CLASSNAME, "getVuSerialNumberMonthStr", retValStr);
		return retValStr;
	}

	/**
	 * @return the vu extended serial number object
	 */
	public ExtendedSerialNumber getVuExtendedSerialNumber() {
		return vuExtendedSerialNumber;
	}

	/**
	 * @return Returns the vuSerialNumber.
	 */
	public String getVuSerialNumberStr() {
		logger.entering(CLASSNAME, "getVuSerialNumberStr");
		// Reads the field directly and autoboxes it, since no boxed getter for the VU serial
		// number is shown here.
		Long retVal = vuSerialNumber;
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getVuSerialNumberStr", retValStr);
		return retValStr;
	}

	/**
	 * @return Returns the w.
	 */
	public Integer getW() {
		logger.entering(CLASSNAME, "getW");
		logger.exiting(CLASSNAME, "getW");
		return w;
	}

	public String getWStr() {
		logger.entering(CLASSNAME, "getWStr");
		Integer retVal = getW();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getWStr", retValStr);
		return retValStr;
	}

	/**
	 * @param data
	 *            byte data
	 * @param cal
	 *            CalibrationRecord object to be filled with data
	 * @return CalibrationRecord
	 */
	public static CalibrationRecord create(final byte[] data,
			final CalibrationRecord cal) throws ParsingException {
		// Wraps the array without copying, so parsing starts at index 0 and uses ByteBuffer's
		// default big-endian order.
		return create(ByteBuffer.wrap(data), cal);
	}

	/**
	 * @param bb  ByteBuffer containing the first 105 bytes of an EF_Calibration
	 *            record
	 * @return    CalibrationRecord object
	 */
	public static CalibrationRecord create(final ByteBuffer bb)
			throws ParsingException {
		// Parses into a freshly constructed record, so the result carries no values from an
		// earlier parse.
		return create(bb, new CalibrationRecord());
	}

	/**
	 * @param bb  ByteBuffer containing the first 105 bytes of an EF_Calibration
	 *            record
	 * @param cal calibration record
	 * @return    CalibrationRecord object
	 */
	public static CalibrationRecord create(final ByteBuffer bb,
			final CalibrationRecord cal) throws ParsingException {
		// Checks before any byte is read, so a null buffer or one with fewer than 105 remaining
		// bytes leaves cal unchanged. When parsing succeeds, the buffer position has moved forward
		// by exactly 105 bytes.
		if ((bb == null) || (bb.remaining() < MIN_EXPECTED_DATASIZE)) {
			throw new ParsingException("DATASIZE_MISMATCH");
		}

		// byte 0
		cal.calibrationPurpose = bb.get() & 0xff;

		/**
		 * VIN structure length 17
		 */
		// bytes 1-17
		cal.vin = StringHelper.getASCIIString(bb, LENGTH_VIN).trim();

		// byte 18
		cal.vrnNation = bb.get() & 0xff;

		// byte 19
		cal.vrnCodepage = bb.get();

		// bytes 20-32
		cal.vrn = StringHelper.getISO8859String(bb, LENGTH_VRN,
				cal.vrnCodepage).trim();

		// bytes 33-38
		cal.w = (bb.getShort() & 0xffff);
		// Each getShort reads two bytes in the buffer's byte order, big-endian unless the caller
		// changed it. The mask keeps the result unsigned: bytes 0x12 0x34 give 4660, and 0xFFFF
		// gives 65535 instead of -1.
		cal.k = (bb.getShort() & 0xffff);
		// The mask is applied before the division, so 0xFFFF gives 65535 / 8 = 8191 and not -1 / 8
		// = 0.
		cal.l = (bb.getShort() & 0xffff) / 8;

		// bytes 39-53
		cal.tyreSize = StringHelper.getASCIIString(bb, LENGTH_TYRE_SIZE).trim();

		// byte 54
		cal.authorisedSpeed = bb.get() & 0xff;

		// bytes 55-57
		cal.oldOdometer = OdometerShort.parseData(bb);

		// bytes 58-60
		cal.newOdometer = OdometerShort.parseData(bb);

		// bytes 61-64
		cal.oldTimeValue = (bb.getInt() & 0xffffffffL) * 1000L;

		// bytes 65-68
		cal.newTimeValue = (bb.getInt() & 0xffffffffL) * 1000L;

		// bytes 69-72
		cal.nextCalibrationDate = (bb.getInt() & 0xffffffffL) * 1000L;

		// bytes 73-88
		cal.vuPartNumber = StringHelper.getASCIIString(bb, LENGTH_VU_PART_NUMBER)
				.trim();

		// bytes 89-96 Vu extended serial number
		cal.vuExtendedSerialNumber = ExtendedSerialNumber
				.create(bb);

		// Copies the VU serial number parts into flat fields, so the per-part getters and the log
		// output work without going through the extended serial number object.
		cal.vuSerialNumber = cal.vuExtendedSerialNumber.getSerialNumber();
		cal.vuSerialNumberMonth = cal.vuExtendedSerialNumber.getMonthYear();
		cal.vuSerialNumberType = cal.vuExtendedSerialNumber.getType();
		cal.vuSerialNumberManufacturerCode = cal.vuExtendedSerialNumber
				.getManufacturerCode();

		// bytes 97-104 Sensor extended serial number
		cal.sensorExtendedSerialNumber = ExtendedSerialNumber
				.create(bb);

		// Copies the sensor serial number parts in the same way, right after the sensor extended
		// serial number has been read from the last eight bytes.
		cal.sensorSerialNumber = cal.sensorExtendedSerialNumber
				.getSerialNumber();
		cal.sensorSerialNumberMonth = cal.sensorExtendedSerialNumber
				.getMonthYear();
		cal.sensorSerialNumberType = cal.sensorExtendedSerialNumber.getType();
		cal.sensorSerialNumberManufacturerCode = cal.sensorExtendedSerialNumber
				.getManufacturerCode();

		// printout contents
		cal.printoutCalibrationRecord();
		// Returns the same instance that was passed in, now filled, so callers may either use the
		// return value or keep their own reference.
		return cal;
	}

	/**
	 * Printout calibration data
	 */
	protected void printoutCalibrationRecord() {
		// Logs every field at FINEST. Each label is joined to its value with no separator, so a w
		// of 500 appears as "w500". The string joins are evaluated even when FINEST logging is
		// switched off.
		logger.entering(CLASSNAME, "printoutCalibrationRecord");
		logger
				.finest("\n**************** Calibration record ****************\n");
		logger.finest("calibrationPurpose" + calibrationPurpose);
		logger.finest("vin" + vin);
		logger.finest("vrnNation" + vrnNation); //$NON-NLS-1$
		logger.finest("vrnCodepage" + vrnCodepage);
		logger.finest("vrn" + vrn);
		logger.finest("w" + w);
		logger.finest("k" + k);
		logger.finest("l" + l);
		logger.finest("tyreSize" + tyreSize);
		logger.finest("authorisedSpeed" + authorisedSpeed);
		logger.finest("oldOdometer" + oldOdometer);
		logger.finest("newOdometer" + newOdometer);
		logger.finest("oldTimeValue" + oldTimeValue);
		logger.finest("newTimeValue" + newTimeValue);
		logger.finest("nextCalibrationDate" + nextCalibrationDate);
		logger.finest("vuPartNumber" + vuPartNumber);
		logger.finest("vuSerialNumber" + vuSerialNumber);
		logger.finest("vuSerialNumberMonth" + vuSerialNumberMonth);
		logger.finest("vuSerialNumberType" + vuSerialNumberType);
		logger.finest("vuSerialNumberManufacturerCode"
				+ vuSerialNumberManufacturerCode);
		logger.finest("sensorSerialNumber" + sensorSerialNumber);
		logger.finest("sensorSerialNumberMonth" + sensorSerialNumberMonth);
		logger.finest("sensorSerialNumberType" + sensorSerialNumberType);
		logger.finest("sensorSerialNumberManufacturerCode"
				+ sensorSerialNumberManufacturerCode);
		logger.finest("calibrationNumber" + calibrationNumber);
		logger.exiting(CLASSNAME, "printoutCalibrationRecord");
	}

	/**
	 * Set calibration number
	 * @param calibrationnumber
	 *            The calibration number to be set
	 */
	public void setCalibrationNumber(int calibrationnumber) {
		logger.entering(CLASSNAME, "setCalibrationNumber");
		logger.exiting(CLASSNAME, "setCalibrationNumber");
		// Only stores the value; create neither reads it nor resets it, so a number set before
		// create survives the parse.
		calibrationNumber = calibrationnumber;
	}

	/**
	 * @return Returns the calibration number
	 */
	public Integer getCalibrationNumber() {
		// Returns 0 unless setCalibrationNumber has been called.
		logger.entering(CLASSNAME, "getCalibrationNumber");
		logger.exiting(CLASSNAME, "getCalibrationNumber");
		return calibrationNumber;
	}

	/**
	 * Get date. Subtract 2 years from next date.
	 * @return Returns the date in seconds since 01.01.1970
	 */
	public String getDate() {
		logger.entering(CLASSNAME, "getDate");
		// Uses the default time zone and calendar, so the hour and the length of the two years
		// follow local rules.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(new Date(getNextCalibrationDate().longValue()));
		// Subtracts two calendar years rather than a fixed number of seconds. When
		// nextCalibrationDate is still 0, the result falls before the epoch and so comes out as a
		// negative second count.
		cal.add(Calendar.YEAR, -2);
		logger.exiting(CLASSNAME, "getDate", Long.toString(cal
				.getTimeInMillis() / 1000));
		// Divides the milliseconds by 1000, so the result is in seconds while nextCalibrationDate
		// is held in milliseconds; for example, 2000 ms two years on gives the matching earlier
		// instant's milliseconds / 1000.
		return Long.toString(cal.getTimeInMillis() / 1000);
	}

	/**
	 * Get date. Subtract 2 years from next date.
	 * @return Returns the date in seconds since 01.01.1970 as a string
	 */
	public String getDateStr() {
		logger.entering(CLASSNAME, "getDateStr");
		// Returns the same second-count text as getDate.
		String retVal = getDate();
		String retValStr = "";
		if (retVal != null) {
			retValStr = retVal.toString();
		}
		logger.exiting(CLASSNAME, "getDateStr", retValStr);
		return retValStr;
	}
}
