/*
 * Holds the elementary files of a chip card image, split by card generation, and turns them into
 * parsed EF objects on demand. setData walks a byte array of records and files each whole record
 * into one of four maps chosen by its tag: GEN1 data, GEN1 hash, GEN2 data or GEN2 hash. Each
 * record is a 2-byte EF id, a 1-byte tag and a 2-byte length, followed by that many bytes. Most
 * typed getters check that the map for the requested generation holds the EF, then run parseData
 * once for that generation, which fills the shared EF fields through the common parse methods here
 * and the abstract ones subclasses supply. Only one generation counts as parsed at a time, so
 * alternating generations re-runs the whole parse, and the fields reflect the last run; the has*,
 * getDataEf* and getHashEf* helpers are fixed to GEN1 and hand out unboxed copies of stored
 * records.
 */
package de.lorrevia.devices.chipcard.annex1b.common;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfApplicationIdentificationCommon;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfArchiveRequest;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfCACertificateGost;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfCaCertificateCommon;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfCalibration;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfCardCertificateCommon;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfCardCertificateGost;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfCertReq;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfControlActivityData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfCurrentUsage;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfDriverActivityData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfDrivingLicenseInfo;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfEventsData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfFaultsData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfIcCommon;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfIccCommon;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfKeyIdentification;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfPlaces;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfSpecificConditions;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfTemporaryCert;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfVehicleUsed;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfVuCert;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfVuCertReq;
import de.lorrevia.devices.chipcard.annex1b.companycard.elementaryfile.EfCompanyActivityData;
import de.lorrevia.devices.chipcard.annex1b.controlcard.EfControlerActivityData;
import de.lorrevia.devices.chipcard.annex1b.drivercard.elementaryfile.EfApplicationIdentification;
import de.lorrevia.devices.chipcard.annex1b.drivercard.elementaryfile.EfCardDownloadDriver;
import de.lorrevia.devices.chipcard.annex1b.drivercard.elementaryfile.EfIdentificationDriver;
import de.lorrevia.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.lorrevia.devices.chipcard.annex1b.interfaces.EF_FileId;
import de.lorrevia.devices.chipcard.annex1b.interfaces.GenerationType;
import de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile.EfCardDownloadWorkshop;
import de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile.EfIdentificationWorkshop;
import de.lorrevia.devices.chipcard.exception.CommonChipcardException;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * <p/>
 * This object contains the data that is required to create the C objects, and execute management functions such as get
 * elementary files.
 * <p/>
 */
public abstract class Annex1bCommonCardData implements CardDataInterface {
    /**
     * Whole records of the tag-0 entries, keyed by EF id. Each value is the full record including
     * its 5-byte header, boxed byte by byte. A later record with the same id replaces the earlier
     * one.
     */
    protected HashMap<EF_FileId, Byte[]> dataGen1Map = new HashMap<>();
    /**
     * Same layout as dataGen1Map, filled from records tagged 2.
     */
    protected HashMap<EF_FileId, Byte[]> dataGen2Map = new HashMap<>();
    /**
     * Tag-1 records, stored whole like the data records. Nothing in this class parses them;
     * getHash only hands them out as copies.
     */
    protected HashMap<EF_FileId, Byte[]> hashGen1Map = new HashMap<>();
    /**
     * Tag-3 records, same layout as hashGen1Map.
     */
    protected HashMap<EF_FileId, Byte[]> hashGen2Map = new HashMap<>();
    /**
     * Parsed EF objects, with one field per EF rather than per generation. Each stays null until a
     * parse step finds bytes for it. After a parse of the other generation, a field can hold that
     * run's result.
     */
    protected EfIccCommon efIcc = null;
    protected EfIcCommon efIc = null;
    protected EfCaCertificateCommon efCaCertificate = null;
    protected EfCardCertificateCommon efCardCertificate = null;
    protected EfApplicationIdentification efApplicationIdentification = null;
    /**
     * efIdentificationDriver and efIdentificationWorkshop are both handed out for the same
     * identification EF. This class never assigns either of them, so the subclass implementation
     * of parseIdentification decides which one is filled.
     */
    protected EfIdentificationDriver efIdentificationDriver = null;
    protected EfIdentificationWorkshop efIdentificationWorkshop = null;
    /**
     * Returned by the card download getters and never assigned in this class; parseCardDownload in
     * a subclass is where these fields get their values.
     */
    protected EfCardDownloadDriver efCardDownloadDriver = null;
    protected EfCardDownloadWorkshop efCardDownloadWorkshop = null;
    protected EfDrivingLicenseInfo efDrivingLicenseInfo = null;
    protected EfEventsData efEventsData = null;
    protected EfFaultsData efFaultsData = null;
    protected EfDriverActivityData efDriverActivityData = null;
    protected EfVehicleUsed efVehicleUsed = null;
    protected EfPlaces efPlaces = null;
    /**
     * Filled by parseCurrentUsage from the map of the generation being parsed.
     */
    protected EfCurrentUsage efCurrentUssage = null;
    protected EfControlActivityData efControlActivityData = null;
    protected EfCompanyActivityData efCompanyActivityData = null;
    protected EfSpecificConditions efSpecificConditions = null;
    protected EfControlerActivityData efControlerActivityData = null;
    /**
     * The fields from here to efCACertificateGost are filled only by the dataEf* methods below,
     * each from the GEN1 map.
     */
    private EfCardCertificateGost efCardCertificateGost;
    private EfKeyIdentification efKeyIdentification;
    private EfTemporaryCert efTemporaryCert;
    private EfCertReq efCertReq;
    private EfVuCert efVuCert;
    private EfArchiveRequest efArchiveRequest;
    private EfVuCertReq efVuCertReq;
    private EfCACertificateGost efCACertificateGost;
    /**
     * Parse flags. setParsed keeps at most one of them true, and setData and dispose clear both,
     * so new data always forces a fresh parse on the next getter call.
     */
    private boolean commonDataParsedGen1 = false;
    private boolean commonDataParsedGen2 = false;
    /**
     * Path handed to Paths.get by readDataFromFile; set by the constructor.
     */
    protected String fileName = "";
    protected long utcDownloadDate = 0L;

    /**
     * Set to true as soon as setData meets a tag-2 record and cleared only by dispose. It
     * therefore stays true across later setData calls that bring only GEN1 records. isEuTachoGen2
     * reports it.
     */
    protected boolean isGen2Card = false;

    /**
     * Only stores the path and the time; no bytes are read until readDataFromFile or setData is
     * called.
     */
    public Annex1bCommonCardData(String fileName, long utcDownloadDate) {
        this.fileName = fileName;
        this.utcDownloadDate = utcDownloadDate;
    }

    /**
     * Reads the specified file, separates and parses the EFs, then sets them to the CardData object.
     *
     * @throws CommonChipcardException
     */
    public void readDataFromFile(boolean parseData) throws CommonChipcardException {

        // Every failure, from file reading or from setData, comes out as a
        // CommonChipcardException. This includes unchecked errors such as an
        // IndexOutOfBoundsException from a record whose length runs past the end of the file. A
        // CommonChipcardException thrown by setData is wrapped a second time.
        try {
            // Files.readAllBytes loads the whole file in one call, so the image must fit in a
            // single array.
            byte[] data = Files.readAllBytes(Paths.get(fileName));
            this.setData(data, parseData);
        } catch (Exception ex) {
            throw new CommonChipcardException(ex);
        }

    }

    @Override
    public void setData(byte[] data) throws CommonChipcardException {
        // This form always parses GEN1 right after the records are stored.
        this.setData(data, true);
    }

    @Override
    public void readDataFromFile() throws CommonChipcardException {
        // Reads from fileName and parses GEN1 in the same call.
        this.readDataFromFile(true);
    }

    /**
     * Parses the byte[] data into different EFs.
     *
     * @param data Byte array containing valid and complete EFs arranged in the correct order.
     */
    public void setData(byte[] data, boolean parseData) throws CommonChipcardException {
        // dataTemp and hashTemp hold the copy of the current record. A fresh array is made for
        // each record, so no two stored values share storage.
        byte[] dataTemp = null;
        byte[] hashTemp = null;
        int efid = 0;
        int len = 0;
        int tag = 0;
        // Parse results are stale once new bytes arrive. The maps are not cleared here, so records
        // from an earlier call stay unless a new record with the same id and the same tag kind
        // replaces them.
        commonDataParsedGen1 = commonDataParsedGen2 = false;

        // Each record is a 5-byte header followed by len bytes, so the next record starts len + 5
        // further on. Example: at position 0, a length field of 16 makes the record cover bytes 0
        // to 20 and moves position to 21. The loop stops once position reaches data.length, and an
        // empty array stores nothing.
        for (int position = 0; position < data.length; position += (len + 5)) {

            // Bytes 0 and 1 of the record are the EF id.
            efid = Convert.convertUnsignedByteArrayToInt(data, position, 2);
            // Bytes 3 and 4 are the payload length, which does not count the 5 header bytes.
            len = Convert.convertUnsignedByteArrayToInt(data, position + 3, 2);
            // Byte 2 is the tag that picks the map: 0 for GEN1 data, 1 for GEN1 hash, 2 for GEN2
            // data and 3 for GEN2 hash. Any other tag skips the record without error, though
            // position still advances past it.
            tag = Convert.convertUnsignedByteArrayToInt(data, (position + 2), 1);

            if (tag == 0) {

                // Listed ids are copied whole, header included. An id that matches no case ends
                // the whole call with FILE_NOT_FOUND and the id in four hex digits. Records
                // already stored before that point remain in the maps.
                switch (EF_FileId.valueOf(efid)) {

                    // The driver and workshop download EFs arrive as a single record. Storing the
                    // same bytes under both ids lets either getter and either has check find it,
                    // whichever of the two ids the record carried.
                    case FID_EF_CARD_DOWNLOAD_DRIVER:
                    case FID_EF_CARD_DOWNLOAD_WORKSHOP:

                        /* These are special cases. Both data should be copied. */
                        dataTemp = new byte[len + 5];
                        System.arraycopy(data, position, dataTemp, 0, len + 5);
                        this.setData(EF_FileId.FID_EF_CARD_DOWNLOAD_DRIVER, GenerationType.GEN1, dataTemp);
                        this.setData(EF_FileId.FID_EF_CARD_DOWNLOAD_WORKSHOP, GenerationType.GEN1, dataTemp);
                        break;

                    // A record whose id maps to FID_EF_UNKNOWN is also stored, under that one key,
                    // so several such records overwrite one another and only the last remains.
                    case FID_EF_KEY_IDENTIFICATION:
                    case FID_EF_Temporary_Cert:
                    case FID_EF_Cert_Request:
                    case FID_EF_VU_Cert:
                    case FID_EF_Archive_Request:
                    case FID_EF_VU_Cert_Request:
                    case FID_EF_CA_CERTIFICATE_GOST:
                    case FID_EF_CARD_CERTIFICATE_GOST:
                    case FID_EF_UNKNOWN:
                    case FID_EF_ICC:
                    case FID_EF_IC:
                    case FID_EF_IDENTIFICATION:
                    case FID_EF_DRIVING_LICENCE_INFO:
                    case FID_EF_EVENTS:
                    case FID_EF_FAULTS:
                    case FID_EF_DRIVER_ACTIVITY:
                    case FID_EF_VEHICLES_USED:
                    case FID_EF_PLACES:
                    case FID_EF_CURRENT_USAGE:
                    case FID_EF_CONTROL_ACTIVITY_DATA:
                    case FID_EF_SPECIFIC_CONDITIONS:
                    case FID_EF_APPLICATION_IDENTIFICATION:
                    case FID_EF_CARD_CERTIFICATE:
                    case FID_EF_CA_CERTIFICATE:
                    case FID_EF_CALIBRATION:
                    case FID_EF_CONTROLLER_ACTIVITY_DATA:
                    case FID_EF_SENSOR_INSTALLATION_DATA:
                    case FID_EF_COMPANY_ACTIVITY_DATA:
                    case FID_EF_CARD_SIGN_CERTIFICAT:
                    case FID_EF_LINK_CERTIFICATE:
                    case FID_EF_VEHICLE_UNITS_USED:
                    case FID_EF_GNSS_PLACES:

                        // System.arraycopy throws IndexOutOfBoundsException when len + 5 runs past
                        // the end of data. A truncated last record therefore aborts the call
                        // rather than being stored short.
                        dataTemp = new byte[len + 5];
                        System.arraycopy(data, position, dataTemp, 0, len + 5);
                        this.setData(EF_FileId.valueOf(efid), GenerationType.GEN1, dataTemp);
                        break;
                    default:
                        throw new CommonChipcardException(String.format("FILE_NOT_FOUND %04X", efid));
                } // switch 00

            } else if (tag == 1) {

                // A tag-1 record goes through two switches in a row.
                switch (EF_FileId.valueOf(efid)) {
                    case FID_EF_CARD_DOWNLOAD_DRIVER:
                    case FID_EF_CARD_DOWNLOAD_WORKSHOP:

                        /* These are special cases. Both data should be copied. */
                        dataTemp = new byte[len + 5];
                        System.arraycopy(data, position, dataTemp, 0, len + 5);
                        this.setHash(EF_FileId.FID_EF_CARD_DOWNLOAD_DRIVER, GenerationType.GEN1, dataTemp);
                        this.setHash(EF_FileId.FID_EF_CARD_DOWNLOAD_WORKSHOP, GenerationType.GEN1, dataTemp);
                        break;

                    // This first switch accepts these ids but stores nothing for them.
                    case FID_EF_KEY_IDENTIFICATION:
                    case FID_EF_Temporary_Cert:
                    case FID_EF_Cert_Request:
                    case FID_EF_VU_Cert:
                    case FID_EF_Archive_Request:
                    case FID_EF_VU_Cert_Request:
                    case FID_EF_CA_CERTIFICATE_GOST:
                    case FID_EF_CARD_CERTIFICATE_GOST:
                    case FID_EF_UNKNOWN:
                    case FID_EF_SENSOR_INSTALLATION_DATA:
                    case FID_EF_CARD_SIGN_CERTIFICAT:
                    case FID_EF_LINK_CERTIFICATE:
                    case FID_EF_VEHICLE_UNITS_USED:
                    case FID_EF_GNSS_PLACES:
                    case FID_EF_ICC:
                    case FID_EF_IC:
                        break;
                    case FID_EF_IDENTIFICATION:
                    case FID_EF_DRIVING_LICENCE_INFO:
                    case FID_EF_EVENTS:
                    case FID_EF_FAULTS:
                    case FID_EF_DRIVER_ACTIVITY:
                    case FID_EF_VEHICLES_USED:
                    case FID_EF_PLACES:
                    case FID_EF_CURRENT_USAGE:
                    case FID_EF_CONTROL_ACTIVITY_DATA:
                    case FID_EF_SPECIFIC_CONDITIONS:
                    case FID_EF_APPLICATION_IDENTIFICATION:
                    case FID_EF_CARD_CERTIFICATE:
                    case FID_EF_CA_CERTIFICATE:
                    case FID_EF_CALIBRATION:
                    case FID_EF_CONTROLLER_ACTIVITY_DATA:
                    case FID_EF_COMPANY_ACTIVITY_DATA:
                        // The remaining known ids are stored as GEN1 hash.
                        dataTemp = new byte[len + 5];
                        System.arraycopy(data, position, dataTemp, 0, len + 5);
                        this.setHash(EF_FileId.valueOf(efid), GenerationType.GEN1, dataTemp);
                        break;
                    default:
                        throw new CommonChipcardException(String.format("FILE_NOT_FOUND %04X", efid));
                } // switch 01
                // Second switch on the same record. The ids it lists are stored again under GEN1
                // hash, replacing what the first switch just put with identical bytes. Any id it
                // does not list throws FILE_NOT_FOUND, so a tag-1 record passes only if both
                // switches accept its id.
                switch (EF_FileId.valueOf(efid)) {
                    case FID_EF_CARD_DOWNLOAD_DRIVER:
                    case FID_EF_CARD_DOWNLOAD_WORKSHOP:
                        // The download hash is again written under both download ids.
                        hashTemp = new byte[len + 5];
                        System.arraycopy(data, position, hashTemp, 0, len + 5);
                        this.setHash(EF_FileId.FID_EF_CARD_DOWNLOAD_DRIVER, GenerationType.GEN1, hashTemp);
                        this.setHash(EF_FileId.FID_EF_CARD_DOWNLOAD_WORKSHOP, GenerationType.GEN1, hashTemp);
                        break;
                    case FID_EF_IDENTIFICATION:
                    case FID_EF_DRIVING_LICENCE_INFO:
                    case FID_EF_EVENTS:
                    case FID_EF_FAULTS:
                    case FID_EF_DRIVER_ACTIVITY:
                    case FID_EF_VEHICLES_USED:
                    case FID_EF_PLACES:
                    case FID_EF_CURRENT_USAGE:
                    case FID_EF_CONTROL_ACTIVITY_DATA:
                    case FID_EF_SPECIFIC_CONDITIONS:
                    case FID_EF_APPLICATION_IDENTIFICATION:
                    case FID_EF_CARD_CERTIFICATE:
                    case FID_EF_CA_CERTIFICATE:
                    case FID_EF_CALIBRATION:
                    case FID_EF_CONTROLLER_ACTIVITY_DATA:
                    // Hashes for sensor installation, the signature certificate, the link
                    // certificate, vehicle units used and GNSS places are stored only by this
                    // second switch.
                    case FID_EF_SENSOR_INSTALLATION_DATA:
                    case FID_EF_COMPANY_ACTIVITY_DATA:
                    case FID_EF_CARD_SIGN_CERTIFICAT:
                    case FID_EF_LINK_CERTIFICATE:
                    case FID_EF_VEHICLE_UNITS_USED:
                    case FID_EF_GNSS_PLACES:
                        hashTemp = new byte[len + 5];
                        System.arraycopy(data, position, hashTemp, 0, len + 5);
                        this.setHash(EF_FileId.valueOf(efid), GenerationType.GEN1, hashTemp);
                        break;
                    default:
                        throw new CommonChipcardException(String.format("FILE_NOT_FOUND %04X", efid));
                } // switch 01
            } else if (tag == 2) {

                // Any tag-2 record marks the card as second generation, even one whose id is then
                // ignored below.
                isGen2Card = true;

                // Listed ids are copied whole into dataGen2Map. Unlike tags 0, 1 and 3, an id that
                // matches no case is skipped here rather than rejected.
                switch (EF_FileId.valueOf(efid)) {
                    case FID_EF_CARD_DOWNLOAD_DRIVER:
                    case FID_EF_CARD_DOWNLOAD_WORKSHOP:
                        // The download record is stored under both download ids, as in the GEN1
                        // branch.
                        dataTemp = new byte[len + 5];
                        System.arraycopy(data, position, dataTemp, 0, len + 5);
                        this.setData(EF_FileId.FID_EF_CARD_DOWNLOAD_DRIVER, GenerationType.GEN2, dataTemp);
                        this.setData(EF_FileId.FID_EF_CARD_DOWNLOAD_WORKSHOP, GenerationType.GEN2, dataTemp);
                        break;
                    case FID_EF_ICC:
                    case FID_EF_IC:
                    case FID_EF_IDENTIFICATION:
                    case FID_EF_CURRENT_USAGE:
                    case FID_EF_CONTROL_ACTIVITY_DATA:
                    case FID_EF_APPLICATION_IDENTIFICATION:
                    case FID_EF_DRIVING_LICENCE_INFO:
                    case FID_EF_CARD_CERTIFICATE:
                    case FID_EF_CA_CERTIFICATE:
                    case FID_EF_COMPANY_ACTIVITY_DATA:
                    case FID_EF_EVENTS:
                    case FID_EF_FAULTS:
                    case FID_EF_DRIVER_ACTIVITY:
                    case FID_EF_CALIBRATION:
                    case FID_EF_VEHICLES_USED:
                    case FID_EF_PLACES:
                    case FID_EF_SPECIFIC_CONDITIONS:
                    case FID_EF_SENSOR_INSTALLATION_DATA:
                    case FID_EF_LINK_CERTIFICATE:
                    case FID_EF_GNSS_PLACES:
                    case FID_EF_CARD_SIGN_CERTIFICAT:
                    case FID_EF_VEHICLE_UNITS_USED:
                    case FID_EF_CONTROLLER_ACTIVITY_DATA:
                        dataTemp = new byte[len + 5];
                        System.arraycopy(data, position, dataTemp, 0, len + 5);
                        this.setData(EF_FileId.valueOf(efid), GenerationType.GEN2, dataTemp);
                        break;
                    case FID_EF_UNKNOWN:
                    default:
                        break;
                } // switch 02

            } else if (tag == 3) {

                // Ids outside this list, FID_EF_UNKNOWN included, throw FILE_NOT_FOUND, and in
                // this branch the message carries no id.
                switch (EF_FileId.valueOf(efid)) {
                    case FID_EF_CARD_DOWNLOAD_DRIVER:
                    case FID_EF_CARD_DOWNLOAD_WORKSHOP:
                        hashTemp = new byte[len + 5];
                        System.arraycopy(data, position, hashTemp, 0, len + 5);
                        this.setHash(EF_FileId.FID_EF_CARD_DOWNLOAD_DRIVER, GenerationType.GEN2, hashTemp);
                        this.setHash(EF_FileId.FID_EF_CARD_DOWNLOAD_WORKSHOP, GenerationType.GEN2, hashTemp);
                        break;
                    case FID_EF_IDENTIFICATION:
                    case FID_EF_DRIVING_LICENCE_INFO:
                    case FID_EF_EVENTS:
                    case FID_EF_FAULTS:
                    case FID_EF_DRIVER_ACTIVITY:
                    case FID_EF_VEHICLES_USED:
                    case FID_EF_PLACES:
                    case FID_EF_CURRENT_USAGE:
                    case FID_EF_CONTROL_ACTIVITY_DATA:
                    case FID_EF_SPECIFIC_CONDITIONS:
                    case FID_EF_APPLICATION_IDENTIFICATION:
                    case FID_EF_CARD_CERTIFICATE:
                    case FID_EF_CA_CERTIFICATE:
                    case FID_EF_CALIBRATION:
                    case FID_EF_CONTROLLER_ACTIVITY_DATA:
                    case FID_EF_SENSOR_INSTALLATION_DATA:
                    case FID_EF_COMPANY_ACTIVITY_DATA:
                    case FID_EF_CARD_SIGN_CERTIFICAT:
                    case FID_EF_LINK_CERTIFICATE:
                    case FID_EF_VEHICLE_UNITS_USED:
                    case FID_EF_GNSS_PLACES:
                        hashTemp = new byte[len + 5];
                        System.arraycopy(data, position, hashTemp, 0, len + 5);
                        this.setHash(EF_FileId.valueOf(efid), GenerationType.GEN2, hashTemp);
                        break;
                    case FID_EF_UNKNOWN:
                    default:
                        throw new CommonChipcardException("FILE_NOT_FOUND");
                } // switch 03
            } // if
        } // for

        // Only GEN1 is parsed right away. GEN2 EFs are parsed later, when a getter asks for GEN2.
        if (parseData) {
            try {
                this.parseData(GenerationType.GEN1);
            } catch (ParsingException e) {
                // ParsingException is wrapped so that the method throws only
                // CommonChipcardException. The records stay stored even when parsing fails.
                throw new CommonChipcardException(e);
            }
        }
    } // setData

    /**
     * Any generation other than GEN2 is answered from the GEN1 flag.
     */
    private boolean isParsed(GenerationType generation) {
        switch (generation) {
            case GEN2:
                return commonDataParsedGen2;
            default:
                return commonDataParsedGen1;
        }
    } // isParsed

    /**
     * Setting one flag clears the other, because every parse step writes into the same EF fields.
     * After a GEN2 run the fields hold that run's results, so GEN1 has to be parsed again before
     * its values are handed out.
     */
    private void setParsed(GenerationType generation, boolean parsed) {
        switch (generation) {
            case GEN2:
                commonDataParsedGen2 = parsed;
                commonDataParsedGen1 = false;
                break;
            default:
                commonDataParsedGen1 = parsed;
                commonDataParsedGen2 = false;
                break;
        } // switch
    } // SetParsed

    /**
     * Runs the full parse sequence for a generation at most once, until the flags are cleared.
     * Example: getEfEventsData(GEN1) followed by getEfPlaces(GEN1) parses once. The sequence
     * getEfEventsData(GEN1), then GEN2, then GEN1 again parses three times.
     */
    protected void parseData(GenerationType generation) throws ParsingException {

        // If any step throws, setParsed is never reached, so the flag stays false and the next
        // getter repeats the sequence from the start. Fields already filled by the steps that
        // succeeded keep their new values.
        if (!isParsed(generation)) {

            // The steps run in a fixed order, the common EFs first and the subclass steps among
            // them. Each concrete step in this class changes its field only when its EF has bytes,
            // so a missing EF leaves the field at its earlier value, which is null on a fresh
            // object.
            this.parseEfIcc(generation);

            this.parseEfIc(generation);

            this.parseCaCertificate(generation);

            this.parseCardCertificate(generation);

            this.parseApplicationIdentification(generation);

            this.parseIdentification(generation);

            this.parseCardDownload(generation);

            this.parseControlActivity(generation);

            this.parseCurrentUsage(generation);

            this.parseDriverActivity(generation);

            this.parseDrivingLicenceInfo(generation);

            this.parseSpecificConditins(generation);

            this.parseEvents(generation);

            this.parseFaults(generation);

            this.parsePlaces(generation);

            this.parseVehicles(generation);

            this.parseCompanyActivity(generation);

            this.parseCalibration(generation);

            // Marked as parsed only after every step has returned normally.
            this.setParsed(generation, true);

        } // if
    } // parseData

    /**
     * Subclass step that runs last in parseData.
     */
    protected abstract void parseCalibration(GenerationType generation) throws ParsingException;

    /**
     * Runs just before parseCalibration. efCompanyActivityData, which getEfCompanyActivityData
     * returns, is never assigned in this class, so this step is where a subclass fills it.
     */
    protected abstract void parseCompanyActivity(GenerationType generation) throws ParsingException;

    /**
     * Reads the GEN1 map whatever generation is passed, and replaces the field only when that map
     * holds the EF. Parsing starts at offset 0, so the parser receives the record together with
     * its 5-byte header.
     */
    protected void parseCaCertificate(GenerationType generation) throws ParsingException {
        if (this.hasData(EF_FileId.FID_EF_CA_CERTIFICATE, GenerationType.GEN1)) {
            efCaCertificate = EfCaCertificateCommon.getInstance();
            efCaCertificate.parseData(this.getData(EF_FileId.FID_EF_CA_CERTIFICATE, GenerationType.GEN1), 0);
        }
    } // parseCaCertificate

    /**
     * Same GEN1 source and offset-0 handling as parseCaCertificate.
     */
    protected void parseCardCertificate(GenerationType generation) throws ParsingException {
        if (this.hasData(EF_FileId.FID_EF_CARD_CERTIFICATE, GenerationType.GEN1)) {
            efCardCertificate = EfCardCertificateCommon.getInstance();
            efCardCertificate.parseData(this.getData(EF_FileId.FID_EF_CARD_CERTIFICATE, GenerationType.GEN1), 0);
        }
    } // parseCardCertificate

    /**
     * Parses the card certificate record into a private field, taking its bytes from the GEN1 map;
     * the generation argument is not consulted.
     */
    protected void dataEfCardCertificateGost(GenerationType generation) throws ParsingException {
        if (this.hasData(EF_FileId.FID_EF_CARD_CERTIFICATE_GOST, GenerationType.GEN1)) {
            efCardCertificateGost = EfCardCertificateGost.getInstance();
            efCardCertificateGost.parseData(getData(EF_FileId.FID_EF_CARD_CERTIFICATE_GOST, GenerationType.GEN1), 0);
        }
    } // dataEfCardCertificateGost

    /**
     * Same pattern for the key identification EF. Its presence in the GEN1 map is also what
     * isRusTacho tests.
     */
    protected void dataEfKeyIdentification(GenerationType generation) throws ParsingException {
        if (this.hasData(EF_FileId.FID_EF_KEY_IDENTIFICATION, GenerationType.GEN1)) {
            efKeyIdentification = EfKeyIdentification.getInstance();
            efKeyIdentification.parseData(getData(EF_FileId.FID_EF_KEY_IDENTIFICATION, GenerationType.GEN1), 0);
        }
    } // dataEfKeyIdentification

    /**
     * The temporary certificate, certificate request, VU certificate, archive request, VU
     * certificate request and CA certificate methods that follow use the same pattern. Each one
     * replaces its private field only when the GEN1 map holds its EF.
     */
    protected void dataEfTemporaryCert(GenerationType generation) throws ParsingException {
        if (this.hasData(EF_FileId.FID_EF_Temporary_Cert, GenerationType.GEN1)) {
            efTemporaryCert = EfTemporaryCert.getInstance();
            efTemporaryCert.parseData(getData(EF_FileId.FID_EF_Temporary_Cert, GenerationType.GEN1), 0);
        }
    } // dataEfTemporaryCert

    protected void dataEfCertReq(GenerationType generation) throws ParsingException {
        if (this.hasData(EF_FileId.FID_EF_Cert_Request, GenerationType.GEN1)) {
            efCertReq = EfCertReq.getInstance();
            efCertReq.parseData(getData(EF_FileId.FID_EF_Cert_Request, GenerationType.GEN1), 0);
        }
    } // dataEfCertReq

    protected void dataEfVuCert(GenerationType generation) throws ParsingException {
        if (this.hasData(EF_FileId.FID_EF_VU_Cert, GenerationType.GEN1)) {
            efVuCert = EfVuCert.getInstance();
            efVuCert.parseData(getData(EF_FileId.FID_EF_VU_Cert, GenerationType.GEN1), 0);
        }
    } // dataEfVuCert

    protected void dataEfArchiveRequest(GenerationType generation) throws ParsingException {
        if (this.hasData(EF_FileId.FID_EF_Archive_Request, GenerationType.GEN1)) {
            efArchiveRequest = EfArchiveRequest.getInstance();
            efArchiveRequest.parseData(getData(EF_FileId.FID_EF_Archive_Request, GenerationType.GEN1), 0);
        }
    } // dataEfArchiveRequest

    protected void dataEfVuCertReq(GenerationType generation) throws ParsingException {
        if (this.hasData(EF_FileId.FID_EF_VU_Cert_Request, GenerationType.GEN1)) {
            efVuCertReq = EfVuCertReq.getInstance();
            efVuCertReq.parseData(getData(EF_FileId.FID_EF_VU_Cert_Request, GenerationType.GEN1), 0);
        }
    } // dataEfVuCertReq

    protected void dataEfCACertificateGost(GenerationType generation) throws ParsingException {
        if (this.hasData(EF_FileId.FID_EF_CA_CERTIFICATE_GOST, GenerationType.GEN1)) {
            efCACertificateGost = EfCACertificateGost.getInstance();
            efCACertificateGost.parseData(getData(EF_FileId.FID_EF_CA_CERTIFICATE_GOST, GenerationType.GEN1), 0);
        }
    } // dataEfCACertificateGost

    /**
     * Like parseEfIcc, it always reads the GEN1 map.
     */
    protected void parseEfIc(GenerationType generation) throws ParsingException {
        if (this.hasData(EF_FileId.FID_EF_IC, GenerationType.GEN1)) {
            efIc = EfIcCommon.getInstance();
            efIc.parseData(this.getData(EF_FileId.FID_EF_IC, GenerationType.GEN1), 0);
        }
    } // parseEfIc

    /**
     * First step of parseData. It reads the GEN1 map even during a GEN2 parse, so efIcc keeps GEN1
     * content whenever GEN1 holds an ICC record.
     */
    protected void parseEfIcc(GenerationType generation) throws ParsingException {
        if (this.hasData(EF_FileId.FID_EF_ICC, GenerationType.GEN1)) {
            efIcc = EfIccCommon.getInstance();
            efIcc.parseData(this.getData(EF_FileId.FID_EF_ICC, GenerationType.GEN1), 0);
        }
    } // parseEfIcc

    /**
     * Subclass step; its result is handed out through the abstract getEfApplicationIdentification
     * overload.
     */
    protected abstract void parseApplicationIdentification(GenerationType generation) throws ParsingException;

    /**
     * Subclass step for the download EF. Both download keys carry the same record when it came
     * through setData, so reading either key gives the same bytes.
     */
    protected abstract void parseCardDownload(GenerationType generation) throws ParsingException;

    /**
     * The field is replaced only when the driving licence EF is in the map of the given generation.
     */
    protected void parseDrivingLicenceInfo(GenerationType generation) throws ParsingException {
        if (this.hasData(EF_FileId.FID_EF_DRIVING_LICENCE_INFO, generation)) {
            efDrivingLicenseInfo = EfDrivingLicenseInfo.getInstance();
            efDrivingLicenseInfo.parseData(this.getData(EF_FileId.FID_EF_DRIVING_LICENCE_INFO, generation), 0);
        }
    } // parseDrivingLicenceInfo

    /**
     * Subclass steps for events, faults, driver activity, places and vehicles. The matching
     * getters return efEventsData, efFaultsData, efDriverActivityData, efPlaces and efVehicleUsed,
     * none of which this class assigns itself.
     */
    protected abstract void parseEvents(GenerationType generation) throws ParsingException;

    protected abstract void parseFaults(GenerationType generation) throws ParsingException;

    protected abstract void parseDriverActivity(GenerationType generation) throws ParsingException;

    protected abstract void parsePlaces(GenerationType generation) throws ParsingException;

    protected abstract void parseVehicles(GenerationType generation) throws ParsingException;

    /**
     * The field is replaced only when the current usage EF is in the map of the given generation.
     */
    protected void parseCurrentUsage(GenerationType generation) throws ParsingException {
        if (this.hasData(EF_FileId.FID_EF_CURRENT_USAGE, generation)) {
            efCurrentUssage = EfCurrentUsage.getInstance();
            efCurrentUssage.parseData(this.getData(EF_FileId.FID_EF_CURRENT_USAGE, generation), 0);
        }
    } // parseCurrentUsage

    /**
     * The field is replaced only when the control activity EF is in the map of the given generation.
     */
    protected void parseControlActivity(GenerationType generation) throws ParsingException {
        if (this.hasData(EF_FileId.FID_EF_CONTROL_ACTIVITY_DATA, generation)) {
            efControlActivityData = EfControlActivityData.getInstance();
            efControlActivityData.parseData(this.getData(EF_FileId.FID_EF_CONTROL_ACTIVITY_DATA, generation), 0);
        }
    } // parseControlActivity

    /**
     * Subclass step whose result getEfSpecificConditions returns.
     */
    protected abstract void parseSpecificConditins(GenerationType generation) throws ParsingException;

    /**
     * Subclass step for the identification EF; both identification getters depend on it.
     */
    protected abstract void parseIdentification(GenerationType generation) throws ParsingException;

    /**
     * Returns the EfApplicationIdentification parsing result
     *
     * @return an object that can hold the EfApplicationIdentification data of both Types
     */
    public EfApplicationIdentificationCommon getEfApplicationIdentification() throws ParsingException {
        // Most no-argument getters delegate to their GEN1 overload. Calling one of them after a
        // GEN2 getter therefore triggers a fresh GEN1 parse.
        return this.getEfApplicationIdentification(GenerationType.GEN1);
    }

    public EfCaCertificateCommon getEfCaCertificate() throws ParsingException {
        return this.getEfCaCertificate(GenerationType.GEN1);
    }

    public EfCalibration getEfCalibration() throws ParsingException {
        // Delegates to getEfCalibration(GEN1), which in this class returns null.
        return this.getEfCalibration(GenerationType.GEN1);
    }

    public EfCardCertificateCommon getEfCardCertificate() throws ParsingException {
        return this.getEfCardCertificate(GenerationType.GEN1);
    }

    public EfCardDownloadDriver getEfCardDownloadDriver() throws ParsingException {
        return this.getEfCardDownloadDriver(GenerationType.GEN1);
    }

    public EfCardDownloadWorkshop getEfCardDownloadWorkshop() throws ParsingException {
        return this.getEfCardDownloadWorkshop(GenerationType.GEN1);
    }

    public EfCompanyActivityData getEfCompanyActivityData() throws ParsingException {
        return this.getEfCompanyActivityData(GenerationType.GEN1);
    }

    public EfControlActivityData getEfControlActivityData() throws ParsingException {
        return this.getEfControlActivityData(GenerationType.GEN1);
    }

    public EfControlerActivityData getEfControlerActivityData() throws ParsingException {
        return this.getEfControlerActivityData(GenerationType.GEN1);
    }

    public EfCurrentUsage getEfCurrentUssage() throws ParsingException {
        return this.getEfCurrentUssage(GenerationType.GEN1);
    }

    public EfDriverActivityData getEfDriverActivityData() throws ParsingException {
        return this.getEfDriverActivityData(GenerationType.GEN1);
    }

    public EfDrivingLicenseInfo getEfDrivingLicenseInfo() throws ParsingException {
        return this.getEfDrivingLicenseInfo(GenerationType.GEN1);
    }

    public EfEventsData getEfEventsData() throws ParsingException {
        return this.getEfEventsData(GenerationType.GEN1);
    }

    public EfFaultsData getEfFaultsData() throws ParsingException {
        return this.getEfFaultsData(GenerationType.GEN1);
    }

    public EfIcCommon getEfIc() throws ParsingException {
        return this.getEfIc(GenerationType.GEN1);
    }

    public EfIccCommon getEfIcc() throws ParsingException {
        return this.getEfIcc(GenerationType.GEN1);
    }

    public EfIdentificationDriver getEfIdentificationDriver() throws ParsingException {
        return this.getEfIdentificationDriver(GenerationType.GEN1);
    }

    public EfIdentificationWorkshop getEfIdentificationWorkshop() throws ParsingException {
        return this.getEfIdentificationWorkshop(GenerationType.GEN1);
    }

    public EfPlaces getEfPlaces() throws ParsingException {
        return this.getEfPlaces(GenerationType.GEN1);
    }

    public EfSpecificConditions getEfSpecificConditions() throws ParsingException {
        return this.getEfSpecificConditions(GenerationType.GEN1);
    }

    public EfVehicleUsed getEfVehicleUsed() throws ParsingException {
        return this.getEfVehicleUsed(GenerationType.GEN1);
    }

    public EfIccCommon getEfIcc(GenerationType generation) throws ParsingException {

        // Returns null rather than throwing when the requested generation's map lacks the ICC
        // record. When the record is present, parseData may re-run the whole sequence, so this
        // call can throw a ParsingException caused by any EF.
        EfIccCommon retVal = null;

        if (this.hasData(EF_FileId.FID_EF_ICC, generation)) {
            this.parseData(generation);
            retVal = efIcc;
        } // if

        return retVal;
    } // getEfIcc

    public EfIcCommon getEfIc(GenerationType generation) throws ParsingException {

        // Same null-on-absence rule as getEfIcc.
        EfIcCommon retVal = null;

        if (this.hasData(EF_FileId.FID_EF_IC, generation)) {
            this.parseData(generation);
            retVal = efIc;
        } // if

        return retVal;
    } // getEfIc

    public EfCardCertificateCommon getEfCardCertificate(GenerationType generation) throws ParsingException {

        // The two certificate getters also return null when the EF is absent. The identification,
        // activity and usage getters further down throw instead.
        EfCardCertificateCommon retVal = null;

        if (this.hasData(EF_FileId.FID_EF_CARD_CERTIFICATE, generation)) {
            this.parseData(generation);
            retVal = efCardCertificate;
        } // if

        return retVal;
    } // getEfCardCertificate

    public EfCaCertificateCommon getEfCaCertificate(GenerationType generation) throws ParsingException {
        EfCaCertificateCommon retVal = null;

        if (this.hasData(EF_FileId.FID_EF_CA_CERTIFICATE, generation)) {
            this.parseData(generation);
            retVal = efCaCertificate;
        } // if

        return retVal;
    } // getEfCaCertificate

    public EfIdentificationDriver getEfIdentificationDriver(GenerationType generation) throws ParsingException {

        // Throws ParsingException when the identification EF is absent for this generation. When
        // it is present, the method returns whatever the subclass parse left in
        // efIdentificationDriver, which can still be null.
        if (this.hasData(EF_FileId.FID_EF_IDENTIFICATION, generation)) {
            this.parseData(generation);
            return efIdentificationDriver;
        } else {
            throw new ParsingException("NO_DATA_SET_FOR_EF_IDENTIFICATION");
        }
    }

    public EfIdentificationWorkshop getEfIdentificationWorkshop(GenerationType generation) throws ParsingException {

        // Checks the same identification key as getEfIdentificationDriver, so for one data set
        // both getters pass the check, and the subclass parse decides which field is set.
        if (this.hasData(EF_FileId.FID_EF_IDENTIFICATION, generation)) {
            this.parseData(generation);
            return efIdentificationWorkshop;
        } else {
            throw new ParsingException("NO_DATA_SET_FOR_EF_IDENTIFICATION");
        }
    }

    /**
     * The subclass decides how each generation's application identification maps onto the common
     * return type.
     */
    public abstract EfApplicationIdentificationCommon getEfApplicationIdentification(GenerationType generation) throws ParsingException;

    public EfDrivingLicenseInfo getEfDrivingLicenseInfo(GenerationType generation) throws ParsingException {

        // Throws when the EF is absent. Otherwise it parses this generation if needed and returns
        // the shared field.
        if (this.hasData(EF_FileId.FID_EF_DRIVING_LICENCE_INFO, generation)) {
            this.parseData(generation);
            return efDrivingLicenseInfo;
        } else {
            throw new ParsingException("NO_DATA_SET_FOR_EF_DRIVING_LICENSE_INFO");
        }
    }

    public EfEventsData getEfEventsData(GenerationType generation) throws ParsingException {

        // Same check, parse and return steps for the events EF. A parse failure in any other EF of
        // the sequence also surfaces here.
        if (this.hasData(EF_FileId.FID_EF_EVENTS, generation)) {
            this.parseData(generation);
            return efEventsData;
        } else {
            throw new ParsingException("NO_DATA_SET_FOR_EF_EF_EVENTS_DATA");
        }
    }

    public EfFaultsData getEfFaultsData(GenerationType generation) throws ParsingException {

        if (this.hasData(EF_FileId.FID_EF_FAULTS, generation)) {
            this.parseData(generation);
            return efFaultsData;
        } else {
            throw new ParsingException("NO_DATA_SET_FOR_EF_FAULT_DATA");
        }
    }

    public EfDriverActivityData getEfDriverActivityData(GenerationType generation) throws ParsingException {

        if (this.hasData(EF_FileId.FID_EF_DRIVER_ACTIVITY, generation)) {
            this.parseData(generation);
            return efDriverActivityData;
        } else {
            throw new ParsingException("NO_DATA_SET_FOR_EF_ACTIVITY_DATA");
        }
    }

    public EfVehicleUsed getEfVehicleUsed(GenerationType generation) throws ParsingException {

        // A vehicles record present for the other generation only does not count; the check uses
        // the map of the requested generation.
        if (this.hasData(EF_FileId.FID_EF_VEHICLES_USED, generation)) {
            this.parseData(generation);
            return efVehicleUsed;
        } else {
            throw new ParsingException("NO_DATA_SET_FOR_EF_VEHICLE_USED");
        }
    }

    public EfPlaces getEfPlaces(GenerationType generation) throws ParsingException {

        if (this.hasData(EF_FileId.FID_EF_PLACES, generation)) {
            this.parseData(generation);
            return efPlaces;
        } else {
            throw new ParsingException("NO_DATA_SET_FOR_EF_PLACES");
        }
    }

    public EfCurrentUsage getEfCurrentUssage(GenerationType generation) throws ParsingException {

        // Throws when absent, otherwise returns the field that parseCurrentUsage filled from this
        // generation's map.
        if (this.hasData(EF_FileId.FID_EF_CURRENT_USAGE, generation)) {

            this.parseData(generation);
            return efCurrentUssage;

        } else {
            throw new ParsingException("NO_DATA_SET_FOR_EF_CURRENTUSSAGE");
        }
    } // getEfCurrentUssage

    public EfControlActivityData getEfControlActivityData(GenerationType generation) throws ParsingException {

        // Throws when absent, otherwise returns the field that parseControlActivity filled from
        // this generation's map.
        if (this.hasData(EF_FileId.FID_EF_CONTROL_ACTIVITY_DATA, generation)) {

            this.parseData(generation);
            return efControlActivityData;

        } else {
            throw new ParsingException("NO_DATA_SET_FOR_EF_CONTROL_ACTIVITY");
        }
    } // getEfControlActivityData

    public EfSpecificConditions getEfSpecificConditions(GenerationType generation) throws ParsingException {

        if (this.hasData(EF_FileId.FID_EF_SPECIFIC_CONDITIONS, generation)) {

            this.parseData(generation);
            return efSpecificConditions;

        } else {
            throw new ParsingException("NO_DATA_SET_FOR_EF_SPECIFIC_CONDITIONS");
        }
    } // getEfSpecificConditions

    public EfCalibration getEfCalibration(GenerationType generation) throws ParsingException {
        // Returns null for every generation and never parses. Calibration bytes are still stored
        // and reachable through getDataEfCalibration.
        return null;
    }

    public EfControlerActivityData getEfControlerActivityData(GenerationType generation) throws ParsingException {
        // Throws when the controller activity EF is absent. efControlerActivityData is not
        // assigned anywhere in this class.
        if (this.hasData(EF_FileId.FID_EF_CONTROLLER_ACTIVITY_DATA, generation)) {

            this.parseData(generation);
            return efControlerActivityData;

        } else {
            throw new ParsingException("NO_DATA_SET_FOR_EF_CONTROLER_ACTIVITY");
        }
    }

    public EfCompanyActivityData getEfCompanyActivityData(GenerationType generation) throws ParsingException {
        // Throws when the company activity EF is absent for this generation.
        if (this.hasData(EF_FileId.FID_EF_COMPANY_ACTIVITY_DATA, generation)) {

            this.parseData(generation);
            return efCompanyActivityData;

        } else {
            throw new ParsingException("NO_DATA_SET_FOR_EF_CONTROL_ACTIVITY");
        }
    }

    public EfCardDownloadDriver getEfCardDownloadDriver(GenerationType generation) throws ParsingException {
        // setData stores the download record under both keys, so this getter and
        // getEfCardDownloadWorkshop pass or fail the presence check together for records read by
        // setData.
        if (this.hasData(EF_FileId.FID_EF_CARD_DOWNLOAD_DRIVER, generation)) {

            this.parseData(generation);
            return efCardDownloadDriver;

        } else {
            throw new ParsingException("NO_DATA_SET_FOR_EF_CARD_DOWNLOAD");
        }
    }

    public EfCardDownloadWorkshop getEfCardDownloadWorkshop(GenerationType generation) throws ParsingException {
        if (this.hasData(EF_FileId.FID_EF_CARD_DOWNLOAD_WORKSHOP, generation)) {

            this.parseData(generation);
            return efCardDownloadWorkshop;

        } else {
            throw new ParsingException("NO_DATA_SET_FOR_EF_CARD_DOWNLOAD");
        }
    }

    public boolean hasEfCurrentUssage() {
        // Every has* check looks only at GEN1 data. A card whose records came only with tag 2
        // answers false here and needs hasData with GEN2.
        return this.hasData(EF_FileId.FID_EF_CURRENT_USAGE, GenerationType.GEN1);
    }

    public boolean hasEfControlActivityData() {
        return this.hasData(EF_FileId.FID_EF_CONTROL_ACTIVITY_DATA, GenerationType.GEN1);
    }

    public boolean hasEfSpecificConditions() {
        return this.hasData(EF_FileId.FID_EF_SPECIFIC_CONDITIONS, GenerationType.GEN1);
    }

    public boolean hasEfICC() {
        return this.hasData(EF_FileId.FID_EF_ICC, GenerationType.GEN1);
    }

    public boolean hasEfIC() {
        return this.hasData(EF_FileId.FID_EF_IC, GenerationType.GEN1);
    }

    public boolean hasEfApplicationIdentification() {
        return this.hasData(EF_FileId.FID_EF_APPLICATION_IDENTIFICATION, GenerationType.GEN1);
    }

    public boolean hasEfCalibration() {
        return this.hasData(EF_FileId.FID_EF_CALIBRATION, GenerationType.GEN1);
    }

    public boolean hasEfCardCertificate() {
        return this.hasData(EF_FileId.FID_EF_CARD_CERTIFICATE, GenerationType.GEN1);
    }

    public boolean hasEfCaCertificate() {
        return this.hasData(EF_FileId.FID_EF_CA_CERTIFICATE, GenerationType.GEN1);
    }

    public boolean hasEfIdentification() {
        return this.hasData(EF_FileId.FID_EF_IDENTIFICATION, GenerationType.GEN1);
    }

    public boolean hasEfCardCertificateGost() {
        // This class has no public typed getter for the EFs checked from here to
        // hasEfCACertificateGost. Their content is available as raw bytes through the matching
        // getDataEf* methods.
        return this.hasData(EF_FileId.FID_EF_CARD_CERTIFICATE_GOST, GenerationType.GEN1);
    }

    public boolean hasEfKeyIdentification() {
        // Also the test behind isRusTacho.
        return this.hasData(EF_FileId.FID_EF_KEY_IDENTIFICATION, GenerationType.GEN1);
    }

    public boolean hasEfTemporaryCert() {
        return this.hasData(EF_FileId.FID_EF_Temporary_Cert, GenerationType.GEN1);
    }

    public boolean hasEfCertReq() {
        return this.hasData(EF_FileId.FID_EF_Cert_Request, GenerationType.GEN1);
    }

    public boolean hasEfVuCert() {
        return this.hasData(EF_FileId.FID_EF_VU_Cert, GenerationType.GEN1);
    }

    public boolean hasEfArchiveRequest() {
        return this.hasData(EF_FileId.FID_EF_Archive_Request, GenerationType.GEN1);
    }

    public boolean hasEfVuCertReq() {
        return this.hasData(EF_FileId.FID_EF_VU_Cert_Request, GenerationType.GEN1);
    }

    public boolean hasEfCACertificateGost() {
        return this.hasData(EF_FileId.FID_EF_CA_CERTIFICATE_GOST, GenerationType.GEN1);
    }

    public boolean hasEfDrivingLicenseInfo() {
        return this.hasData(EF_FileId.FID_EF_DRIVING_LICENCE_INFO, GenerationType.GEN1);
    }

    public boolean hasEfEventsData() {
        return this.hasData(EF_FileId.FID_EF_EVENTS, GenerationType.GEN1);
    }

    public boolean hasEfFaultsData() {
        return this.hasData(EF_FileId.FID_EF_FAULTS, GenerationType.GEN1);
    }

    public boolean hasEfCardDownloadDriver() {
        // Both download checks read keys that setData fills together.
        return this.hasData(EF_FileId.FID_EF_CARD_DOWNLOAD_DRIVER, GenerationType.GEN1);
    }

    public boolean hasEfCardDownloadWorkshop() {
        return this.hasData(EF_FileId.FID_EF_CARD_DOWNLOAD_WORKSHOP, GenerationType.GEN1);
    }

    public boolean hasEfDriverActivityData() {
        return this.hasData(EF_FileId.FID_EF_DRIVER_ACTIVITY, GenerationType.GEN1);
    }

    public boolean hasEfPlaces() {
        return this.hasData(EF_FileId.FID_EF_PLACES, GenerationType.GEN1);
    }

    public boolean hasEfVehicleUsed() {
        return this.hasData(EF_FileId.FID_EF_VEHICLES_USED, GenerationType.GEN1);
    }

    public boolean hasEfControlerActivityData() {
        return this.hasData(EF_FileId.FID_EF_CONTROLLER_ACTIVITY_DATA, GenerationType.GEN1);
    }

    public boolean hasEfCompanyActivityData() {
        return this.hasData(EF_FileId.FID_EF_COMPANY_ACTIVITY_DATA, GenerationType.GEN1);
    }

    /**
     * Copies and returns the array containing the data of the EF
     *
     * @return a byte array containing the EF
     */
    public byte[] getDataEfIcc() {
        // Returns the whole stored GEN1 record, 5-byte header included, or an empty array when it
        // is absent. A caller that wants only the payload can call getData with offset 5.
        return this.getData(EF_FileId.FID_EF_ICC, GenerationType.GEN1);
    }

    public byte[] getDataEfIc() {
        return this.getData(EF_FileId.FID_EF_IC, GenerationType.GEN1);
    }

    public byte[] getDataEfApplicationIdentification() {
        return this.getData(EF_FileId.FID_EF_APPLICATION_IDENTIFICATION, GenerationType.GEN1);
    }

    public byte[] getDataEfCardCertificate() {
        return this.getData(EF_FileId.FID_EF_CARD_CERTIFICATE, GenerationType.GEN1);
    }

    public byte[] getDataEfCACertificate() {
        return this.getData(EF_FileId.FID_EF_CA_CERTIFICATE, GenerationType.GEN1);
    }

    public byte[] getDataEfCardCertificateGost() {
        return this.getData(EF_FileId.FID_EF_CARD_CERTIFICATE_GOST, GenerationType.GEN1);
    }

    public byte[] getDataEfKeyIdentification() {
        return this.getData(EF_FileId.FID_EF_KEY_IDENTIFICATION, GenerationType.GEN1);
    }

    public byte[] getDataEfTemporaryCert() {
        return this.getData(EF_FileId.FID_EF_Temporary_Cert, GenerationType.GEN1);
    }

    public byte[] getDataEfCertReq() {
        return this.getData(EF_FileId.FID_EF_Cert_Request, GenerationType.GEN1);
    }

    public byte[] getDataEfVuCert() {
        return this.getData(EF_FileId.FID_EF_VU_Cert, GenerationType.GEN1);
    }

    public byte[] getDataEfArchiveRequest() {
        return this.getData(EF_FileId.FID_EF_Archive_Request, GenerationType.GEN1);
    }

    public byte[] getDataEfVuCertReq() {
        return this.getData(EF_FileId.FID_EF_VU_Cert_Request, GenerationType.GEN1);
    }

    public byte[] getDataEfCACertificateGost() {
        return this.getData(EF_FileId.FID_EF_CA_CERTIFICATE_GOST, GenerationType.GEN1);
    }

    public byte[] getDataEfIdentification() {
        return this.getData(EF_FileId.FID_EF_IDENTIFICATION, GenerationType.GEN1);
    }

    public byte[] getDataEfCardDownload() {
        // The driver key is used here. It holds the same bytes as the workshop key when the record
        // came from setData.
        return this.getData(EF_FileId.FID_EF_CARD_DOWNLOAD_DRIVER, GenerationType.GEN1);
    }

    public byte[] getDataEfDrivingLicenceInfo() {
        return this.getData(EF_FileId.FID_EF_DRIVING_LICENCE_INFO, GenerationType.GEN1);
    }

    public byte[] getDataEfEvents() {
        return this.getData(EF_FileId.FID_EF_EVENTS, GenerationType.GEN1);
    }

    public byte[] getDataEfFaults() {
        return this.getData(EF_FileId.FID_EF_FAULTS, GenerationType.GEN1);
    }

    public byte[] getDataEfDriverActivity() {
        return this.getData(EF_FileId.FID_EF_DRIVER_ACTIVITY, GenerationType.GEN1);
    }

    public byte[] getDataEfVehiclesUsed() {
        return this.getData(EF_FileId.FID_EF_VEHICLES_USED, GenerationType.GEN1);
    }

    public byte[] getDataEfPlaces() {
        return this.getData(EF_FileId.FID_EF_PLACES, GenerationType.GEN1);
    }

    public byte[] getDataEfCurrentUsage() {
        return this.getData(EF_FileId.FID_EF_CURRENT_USAGE, GenerationType.GEN1);
    }

    public byte[] getDataEfControlActivity() {
        return this.getData(EF_FileId.FID_EF_CONTROL_ACTIVITY_DATA, GenerationType.GEN1);
    }

    public byte[] getDataEfSpecificConditions() {
        return this.getData(EF_FileId.FID_EF_SPECIFIC_CONDITIONS, GenerationType.GEN1);
    }

    public byte[] getDataEfControllerActivity() {
        return this.getData(EF_FileId.FID_EF_CONTROLLER_ACTIVITY_DATA, GenerationType.GEN1);
    }

    public byte[] getDataEfCompanyActivity() {
        return this.getData(EF_FileId.FID_EF_COMPANY_ACTIVITY_DATA, GenerationType.GEN1);
    }

    public byte[] getDataEfCalibration() {
        return this.getData(EF_FileId.FID_EF_CALIBRATION, GenerationType.GEN1);
    }

    /**
     * Returns a copy of the ICC's hash
     */
    public byte[] getHashEfIcc() {
        // Hash records are returned whole, header included, and as an empty array when absent.
        return this.getHash(EF_FileId.FID_EF_ICC, GenerationType.GEN1);
    }

    public byte[] getHashEfIc() {
        return this.getHash(EF_FileId.FID_EF_IC, GenerationType.GEN1);
    }

    public byte[] getHashEfApplicationIdentification() {
        return this.getHash(EF_FileId.FID_EF_APPLICATION_IDENTIFICATION, GenerationType.GEN1);
    }

    public byte[] getHashEfCardCertificate() {
        return this.getHash(EF_FileId.FID_EF_CARD_CERTIFICATE, GenerationType.GEN1);
    }

    public byte[] getHashEfCACertificate() {
        return this.getHash(EF_FileId.FID_EF_CA_CERTIFICATE, GenerationType.GEN1);
    }

    public byte[] getHashEfIdentification() {
        return this.getHash(EF_FileId.FID_EF_IDENTIFICATION, GenerationType.GEN1);
    }

    public byte[] getHashEfCardDownload() {
        // As in getDataEfCardDownload, the driver key stands for both download ids.
        return this.getHash(EF_FileId.FID_EF_CARD_DOWNLOAD_DRIVER, GenerationType.GEN1);
    }

    public byte[] getHashEfDrivingLicenceInfo() {
        return this.getHash(EF_FileId.FID_EF_DRIVING_LICENCE_INFO, GenerationType.GEN1);
    }

    public byte[] getHashEfEvents() {
        return this.getHash(EF_FileId.FID_EF_EVENTS, GenerationType.GEN1);
    }

    public byte[] getHashEfFaults() {
        return this.getHash(EF_FileId.FID_EF_FAULTS, GenerationType.GEN1);
    }

    public byte[] getHashEfDriverActivity() {
        return this.getHash(EF_FileId.FID_EF_DRIVER_ACTIVITY, GenerationType.GEN1);
    }

    public byte[] getHashEfVehiclesUsed() {
        return this.getHash(EF_FileId.FID_EF_VEHICLES_USED, GenerationType.GEN1);
    }

    public byte[] getHashEfPlaces() {
        return this.getHash(EF_FileId.FID_EF_PLACES, GenerationType.GEN1);
    }

    public byte[] getHashEfCurrentUsage() {
        return this.getHash(EF_FileId.FID_EF_CURRENT_USAGE, GenerationType.GEN1);
    }

    public byte[] getHashEfControlActivity() {
        return this.getHash(EF_FileId.FID_EF_CONTROL_ACTIVITY_DATA, GenerationType.GEN1);
    }

    public byte[] getHashEfSpecificConditions() {
        return this.getHash(EF_FileId.FID_EF_SPECIFIC_CONDITIONS, GenerationType.GEN1);
    }

    public byte[] getHashEfCalibration() {
        return this.getHash(EF_FileId.FID_EF_CALIBRATION, GenerationType.GEN1);
    }

    public byte[] getHashEfControlerActivity() {
        return this.getHash(EF_FileId.FID_EF_CONTROLLER_ACTIVITY_DATA, GenerationType.GEN1);
    }

    public byte[] getHashEfCompanyActivity() {
        return this.getHash(EF_FileId.FID_EF_COMPANY_ACTIVITY_DATA, GenerationType.GEN1);
    }

    protected void setData(EF_FileId fileID, GenerationType generation, byte[] value) {
        // Boxes each byte into a new Byte[], so later changes to value do not reach the map. Null
        // or empty input is ignored and leaves any earlier entry in place, and a generation other
        // than GEN1 or GEN2 stores nothing.
        if (value != null && value.length > 0) {
            Byte[] newValue = new Byte[value.length];
            for (int i = 0; i < value.length; i++) {
                newValue[i] = value[i];
            }
            // put replaces an existing record for the same id.
            if (generation == GenerationType.GEN1) {
                dataGen1Map.put(fileID, newValue);
            } else if (generation == GenerationType.GEN2) {
                dataGen2Map.put(fileID, newValue);
            }
        }
    } // setData

    protected void setHash(EF_FileId fileID, GenerationType generation, byte[] value) {
        // Same boxing copy and the same rules as setData, applied to the hash maps.
        if (value != null && value.length > 0) {
            Byte[] newValue = new Byte[value.length];
            for (int i = 0; i < value.length; i++) {
                newValue[i] = value[i];
            }
            if (generation == GenerationType.GEN1) {
                hashGen1Map.put(fileID, newValue);
            } else if (generation == GenerationType.GEN2) {
                hashGen2Map.put(fileID, newValue);
            }
        }
    } // setHash

    public boolean hasData(EF_FileId fileID, GenerationType generation) {
        // True only for a stored non-empty record. Because setData never stores an empty array,
        // this amounts to a key check. A generation other than GEN1 or GEN2 gives false.
        switch (generation) {
            case GEN2: {
                return (dataGen2Map.containsKey(fileID)) ? dataGen2Map.get(fileID).length > 0 : false;
            }
            case GEN1: {
                return (dataGen1Map.containsKey(fileID)) ? dataGen1Map.get(fileID).length > 0 : false;

            }
            default:
                return false;

        }
    } // hasData

    public boolean hasHash(EF_FileId fileID, GenerationType generation) {
        // Same test as hasData, against the hash maps.
        switch (generation) {
            case GEN2: {
                return (hashGen2Map.containsKey(fileID)) ? hashGen2Map.get(fileID).length > 0 : false;
            }
            case GEN1: {
                return (hashGen1Map.containsKey(fileID)) ? hashGen1Map.get(fileID).length > 0 : false;

            }
            default:
                return false;

        }
    } // hasHash

    protected byte[] getArray(HashMap<EF_FileId, Byte[]> map, EF_FileId fileID, int offset) {
        // Unboxes a fresh copy from offset to the end, and an absent id gives an empty array.
        // Example: a stored 21-byte record read with offset 5 gives the 16 payload bytes, and
        // offset 0 gives all 21. An offset larger than the record makes the new array size
        // negative and throws NegativeArraySizeException.
        Byte[] val = map.get(fileID);
        if (val != null) {
            byte[] retVal = new byte[val.length - offset];
            for (int i = 0; i < val.length - offset; i++) {
                retVal[i] = val[i + offset];
            }
            return retVal;
        } else {
            return new byte[0];
        }
    }

    public byte[] getHash(EF_FileId fileID, GenerationType generation, int offset) {
        // Picks the hash map for the generation; any other generation value gives an empty array.
        switch (generation) {
            case GEN2:
                return getArray(hashGen2Map, fileID, offset);
            case GEN1:
                return getArray(hashGen1Map, fileID, offset);
            default:
                return new byte[0];

        }
    } // getHash

    public byte[] getHash(EF_FileId fileID, GenerationType generation) {
        return this.getHash(fileID, generation, 0);
    } // getHash

    public byte[] getData(EF_FileId fileID, GenerationType generation, int offset) {
        // Data counterpart of getHash, with the same empty-array results for an absent id or an
        // unlisted generation.
        switch (generation) {
            case GEN2:
                return getArray(dataGen2Map, fileID, offset);
            case GEN1:
                return getArray(dataGen1Map, fileID, offset);
            default:
                return new byte[0];
        }
    } // getData

    public byte[] getData(EF_FileId fileID, GenerationType generation) {
        // Uses offset 0, so the result starts with the 5-byte header.
        return this.getData(fileID, generation, 0);
    } // getData

    /**
     * After this, every hasData check is false, so getters return null or throw until new data is
     * set. The parsed EF fields are left as they are; the parse flags are cleared.
     */
    public void dispose() {
        commonDataParsedGen1 = commonDataParsedGen2 = false;
        this.dataGen1Map.clear();
        this.dataGen2Map.clear();
        this.hashGen1Map.clear();
        this.hashGen2Map.clear();
        // isGen2Card is reset only here and never by setData.
        isGen2Card = false;
    }

    @Override
    public boolean isRusTacho() {
        // True when the GEN1 data map holds the key identification EF; GEN2 records are not looked
        // at.
        return hasEfKeyIdentification();
    }

    @Override
    public boolean isEuTachoGen2() {
        // Reflects whether any tag-2 record has been read since construction or the last dispose.
        return isGen2Card;
    }
} // class Annex1bCommonCardData
