/*
 * Declares read access to one calibration record as a set of getters with no behaviour of their
 * own. Most fields come as a pair: a getter for the raw value, boxed as Integer, Long, Float,
 * Character or Boolean, and a companion ending in Str that returns the same field as text. Several
 * text fields also have a separate codepage getter that describes how their characters are
 * encoded. The getAttributes method hands the whole record out in the form SAX uses for element
 * attributes.
 */
package de.lorrevia.devices.digitaltachograph.common.block.technicaldata.interfaces;

import org.xml.sax.Attributes;

/**
 * Implementations decide how each Str getter renders a value, including a null boxed value; the
 * interface itself sets no format.
 */
public interface CalibrationRecordIf {

	public Integer getCalibrationPurpose();

	public String getCalibrationPurposeStr();

	public String getWorkshopName();

	/**
	 * The workshop name codepage is a primitive int, so it always has a value, unlike the boxed
	 * VRN codepage below.
	 */
	public int getWorkshopNameCodepage();

	public String getWorkshopNameStr();

	/**
	 * getWorkshopAddres and its codepage form one pair, and getWorkshopAddress with
	 * getWorkshopAddressStr form another; keep both pairs in step when implementing.
	 */
	public String getWorkshopAddres();

	public int getWorkshopAddresCodepage();

	public String getWorkshopAddress();

	public String getWorkshopAddressStr();

	public String getVin();

	public String getVinStr();

	public String getVrn();

	/**
	 * The registration is split into number, codepage and nation, each with its own text form.
	 */
	public Integer getVrnCodepage();

	public String getVrnCodepageStr();

	public Integer getVrnNation();

	public String getVrnNationStr();

	public String getVrnStr();

	public String getDriverIdentification();

	public String getDriverIdentificationStr();

	/**
	 * Both card indexes are single Character values and are boxed, so they may be null.
	 */
	public Character getCardReplacementIndex();

	public String getCardReplacementIndexStr();

	public Character getCardRenewalIndex();

	public String getCardRenewalIndexStr();

	public String getCardIssuingMemberstateStr();

	public Long getWorkshopCardExpiryDate();

	public String getWorkshopCardExpiryDateStr();

	public Integer getCalibrationNumber();

	public String getCalibrationNumberStr();

	public String getDate();

	public String getDateStr();

	public Integer getK();

	public String getKStr();

	public Integer getKalt();

	public String getKaltStr();

	public Float getKorrWert();

	public String getKorrWertStr();

	public Integer getL();

	public String getLStr();

	public Integer getN1wert();

	public String getN1wertStr();

	public String getReifentyp();

	public String getReifentypStr();

	public Float getClkgang();

	public String getClkgangStr();

	public Integer getNwert();

	public String getNwertStr();

	public Integer getTcotyp();

	public String getTcotypStr();

	public Float getV();

	public String getVStr();

	public Float getV1();

	public String getV1Str();

	public Float getV2();

	public String getV2Str();

	public Float getV3();

	public String getV3Str();

	public Integer getAwert();

	public String getAwertStr();

	public Integer getW();

	public String getWStr();

	public String getErzeugnisschluessel();

	public String getErzeugnisschluesselStr();

	public Integer getRollenAnpassung();

	public String getRollenAnpassungStr();

	public Integer getWegstrecke();

	public String getWegstreckeStr();

	/**
	 * getAppNo is one of the few values that has a String getter and no Str companion.
	 */
	public String getAppNo();

	public Integer getSdsType();

	public String getSdsTypeStr();

	public Boolean getBremse();

	public String getBremseStr();

	public Float getKorrekturwert();

	public String getKorrekturwertStr();

	public Long getOldTimeValue();

	public String getOldTimeValueStr();

	public Long getNewTimeValue();

	public String getNewTimeValueStr();

	public Long getNextCalibrationDate();

	public String getNextCalibrationDateStr();

	/**
	 * The odometer values are boxed Integers; a missing old reading relates to the flag passed to
	 * getAttributes.
	 */
	public Integer getOldOdometer();

	public String getOldOdometerStr();

	public Integer getNewOdometer();

	public String getNewOdometerStr();

	public Integer getAuthorisedSpeed();

	public String getAuthorisedSpeedStr();

	/**
	 * The sensor serial number is exposed as four numeric parts: manufacturer code, month, type
	 * and number.
	 */
	public Integer getSensorSerialNumberManufacturerCode();

	public String getSensorSerialNumberManufacturerCodeStr();

	public Integer getSensorSerialNumberMonth();

	public String getSensorSerialNumberMonthStr();

	public Integer getSensorSerialNumberType();

	public String getSensorSerialNumberTypeStr();

	public Long getSensorSerialNumber();

	public String getSensorSerialNumberStr();

	public Integer getCardIssuingMemberstate();

	public Integer getCardType();

	public String getCardTypeStr();

	public String getTyreSize();

	public String getTyreSizeStr();

	/**
	 * The VU serial number follows the same split as the sensor serial, with one overall text
	 * form.
	 */
	public String getVuSerialNumberStr();

	public Integer getVuSerialNumberManufacturerCode();

	public String getVuSerialNumberManufacturerCodeStr();

	public Integer getVuSerialNumberMonth();

	public String getVuSerialNumberMonthStr();

	public Integer getVuSerialNumberType();

	public String getVuSerialNumberTypeStr();

	public Long getVuSerialNumber();

	public String getVuPartNumber();

	public String getVuPartNumberStr();

	/**
	 * Returns the record as an org.xml.sax.Attributes list of name and value entries, the form a
	 * SAX startElement call takes. The caller passes oldOdometerUnknown to mark the old odometer
	 * reading as not known.
	 */
	public Attributes getAttributes(boolean oldOdometerUnknown);

}
