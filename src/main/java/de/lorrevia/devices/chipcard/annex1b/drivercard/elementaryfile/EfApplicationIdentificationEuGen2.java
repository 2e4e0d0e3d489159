package de.lorrevia.devices.chipcard.annex1b.drivercard.elementaryfile;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

import java.nio.ByteBuffer;

/**
 * The data consist of following information.
 * <li> TypeOfTachographCardId (1)
 * <li> CardStructureVersion (2)
 * <li> NoOfEventsPerType (1)
 * <li> NoOfFaultsPerType (1)
 * <li> ActivityStructureLength (2)
 * <li> NoOfCardVehicleRecords (2)
 * <li> NoOfCardPlaceRecords (2)
 * <li> NoOfGNSSAccumulatedSourceRecords (2)
 * <li> NoOfSpecificConditionRecords (2)
 * <li> NoOfCardVehicleUnitRecords (2)
 */
public class EfApplicationIdentificationEuGen2 extends EfApplicationIdentification{

  /**
   * This field hides the parent's DATALEN. The block has 5 header bytes plus 17 data bytes:
   * 1+2+1+1+2+2+2+2+2+2.
   */
  private int DATALEN = 22;

  protected int noOfGnssRecords = 0;
  protected int noOfSpecificContitionRecords = 0;
  protected int noOfCardVehicleUnitRecords = 0;
  
  public EfApplicationIdentificationEuGen2(){
    super();
  }
  
  @Override
  public int parseData(byte[] data, int parseposition) throws ParsingException{
    if(data != null && data.length == DATALEN){
      ByteBuffer bb = ByteBuffer.wrap(data);
      bb.position(parseposition);
      // offset the given position to start at the beginning of this datablock
      bb.mark(); // set a mark on this position

      int fid = bb.getShort();
      if(fid != EF_ID){
        throw new ParsingException("WRONG_FID_TREP_FOR_EF_APPLICATION_IDENTIFICATION");
      }

      bb.get();
      int len = bb.getShort();
      // The length field must be 17 here.
      if(len + 5 != DATALEN){ // FID 2 byte + height 1 byte + size of lenght 2 byte
        throw new ParsingException("DATASIZE_MISMATCH");
      }

      this.typeOfTachographCardId = 0xff & bb.get();
      this.cardStructureVersion = 0xffff & bb.getShort();
      this.noOfEventsPerType = 0xff & bb.get();
      this.noOfFaultsPerType = 0xff & bb.get();
      this.activityStructureLength = 0xffff & bb.getShort();
      this.noOfCardVehicleRecords = 0xffff & bb.getShort();
      // The place record count is two bytes here, but one byte in the Gen1 layout.
      this.noOfCardPlaceRecords = 0xffff & bb.getShort();
      this.noOfGnssRecords = 0xffff & bb.getShort();
      this.noOfSpecificContitionRecords = 0xffff & bb.getShort();
      this.noOfCardVehicleUnitRecords = 0xffff & bb.getShort();
      // Returns 22 when parsing starts at 0.
      return bb.position();
    } else{
      throw new ParsingException("DATASIZE_MISMATCH");
    }
  }  
  
  public int getNoOfGnssRecords(){
    return noOfGnssRecords;
  }
  
  @Override
  public int getNoOfSpecificContitionRecords(){
    return noOfSpecificContitionRecords;
  }

  public int getNoOfCardVehicleUnitRecords(){
    return noOfCardVehicleUnitRecords;
  }  
  
}
