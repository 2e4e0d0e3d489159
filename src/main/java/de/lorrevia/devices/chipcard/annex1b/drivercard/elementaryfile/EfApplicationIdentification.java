/*
 * Parses the application identification file of a driver card, whose record counts size the other
 * driver-card parsers. getInstance picks this first-generation layout for GEN1 and
 * EfApplicationIdentificationEuGen2 otherwise. parseData checks the file id and length header,
 * then fills the count fields that the getters expose.
 */
package de.lorrevia.devices.chipcard.annex1b.drivercard.elementaryfile;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfApplicationIdentificationCommon;
import de.lorrevia.devices.chipcard.annex1b.interfaces.GenerationType;

import java.nio.ByteBuffer;

/**
 * The data consist of following information. <li> TypeOfTachographCardId (1) <li>
 * CardStructureVersion (2) <li> NoOfEventsPerType (1) <li>
 * NoOfFaultsPerType (1) <li> ActivityStructureLength (2) <li>
 * NoOfCardVehicleRecords (2) <li> NoOfCardPlaceRecords (1)
 */
public class EfApplicationIdentification extends EfApplicationIdentificationCommon{

  protected static final int EF_ID = 0x0501;

  /**
   * Expected total size: 5 header bytes (2 FID, 1 skipped byte, 2 length) plus the 10 content
   * bytes listed above.
   */
  private int DATALEN = 15;

  protected int noOfEventsPerType = 0;
  protected int noOfFaultsPerType = 0;
  protected int activityStructureLength = 0;
  protected int noOfCardVehicleRecords = 0;
  protected int noOfCardPlaceRecords = 0;

  protected EfApplicationIdentification(){
  }

  public static final EfApplicationIdentification getInstance(GenerationType gen){
    EfApplicationIdentification efApplicationIdentification;

    if(gen == GenerationType.GEN1){
      efApplicationIdentification = new EfApplicationIdentification();
    } else{
      efApplicationIdentification = new EfApplicationIdentificationEuGen2();
    }
    return efApplicationIdentification;
  }

  @Override
  public int parseData(byte[] data, int parseposition) throws ParsingException{
    // The array must be exactly 15 bytes; null or any other size throws DATASIZE_MISMATCH.
    if(data != null && data.length == DATALEN){
      ByteBuffer bb = ByteBuffer.wrap(data);
      bb.position(parseposition);
      // offset the given position to start at the beginning of this datablock
      bb.mark(); // set a mark on this position

      int fid = bb.getShort();
      if(fid != EF_ID){
        throw new ParsingException("WRONG_FID_TREP_FOR_EF_APPLICATION_IDENTIFICATION");
      }

      // The byte between FID and length is skipped without checking.
      bb.get();
      int len = bb.getShort();
      // For a 15-byte file the length field must read 10.
      if(len + 5 != DATALEN){ // FID 2 byte + height 1 byte + size of lenght 2 byte
        throw new ParsingException("DATASIZE_MISMATCH");
      }

      // Masking turns the signed values from ByteBuffer into unsigned ones, e.g. byte 0xC8 gives
      // 200 rather than -56.
      this.typeOfTachographCardId = 0xff & bb.get();
      this.cardStructureVersion = 0xffff & bb.getShort();
      this.noOfEventsPerType = 0xff & bb.get();
      this.noOfFaultsPerType = 0xff & bb.get();
      this.activityStructureLength = 0xffff & bb.getShort();
      this.noOfCardVehicleRecords = 0xffff & bb.getShort();
      this.noOfCardPlaceRecords = 0xff & bb.get();

      // From position 0 this returns 15, the offset just past the file.
      return bb.position();
    } else{
      throw new ParsingException("DATASIZE_MISMATCH");
    }
  }

  public int getNoOfEventsPerType(){
    return noOfEventsPerType;
  }

  public int getNoOfFaultsPerType(){
    return noOfFaultsPerType;
  }

  public int getActivityStructureLength(){
    return activityStructureLength;
  }

  public int getNoOfCardVehicleRecords(){
    return noOfCardVehicleRecords;
  }

  public int getNoOfCardPlaceRecords(){
    return noOfCardPlaceRecords;
  }

  /**
   * @return 8*7 = 56 fix size
   */
  public int getNoOfSpecificContitionRecords(){
    // First-generation files carry no specific-condition count, so a fixed 56 is returned; the
    // second-generation subclass overrides this with the parsed value.
    return 8 * 7;
  }
}
