/*
 * Declares an abstract EfCommon subclass that adds no members of its own.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.lorrevia.devices.chipcard.common.EfCommon;

public abstract class EfIdentificationCommon extends EfCommon
{
}
