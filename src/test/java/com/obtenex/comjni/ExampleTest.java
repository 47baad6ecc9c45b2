/*
 * Runs an example of the library's use and checks its values: dispatch puts by name, a double size
 * stored as currency, an event for each change, and the conversion of true to a double.
 */
package com.obtenex.comjni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The README's example, line for line. */
class ExampleTest
{
	@Test
	void example() throws Exception
	{
		StdFont font = new StdFont();                          // a StdFont created through COM
		List<String> changes = new ArrayList<>();
		font.addFontEventsListener(changes::add);              // FontChanged events
		font.invokePut("Name", new Variant("Arial"));          // IDispatch, by name
		font.invokePut("Size", new Variant(12.5));             // the double becomes currency
		String name = font.invokeGet("Name").getString();      // "Arial"
		// Gets fire no events, so only the two puts are recorded.
		long size = font.invokeGet("Size").getLong();          // 125000: points x 10000
		// Automation's true is -1, so converting it to VT_R8 keeps the sign.
		double bold = new Variant(true).changeType(VarType.VT_R8).getDouble();  // -1.0
		font.release();                                        // changes: [Name, Size]

		assertEquals("Arial", name);
		assertEquals(125000, size);
		assertEquals(List.of("Name", "Size"), changes);
		assertEquals(-1.0, bold);
	}
}
