/*
 * Drives the vehicle-unit download parser end to end: each test builds a download as bytes, hands
 * it to DownloadDeviceFactory (through a file in a temporary folder, a ByteArrayOutputStream, or
 * the fixed path that main reads), calls run and then checks the DeviceMaster's query methods. run
 * does not throw parse failures; they are read back through getException and isErrorOccured, so
 * malformed inputs are asserted on the returned device. Most inputs come from VuDownloads, while
 * the generation 2 download, the Russian overviews and the manufacturer blocks are assembled here
 * byte by byte. Calling reset, then setInterface and run, lets one device parse several downloads
 * in turn.
 */
package de.lorrevia.devices.digitaltachograph.download;

import static de.lorrevia.devices.digitaltachograph.download.VuDownloads.CARD;
import static de.lorrevia.devices.digitaltachograph.download.VuDownloads.DAY1;
import static de.lorrevia.devices.digitaltachograph.download.VuDownloads.DAY2;
import static de.lorrevia.devices.digitaltachograph.download.VuDownloads.PERIOD_MAX;
import static de.lorrevia.devices.digitaltachograph.download.VuDownloads.PERIOD_MIN;
import static de.lorrevia.devices.digitaltachograph.download.VuDownloads.records;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorrevia.TestBytes;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuEventRecord;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuFaultRecord;
import de.lorrevia.devices.digitaltachograph.common.block.overview.CompanyLock;
import de.lorrevia.devices.digitaltachograph.common.block.overview.ControlActivity;
import de.lorrevia.devices.digitaltachograph.common.block.overview.OverviewBlock;
import de.lorrevia.devices.digitaltachograph.download.interfaces.ActivityOutOfRangeException;
import de.lorrevia.devices.digitaltachograph.download.interfaces.DeviceMaster;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadDeviceFactoryTest {

	/**
	 * JUnit gives each test a fresh temporary folder, so the download.ddd files written by parse
	 * never collide between tests.
	 */
	@TempDir
	Path dir;

	/**
	 * Writes the bytes to download.ddd, lets the factory choose the device for that file and
	 * parses it with run; callers inspect getException instead of catching, because parse errors
	 * stay stored on the device.
	 */
	private DeviceMaster parse(byte[] download) throws Exception {
		DeviceMaster device = DownloadDeviceFactory.getInstance(new TestBytes().bytes(download).write(dir, "download.ddd"));
		device.run();
		return device;
	}

	/**
	 * Month-group queries take a Calendar; fixing it to UTC keeps the epoch-second constants on
	 * the same day boundaries whatever the machine's time zone.
	 */
	private static Calendar utc(long seconds) {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(seconds * 1000L);
		return cal;
	}

	@Test
	void parsesGeneration1Download() throws Exception {
		DeviceMaster device = parse(VuDownloads.gen1Download());

		assertNull(device.getException());
		assertTrue(device.isEUTacho());
		assertFalse(device.isEUTachoGen2());
		OverviewBlock overview = device.getOverview();
		assertEquals("WDB1234567890ABCD", overview.getVin());
		assertEquals("B-AB 123", overview.getVrn());
		assertEquals(PERIOD_MIN, overview.getMinDownloadablePeriod());
		assertEquals(PERIOD_MAX, overview.getMaxDownloadablePeriod());
		assertEquals("Spedition", overview.getCompanyLocks()[0].getCompanyName());
		assertEquals(DAY1 + 7200, overview.getControlActivities()[0].getControlTime());
		// The member-state certificate is the 194 bytes of fill 1 from certificate(1).
		assertEquals(194, overview.getMemberStateCertificate().length);
		assertEquals(2, device.getAllActivities().length);
		// activityGen1 writes three activity-change words for each day, so day two reports 3.
		assertEquals(3, device.getActivitieFrom(DAY2).getNoOfActivityChanges());
		assertEquals(0x31, device.getEventsAndFaults().getVuFaultRecords()[0].getEventFaultType());
		assertEquals(0x05, device.getEventsAndFaults().getVuEventRecords()[0].getEventFaultType());
		assertEquals(DAY1 + 3600, device.getDetailedSpeed().getAllDetailedSpeedBlocks()[0].getSpeedBlockBeginDate());
		assertEquals("WDB1234567890ABCD", device.getTechnicalData().getCalibrationRecords()[0].getVin());
	}

	@Test
	void parsesDownloadFromStream() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(VuDownloads.gen1Download());
		// The factory also accepts the raw bytes of a stream, with no file involved.
		DeviceMaster device = DownloadDeviceFactory.getInstance(bytes);
		device.run();

		assertFalse(device.isErrorOccured());
		assertEquals("B-AB 123", device.getOverview().getVrn());
	}

	/**
	 * Each block is a two-byte tag followed by record arrays whose header, from records, gives
	 * type, size of one record and count; the bytes after each header are exactly size times
	 * count, so an array with count 0 carries no data. For example 0x14 is 4+1+1+14+1+1+1+1+35 =
	 * 59 bytes, and 0x20 and 0x21 are each 4+2+1+1+16+4 = 28 bytes.
	 */
	static byte[] gen2Download() {
		TestBytes overview = new TestBytes().u16(0x7621);
		records(overview, 0x04, 204, 1).zeros(204);
		records(overview, 0x0F, 204, 1).zeros(204);
		records(overview, 0x0A, 17, 1).text("VF1234567890GEN22", 17);
		records(overview, 0x0B, 14, 1).u8(1).text("B-GE 2", 13);
		records(overview, 0x03, 4, 1).u32(PERIOD_MAX);
		records(overview, 0x13, 8, 1).u32(PERIOD_MIN).u32(PERIOD_MAX);
		records(overview, 0x02, 1, 1).u8(0);
		records(overview, 0x14, 59, 1).u32(PERIOD_MAX).u8(4).u8(7).text("CMP00000000010", 14).u8('0').u8('1').u8(2).u8(1).text("Spedition", 35);
		records(overview, 0x10, 99, 0);
		records(overview, 0x11, 32, 0);
		records(overview, 0x08, 64, 1).zeros(64);
		TestBytes activity = new TestBytes().u16(0x7622);
		records(activity, 0x06, 4, 1).u32(DAY1);
		records(activity, 0x05, 3, 1).u24(1000);
		records(activity, 0x0D, 131, 0);
		// Two change words of size 2 each, so DAY1 later reports 2 activity changes.
		records(activity, 0x01, 2, 2).u16(0).u16(0x1800 | 60);
		records(activity, 0x1C, 40, 0);
		records(activity, 0x16, 56, 0);
		records(activity, 0x09, 5, 0);
		records(activity, 0x08, 64, 1).zeros(64);
		TestBytes events = new TestBytes().u16(0x7623);
		records(events, 0x18, 90, 0);
		records(events, 0x15, 91, 0);
		records(events, 0x1A, 9, 1).u32(DAY1).u32(DAY1).u8(0);
		records(events, 0x1B, 32, 0);
		records(events, 0x1E, 99, 0);
		records(events, 0x08, 64, 1).zeros(64);
		TestBytes speed = new TestBytes().u16(0x7624);
		records(speed, 0x12, 64, 1).u32(DAY1 + 3600).zeros(60);
		records(speed, 0x08, 64, 1).zeros(64);
		TestBytes technical = new TestBytes().u16(0x7625);
		// The fields add up to the declared 126: 1+35+1+35+16+4+2+1+1+4+4+4+16+1+1.
		records(technical, 0x19, 126, 1).u8(1).text("VU Maker", 35).u8(1).text("Werkstr. 2", 35).text("1381.1234567890", 16)
				.u32(12345).u16(0x0324).u8(1).u8(0x10).text("0101", 4).u32(DAY1).u32(DAY1).text("e1-0001", 16).u8(2).u8(0);
		records(technical, 0x20, 28, 1).u32(999).u16(0x0324).u8(2).u8(0x10).text("e1-0002", 16).u32(DAY1);
		records(technical, 0x21, 28, 1).u32(888).u16(0x0324).u8(3).u8(0x10).text("e1-GNSS", 16).u32(DAY1);
		records(technical, 0x0C, 222, 0);
		records(technical, 0x0E, 45, 0);
		records(technical, 0x17, 20, 0);
		records(technical, 0x1F, 87, 0);
		records(technical, 0x08, 64, 1).zeros(64);
		// The five blocks are concatenated in tag order 0x7621 to 0x7625.
		return new TestBytes().bytes(overview.get()).bytes(activity.get()).bytes(events.get()).bytes(speed.get())
				.bytes(technical.get()).get();
	}

	@Test
	void parsesGeneration2Download() throws Exception {
		DeviceMaster device = parse(gen2Download());

		assertNull(device.getException());
		assertTrue(device.isEUTachoGen2());
		assertEquals("B-GE 2", device.getOverview().getVrn());
		assertEquals(2, device.getActivitieFrom(DAY1).getNoOfActivityChanges());
		assertEquals(DAY1 + 3600, device.getDetailedSpeed().getAllDetailedSpeedBlocks()[0].getSpeedBlockBeginDate());
		assertTrue(device.hasEventsAndFaults());
		// The approval number was written at fixed width 16, hence the trim before comparing.
		assertEquals("e1-GNSS", device.getTechnicalData().getVuSensorExternalGNSSCoupledRecords().get(0).getSensorApprovalNumber().trim());
	}

	/**
	 * Frames an overview as 0x76 0x81 0x01, the length byte under test, a two-byte body length and
	 * the body; the body is the shared overview fields with certificates of fill 3 and 4 plus 38 +
	 * 64 = 102 trailing zero bytes.
	 */
	static byte[] oldRussianOverview(int lengthByte) {
		byte[] value = VuDownloads.overviewFields(new TestBytes(), VuDownloads.certificate(3), VuDownloads.certificate(4)).zeros(38 + 64).get();
		return new TestBytes().u8(0x76).u8(0x81).u8(0x01).u8(lengthByte).u16(value.length).bytes(value).get();
	}

	@Test
	void parsesOldRussianOverview() throws Exception {
		// 0x82 is the length byte the parser accepts here; 0x83 is rejected in the next test.
		byte[] download = oldRussianOverview(0x82);
		DeviceMaster device = parse(download);

		assertNull(device.getException());
		assertTrue(device.isRUSTacho());
		assertTrue(device.hasOverviewBlock());
		assertEquals("WDB1234567890ABCD", device.getOverview().getVin());
		assertEquals("B-AB 123", device.getOverview().getVrn());
		assertEquals(PERIOD_MIN, device.getOverview().getMinDownloadablePeriod());
		assertEquals(1, device.getOverview().getCompanyLocks().length);
		assertEquals(1, device.getOverview().getControlActivities().length);
		// Exporting by the overview's activity assignments returns the whole download unchanged.
		assertArrayEquals(download, device.getMassData(device.getOverview().getActivityAssignments()));
	}

	@Test
	void rejectsRussianOverviewWithInvalidLength() throws Exception {
		assertInstanceOf(ParsingException.class, parse(oldRussianOverview(0x83)).getException());
		byte[] cut = oldRussianOverview(0x82);
		// Dropping the last byte leaves the body one byte shorter than its two-byte length claims,
		// which must fail as well.
		assertInstanceOf(ParsingException.class, parse(java.util.Arrays.copyOf(cut, cut.length - 1)).getException());
	}

	@Test
	void parsesNewRussiaOverviewWithNcmCertificates() throws Exception {
		// A generation 1 overview followed by two blocks whose third byte is 0x7F: the first gives
		// its length 3 in one byte, the second writes 0x81 and then 2, and each is followed by
		// that many bytes.
		byte[] download = new TestBytes().bytes(VuDownloads.overviewGen1(new byte[194], new byte[194]).get())
				.u8(0x76).u8(0x81).u8(0x7F).u8(3).u8(1).u8(2).u8(3)
				.u8(0x76).u8(0x82).u8(0x7F).u8(0x81).u8(2).u8(4).u8(5).get();
		DeviceMaster device = parse(download);

		assertNull(device.getException());
		assertTrue(device.isRUSTacho());
		assertFalse(device.isEUTacho());
		// getMassData returns every byte, including both trailing blocks.
		assertArrayEquals(download, device.getMassData());
	}

	/**
	 * Blocks with tags 17 to 28 except 23, each written as 0x76, tag, body; each timed block holds
	 * one record stamped between DAY1 + 3600 and DAY1 + 9000, all inside the DAY1 to DAY2 window
	 * queried below, while tags 26 to 28 carry only short fixed bodies.
	 */
	static byte[] manufacturerBlocks() {
		TestBytes card = new TestBytes().u8(1).u8(7).text(CARD, 16);
		return new TestBytes()
				.u8(0x76).u8(17).u16(1).bytes(card.get()).u32(DAY1 + 3600).u32(DAY1 + 7200).zeros(32)
				.u8(0x76).u8(18).u8(1).u8(1).u32(DAY1 + 4000).zeros(480)
				.u8(0x76).u8(19).u16(1).bytes(card.get()).u32(DAY1 + 5000).u32(DAY1 + 7200).zeros(32)
				.u8(0x76).u8(20).u16(1).u32(DAY1 + 6000).u32(0x0F)
				.u8(0x76).u8(21).u16(1).u32(DAY1 + 6500).zeros(61)
				.u8(0x76).u8(22).u16(1).u32(DAY1 + 7000).u32(0x0F).u24(1234)
				.u8(0x76).u8(24).u16(1).u32(DAY1 + 8000).u32(0)
				.u8(0x76).u8(25).u16(1).u32(DAY1 + 9000).zeros(60)
				.u8(0x76).u8(26).zeros(5)
				.u8(0x76).u8(27).u8(0).u16(0)
				.u8(0x76).u8(28).u8(0).get();
	}

	@Test
	void queriesManufacturerSpecificBlocks() throws Exception {
		DeviceMaster device = parse(manufacturerBlocks());
		Calendar march = utc(DAY1);
		// Date ranges are given in milliseconds, while record times are in seconds.
		long from = DAY1 * 1000L;
		long to = DAY2 * 1000L;

		assertNull(device.getException());
		assertEquals(1, device.getSpeedProfileMonthGroup().size());
		assertEquals(1, device.getSpeedProfileDatesByMonthGroup(march).size());
		assertEquals(1, device.getSpeedProfileDataByDate(from, to).size());
		// The range starting at DAY2 holds no record, since every record lies within DAY1.
		assertEquals(0, device.getSpeedProfileDataByDate(to, to + 1000).size());
		assertEquals(1, device.getHighResSpeedProfileMonthGroup().size());
		assertEquals(1, device.getHighResSpeedProfileDatesByMonthGroup(march).size());
		assertEquals(1, device.getHighResSpeedProfileDataByDate(from, to).size());
		assertEquals(1, device.getRevolutionProfileMonthGroup().size());
		assertEquals(1, device.getRevolutionProfileDatesByMonthGroup(march).size());
		assertEquals(DAY1 + 5000, device.getRevolutionProfileDataByDate(from, to).iterator().next().getCardInstertionTime());
		assertEquals(1, device.getAdditionalInputStatesMonthGroup().size());
		assertEquals(1, device.getAdditionalInputStatesDatesByMonthGroup(march).size());
		assertEquals(DAY1 + 6000, device.getAdditionalInputStatesDataByDate(from, to).iterator().next().getIinputStateRecordTime());
		assertEquals(1, device.getBufferEntryData().getTraceRecords().length);
		assertEquals(1, device.getAdditionalInputStatesAndOdometerMonthGroup().size());
		assertEquals(1, device.getAdditionalInputStateAndOdometerDatesByMonthGroup(march).size());
		assertEquals(DAY1 + 7000, device.getAdditionalInputStatesAndOdometerDataByDate(from, to).iterator().next().getIinputStateRecordTime());
		assertEquals(1, device.getAdditionalDataAtVehicleStopStatesMonthGroup().size());
		assertEquals(1, device.getAdditionalDataAtVehicleStopDatesByMonthGroup(march).size());
		assertEquals(DAY1 + 8000, device.getAdditionalAtVehicleStopByDate(from, to).iterator().next().getVehicleStopTime());
		assertTrue(device.getSevenDaysSpeedRecordingBlock().hasParsedData());
	}

	@Test
	void rejectsManufacturerBlockRunningPastTheData() throws Exception {
		// Tag 20 claims two records but carries the 8 bytes of only one (a u32 time and a u32
		// value, as in manufacturerBlocks), so the parser stops with DATASIZE_MISMATCH instead of
		// reading past the end.
		byte[] download = new TestBytes().u8(0x76).u8(20).u16(2).u32(DAY1).u32(0).get();
		assertEquals("DATASIZE_MISMATCH", parse(download).getException().getMessage());
	}

	@Test
	void queriesActivities() throws Exception {
		DeviceMaster device = parse(VuDownloads.gen1Download());

		assertEquals(1, device.getActivitiyMonthGroups(CARD).size());
		// An unknown card number yields an empty set, not an error.
		assertEquals(0, device.getActivitiyMonthGroups("UNKNOWN").size());
		assertEquals(2, device.getActivityDatesByMonthGroup(utc(DAY1), CARD).size());
		assertEquals(DAY1, device.getActivitieFrom(DAY1).getActivityDate());
		assertEquals(2, device.getActivitiesBetween(DAY1, DAY2).length);
		assertTrue(device.getCardnumbersForActivity(utc(DAY1)).contains(CARD));
		assertTrue(device.getAllCardnumbersForActivities().contains(CARD));
		// convertCardNumber and convertCardOwnerName map between CARD and the holder name written
		// by cardIWRecord, in both directions.
		assertEquals("Max Mustermann", device.convertCardNumber(CARD));
		assertEquals(CARD, device.convertCardOwnerName("Max Mustermann"));
		// cardIWRecord stamps the insertion one hour into the day, hence DAY2 + 3600.
		assertEquals(DAY2 + 3600, device.getCardInsertionsForDate(utc(DAY2), CARD)[0].getCardInsertionDate());
		// Days before DAY1 or after DAY2 are not in the download, so both single-day and range
		// lookups throw ActivityOutOfRangeException.
		assertThrows(ActivityOutOfRangeException.class, () -> device.getActivitieFrom(DAY1 - 86400));
		assertThrows(ActivityOutOfRangeException.class, () -> device.getActivitiesBetween(DAY1, DAY2 + 86400));
	}

	@Test
	void datesOfAMonthIgnoreTheTimeOfDay() throws Exception {
		// first is three days before DAY1; midMonth lies 14 days and 43200 s (12 hours) after it,
		// with 500 ms set, yet both queries must return first's exact time in milliseconds, so the
		// returned dates drop time of day and millis.
		long first = DAY1 - 3 * 86400;
		// One activity day starting at first plus one tag 20 block stamped at first.
		DeviceMaster device = parse(new TestBytes().bytes(VuDownloads.activityGen1(first).get())
				.u8(0x76).u8(20).u16(1).u32(first).u32(0x0F).get());
		Calendar midMonth = utc(first + 14 * 86400 + 43200);
		midMonth.set(Calendar.MILLISECOND, 500);

		assertNull(device.getException());
		assertEquals(first * 1000L, device.getActivityDatesByMonthGroup(midMonth, CARD).iterator().next().getTimeInMillis());
		assertEquals(first * 1000L, device.getAdditionalInputStatesDatesByMonthGroup(midMonth).iterator().next().getTimeInMillis());
	}

	@Test
	void exportsEachDayOnceForOverlappingLocks() throws Exception {
		byte[] download = VuDownloads.gen1Download();
		DeviceMaster device = parse(download);

		// With no argument, getMassData returns the download byte for byte.
		assertArrayEquals(download, device.getMassData());
		// The overview yields two activity assignments, yet exporting by them is exactly as long
		// as the download, so no day is written twice.
		assertEquals(2, device.getOverview().getActivityAssignments().length);
		assertEquals(download.length, device.getMassData(device.getOverview().getActivityAssignments()).length);
	}

	@Test
	void reportsMalformedDownload() throws Exception {
		// 0x77 instead of 0x76 as the first byte gives PARSING_ERROR_DL.
		DeviceMaster wrongSid = parse(new TestBytes().u8(0x77).u8(1).zeros(10).get());
		assertTrue(wrongSid.isErrorOccured());
		assertEquals("PARSING_ERROR_DL", wrongSid.getException().getMessage());

		// Tag 0x40 is 64 in decimal, the number the message reports.
		DeviceMaster unknownTag = parse(new TestBytes().u8(0x76).u8(0x40).zeros(10).get());
		assertTrue(unknownTag.getException().getMessage().startsWith("Unknown TREP64"));
	}

	@Test
	void rejectsBlocksEndingBeforeTheirSignature() throws Exception {
		// Each generation 1 block ends with the 128 zero bytes VuDownloads appends; cutting 100
		// bytes leaves that area partial and cutting 128 removes it, and the parser must reject
		// both instead of treating the block as complete.
		byte[] events = VuDownloads.eventsGen1().get();
		byte[] speed = VuDownloads.detailedSpeedGen1().get();
		for (byte[] cut : new byte[][] {java.util.Arrays.copyOf(events, events.length - 100),
				java.util.Arrays.copyOf(events, events.length - 128), java.util.Arrays.copyOf(speed, speed.length - 128)}) {
			assertInstanceOf(ParsingException.class, parse(cut).getException());
		}
	}

	@Test
	void rejectsRecordsCutShortAfterTheirStart() {
		// Each record is parsed at offset 10 of an array too short for it: a company lock as laid
		// out by overviewFields needs 4+4+36+36+18 = 98 bytes but 90 remain, a control activity
		// needs 1+4+18+8 = 31 but 25 remain, and the event and fault records of eventsGen1 start
		// with 1+1+4+4+72 = 82 bytes but 80 remain.
		assertThrows(ParsingException.class, () -> new CompanyLock().parseData(new byte[100], 10));
		assertThrows(ParsingException.class, () -> new ControlActivity().parseData(new byte[35], 10));
		assertThrows(ParsingException.class, () -> new VuEventRecord().parseData(new byte[90], 10));
		assertThrows(ParsingException.class, () -> new VuFaultRecord().parseData(new byte[90], 10));
	}

	/**
	 * reset must clear the parsed overview and any stored exception before a new source is set
	 * with setInterface and parsed again.
	 */
	private static void parseAgain(DeviceMaster device, byte[] download) throws Exception {
		device.reset();
		assertFalse(device.hasOverviewBlock());
		assertNull(device.getException());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(download);
		device.setInterface("again", bytes);
		device.run();
		assertNull(device.getException());
	}

	@Test
	void resetReturnsToUnparsedState() throws Exception {
		byte[] gen2 = gen2Download();
		DeviceMaster device = parse(gen2);
		assertTrue(device.isEUTachoGen2());

		// After gen1 is parsed into the same device, the generation 2 flag must be cleared.
		parseAgain(device, VuDownloads.gen1Download());
		assertFalse(device.isEUTachoGen2());

		parseAgain(device, gen2);
		// Parsing gen2 a third time must export exactly its own length, so no blocks from the
		// earlier gen1 parse linger.
		assertEquals(gen2.length, device.getMassData(device.getOverview().getActivityAssignments()).length);
	}

	@Test
	void readsCalibrationCountAsUnsigned() throws Exception {
		// technicalGen1 writes the count 130 in one byte; read as a signed byte it would be 130 -
		// 256 = -126, so getting 130 records shows the count is taken unsigned.
		byte[] download = new TestBytes().bytes(VuDownloads.overviewGen1(VuDownloads.certificate(1), VuDownloads.certificate(2)).get())
				.bytes(VuDownloads.technicalGen1(130).get()).get();
		DeviceMaster device = parse(download);

		assertNull(device.getException());
		assertEquals(130, device.getTechnicalData().getCalibrationRecords().length);
	}

	@Test
	void mainParsesFileAtItsFixedPath() throws Exception {
		// main reads a fixed folder and file name, so the test creates them, gives main a gen1
		// download and removes both afterwards.
		Path folder = Paths.get("C:\\Users\\tester\\Desktop\\test_data\\Gen1");
		Path file = folder.resolve("M_20180423_1234__.DDD");
		// System.err is swapped for a buffer to capture main's log and restored in finally, so a
		// failure cannot leave it redirected.
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			Files.createDirectories(folder);
			Files.write(file, VuDownloads.gen1Download());
			System.setErr(new PrintStream(out, true));
			DownloadDeviceFactory.main(new String[0]);
		} finally {
			System.setErr(err);
			Files.deleteIfExists(file);
			Files.deleteIfExists(folder);
		}
		assertTrue(out.toString().contains("Parsing file M_20180423_1234__.DDD"));
		assertFalse(out.toString().contains("Exception"));
	}
}
