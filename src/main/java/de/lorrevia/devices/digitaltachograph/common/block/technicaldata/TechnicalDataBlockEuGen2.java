/*
 * Parses the second-generation layout of the technical data block, reusing the parent's fields and
 * getters. The block is a series of sections, each preceded by a header read through RecordArray
 * that gives a record count and a record size. The sections are VU identification, paired sensors,
 * externally coupled GNSS records and calibrations, then card, ITS-consent and power-interruption
 * sections that are skipped, and finally a signature. Calibration records with purpose 3 or 4 pass
 * their registration nation to the OverviewBlock given at construction, so that block must be
 * non-null before parsing.
 */
package de.lorrevia.devices.digitaltachograph.common.block.technicaldata;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.ExtendedSerialNumber;
import de.lorrevia.devices.digitaltachograph.common.block.common.RecordArray;
import de.lorrevia.devices.digitaltachograph.common.block.common.RecordType;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;
import de.lorrevia.devices.digitaltachograph.common.block.overview.OverviewBlock;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class TechnicalDataBlockEuGen2 extends TechnicalDataBlock
{
  /*
   * Constants (see Spec)
   */

  private final static int SID_TREP               = 0x7625;
  private final static int LENGTH_APPROVAL_NUMBER = 16;
  private final static int LENGTH_SOFTWARE_VERSION = 4;
  private final static int LENGTH_NAME            = 35;
  private final static int LENGTH_PART_NUMBER     = 16;

  /*
   * Fields
   */
  protected int cardGeneration;
  protected int vuGeneration;
  protected int vuAbility;
  /**
   * Both lists are created empty in the constructor and only appended to by parseData, so parsing
   * the same instance twice adds to the earlier entries.
   */
  protected List<SensorPairedRecordEuGen2> vuSensorPairedRecords;
  protected List<SensorExternalGNSSCoupledRecordEuGen2> vuSensorExternalGNSSCoupledRecords;
  
  protected OverviewBlock overView;

  public TechnicalDataBlockEuGen2(OverviewBlock overView)
  {
    // This layout is always EU, so the inherited isEUTacho flag is true.
    super(true);

    cardGeneration               = 0;
    vuGeneration                 = 0;
    vuAbility                    = 0;
    vuSensorPairedRecords        = new ArrayList<>();
    vuSensorExternalGNSSCoupledRecords = new ArrayList<>();
    this.overView                = overView;
  }

  @Override
  public int parseData(byte[] data, int start) throws ParsingException
  {
    ByteBuffer bb = ByteBuffer.wrap(data);

    bb.position(start);

    bb.mark();

    int sidTrep = bb.getShort();

    if (sidTrep != SID_TREP)
    {
      throw new ParsingException("WRONG_SID_TREP_FOR_TECHNICAL_DATA");
    }

    // The identification fields are read as one fixed sequence after their section header is
    // consumed.
    RecordArray record = RecordArray.read(bb, RecordType.VU_IDENTIFICATION);
    manufacturerNameCodepage    = bb.get();
    manufacturerName            = StringHelper.getISO8859String(bb, LENGTH_NAME,
                                                                (byte) manufacturerNameCodepage).trim();
    manufacturerAddressCodepage = bb.get();
    manufacturerAddress         = StringHelper.getISO8859String(bb, LENGTH_NAME,
                                                                (byte) manufacturerAddressCodepage).trim();
    vuPartNumber                = StringHelper.getASCIIString(bb, LENGTH_PART_NUMBER).trim();
    vuExtendedSerialNumber      = ExtendedSerialNumber.create(bb);
    vuSoftwareVersion           = StringHelper.getASCIIString(bb, LENGTH_SOFTWARE_VERSION).trim();
    
    vuSoftInstallationdate      = (bb.getInt() & 0xFFFFFFFFL);
    manufacturingDate           = (bb.getInt() & 0xFFFFFFFFL);
    vuApprovalNumber            = StringHelper.getASCIIString(bb, LENGTH_APPROVAL_NUMBER).trim();
    // Generation and ability are single unsigned bytes (0 to 255), read right after the 16-byte
    // approval number.
    vuGeneration                = bb.get() & 0xFF;
    vuAbility                   = bb.get() & 0xFF;

    record = RecordArray.read(bb, RecordType.SENSOR_PAIRED_RECORD);
    SensorPairedRecordEuGen2 pairedRecord = new SensorPairedRecordEuGen2();
    // After the loop, pairedRecord holds the last record read, so the inherited single-sensor
    // fields describe the last paired sensor. With a count of zero they keep the empty defaults of
    // the instance created above.
    for (int i = 0; i < record.getNoOfRecords(); i++) {
      pairedRecord = SensorPairedRecordEuGen2.create(bb);
      vuSensorPairedRecords.add(pairedRecord);
    }
    sensorExtendedSerialNumber = pairedRecord.getSensorSerialNumber();
    sensorApprovalNumber       = pairedRecord.getSensorApprovalNumber().trim();
    sensorPairingDate          = pairedRecord.getSensorPairingDate();

    record = RecordArray.read(bb, RecordType.SENSOR_EXTERNAL_GNSS_COUPLED_RECORD);
    for (int i = 0; i < record.getNoOfRecords(); i++) {
      vuSensorExternalGNSSCoupledRecords.add(SensorExternalGNSSCoupledRecordEuGen2.create(bb));
    }

    record = RecordArray.read(bb, RecordType.VU_CALIBRATION_RECORD);
    // The count comes from the section header, not from a single byte as in the first-generation
    // layout.
    noOfCalibrationRecords = record.getNoOfRecords();
    calibrationRecords = new CalibrationRecord[noOfCalibrationRecords];
    for (int i = 0; i < noOfCalibrationRecords; i++)
    {
      calibrationRecords[i] = CalibrationRecordEuGen2.create(bb);
      // Purposes 3 and 4 update the overview's registration nation, once for each matching record,
      // in file order.
      if ((calibrationRecords[i].calibrationPurpose == 4)
        || (calibrationRecords[i].calibrationPurpose == 3)) {
        overView.updateRegistrationNation(calibrationRecords[i].vrnNation);
      }
    }

    // Sections that are not kept are skipped by moving forward count times size bytes; for
    // example, 3 records of 10 bytes move the position by 30.
    record = RecordArray.read(bb, RecordType.VU_CARD_RECORD);
    bb.position(bb.position() + (record.getNoOfRecords() * record.getRecordSize()));

    record = RecordArray.read(bb, RecordType.VU_ITS_CONSENT_RECORD);
    bb.position(bb.position() + (record.getNoOfRecords() * record.getRecordSize()));

    record = RecordArray.read(bb, RecordType.VU_POWER_SUPPLY_INTERRUPTION_RECORD);
    bb.position(bb.position() + (record.getNoOfRecords() * record.getRecordSize()));

    record = RecordArray.read(bb, RecordType.SIGNATURE);
    // The signature length is the record size from its header, not a fixed value.
    signature = new byte[record.getRecordSize()];
    bb.get(signature);
        
    // As in the parent, the bytes consumed since start are copied into blockData, and the returned
    // position is the offset just past the block.
    blockData = new byte[bb.position() - start];

    bb.position(start);
    bb.get(blockData);

    dataParsed = true;

    return bb.position();
  }

   @Override
  public int getVuGeneration()
  {
    return vuGeneration;
  }

  @Override
   public int getVuAbility()
  {
    return vuAbility;
  }

  @Override
  public List<SensorPairedRecordEuGen2> getVuSensorPairedRecords()
  {
    return vuSensorPairedRecords;
  }

  @Override
   public List<SensorExternalGNSSCoupledRecordEuGen2> getVuSensorExternalGNSSCoupledRecords()
  {
    return vuSensorExternalGNSSCoupledRecords;
  }
}
