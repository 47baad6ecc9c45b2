/*
 * Holds a fixed pairing of a type library and an index within it; toString prints both, showing
 * null for a missing library.
 */
package com.obtenex.comjni;

public class ContainingTypeLib
{
	public final ITypeLib container;
	public final int index;
	
	public ContainingTypeLib(final ITypeLib typeLib, final int index)
	{
		container = typeLib;
		this.index = index;
	}
	
	public String toString()
	{
		final StringBuffer result = new StringBuffer();
		result.append("Containing ");
		result.append(container);
		result.append("; Index: ");
		result.append(index);
		return result.toString();
	}
	
}
