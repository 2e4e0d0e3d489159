/*
 * Builds the driver-card view of an Annex 1B card download. Each parse hook checks whether bytes
 * for one elementary file and generation are present, creates the matching parser through its
 * factory, and parses from offset 0 into a field inherited from Annex1bCommonCardData. Application
 * identification is the shared state the other files depend on: events, faults, driver activity,
 * vehicles used, places and specific conditions take their record counts or structure length from
 * it. Those hooks are skipped while it is null, so it must be parsed before them. The company
 * activity and calibration hooks do nothing for this card type.
 */
package de.lorrevia.devices.chipcard.annex1b.drivercard;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.Annex1bCommonCardData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfApplicationIdentificationCommon;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfDriverActivityData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfEventsData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfFaultsData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfPlaces;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfSpecificConditions;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfVehicleUsed;
import de.lorrevia.devices.chipcard.annex1b.drivercard.elementaryfile.EfApplicationIdentification;
import de.lorrevia.devices.chipcard.annex1b.drivercard.elementaryfile.EfCardDownloadDriver;
import de.lorrevia.devices.chipcard.annex1b.drivercard.elementaryfile.EfIdentificationDriver;
import de.lorrevia.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.lorrevia.devices.chipcard.annex1b.interfaces.EF_FileId;
import de.lorrevia.devices.chipcard.annex1b.interfaces.GenerationType;
import de.lorrevia.devices.chipcard.exception.CommonChipcardException;

public class DriverCardData extends Annex1bCommonCardData implements CardDataInterface{

  public DriverCardData(){
    super("", 0L);
  }
  
  public DriverCardData(String filename, long downloadTime){
    super(filename, downloadTime);
  }

  @Override
  protected void parseApplicationIdentification(GenerationType gen) throws ParsingException{
    if(hasData(EF_FileId.FID_EF_APPLICATION_IDENTIFICATION, gen)){
      // The factory returns the 15-byte first-generation layout for GEN1 and the 22-byte
      // second-generation subclass for any other generation, so the counts used by the hooks below
      // match the card's generation.
      efApplicationIdentification = EfApplicationIdentification.getInstance(gen);
      efApplicationIdentification.parseData(getData(EF_FileId.FID_EF_APPLICATION_IDENTIFICATION, gen), 0);
    }
  }

  @Override
  protected void parseCardDownload(GenerationType gen) throws ParsingException{
    if(hasData(EF_FileId.FID_EF_CARD_DOWNLOAD_DRIVER, gen)){
      // Here the generation only selects which bytes to read; EfCardDownloadDriver has a single
      // factory and detects its optional checksum block itself while parsing.
      efCardDownloadDriver = EfCardDownloadDriver.getInstance();
      efCardDownloadDriver.parseData(getData(EF_FileId.FID_EF_CARD_DOWNLOAD_DRIVER, gen), 0);
    }
  }

  @Override
  protected void parseIdentification(GenerationType gen) throws ParsingException{
    if(hasData(EF_FileId.FID_EF_IDENTIFICATION, gen)){
      efIdentificationDriver = EfIdentificationDriver.getInstance();
      efIdentificationDriver.parseData(getData(EF_FileId.FID_EF_IDENTIFICATION, gen), 0);
    }
  }

  @Override
  protected void parseEvents(GenerationType gen) throws ParsingException{
    // The events parser is sized by NoOfEventsPerType from application identification; without
    // that object the record layout is unknown, so the file is left unparsed.
    if(hasData(EF_FileId.FID_EF_EVENTS, gen) && efApplicationIdentification != null){
      efEventsData = EfEventsData.getInstance(efApplicationIdentification.getNoOfEventsPerType());
      efEventsData.parseData(getData(EF_FileId.FID_EF_EVENTS, gen), 0);
    }
  }

  @Override
  protected void parseFaults(GenerationType gen) throws ParsingException{
    if(hasData(EF_FileId.FID_EF_FAULTS, gen) && efApplicationIdentification != null){
      efFaultsData = EfFaultsData.getInstance(efApplicationIdentification.getNoOfFaultsPerType());
      efFaultsData.parseData(getData(EF_FileId.FID_EF_FAULTS, gen), 0);
    }
  }

  @Override
  protected void parseDriverActivity(GenerationType gen) throws ParsingException{
    if(hasData(EF_FileId.FID_EF_DRIVER_ACTIVITY, gen) && efApplicationIdentification != null){
      // Activity data needs both the activity structure length and utcDownloadDate, the inherited
      // download date, passed at construction.
      efDriverActivityData = EfDriverActivityData.getInstance(efApplicationIdentification.getActivityStructureLength(), utcDownloadDate);
      efDriverActivityData.parseData(getData(EF_FileId.FID_EF_DRIVER_ACTIVITY, gen), 0);
    }
  }

  @Override
  protected void parseVehicles(GenerationType gen) throws ParsingException{
    if(hasData(EF_FileId.FID_EF_VEHICLES_USED, gen) && efApplicationIdentification != null){
      // The vehicles and places parsers also receive the generation, alongside the record counts
      // from the generation-specific application identification.
      efVehicleUsed = EfVehicleUsed.getInstance(gen, efApplicationIdentification.getNoOfCardVehicleRecords());
      efVehicleUsed.parseData(getData(EF_FileId.FID_EF_VEHICLES_USED, gen), 0);
    }
  }

  @Override
  protected void parsePlaces(GenerationType gen) throws ParsingException{
    if(hasData(EF_FileId.FID_EF_PLACES, gen) && efApplicationIdentification != null){
      efPlaces = EfPlaces.getInstance(gen, efApplicationIdentification.getNoOfCardPlaceRecords());
      efPlaces.parseData(getData(EF_FileId.FID_EF_PLACES, gen), 0);
    }
  }

  @Override
  protected void parseCompanyActivity(GenerationType gen) throws ParsingException{
    // not needed for driver card
  }

  @Override
  protected void parseCalibration(GenerationType gen) throws ParsingException{
    // not needed for driver card

  }

  @Override
  public EfApplicationIdentificationCommon getEfApplicationIdentification(GenerationType gen) throws ParsingException{
    if(hasData(EF_FileId.FID_EF_APPLICATION_IDENTIFICATION, gen)){
      // Runs parseData for this generation before returning the field; returns null when the card
      // holds no application identification bytes for gen.
      parseData(gen);
      return this.efApplicationIdentification;
    }
    return null;
  }

  @Override
  protected void parseSpecificConditins(GenerationType gen) throws ParsingException{
    if(hasData(EF_FileId.FID_EF_SPECIFIC_CONDITIONS, gen) && efApplicationIdentification != null){
      // For GEN1 this count is the fixed 56 from EfApplicationIdentification; the
      // second-generation subclass returns the value read from the card.
      efSpecificConditions = EfSpecificConditions.getInstance(efApplicationIdentification.getNoOfSpecificContitionRecords());
      efSpecificConditions.parseData(getData(EF_FileId.FID_EF_SPECIFIC_CONDITIONS, gen), 0);
    }
  }

  @Override
  public byte[] getHashEfCardDownload(){
    // The hash is always taken over the first-generation card download file, whichever generations
    // the card holds.
    return getHash(EF_FileId.FID_EF_CARD_DOWNLOAD_DRIVER, GenerationType.GEN1);
  }

  @Override
  public void setData(byte[] data) throws CommonChipcardException{
    super.setData(data);
  }
}
