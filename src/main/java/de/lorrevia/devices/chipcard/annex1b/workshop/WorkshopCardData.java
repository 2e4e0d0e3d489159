/*
 * Turns the raw elementary files of a workshop card into parsed objects, one generation at a time,
 * by checking with hasData and reading with getData from the inherited card-data store. The
 * application identification file supplies the record counts and lengths that size most other
 * files. So events, faults, driver activity, vehicles, places and specific conditions are parsed
 * only once efApplicationIdentification is set; otherwise they are skipped. The public getters
 * check that the file exists, run parseData for the generation and then return the parsed field.
 */
package de.lorrevia.devices.chipcard.annex1b.workshop;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.Annex1bCommonCardData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfApplicationIdentificationCommon;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfCalibration;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfDriverActivityData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfEventsData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfFaultsData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfPlaces;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfSpecificConditions;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfVehicleUsed;
import de.lorrevia.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.lorrevia.devices.chipcard.annex1b.interfaces.EF_FileId;
import de.lorrevia.devices.chipcard.annex1b.interfaces.GenerationType;
import de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile.EfApplicationIdentification;
import de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile.EfCardDownloadWorkshop;
import de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile.EfIdentificationWorkshop;
import de.lorrevia.devices.chipcard.exception.CommonChipcardException;

/**
 * container for all elementary files of a workshop card
 */
public class WorkshopCardData extends Annex1bCommonCardData implements CardDataInterface {

	/**
	 * parsed elementary file 'calibration '
	 */
	EfCalibration efCalibration = null;
	/**
	 * Holds the parsed application identification; its counts are read by the other parse methods,
	 * so it stays null until parseApplicationIdentification finds data.
	 */
	EfApplicationIdentification efApplicationIdentification = null;

	/**
	 * constructor for created but not filled with data objects
	 */
	public WorkshopCardData() {
		// Empty file name and download date 0; a later driver activity parse then receives 0 as
		// its download date.
		super("", 0);
	}

	/**
	 * @param fileName
	 * @param utcDownloadDate UTC download date
	 */
	public WorkshopCardData(String fileName, long utcDownloadDate) {
		// The download date is kept by the superclass and later handed to the driver activity
		// parser.
		super(fileName, utcDownloadDate);
	}
	
	/**
	 * Only delegates the raw signed data to the superclass, unchanged.
	 */
	@Override
	public void setData(byte[] signedDataRaw) throws CommonChipcardException {
		super.setData(signedDataRaw);
	}

	@Override
	protected void parseApplicationIdentification(GenerationType generation) throws ParsingException {
		if (hasData(EF_FileId.FID_EF_APPLICATION_IDENTIFICATION, generation)) {
			// GEN1 gets the 16-byte parser; any other generation gets the Gen2 subclass, which
			// expects 24 bytes, so a length mismatch raises ParsingException.
			efApplicationIdentification = EfApplicationIdentification.getInstance(generation);
			efApplicationIdentification.parseData(getData(EF_FileId.FID_EF_APPLICATION_IDENTIFICATION, generation), 0);
		}
	}
	
	@Override
	protected void parseIdentification(GenerationType generation) throws ParsingException {
		if (hasData(EF_FileId.FID_EF_IDENTIFICATION, generation)) {
			// The instance does not depend on the generation; only the bytes read are chosen per
			// generation.
			efIdentificationWorkshop = EfIdentificationWorkshop.getInstance();
			efIdentificationWorkshop.parseData(getData(EF_FileId.FID_EF_IDENTIFICATION, generation), 0);
		}
	}
	
	@Override
	protected void parseCalibration(GenerationType generation) throws ParsingException {
		if (hasData(EF_FileId.FID_EF_CALIBRATION, generation)) {
			// Uses the card's own calibration record count when the application identification is
			// available.
			if (efApplicationIdentification != null) {
				efCalibration = EfCalibration.getInstance(generation, efApplicationIdentification.getNoOfCalibrationRecords());
				efCalibration.parseData(getData(EF_FileId.FID_EF_CALIBRATION, generation), 0);
			}
			else {
				// Without application identification, the fixed count 0xFF is passed in its place,
				// so calibration can still be parsed.
				efCalibration = EfCalibration.getInstance(generation, 0xFF);
				efCalibration.parseData(getData(EF_FileId.FID_EF_CALIBRATION, generation), 0);
			}
		}
	}
	
	@Override
	protected void parseCardDownload(GenerationType generation) throws ParsingException {
		if (hasData(EF_FileId.FID_EF_CARD_DOWNLOAD_WORKSHOP, generation)) {
			// Assigns an inherited field, since none is declared in this class.
			efCardDownloadWorkshop = EfCardDownloadWorkshop.getInstance();
			efCardDownloadWorkshop.parseData(getData(EF_FileId.FID_EF_CARD_DOWNLOAD_WORKSHOP, generation), 0);
		}
	}
	
	@Override
	protected void parseEvents(GenerationType generation) throws ParsingException {
		// Events need the count per type, so they are silently skipped when the application
		// identification is missing.
		if (hasData(EF_FileId.FID_EF_EVENTS, generation) && (efApplicationIdentification != null)) {
			efEventsData = EfEventsData.getInstance(efApplicationIdentification.getNoOfEventsPerType());
			efEventsData.parseData(getData(EF_FileId.FID_EF_EVENTS, generation), 0);
		}
	}
	
	@Override
	protected void parseFaults(GenerationType generation) throws ParsingException {
		if (hasData(EF_FileId.FID_EF_FAULTS, generation) && (efApplicationIdentification != null)) {
			efFaultsData = EfFaultsData.getInstance(efApplicationIdentification.getNoOfFaultsPerType());
			efFaultsData.parseData(getData(EF_FileId.FID_EF_FAULTS, generation), 0);
		}
	}
	
	@Override
	protected void parseDriverActivity(GenerationType generation) throws ParsingException {
		if (hasData(EF_FileId.FID_EF_DRIVER_ACTIVITY, generation) && (efApplicationIdentification != null)) {
			// Passes the activity structure length and the download date given at construction.
			efDriverActivityData = EfDriverActivityData.getInstance(efApplicationIdentification.getActivityStructureLength(),
					utcDownloadDate);
			efDriverActivityData.parseData(getData(EF_FileId.FID_EF_DRIVER_ACTIVITY, generation), 0);
		}
	}
	
	@Override
	protected void parseVehicles(GenerationType generation) throws ParsingException {
		if (hasData(EF_FileId.FID_EF_VEHICLES_USED, generation) && (efApplicationIdentification != null)) {
			// Record counts are read as 16 bits in both layouts; only the place and calibration
			// counts change from 8 to 16 bits in Gen2.
			efVehicleUsed = EfVehicleUsed.getInstance(generation, efApplicationIdentification.getNoOfCardVehicleRecords());
			efVehicleUsed.parseData(getData(EF_FileId.FID_EF_VEHICLES_USED, generation), 0);
		}
	}
	
	@Override
	protected void parsePlaces(GenerationType generation) throws ParsingException {
		if (hasData(EF_FileId.FID_EF_PLACES, generation) && (efApplicationIdentification != null)) {
			efPlaces = EfPlaces.getInstance(generation, efApplicationIdentification.getNoOfCardPlaceRecords());
			efPlaces.parseData(getData(EF_FileId.FID_EF_PLACES, generation), 0);
		}
	}
	
	@Override
	protected void parseSpecificConditins(GenerationType generation) throws ParsingException {
		if (hasData(EF_FileId.FID_EF_SPECIFIC_CONDITIONS, generation) && (efApplicationIdentification != null)) {
			// For GEN1 the count is always 2; the Gen2 subclass returns the value read from the
			// file.
			efSpecificConditions = EfSpecificConditions.getInstance(efApplicationIdentification.getNoOfSpecificContitionRecords());
			efSpecificConditions.parseData(getData(EF_FileId.FID_EF_SPECIFIC_CONDITIONS, generation), 0);
		}
	}
	
	/**
	 * Workshop cards set no company activity field here.
	 */
	@Override
	protected void parseCompanyActivity(GenerationType generation) throws ParsingException {
		// do nothing...
	}

	@Override
	public EfApplicationIdentificationCommon getEfApplicationIdentification(GenerationType generation) throws ParsingException {
		if (hasData(EF_FileId.FID_EF_APPLICATION_IDENTIFICATION, generation)) {
			parseData(generation);
			return efApplicationIdentification;
		}
		else {
			return null;
		}
	}


	@Override
	public EfCalibration getEfCalibration(GenerationType generation) throws ParsingException {
		if (hasData(EF_FileId.FID_EF_CALIBRATION, generation)) {
			// Unlike the application identification getter, a missing calibration file raises
			// ParsingException instead of returning null.
			parseData(generation);
			return efCalibration;
		}
		throw new ParsingException("NO_DATA_SET_FOR_EF_CALIBRATION");
	}

	/**
	 * 
	 * @return hash code of card download workshop file
	 */
	@Override
	public byte[] getHashEfCardDownload() {
		// The hash is always taken from the GEN1 card download file, whatever generation was
		// parsed.
		return getHash(EF_FileId.FID_EF_CARD_DOWNLOAD_WORKSHOP, GenerationType.GEN1);
	}


}
