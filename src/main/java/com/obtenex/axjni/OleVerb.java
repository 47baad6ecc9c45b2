/*
 * An immutable record of one verb's id, name, flags and attributes; toString prints all four.
 */
package com.obtenex.axjni;

public class OleVerb {
	public OleVerb(int id, String name, int flags, int attrs) {
		Id = id;
		Name = name;
		Flags = flags;
		Attributes = attrs;
	}

	public final int Id;
	public final String Name;
	public final int Flags;
	public final int Attributes;

	public String toString() {
		return "Oleverb: Id=" + Id + ", Name=" + Name + ", Flags=" + Flags + ", Attributes=" + Attributes;
	}
}
