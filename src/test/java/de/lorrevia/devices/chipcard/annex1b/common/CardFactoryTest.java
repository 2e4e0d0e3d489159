/*
 * Tests reading of driver, workshop, control and company card downloads, built byte by byte with
 * TestBytes. Input comes either from files in a temporary directory through CardFactory or from
 * setData on a card object. File IDs are paired with tags: 0 is data and 1 its signature in
 * generation 1, 2 and 3 the same in generation 2. The tests cover parsed values, month date
 * grouping, raw file and signature access, and replacing data on a second setData. They also cover
 * the exceptions for unknown files and for wrong or cut-short sizes.
 */
package de.lorrevia.devices.chipcard.annex1b.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorrevia.TestBytes;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfDrivingLicenseInfo;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfPlaces;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords.CardEventFaultRecord;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords.CardActivityDailyRecord;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords.CardVehicleRecordEuGen2;
import de.lorrevia.devices.chipcard.annex1b.companycard.CompanyCardData;
import de.lorrevia.devices.chipcard.annex1b.controlcard.ControlCardData;
import de.lorrevia.devices.chipcard.annex1b.drivercard.DriverCardData;
import de.lorrevia.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.lorrevia.devices.chipcard.annex1b.interfaces.EF_FileId;
import de.lorrevia.devices.chipcard.annex1b.interfaces.GenerationType;
import de.lorrevia.devices.chipcard.annex1b.workshop.WorkshopCardData;
import de.lorrevia.devices.chipcard.exception.CommonChipcardException;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CardFactoryTest {

	/** 2024-03-04 00:00 UTC. */
	public static final long DAY1 = 1709510400L;

	/**
	 * JUnit creates a fresh directory for each test, so file names may repeat across tests.
	 */
	@TempDir
	Path dir;

	/**
	 * Ten bytes in all. The test rejectsUnknownFileAndWrongSize relies on a 9-byte body being too
	 * short. The 34, 2 and 2 match the activity area, vehicle records and place records built
	 * below.
	 */
	static TestBytes driverApplicationIdentification() {
		// driver card, version, 1 event and 1 fault per type, 34 activity bytes, 2 vehicles, 2 places
		return new TestBytes().u8(1).u16(0x0100).u8(1).u8(1).u16(34).u16(2).u8(2);
	}

	/**
	 * 143 bytes. The card number is read back as the 13 and 3 character texts joined together. The
	 * birth date digits are stored one per hex nibble, which is why the test compares with
	 * Long.toHexString.
	 */
	public static TestBytes identification(String surname) {
		return new TestBytes().u8(7).text("DRV0000000001", 13).text("123", 3).u8(1).text("KBA", 35)
				.u32(DAY1).u32(DAY1).u32(DAY1 + 86400L * 365 * 5)
				.u8(1).text(surname, 35).u8(1).text("Max", 35).u32(0x19800115L).text("de", 2);
	}

	/**
	 * 53 bytes. Appending one byte makes the size check fail in rejectsUnknownFileAndWrongSize.
	 */
	static TestBytes drivingLicence() {
		return new TestBytes().u8(1).text("Stadt Köln", 35).u8(7).text("B072RRE2I5512345", 16);
	}

	/**
	 * The leading 0 and 18 match the offsets of the two records in the 34-byte area. Each record's
	 * length pair holds the previous and own length (0 and 18, then 18 and 16). In 0x1800 | 480,
	 * the expected activity is 3 and the time 480 minutes.
	 */
	static TestBytes activities() {
		return new TestBytes().u16(0).u16(18)
				.u16(0).u16(18).u32(DAY1).u16(1).u16(120).u16(0).u16(0x1800 | 480).u16(720)
				.u16(18).u16(16).u32(DAY1 + 86400).u16(2).u16(50).u16(0x0800).u16(0x1800 | 600);
	}

	/**
	 * Appends one 31-byte vehicle record: two 3-byte odometer values, two times, nation bytes, a
	 * 13-byte registration and 2 more bytes.
	 */
	static TestBytes vehicleRecord(TestBytes b) {
		return b.u24(1000).u24(1200).u32(DAY1 + 3600).u32(DAY1 + 7200).u8(7).u8(1).text("B-AB 123", 13).u16(0x0012);
	}

	/**
	 * A complete generation 1 driver download. The 128-byte tag 1 file is the identification
	 * signature. The events file holds one filled 24-byte record followed by five zero ones. The
	 * vehicle file has two records and the places file has two 10-byte records after a 1-byte
	 * pointer.
	 */
	public static byte[] driverCardGen1(String surname) {
		TestBytes events = new TestBytes().u8(1).u32(DAY1 + 100).u32(DAY1 + 200).u8(7).u8(1).text("B-AB 123", 13).zeros(5 * 24);
		return new TestBytes()
				.cardFile(0x0501, 0, driverApplicationIdentification())
				.cardFile(0x0520, 0, identification(surname))
				.cardFile(0x0520, 1, new TestBytes().zeros(128))
				.cardFile(0x0521, 0, drivingLicence())
				.cardFile(0x0502, 0, events)
				.cardFile(0x0504, 0, activities())
				.cardFile(0x0505, 0, vehicleRecord(new TestBytes().u16(0)).zeros(31))
				.cardFile(0x0506, 0, new TestBytes().u8(0).u32(DAY1 + 3600).u8(0).u8(7).u8(0).u24(1000)
						.u32(DAY1 + 7200).u8(1).u8(7).u8(0).u24(1100))
				.get();
	}

	@Test
	void readsGeneration1DriverCardFromFile() throws Exception {
		// The file route exercises CardFactory, which must pick the card class from the file
		// alone.
		String file = new TestBytes().bytes(driverCardGen1("Mustermann")).write(dir, "driver.ddd");

		// No card type is given. The application identification's first byte (1 here, 2 workshop,
		// 3 control, 4 company in the tests below) is the only type marker in the built input.
		CardDataInterface card = CardFactory.getInstance(file, 0L);
		card.readDataFromFile();

		assertInstanceOf(DriverCardData.class, card);
		assertEquals("Mustermann", card.getEfIdentificationDriver().getCardHolderSureName());
		assertEquals("DRV0000000001123", card.getEfIdentificationDriver().getCardNumber());
		assertEquals("19800115", Long.toHexString(card.getEfIdentificationDriver().getCardHolderBirthdate()));
		CardActivityDailyRecord[] days = card.getEfDriverActivityData().getAllActivityDailyRecords();
		// Two daily records fill the 34-byte area exactly: 18 + 16.
		assertEquals(2, days.length);
		assertEquals(DAY1 + 86400, days[1].getActivityRecordDate());
		assertEquals(3, days[0].getActivityChangeInfo().length);
		// The 2-byte presence counter 1 is expected as the four-digit string "0001".
		assertEquals("0001", days[0].getActivityDailyPresenceCounter());
		assertEquals(3, days[0].getActivityChangeInfo()[1].getActivity());
		assertEquals(480, days[0].getActivityChangeInfo()[1].getTimeOfChange());
		assertEquals("B-AB 123", card.getEfVehicleUsed().getCardVehicleRecords()[0].getVehicleRegistrationNumber());
		assertEquals(DAY1 + 3600, card.getEfPlaces().getCardPlaceRecords()[0].getEntryTime());
		assertEquals(1, card.getEfEventsData().getCardEventData()[0].getEventFaultType());
		assertEquals("B072RRE2I5512345", card.getEfDrivingLicenseInfo().getDrivingLicenceNumber());
		// Only tag 0 and 1 files are present, so no generation 2 data is reported.
		assertFalse(card.isEuTachoGen2());
	}

	@Test
	void placesOfOneDayGiveOneDate() throws Exception {
		// setData parses the bytes directly, without a file.
		CardDataInterface card = new DriverCardData();
		card.setData(driverCardGen1("Mustermann"));
		EfPlaces places = card.getEfPlaces();
		Calendar march = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		march.setTimeInMillis(DAY1 * 1000);

		// Both places fall on the same day, one hour and two hours after DAY1. They collapse to a
		// single date at midnight UTC, DAY1 * 1000 milliseconds.
		assertEquals(1, places.getActivityDatesByMonthGroup(march).size());
		assertEquals(DAY1 * 1000, places.getActivityDatesByMonthGroup(march).iterator().next().getTimeInMillis());
	}

	@Test
	void datesOfAMonthIgnoreTheTimeOfDay() throws Exception {
		// 00:30 UTC three days before DAY1, which stays in the month of the query below.
		long early = DAY1 - 3 * 86400 + 1800;
		CardDataInterface card = new DriverCardData();
		card.setData(new TestBytes().cardFile(0x0501, 0, driverApplicationIdentification())
				.cardFile(0x0505, 0, new TestBytes().u16(0).u24(1000).u24(1200).u32(early).u32(early + 60).u8(7).u8(1)
						.text("B-AB 123", 13).u16(0x0012).zeros(31))
				.cardFile(0x0506, 0, new TestBytes().u8(0).u32(early).u8(0).u8(7).u8(0).u24(1000).zeros(10)).get());
		Calendar noon = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// Noon on DAY1. A date from a different time of day in the same month must still be found.
		noon.setTimeInMillis((DAY1 + 43200) * 1000);

		assertEquals(1, card.getEfPlaces().getActivityDatesByMonthGroup(noon).size());
		assertEquals(1, card.getEfVehicleUsed().getActivityDatesByMonthGroup(noon).size());
	}

	@Test
	void readsGeneration2DriverCard() throws Exception {
		// 17-byte generation 2 application identification, with one vehicle and one place record,
		// among other values.
		TestBytes appId = new TestBytes().u8(1).u16(0x0200).u8(1).u8(1).u16(34).u16(1).u16(1).u16(0).u16(0).u16(0);
		TestBytes currentUsage = new TestBytes().u32(DAY1 + 60).u8(7).u8(1).text("B-CU 2", 13);
		// The controlling card number is padded to 16 characters and read back unchanged.
		TestBytes control = new TestBytes().u8(1).u32(DAY1 + 90).u8(3).u8(7).text("CTL0000000001000", 16)
				.u8(7).u8(1).text("B-CU 2", 13).u32(DAY1).u32(DAY1 + 86400);
		// A generation 2 vehicle record is the 31-byte generation 1 layout followed by the 17-byte
		// vehicle identification number.
		TestBytes vehicles = vehicleRecord(new TestBytes().u16(0)).text("WDB1234567890ABCD", 17);
		String file = new TestBytes()
				.cardFile(0x0501, 2, appId)
				.cardFile(0x0520, 2, identification("Gen2"))
				.cardFile(0x0520, 3, new TestBytes().zeros(64))
				.cardFile(0x0521, 2, drivingLicence())
				.cardFile(0x0507, 2, currentUsage)
				.cardFile(0x0508, 2, control)
				.cardFile(0x0505, 2, vehicles)
				.write(dir, "gen2.ddd");

		// The card type is passed here instead of being found from the file.
		CardDataInterface card = CardFactory.getInstance(file, CardFactory.ID_DOWNLOAD_DRIVER, 0L);
		card.readDataFromFile();

		assertTrue(card.isEuTachoGen2());
		assertEquals("Gen2", card.getEfIdentificationDriver(GenerationType.GEN2).getCardHolderSureName());
		// Compared after trim because the registration was padded with blanks to 13 bytes.
		assertEquals("B-CU 2", card.getEfCurrentUssage(GenerationType.GEN2).getVehicleRegistrationNumber().trim());
		assertEquals("B072RRE2I5512345", card.getEfDrivingLicenseInfo(GenerationType.GEN2).getDrivingLicenceNumber());
		assertEquals("CTL0000000001000", card.getEfControlActivityData(GenerationType.GEN2).getCardNumber());
		assertEquals("WDB1234567890ABCD", ((CardVehicleRecordEuGen2) card.getEfVehicleUsed(GenerationType.GEN2)
				.getCardVehicleRecords()[0]).getVehicleIdentificationNumber());
		// True because of the tag 3 file after the identification.
		assertTrue(card.hasHash(EF_FileId.FID_EF_IDENTIFICATION, GenerationType.GEN2));
	}

	@Test
	void readsWorkshopCard() throws Exception {
		// Eleven bytes; the first byte 2 is what marks the workshop card.
		TestBytes appId = new TestBytes().u8(2).u16(0x0100).u8(1).u8(1).u16(34).u16(2).u8(2).u8(2);
		TestBytes ident = new TestBytes().u8(7).text("WSC0000000001000", 16).u8(1).text("KBA", 35)
				.u32(DAY1).u32(DAY1).u32(DAY1 + 86400)
				.u8(1).text("Werkstatt Nord", 35).u8(1).text("Hafenstr. 1", 35)
				.u8(1).text("Meister", 35).u8(1).text("Eva", 35).text("de", 2);
		// Two 105-byte calibration records follow the 3-byte header, and the second is all zeros.
		// The test expects only the filled one to be returned.
		TestBytes calibration = new TestBytes().u16(3).u8(0)
				.u8(1).text("WDB1234567890ABCD", 17).u8(7).u8(1).text("B-AB 123", 13).u16(8000).u16(8000).u16(3200)
				.text("315/80 R22.5", 15).u8(90).u24(1000).u24(1000).u32(DAY1).u32(DAY1).u32(DAY1 + 86400L * 730)
				.text("1381.1234567890", 16).zeros(16)
				.zeros(105);
		String file = new TestBytes()
				.cardFile(0x0501, 0, appId)
				.cardFile(0x0520, 0, ident)
				.cardFile(0x050A, 0, calibration)
				.write(dir, "workshop.ddd");

		CardDataInterface card = CardFactory.getInstance(file, 0L);
		card.readDataFromFile();

		assertInstanceOf(WorkshopCardData.class, card);
		assertEquals("Werkstatt Nord", card.getEfIdentificationWorkshop().getWorkshopName());
		assertEquals(1, card.getEfCalibration().getCalibration().length);
		assertEquals("WDB1234567890ABCD", card.getEfCalibration().getCalibration()[0].getVin());
		// Lookup by the number 3 and iteration with next reach the same filled record.
		assertEquals("WDB1234567890ABCD", card.getEfCalibration().getCalibration(3).getVin());
		assertEquals("WDB1234567890ABCD", card.getEfCalibration().next().getVin());
	}

	static TestBytes activityFile(int recordCount, String cardNumber) {
		// The leading 2 bytes are 0. Each record then adds 46 bytes, so two records give 94 bytes.
		TestBytes b = new TestBytes().u16(0);
		for (int i = 0; i < recordCount; i++) {
			b.u8(1).u32(DAY1 + i).u8(1).u8(7).text(cardNumber, 16).u8(7).u8(1).text("B-AB 123", 13).u32(DAY1).u32(DAY1 + 86400);
		}
		return b;
	}

	@Test
	void readsControlAndCompanyCards() throws Exception {
		String control = new TestBytes()
				.cardFile(0x0501, 0, new TestBytes().u8(3).u16(0x0100).u16(2))
				.cardFile(0x050C, 0, activityFile(2, "DRV0000000001123"))
				.write(dir, "control.ddd");
		String company = new TestBytes()
				.cardFile(0x0501, 0, new TestBytes().u8(4).u16(0x0100).u16(2))
				.cardFile(0x050D, 0, activityFile(2, "DRV0000000002123"))
				.write(dir, "company.ddd");

		CardDataInterface controlCard = CardFactory.getInstance(control, 0L);
		controlCard.readDataFromFile();
		CardDataInterface companyCard = CardFactory.getInstance(company, 0L);
		companyCard.readDataFromFile();

		assertInstanceOf(ControlCardData.class, controlCard);
		assertEquals(2, controlCard.getEfControlerActivityData().getAllControlerActivityRecords().length);
		assertEquals("DRV0000000001123", controlCard.getEfControlerActivityData().getAllControlerActivityRecords()[0].getCardNumber());
		assertInstanceOf(CompanyCardData.class, companyCard);
		assertEquals(2, companyCard.getEfCompanyActivityData().getAllCompanyerActivityRecords().length);
		assertEquals("DRV0000000002123", companyCard.getEfCompanyActivityData().getAllCompanyerActivityRecords()[1].getCardNumber());
	}

	@Test
	void readsGeneration2ControlAndCompanyCards() throws Exception {
		// Control and company cards get an empty path, since setData supplies the bytes.
		CardDataInterface control = new ControlCardData("", 0L);
		control.setData(new TestBytes()
				.cardFile(0x0501, 2, new TestBytes().u8(3).u16(0x0200).u16(1))
				.cardFile(0x050C, 2, activityFile(1, "DRV0000000003123")).get());
		CardDataInterface company = new CompanyCardData("", 0L);
		company.setData(new TestBytes()
				.cardFile(0x0501, 2, new TestBytes().u8(4).u16(0x0200).u16(1))
				.cardFile(0x050D, 2, activityFile(1, "DRV0000000004123")).get());

		assertEquals("DRV0000000003123", control.getEfControlerActivityData(GenerationType.GEN2).getAllControlerActivityRecords()[0].getCardNumber());
		assertEquals("DRV0000000004123", company.getEfCompanyActivityData(GenerationType.GEN2).getAllCompanyerActivityRecords()[0].getCardNumber());
	}

	@Test
	void skipsTablesWithoutApplicationIdentificationAndReadsEmptyActivity() throws Exception {
		// No application identification precedes these files. The test expects no exception, only
		// that the files are skipped.
		new DriverCardData().setData(new TestBytes().cardFile(0x0522, 0, new TestBytes().zeros(56 * 5)).get());
		new ControlCardData("", 0L).setData(new TestBytes().cardFile(0x050C, 0, activityFile(1, "DRV0000000003123")).get());

		CardDataInterface company = new CompanyCardData("", 0L);
		company.setData(new TestBytes().cardFile(0x0501, 0, new TestBytes().u8(4).u16(0x0100).u16(2))
				.cardFile(0x050D, 0, new TestBytes().u16(0)).get());
		assertEquals(0, company.getEfCompanyActivityData().getAllCompanyerActivityRecords().length);
	}

	@Test
	void givesRawFilesAndSignaturesByIdAndGeneration() throws Exception {
		CardDataInterface card = new DriverCardData();
		card.setData(driverCardGen1("Mustermann"));

		assertTrue(card.hasData(EF_FileId.FID_EF_IDENTIFICATION, GenerationType.GEN1));
		assertFalse(card.hasData(EF_FileId.FID_EF_IDENTIFICATION, GenerationType.GEN2));
		// The 5 matches the card file header length. The expected array is the 143-byte body
		// alone.
		assertArrayEquals(identification("Mustermann").get(), card.getData(EF_FileId.FID_EF_IDENTIFICATION, GenerationType.GEN1, 5));
		assertTrue(card.hasHash(EF_FileId.FID_EF_IDENTIFICATION, GenerationType.GEN1));
		// 133 is the 128-byte signature plus its 5-byte header.
		assertEquals(133, card.getHash(EF_FileId.FID_EF_IDENTIFICATION, GenerationType.GEN1).length);
		// No tag 1 file follows the events file, so it has no signature.
		assertFalse(card.hasHash(EF_FileId.FID_EF_EVENTS, GenerationType.GEN1));
	}

	@Test
	void newDataReplacesParsedValues() throws Exception {
		CardDataInterface card = new DriverCardData();
		card.setData(driverCardGen1("First"));
		assertEquals("First", card.getEfIdentificationDriver().getCardHolderSureName());

		// A second setData on the same object must replace the first surname.
		card.setData(driverCardGen1("Second"));
		assertEquals("Second", card.getEfIdentificationDriver().getCardHolderSureName());

		// After dispose the object can still take new data.
		card.dispose();
		card.setData(new TestBytes().cardFile(0x0501, 0, driverApplicationIdentification())
				.cardFile(0x0520, 0, identification("Third")).get());
		assertEquals("Third", card.getEfIdentificationDriver().getCardHolderSureName());
	}

	@Test
	void rejectsUnknownFileAndWrongSize() {
		CardDataInterface card = new DriverCardData();
		CommonChipcardException unknown = assertThrows(CommonChipcardException.class,
				() -> card.setData(new TestBytes().cardFile(0x1234, 1, new TestBytes().zeros(4)).get()));
		// The unknown file ID appears in the message in hex.
		assertEquals("FILE_NOT_FOUND 1234", unknown.getMessage());

		CommonChipcardException wrongSize = assertThrows(CommonChipcardException.class,
				() -> card.setData(new TestBytes().cardFile(0x0501, 0, new TestBytes().zeros(9)).get()));
		// The size error surfaces as the cause of the chipcard exception.
		assertInstanceOf(ParsingException.class, wrongSize.getCause());
		assertEquals("DATASIZE_MISMATCH", wrongSize.getCause().getMessage());

		CommonChipcardException wrongLicence = assertThrows(CommonChipcardException.class,
				() -> new DriverCardData().setData(new TestBytes().cardFile(0x0521, 0, drivingLicence().u8(0)).get()));
		assertEquals("DATASIZE_MISMATCH", wrongLicence.getCause().getMessage());
	}

	@Test
	void rejectsRecordsCutShortAfterTheirStart() {
		// Ten leading bytes, a 5-byte header and 53 body bytes make 68. Truncating to 63 cuts off
		// the last 5 body bytes.
		byte[] licence = java.util.Arrays.copyOf(new TestBytes().zeros(10).cardFile(0x0521, 0, drivingLicence()).get(), 63);
		assertThrows(ParsingException.class, () -> EfDrivingLicenseInfo.getInstance().parseData(licence, 10));
		// From offset 10 only 20 of the 30 bytes remain, fewer than the 24 an event record takes.
		assertThrows(ParsingException.class, () -> new CardEventFaultRecord().parseData(new byte[30], 10));
	}
}
