/*
 * Parses a first-generation technical data block from a byte array and exposes its contents
 * through getters. parseData wraps the array and checks a two-byte identifier at the start offset.
 * It then reads, in a fixed order, the manufacturer name and address with their codepages, the VU
 * identification, one sensor paired record, a counted list of calibration records and a trailing
 * signature. Finally it copies the consumed bytes into blockData, sets dataParsed and returns the
 * end offset. The serial-number getters delegate to objects set only by parsing. The generation,
 * ability and record-list methods return fixed defaults that the second-generation subclass
 * overrides.
 */
package de.lorrevia.devices.digitaltachograph.common.block.technicaldata;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.CommonBlockData;
import de.lorrevia.devices.digitaltachograph.common.block.common.ExtendedSerialNumber;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;
import java.util.List;

public class TechnicalDataBlock extends CommonBlockData
{
  /*
   * Constants (see Spec)
   */

  private final static int SID_TREP               = 0x7605;
  /**
   * Field widths in bytes for this layout. The second-generation subclass keeps its own set, which
   * differs only in a 16-byte approval number.
   */
  private final static int LENGTH_APPROVAL_NUMBER = 8;
  private final static int LENGTH_SOFTWARE_VERSION = 4;
  private final static int LENGTH_NAME            = 35;
  private final static int LENGTH_PART_NUMBER     = 16;

  /*
   * Fields
   */

  protected int     manufacturerNameCodepage;
  protected String  manufacturerName;
  protected int     manufacturerAddressCodepage;
  protected String  manufacturerAddress;
  protected String  vuPartNumber;

  protected ExtendedSerialNumber vuExtendedSerialNumber;

  protected String  vuSoftwareVersion;
  protected long    vuSoftInstallationdate;
  protected long    manufacturingDate;
  protected String  vuApprovalNumber;

  /**
   * Copied out of the single SensorPairedRecord read during parsing.
   */
  protected ExtendedSerialNumber sensorExtendedSerialNumber;

  protected String  sensorApprovalNumber;
  protected long    sensorPairingDate;

  protected int noOfCalibrationRecords;
  protected CalibrationRecord[] calibrationRecords;


  /**
   * isEUTacho goes to the base class and later decides the trailer layout in parseData. The
   * serial-number objects and the calibration array stay null until parseData runs.
   */
  public TechnicalDataBlock(boolean isEUTacho)
  {
    super(isEUTacho);

    manufacturerNameCodepage    = 0;
    manufacturerName            = "";
    manufacturerAddressCodepage = 0;
    manufacturerAddress         = "";
    vuPartNumber                = "";

    vuSoftwareVersion           = "";
    vuSoftInstallationdate      = 0;
    manufacturingDate           = 0;
    vuApprovalNumber            = "";

    sensorApprovalNumber        = "";
    sensorPairingDate           = 0;

    noOfCalibrationRecords      = 0;
  }

  /*
   * Getters
   */

  public CalibrationRecord[] getCalibrationRecords()
  {
    return calibrationRecords;
  }

  public String getManufacturerAddress()
  {
    return manufacturerAddress;
  }

  public int getManufacturerAddressCodepage()
  {
    return manufacturerAddressCodepage;
  }

  public String getManufacturerName()
  {
    return manufacturerName;
  }

  public int getManufacturerNameCodepage()
  {
    return manufacturerNameCodepage;
  }

  public long getManufacturingDate()
  {
    return manufacturingDate;
  }

  public int getNoOfCalibrationRecords()
  {
    return noOfCalibrationRecords;
  }

  public String getSensorApprovalNumber()
  {
    return sensorApprovalNumber;
  }

  public long getSensorPairingDate()
  {
    return sensorPairingDate;
  }

  public ExtendedSerialNumber getSensorExtendedSensorSerialNumber()
  {
    return sensorExtendedSerialNumber;
  }

  /**
   * This getter, like the other serial-number getters below, dereferences an object set only by
   * parseData, so calling it earlier throws NullPointerException.
   */
  public long getSensorSerialNumber()
  {
    return sensorExtendedSerialNumber.getSerialNumber();
  }

  public int getSensorSerialNumberManufacturerCode()
  {
    return sensorExtendedSerialNumber.getManufacturerCode();
  }

  public int getSensorSerialNumberMonth()
  {
    return sensorExtendedSerialNumber.getMonthYear();
  }

  public int getSensorSerialNumberType()
  {
    return sensorExtendedSerialNumber.getType();
  }

  public String getVuApprovalNumber()
  {
    return vuApprovalNumber;
  }

  public String getVuPartNumber()
  {
    return vuPartNumber;
  }

  public ExtendedSerialNumber getVuExtendedSensorSerialNumber()
  {
    return vuExtendedSerialNumber;
  }

  public long getVuSerialNumber()
  {
    return vuExtendedSerialNumber.getSerialNumber();
  }

  public int getVuSerialNumberManufacturerCode()
  {
    return vuExtendedSerialNumber.getManufacturerCode();
  }

  public int getVuSerialNumberMonth()
  {
    return vuExtendedSerialNumber.getMonthYear();
  }

  public int getVuSerialNumberType()
  {
    return vuExtendedSerialNumber.getType();
  }

  public long getVuSoftInstallationdate()
  {
    return vuSoftInstallationdate;
  }

  public String getVuSoftwareVersion()
  {
    return vuSoftwareVersion;
  }

  public int parseData(byte[] data, int start) throws ParsingException
  {
    ByteBuffer bb = ByteBuffer.wrap(data);

    // Reading starts at start, not at zero, so several blocks can share one array.
    bb.position(start);

    bb.mark();

    int sidTrep = bb.getShort();

    // A mismatch means the bytes at start are not this block type.
    if (sidTrep != SID_TREP)
    {
      throw new ParsingException("WRONG_SID_TREP_FOR_TECHNICAL_DATA");
    }

    manufacturerNameCodepage    = bb.get();
    // Each text field is a fixed 35-byte slot, decoded with the codepage byte read just before it
    // and then trimmed of padding.
    manufacturerName            = StringHelper.getISO8859String(bb,
                                                                LENGTH_NAME,
                                                                (byte) manufacturerNameCodepage)
                                    .trim();
    manufacturerAddressCodepage = bb.get();
    manufacturerAddress         = StringHelper.getISO8859String(bb,
                                                                LENGTH_NAME,
                                                                (byte) manufacturerAddressCodepage)
                                    .trim();
    vuPartNumber                = StringHelper.getASCIIString(bb, LENGTH_PART_NUMBER).trim();
    vuExtendedSerialNumber      = ExtendedSerialNumber.create(bb);
    vuSoftwareVersion           = StringHelper.getASCIIString(bb, LENGTH_SOFTWARE_VERSION).trim();
    
    // Both dates are unsigned 32-bit values widened to long, so a value with its top bit set stays
    // positive.
    vuSoftInstallationdate      = (bb.getInt() & 0xFFFFFFFFL);
    manufacturingDate           = (bb.getInt() & 0xFFFFFFFFL);
    vuApprovalNumber            = StringHelper.getASCIIString(bb, LENGTH_APPROVAL_NUMBER).trim();
    
    // The paired sensor comes right after the VU approval number, and its three values are copied
    // into this block's own fields.
    SensorPairedRecord pairedRecord = new SensorPairedRecord();
    pairedRecord = SensorPairedRecord.create(bb);
    sensorExtendedSerialNumber = pairedRecord.getSensorSerialNumber();
    sensorApprovalNumber       = pairedRecord.getSensorApprovalNumber().trim();
    sensorPairingDate          = pairedRecord.getSensorPairingDate();
    

    // The count is one unsigned byte, from 0 to 255: a byte of 0x80 gives 128, not -128. A count
    // of zero gives an empty array, not null.
    noOfCalibrationRecords = bb.get() & 0xFF;

    calibrationRecords = new CalibrationRecord[noOfCalibrationRecords];
    for (int i = 0; i < noOfCalibrationRecords; i++)
    {
      calibrationRecords[i] = CalibrationRecord.create(bb);
    }

    // The trailer depends on isEUTacho. EU blocks end with a 128-byte signature; other blocks end
    // with 38 bytes of ncmData followed by a 64-byte signature.
    if (this.isEUTacho)
    {
      signature = new byte[128];
      bb.get(signature);
    } else
    {
      ncmData = new byte[38];

      bb.get(ncmData);

      signature = new byte[64];
      bb.get(signature);
    }

    // The length covers everything read since start. Rewinding and reading that many bytes again
    // copies the raw block and leaves the position back at the end.
    blockData = new byte[bb.position() - start];

    bb.position(start);
    bb.get(blockData);

    dataParsed = true;

    // Returns the absolute offset just past this block, which a caller can use as the start of the
    // next block.
    return bb.position();
  }

  public int getVuGeneration()
  {
    return 1;
  }

  public int getVuAbility()
  {
    return 0;
  }

  public List<SensorPairedRecordEuGen2> getVuSensorPairedRecords()
  {
    return null;
  }

  public List<SensorExternalGNSSCoupledRecordEuGen2> getVuSensorExternalGNSSCoupledRecords()
  {
    return null;
  }

}
