/*
 * Renders data as an XML string, optionally including the hash quadruple.
 */
package de.lorrevia.devices.chipcard.annex1b.interfaces;

public interface XmlDataIf
{
	public String getXmlStream( boolean includeHashQuadruple );
}
