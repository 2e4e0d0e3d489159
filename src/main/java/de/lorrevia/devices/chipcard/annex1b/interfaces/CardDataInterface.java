/*
 * Declares access to the elementary files of a card at three levels, keyed by EF_FileId and
 * GenerationType: raw bytes and hashes per file and record, typed objects parsed from those bytes,
 * and boolean presence checks. Data enters through readDataFromFile or setData, which are the only
 * members declared to throw CommonChipcardException. Every typed getter is declared to throw
 * ParsingException instead, so a decoding problem is reported per file when that getter is called.
 * Besides the keyed methods there are per-file shortcuts that take no generation or record, and
 * two flags describing the kind of card loaded.
 */
package de.lorrevia.devices.chipcard.annex1b.interfaces;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfApplicationIdentificationCommon;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfCaCertificateCommon;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfCalibration;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfCardCertificateCommon;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfControlActivityData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfCurrentUsage;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfDriverActivityData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfDrivingLicenseInfo;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfEventsData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfFaultsData;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfIcCommon;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfIccCommon;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfPlaces;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfSpecificConditions;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfVehicleUsed;
import de.lorrevia.devices.chipcard.annex1b.companycard.elementaryfile.EfCompanyActivityData;
import de.lorrevia.devices.chipcard.annex1b.controlcard.EfControlerActivityData;
import de.lorrevia.devices.chipcard.annex1b.drivercard.elementaryfile.EfCardDownloadDriver;
import de.lorrevia.devices.chipcard.annex1b.drivercard.elementaryfile.EfIdentificationDriver;
import de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile.EfCardDownloadWorkshop;
import de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile.EfIdentificationWorkshop;
import de.lorrevia.devices.chipcard.exception.CommonChipcardException;

public interface CardDataInterface
{
	/**
	 * Ends use of the instance. Nothing here states whether other methods may be called
	 * afterwards, so treat it as the last call.
	 */
	public abstract void dispose();

	/**
	 * This and isEuTachoGen2 are two separate booleans with no declared relation, so a caller
	 * cannot assume that exactly one of them is true.
	 */
	public abstract boolean isRusTacho();

	public boolean isEuTachoGen2();

	/**
	 * Takes no source argument, so the implementing class must already know what to read from;
	 * setData is the alternative that hands over the bytes directly.
	 */
	public abstract void readDataFromFile() throws CommonChipcardException;

	/**
	 * The layout the byte array must have is defined by the implementation. Failure is reported as
	 * CommonChipcardException, the same as for readDataFromFile.
	 */
	public void setData( byte[] data ) throws CommonChipcardException;

	/**
	 * @param generation
	 *            generation (GEN1/GEN2)
	 * @param fileId
	 *            id of the file to be checked.
	 * @return True if data is available, false if not.
	 */
	public boolean hasData( EF_FileId fileId, GenerationType generation );

	/**
	 * Uses the same keys as hasData but checks for a hash rather than file contents. The contract
	 * allows a file to report data without a hash, so test both before pairing getData with
	 * getHash.
	 */
	public boolean hasHash( EF_FileId fileId, GenerationType generation );

	/**
	 * @param generationType
	 *            generation (GEN1/GEN2)
	 * @param fileId
	 *            id of the requested file.
	 * @param record
	 *            zero-based record number
	 * @return Returns the data of the requested file. Null value if there is no data available.
	 */
	public byte[] getData( EF_FileId fileId, GenerationType generationType, int record );

	/**
	 * @param generationType
	 *            generation (GEN1/GEN2)
	 * @param fileId
	 *            id of the requested file.
	 * @return Returns concatenated the data of all records of the requested file. Null value if there is no data available.
	 */
	public byte[] getData( EF_FileId fileId, GenerationType generationType );

	/**
	 * Get the hash for the data of the requested file.
	 * 
	 * @param fileId
	 *            id of the requested file.
	 * @param record
	 *            zero-based record number
	 * @return Returns the hash value if available, null if not.
	 */
	public byte[] getHash( EF_FileId fileId, GenerationType generationType, int record );

	/**
	 * Record-less counterpart of the getHash above. Unlike the record-less getData, its contract
	 * does not say whether the hashes of several records are joined or which record is returned.
	 */
	public byte[] getHash( EF_FileId fileId, GenerationType generationType );

	/**
	 * The getDataEf* shortcuts take no generation or record, so which generation and records they
	 * return is up to the implementation. getDataEfCardDownload and getDataEfIdentification have
	 * one form each, whereas the typed getters split both into driver and workshop variants.
	 */
	public byte[] getDataEfApplicationIdentification();

	public byte[] getDataEfArchiveRequest();

	public byte[] getDataEfCACertificate();

	public byte[] getDataEfCACertificateGost();

	public byte[] getDataEfCalibration();

	public byte[] getDataEfCardCertificate();

	public byte[] getDataEfCardCertificateGost();

	public byte[] getDataEfCardDownload();

	public byte[] getDataEfCertReq();

	public byte[] getDataEfCompanyActivity();

	public byte[] getDataEfControlActivity();

	public byte[] getDataEfControllerActivity();

	public byte[] getDataEfCurrentUsage();

	public byte[] getDataEfDriverActivity();

	public byte[] getDataEfDrivingLicenceInfo();

	public byte[] getDataEfEvents();

	public byte[] getDataEfFaults();

	public byte[] getDataEfIc();

	public byte[] getDataEfIcc();

	public byte[] getDataEfIdentification();

	public byte[] getDataEfKeyIdentification();

	public byte[] getDataEfPlaces();

	public byte[] getDataEfSpecificConditions();

	public byte[] getDataEfTemporaryCert();

	public byte[] getDataEfVehiclesUsed();

	public byte[] getDataEfVuCert();

	public byte[] getDataEfVuCertReq();

	/**
	 * Typed getters without a generation argument. Each of these 21 has an overload below, in the
	 * same order, that takes GenerationType, so a file type added here needs a partner there.
	 */
	public EfApplicationIdentificationCommon getEfApplicationIdentification() throws ParsingException;

	public EfCaCertificateCommon getEfCaCertificate() throws ParsingException;

	public EfCalibration getEfCalibration() throws ParsingException;

	public EfCardCertificateCommon getEfCardCertificate() throws ParsingException;

	public EfCardDownloadDriver getEfCardDownloadDriver() throws ParsingException;

	public EfCardDownloadWorkshop getEfCardDownloadWorkshop() throws ParsingException;

	public EfCompanyActivityData getEfCompanyActivityData() throws ParsingException;

	public EfControlActivityData getEfControlActivityData() throws ParsingException;

	/**
	 * Spellings such as getEfControlerActivityData and getEfCurrentUssage are part of the
	 * contract, and renaming them breaks every implementation and caller.
	 */
	public EfControlerActivityData getEfControlerActivityData() throws ParsingException;

	public EfCurrentUsage getEfCurrentUssage() throws ParsingException;

	public EfDriverActivityData getEfDriverActivityData() throws ParsingException;

	public EfDrivingLicenseInfo getEfDrivingLicenseInfo() throws ParsingException;

	public EfEventsData getEfEventsData() throws ParsingException;

	public EfFaultsData getEfFaultsData() throws ParsingException;

	public EfIcCommon getEfIc() throws ParsingException;

	public EfIccCommon getEfIcc() throws ParsingException;

	public EfIdentificationDriver getEfIdentificationDriver() throws ParsingException;

	public EfIdentificationWorkshop getEfIdentificationWorkshop() throws ParsingException;

	public EfPlaces getEfPlaces() throws ParsingException;

	public EfSpecificConditions getEfSpecificConditions() throws ParsingException;

	public EfVehicleUsed getEfVehicleUsed() throws ParsingException;

	/**
	 * These overloads select the generation explicitly. The contract does not state which
	 * generation the argument-less versions above use.
	 */
	public EfApplicationIdentificationCommon getEfApplicationIdentification( GenerationType generationType ) throws ParsingException;

	public EfCaCertificateCommon getEfCaCertificate( GenerationType generationType ) throws ParsingException;

	public EfCalibration getEfCalibration( GenerationType generationType ) throws ParsingException;

	public EfCardCertificateCommon getEfCardCertificate( GenerationType generationType ) throws ParsingException;

	public EfCardDownloadDriver getEfCardDownloadDriver( GenerationType generationType ) throws ParsingException;

	public EfCardDownloadWorkshop getEfCardDownloadWorkshop( GenerationType generationType ) throws ParsingException;

	public EfCompanyActivityData getEfCompanyActivityData( GenerationType generationType ) throws ParsingException;

	public EfControlActivityData getEfControlActivityData( GenerationType generationType ) throws ParsingException;

	public EfControlerActivityData getEfControlerActivityData( GenerationType generationType ) throws ParsingException;

	public EfCurrentUsage getEfCurrentUssage( GenerationType generationType ) throws ParsingException;

	public EfDriverActivityData getEfDriverActivityData( GenerationType generationType ) throws ParsingException;

	public EfDrivingLicenseInfo getEfDrivingLicenseInfo( GenerationType generationType ) throws ParsingException;

	public EfEventsData getEfEventsData( GenerationType generationType ) throws ParsingException;

	public EfFaultsData getEfFaultsData( GenerationType generationType ) throws ParsingException;

	public EfIcCommon getEfIc( GenerationType generationType ) throws ParsingException;

	public EfIccCommon getEfIcc( GenerationType generationType ) throws ParsingException;

	public EfIdentificationDriver getEfIdentificationDriver( GenerationType generationType ) throws ParsingException;

	public EfIdentificationWorkshop getEfIdentificationWorkshop( GenerationType generationType ) throws ParsingException;

	public EfPlaces getEfPlaces( GenerationType generationType ) throws ParsingException;

	public EfSpecificConditions getEfSpecificConditions( GenerationType generationType ) throws ParsingException;

	public EfVehicleUsed getEfVehicleUsed( GenerationType generationType ) throws ParsingException;

	/**
	 * There are 19 hash shortcuts, fewer than the 27 getDataEf* shortcuts. None exists for the
	 * Gost, request, key identification, temporary or VU certificate files, so through this
	 * interface their hashes are reachable only via getHash with an EF_FileId.
	 */
	public byte[] getHashEfApplicationIdentification();

	public byte[] getHashEfCACertificate();

	public byte[] getHashEfCalibration();

	public byte[] getHashEfCardCertificate();

	public byte[] getHashEfCardDownload();

	public byte[] getHashEfCompanyActivity();

	public byte[] getHashEfControlActivity();

	public byte[] getHashEfControlerActivity();

	public byte[] getHashEfCurrentUsage();

	public byte[] getHashEfDriverActivity();

	public byte[] getHashEfDrivingLicenceInfo();

	public byte[] getHashEfEvents();

	public byte[] getHashEfFaults();

	public byte[] getHashEfIc();

	public byte[] getHashEfIcc();

	public byte[] getHashEfIdentification();

	public byte[] getHashEfPlaces();

	public byte[] getHashEfSpecificConditions();

	public byte[] getHashEfVehiclesUsed();

	/**
	 * There are 28 presence checks: one per getDataEf* shortcut, with the card download check
	 * split into driver and workshop. Like the shortcuts they take no generation; hasData is the
	 * keyed form.
	 */
	public boolean hasEfApplicationIdentification();

	public boolean hasEfArchiveRequest();

	public boolean hasEfCaCertificate();

	public boolean hasEfCACertificateGost();

	public boolean hasEfCalibration();

	public boolean hasEfCardCertificate();

	public boolean hasEfCardCertificateGost();

	public boolean hasEfCardDownloadDriver();

	public boolean hasEfCardDownloadWorkshop();

	public boolean hasEfCertReq();

	public boolean hasEfCompanyActivityData();

	public boolean hasEfControlActivityData();

	public boolean hasEfControlerActivityData();

	public boolean hasEfCurrentUssage();

	public boolean hasEfDriverActivityData();

	public boolean hasEfDrivingLicenseInfo();

	public boolean hasEfEventsData();

	public boolean hasEfFaultsData();

	public boolean hasEfIC();

	public boolean hasEfICC();

	public boolean hasEfIdentification();

	public boolean hasEfKeyIdentification();

	public boolean hasEfPlaces();

	public boolean hasEfSpecificConditions();

	public boolean hasEfTemporaryCert();

	public boolean hasEfVehicleUsed();

	public boolean hasEfVuCert();

	public boolean hasEfVuCertReq();
}
