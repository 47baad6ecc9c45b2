/*
 * Checks that a standard font persists through IPersistStream. roundTrip saves one font into a
 * memory stream, rewinds the stream and loads it into a fresh font. The tests either compare every
 * property after a single change, or follow the dirty flag across saves.
 */
package com.obtenex.comjni;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.obtenex.comjni.jcw.IPersistStreamJCW;
import com.obtenex.util.Guid;

class FontPersistTest {
	/**
	 * One property change, applied to a fresh font, so that each property is checked on its own
	 * against the defaults.
	 */
	interface Change {
		void on(Font f) throws ComJniException;
	}

	static IPersistStream persist(Font f) throws ComJniException {
		return IPersistStreamJCW.getIPersistStreamFromUnknown(f);
	}

	/**
	 * Saves with the clear-dirty flag set, then seeks to offset 0 from the start so that load
	 * reads from the first byte and not from the end the save left behind; the stream is released
	 * once the loaded font holds the state.
	 */
	static Font roundTrip(Font a) throws ComJniException {
		IStream s = ComLib.createStreamOnHGlobal();
		persist(a).save(s, 1);
		s.seek(0, 0);
		StdFont b = new StdFont();
		persist(b).load(s);
		s.release();
		return b;
	}

	@Test
	void classIdSizeAndDirtyStateFollowChangesAndSaves() throws Exception {
		StdFont a = new StdFont();
		IPersistStream p = persist(a);
		Guid[] id = { Guid.Empty };
		p.getClassID(id);
		assertEquals(StdFont.ClassID, id[0]);
		a.setName("Courier New");
		a.setItalic(true);
		// isDirty reports through the HRESULT, which the test reads back with
		// ComLib.getLastHResult instead of a return value.
		p.isDirty();
		assertEquals(0, ComLib.getLastHResult());	// S_OK: dirty
		IStream s = ComLib.createStreamOnHGlobal();
		p.save(s, 1);
		p.isDirty();
		assertEquals(1, ComLib.getLastHResult());	// S_FALSE: clean after a save that clears it
		// Seeking 0 bytes from the current position moves nothing and returns the position, which
		// is the number of bytes the save wrote; getSizeMax must be at least that.
		assertTrue(p.getSizeMax() >= s.seek(0, 1));
		a.setBold(true);
		// A save with 0 as its second argument writes the bold change but leaves the flag set.
		p.save(s, 0);
		p.isDirty();
		assertEquals(0, ComLib.getLastHResult());	// a save that keeps it dirty
	}

	@Test
	void eachPropertySurvivesAStream() throws Exception {
		Change[] changes = { f -> f.setName("Courier New"), f -> f.setSize(123456), f -> f.setBold(true), f -> f.setItalic(true),
			f -> f.setUnderline(true), f -> f.setStrikethrough(true), f -> f.setWeight((short) 300), f -> f.setCharset((short) 2) };
		for (Change c : changes) {
			StdFont a = new StdFont();
			c.on(a);
			Font b = roundTrip(a);
			assertEquals(a.getName(), b.getName());
			assertEquals(a.getSize(), b.getSize());
			assertEquals(a.getBold(), b.getBold());
			assertEquals(a.getItalic(), b.getItalic());
			assertEquals(a.getUnderline(), b.getUnderline());
			assertEquals(a.getStrikethrough(), b.getStrikethrough());
			assertEquals(a.getWeight(), b.getWeight());
			assertEquals(a.getCharset(), b.getCharset());
		}
	}
}
