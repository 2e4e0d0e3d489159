package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.lorrevia.devices.chipcard.common.EfCommon;

/**
 * Common base class for EfCardDownload classes
 */

public abstract class EfCardDownloadCommon extends EfCommon {
}
