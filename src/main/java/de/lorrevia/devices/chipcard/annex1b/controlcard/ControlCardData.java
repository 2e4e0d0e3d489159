/*
 * Holds the parsed elementary files of a control card on top of the shared card data base class,
 * which supplies raw bytes per file id and generation through hasData and getData. The application
 * identification is parsed first into its own object, and its record count then sizes the
 * controller activity parser, so parseApplicationIdentification must run before
 * parseControlActivity. The public getters check that raw data exists, run the inherited parseData
 * for the requested generation and hand back the resulting field.
 */
package de.lorrevia.devices.chipcard.annex1b.controlcard;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.Annex1bCommonCardData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfApplicationIdentificationCommon;
import de.lorrevia.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.lorrevia.devices.chipcard.annex1b.interfaces.EF_FileId;
import de.lorrevia.devices.chipcard.annex1b.interfaces.GenerationType;
import de.lorrevia.devices.chipcard.exception.CommonChipcardException;

public class ControlCardData extends Annex1bCommonCardData implements
		CardDataInterface
{
    /**
     * Stays null until the application identification file is present and parsed;
     * parseControlActivity relies on it being set.
     */
    protected EfApplicationIdentification efApplicationIdentification = null;

    /**
     * Null until parseControlActivity finds both the controller activity file and a parsed
     * application identification.
     */
    protected EfControlerActivityData efControlerActivityData = null;

    public ControlCardData()
    {
        super("", 0);
    }

    public ControlCardData(String pFileName, long utcDownloadDate)
    {
        super(pFileName, utcDownloadDate);
    }

    public void setData(byte[] pDataArray) throws CommonChipcardException
    {
        super.setData(pDataArray);
    }

    protected void parseApplicationIdentification(GenerationType pGenerationType)
            throws ParsingException
    {
        // Without raw data the field keeps its earlier value, null on a fresh object, and
        // parseControlActivity then skips its file.
        if (hasData(EF_FileId.FID_EF_APPLICATION_IDENTIFICATION, pGenerationType))
        {
            // getInstance builds a new object on each call, so a repeated parse replaces the
            // previous result instead of updating it.
            efApplicationIdentification = EfApplicationIdentification
                    .getInstance();

            // The raw file must be exactly 10 bytes starting at offset 0, or parseData throws
            // ParsingException and the new object stays assigned but unfilled.
            efApplicationIdentification.parseData(getData(
                    EF_FileId.FID_EF_APPLICATION_IDENTIFICATION, pGenerationType), 0);
        }

    }

    protected void parseCardDownload(GenerationType pGenerationType)
            throws ParsingException
    {

    }

    protected void parseDriverActivity(GenerationType pGenerationType)
            throws ParsingException
    {

    }

    protected void parseFaults(GenerationType pGenerationType)
            throws ParsingException
    {

    }

    protected void parseCompanyActivity(GenerationType pGenerationType)
            throws ParsingException
    {

    }

    protected void parseIdentification(GenerationType pGenerationType)
            throws ParsingException
    {

    }

    protected void parseControlActivity(GenerationType pGenerationType)
            throws ParsingException
    {
        // efApplicationIdentification has to be set by now, because its record count caps how many
        // activity records are read; without it the file is left unparsed.
        if (hasData(EF_FileId.FID_EF_CONTROLLER_ACTIVITY_DATA, pGenerationType)
                && efApplicationIdentification != null)
        {
            // The count read from the application identification caps how many 46-byte records are
            // parsed, so a file holding more records than this is rejected with a size mismatch.
            efControlerActivityData = new EfControlerActivityData(
                    efApplicationIdentification.getNoOfControlActivityRecords());

            efControlerActivityData.parseData(getData(
                    EF_FileId.FID_EF_CONTROLLER_ACTIVITY_DATA, pGenerationType), 0);
        }
    }

    protected void parseCalibration(GenerationType pGenertionType)
            throws ParsingException
    {

    }

    protected void parseEvents(GenerationType pGenerationType)
            throws ParsingException
    {

    }

    protected void parseSpecificConditins(GenerationType pGenerationType)
    {

    }

    protected void parseVehicles(GenerationType pGenertionType)
            throws ParsingException
    {

    }

    protected void parsePlaces(GenerationType pGenertionType)
            throws ParsingException
    {

    }

    /**
     * Returns null when the card has no such file; otherwise the result is whatever the inherited
     * parseData left in the field.
     */
    public EfApplicationIdentificationCommon getEfApplicationIdentification(
            GenerationType pGenerationType) throws ParsingException
    {

        if (hasData(EF_FileId.FID_EF_APPLICATION_IDENTIFICATION, pGenerationType))
        {
            parseData(pGenerationType);
            return efApplicationIdentification;
        }
        else
        {
            return null;
        }
    }

    /**
     * Unlike the application identification getter, missing data here raises ParsingException
     * instead of returning null.
     */
    public EfControlerActivityData getEfControlerActivityData(
            GenerationType pGenerationType) throws ParsingException
    {
        if (hasData(EF_FileId.FID_EF_CONTROLLER_ACTIVITY_DATA, pGenerationType))
        {
            parseData(pGenerationType);

            return efControlerActivityData;
        }
        else
        {
            throw new ParsingException("NO_DATA_SET_FOR_EF_CONTROLER_ACTIVITY");
        }
    }

}
