/*
 * Reads a second-generation calibration record from a ByteBuffer into the fields inherited from
 * CalibrationRecord and the GNSS, remote module, ability and seal fields declared here. create
 * first checks the remaining byte count, then consumes every field strictly in its fixed order and
 * width, so each read starts where the previous one ended. Four extended serial numbers are read
 * in turn (VU, sensor, GNSS module, remote module) and split into number, month/year, type and
 * manufacturer code. On success the buffer is left after the fifth seal record.
 */
package de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile.efrecords;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.ExtendedSerialNumber;
import de.lorrevia.devices.digitaltachograph.common.block.common.OdometerShort;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;
import de.lorrevia.devices.digitaltachograph.common.block.technicaldata.SealRecordEuGen2;

import java.nio.ByteBuffer;

/**
 * The Class CalibrationRecordEuGen2
 */
public class CalibrationRecordEuGen2 extends CalibrationRecord {
	/**
	 * Compared only with bb.remaining(); a null or shorter buffer throws DATASIZE_MISMATCH before
	 * any byte is consumed.
	 */
	protected static final int MIN_EXPECTED_DATASIZE = 178;
	protected long gnssSerialNumber = 0;
	protected int gnssSerialNumberMonth = 0;
	protected int gnssSerialNumberType = 0;
	protected int gnssSerialNumberManufacturerCode = 0;
	protected long rcmSerialNumber = 0;
	protected int rcmSerialNumberMonth = 0;
	protected int rcmSerialNumberType = 0;
	protected int rcmSerialNumberManufacturerCode = 0;
	protected int vuAbility = 0;
	protected int numberOfSealRecords = 0;
	/**
	 * Always five slots, all filled by create whatever numberOfSealRecords says.
	 */
	protected SealRecordEuGen2[] sealRecords = new SealRecordEuGen2[5];

	public static CalibrationRecordEuGen2 create(ByteBuffer bb) throws ParsingException {
		if ((bb != null) && (bb.remaining() >= MIN_EXPECTED_DATASIZE)) {
			CalibrationRecordEuGen2 ret = new CalibrationRecordEuGen2();

			// Single bytes are masked to unsigned 0 to 255; strings are read at fixed widths and
			// then trimmed.
			ret.calibrationPurpose = bb.get() & 0xff;
			ret.vin = StringHelper.getASCIIString(bb, 17).trim();
			ret.vrnNation = bb.get() & 0xff;
			// Kept as a signed byte and handed to the string decoder for the registration number
			// read next.
			ret.vrnCodepage = bb.get();
			ret.vrn = StringHelper.getISO8859String(bb, 13, ret.vrnCodepage).trim();
			ret.w = bb.getShort() & 0xffff;
			ret.k = bb.getShort() & 0xffff;
			// Raw value divided by 8 with integer division, e.g. raw 20 gives 2 and raw 7 gives 0.
			ret.l = (bb.getShort() & 0xffff) / 8;
			ret.tyreSize = StringHelper.getASCIIString(bb, 15).trim();
			ret.authorisedSpeed = bb.get() & 0xff;
			ret.oldOdometer = OdometerShort.parseData(bb);
			ret.newOdometer = OdometerShort.parseData(bb);
			// Each 32-bit value is taken as unsigned and multiplied by 1000, e.g. raw 5 becomes
			// 5000; in a long this cannot overflow for any 32-bit input.
			ret.oldTimeValue = (bb.getInt() & 0xFFFFFFFFL) * 1000L;
			ret.newTimeValue = (bb.getInt() & 0xFFFFFFFFL) * 1000L;
			ret.nextCalibrationDate = (bb.getInt() & 0xFFFFFFFFL) * 1000L;
			ret.vuPartNumber = StringHelper.getASCIIString(bb, 16).trim();

			// parse serialnumber of vu
			ret.vuExtendedSerialNumber = ExtendedSerialNumber.create(bb);
			// The VU and sensor keep the ExtendedSerialNumber object as well as its parts, while
			// the GNSS and remote module fields keep only the parts.
			ret.vuSerialNumber = ret.vuExtendedSerialNumber.getSerialNumber();
			ret.vuSerialNumberMonth = ret.vuExtendedSerialNumber.getMonthYear();
			ret.vuSerialNumberType = ret.vuExtendedSerialNumber.getType();
			ret.vuSerialNumberManufacturerCode = ret.vuExtendedSerialNumber.getManufacturerCode();

			// parse serialnumber of sensor
			ret.sensorExtendedSerialNumber = ExtendedSerialNumber.create(bb);
			ret.sensorSerialNumber = ret.sensorExtendedSerialNumber.getSerialNumber();
			ret.sensorSerialNumberMonth = ret.sensorExtendedSerialNumber.getMonthYear();
			ret.sensorSerialNumberType = ret.sensorExtendedSerialNumber.getType();
			ret.sensorSerialNumberManufacturerCode = ret.sensorExtendedSerialNumber.getManufacturerCode();

			// parse serialnumber of gnss module
			ExtendedSerialNumber eSerialNumber = ExtendedSerialNumber.create(bb);
			ret.gnssSerialNumber = eSerialNumber.getSerialNumber();
			ret.gnssSerialNumberMonth = eSerialNumber.getMonthYear();
			ret.gnssSerialNumberType = eSerialNumber.getType();
			ret.gnssSerialNumberManufacturerCode = eSerialNumber.getManufacturerCode();

			// parse serialnumber of remote card module
			eSerialNumber = ExtendedSerialNumber.create(bb);
			ret.rcmSerialNumber = eSerialNumber.getSerialNumber();
			ret.rcmSerialNumberMonth = eSerialNumber.getMonthYear();
			ret.rcmSerialNumberType = eSerialNumber.getType();
			ret.rcmSerialNumberManufacturerCode = eSerialNumber.getManufacturerCode();

			// parse vu ability
			ret.vuAbility = bb.get() & 0xff;
			// parse number of sealRecords
			ret.numberOfSealRecords = bb.get() & 0xff;
			// parse seal records
			// read also, if less are valid
			for (int i = 0; i < 5; i++) {
				// Each call advances bb by one seal record, so all five are consumed and the
				// returned position lies after them.
				ret.sealRecords[i] = SealRecordEuGen2.create(bb);
			}

			// Reached only when every read succeeded.
			ret.printoutCalibrationRecord();
			return ret;

		} else {
			throw new ParsingException("DATASIZE_MISMATCH");
		}

	}
}
