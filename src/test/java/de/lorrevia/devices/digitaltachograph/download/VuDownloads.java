/*
 * Writes generation 1 vehicle-unit blocks field by field onto TestBytes, each ending in 128 zero
 * bytes, and joins them into a complete download. Every timestamp is derived from DAY1, so tests
 * can predict the results of their queries. Each builder returns the TestBytes it appended to, so
 * callers can chain further fields or append bytes after the block.
 */
package de.lorrevia.devices.digitaltachograph.download;

import de.lorrevia.TestBytes;

/**
 * Builds vehicle-unit download blocks (0x76, tag, body) in the layouts the block parsers read.
 */
public final class VuDownloads {

	/** 2024-03-04 00:00 UTC. */
	public static final long DAY1 = 1709510400L;
	/**
	 * DAY2 is exactly one day (86400 s) after DAY1; the two activity days of gen1Download are
	 * these two.
	 */
	public static final long DAY2 = DAY1 + 86400;
	/** The downloadable period starts at 01:00 of the first day. */
	public static final long PERIOD_MIN = DAY1 + 3600;
	/**
	 * DAY2 + 80000 falls late on the second day, before its end at DAY2 + 86400.
	 */
	public static final long PERIOD_MAX = DAY2 + 80000;
	/**
	 * The company lock starts 36000 s (10 hours) into the second day.
	 */
	public static final long LOCK_IN = DAY2 + 36000;
	public static final String CARD = "DRV0000000001123";

	private VuDownloads() {
	}

	/** The overview fields from the member-state certificate to the control activities. */
	public static TestBytes overviewFields(TestBytes b, byte[] memberStateCertificate, byte[] vuCertificate) {
		// Field order: both certificates, VIN, a country byte and plate, a time followed by the
		// minimum and maximum downloadable period, a zero byte, a time and card number, a company
		// name, then one company lock running from LOCK_IN to PERIOD_MAX and one control at DAY1 +
		// 7200 covering DAY1 to DAY2, each list preceded by a count of 1.
		b.bytes(memberStateCertificate).bytes(vuCertificate).text("WDB1234567890ABCD", 17).u8(7).u8(1).text("B-AB 123", 13)
				.u32(PERIOD_MAX).u32(PERIOD_MIN).u32(PERIOD_MAX).u8(0).u32(PERIOD_MAX).u8(4).u8(7).text("CMP00000000010", 14).u8('0').u8('1')
				.u8(1).text("Spedition", 35)
				.u8(1).u32(LOCK_IN).u32(PERIOD_MAX).u8(1).text("Spedition", 35).u8(1).text("Hafenstr. 1", 35).u8(4).u8(7).text("CMP00000000010", 14).u8('0').u8('1')
				.u8(1).u8(2).u32(DAY1 + 7200).u8(3).u8(7).text("CTL0000000001000", 16).u32(DAY1).u32(DAY2);
		return b;
	}

	public static byte[] certificate(int fill) {
		byte[] c = new byte[194];
		java.util.Arrays.fill(c, (byte) fill);
		return c;
	}

	public static TestBytes overviewGen1(byte[] memberStateCertificate, byte[] vuCertificate) {
		// The header 0x76 0x01, then the fields, then 128 zero bytes that
		// SignatureCheckDataProviderTest overwrites with a signature.
		return overviewFields(new TestBytes().u8(0x76).u8(1), memberStateCertificate, vuCertificate).zeros(128);
	}

	public static TestBytes cardIWRecord(TestBytes b, long insertion) {
		// The card expires 365 days after DAY2, and its withdrawal is stamped one hour after
		// insertion.
		return b.u8(1).text("Mustermann", 35).u8(1).text("Max", 35).u8(1).u8(7).text(CARD, 16).u32(DAY2 + 86400L * 365)
				.u32(insertion).u24(1000).u8(0).u32(insertion + 3600).u24(1100).u8(7).u8(1).text("B-XY 9", 13).u32(0).u8(0);
	}

	public static TestBytes activityGen1(long day) {
		// Header 0x76 0x02, the day, a 3-byte value and a count of 1 for the insertion record
		// stamped an hour into the day; then the count 3, three change words, a zero byte and a
		// zero word.
		return cardIWRecord(new TestBytes().u8(0x76).u8(2).u32(day).u24(1000).u16(1), day + 3600)
				.u16(3).u16(0x0000).u16(0x1800 | 60).u16(0x0000 | 120).u8(0).u16(0).zeros(128);
	}

	public static TestBytes eventsGen1() {
		// One filled 18-byte card slot and three empty ones make the 72 bytes reused by both the
		// fault and the event record.
		TestBytes slots = new TestBytes().u8(1).u8(7).text(CARD, 16).zeros(3 * 18);
		return new TestBytes().u8(0x76).u8(3)
				.u8(1).u8(0x31).u8(1).u32(DAY1 + 100).u32(DAY1 + 200).bytes(slots.get())
				.u8(1).u8(0x05).u8(1).u32(DAY1 + 300).u32(DAY1 + 400).bytes(slots.get()).u8(1)
				.u32(DAY1).u32(DAY1).u8(0).u8(0).u8(0).zeros(128);
	}

	public static TestBytes detailedSpeedGen1() {
		// One block starting at DAY1 + 3600 with 60 speed bytes, two of them nonzero.
		return new TestBytes().u8(0x76).u8(4).u16(1).u32(DAY1 + 3600).zeros(30).bytes(new byte[] {50, 60}).zeros(28).zeros(128);
	}

	public static TestBytes technicalGen1(int calibrations) {
		TestBytes b = new TestBytes().u8(0x76).u8(5).u8(1).text("VU Maker", 35).u8(1).text("Werkstr. 2", 35).text("1381.1234567890", 16)
				.u32(12345).u16(0x0324).u8(1).u8(0x10).text("0101", 4).u32(DAY1).u32(DAY1).text("e1-0001", 8)
				.u32(999).u16(0x0324).u8(2).u8(0x10).text("e1-0002", 8).u32(DAY1).u8(calibrations);
		// The count was written with u8, so only 0 to 255 records can be framed.
		for (int i = 0; i < calibrations; i++) {
			b.u8(1).u8(1).text("Werkstatt Nord", 35).u8(1).text("Hafenstr. 1", 35).u8(2).u8(7).text("WSC0000000001000", 16)
					.u32(DAY2 + 86400L * 365).text("WDB1234567890ABCD", 17).u8(7).u8(1).text("B-AB 123", 13).u16(8000).u16(8000).u16(3200)
					.text("315/80 R22.5", 15).u8(90).u24(1000).u24(1000).u32(DAY1).u32(DAY1).u32(DAY1 + 86400L * 730);
		}
		return b.zeros(128);
	}

	/** Overview, two activity days, events and faults, detailed speed and technical data. */
	public static byte[] gen1Download() {
		return new TestBytes().bytes(overviewGen1(certificate(1), certificate(2)).get()).bytes(activityGen1(DAY1).get())
				.bytes(activityGen1(DAY2).get()).bytes(eventsGen1().get()).bytes(detailedSpeedGen1().get())
				.bytes(technicalGen1(1).get()).get();
	}

	/** A generation 2 record array header: type, record size, record count. */
	public static TestBytes records(TestBytes b, int type, int size, int count) {
		// Callers must append size times count bytes after this header.
		return b.u8(type).u16(size).u16(count);
	}
}
