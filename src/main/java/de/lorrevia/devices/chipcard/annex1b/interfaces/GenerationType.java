/*
 * Selects the generation that a file lookup in CardDataInterface addresses.
 */
package de.lorrevia.devices.chipcard.annex1b.interfaces;

public enum GenerationType
{
	GEN1,
	GEN2
}
