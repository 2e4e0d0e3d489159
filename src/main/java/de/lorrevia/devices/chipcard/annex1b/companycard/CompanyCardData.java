/*
 * Company card variant of the annex 1b card data, where only application identification and
 * company activity are parsed; all other parse hooks are empty overrides. Application
 * identification must be parsed first, because company activity is sized by its record count and
 * is skipped while efApplicationIdentification is null. getEfApplicationIdentification runs
 * parseData(generation) of the base class before returning the stored object.
 */
package de.lorrevia.devices.chipcard.annex1b.companycard;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.Annex1bCommonCardData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfApplicationIdentificationCommon;
import de.lorrevia.devices.chipcard.annex1b.companycard.elementaryfile.EfApplicationIdentification;
import de.lorrevia.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.lorrevia.devices.chipcard.annex1b.interfaces.EF_FileId;
import de.lorrevia.devices.chipcard.annex1b.interfaces.GenerationType;
import de.lorrevia.devices.chipcard.exception.CommonChipcardException;

/**
 * Class to hold and parse the relevant files of an annex 1b company card
 */

public class CompanyCardData extends Annex1bCommonCardData implements CardDataInterface {

    /**
     * Set only by parseApplicationIdentification; stays null until that runs or when the file is
     * absent for the generation.
     */
    private EfApplicationIdentification efApplicationIdentification = null;

    /**
     * Constructor
     */
    public CompanyCardData() {
        // Empty file name and zero UTC seconds.
        super("", 0);
    }

    /**
     * Constructor
     * 
     * @param fileName   filename or description (if exists)
     * @param utcTimeSec UTC seconds from the calling download process.
     */
    public CompanyCardData(String fileName, long utcTimeSec) {
        super(fileName, utcTimeSec);
    }

    @Override
    public void setData(final byte[] data) throws CommonChipcardException {
        super.setData(data);
    }

    @Override
    protected void parseApplicationIdentification(GenerationType generation) throws ParsingException {
        if (hasData(EF_FileId.FID_EF_APPLICATION_IDENTIFICATION, generation)) {
            efApplicationIdentification = EfApplicationIdentification.getInstance();
            // Parsing starts at offset 0 of the bytes stored for this file and generation.
            efApplicationIdentification.parseData(getData(EF_FileId.FID_EF_APPLICATION_IDENTIFICATION, generation), 0);
        }
    }

    @Override
    protected void parseCompanyActivity(GenerationType generation) throws ParsingException {
        // Both the file and the parsed application identification are needed, because the record
        // count comes from the latter.
        if (hasData(EF_FileId.FID_EF_COMPANY_ACTIVITY_DATA, generation) && efApplicationIdentification != null) {
            // The number of company activity records from application identification sizes the
            // activity data before its bytes are parsed.
            efCompanyActivityData = new de.lorrevia.devices.chipcard.annex1b.companycard.elementaryfile.EfCompanyActivityData(efApplicationIdentification.getNoOfCompanyActivityRecords());
            efCompanyActivityData.parseData(getData(EF_FileId.FID_EF_COMPANY_ACTIVITY_DATA, generation), 0);
        }
    }

    /**
     * Empty override: the base parsing steps for card download leave nothing for a company card.
     */
    @Override
    protected void parseCardDownload(GenerationType generation) throws ParsingException {
    }

    @Override
    protected void parseIdentification(GenerationType generation) throws ParsingException {
    }

    @Override
    public EfApplicationIdentificationCommon getEfApplicationIdentification(GenerationType generation) throws ParsingException {
        if (hasData(EF_FileId.FID_EF_APPLICATION_IDENTIFICATION, generation)) {
            // Relies on the base parseData to fill the field; returns null without parsing when
            // the file is absent for this generation.
            parseData(generation);
            return efApplicationIdentification;
        } else {
            return null;
        }
    }

    /**
     * Empty like the event, fault, driver activity, place, vehicle and calibration hooks below, so
     * those parts stay unparsed for a company card.
     */
    @Override
    protected void parseSpecificConditins(GenerationType generation) {
    }

    @Override
    protected void parseEvents(GenerationType generation) throws ParsingException {
    }

    @Override
    protected void parseFaults(GenerationType generation) throws ParsingException {
    }

    @Override
    protected void parseDriverActivity(GenerationType generation) throws ParsingException {
    }

    @Override
    protected void parsePlaces(GenerationType generation) throws ParsingException {
    }

    @Override
    protected void parseVehicles(GenerationType generation) throws ParsingException {
    }

    /**
     * Last empty hook; calibration data is not read for a company card.
     */
    @Override
    protected void parseCalibration(GenerationType generation) throws ParsingException {
    }
}
