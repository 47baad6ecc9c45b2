/*
 * Checks that COM classes are registered when the library loads, and that the lookups between
 * ProgID and CLSID agree with the registry. A writable CLSID key under HKEY_CLASSES_ROOT is opened
 * once, when the class initialises, and several tests use it to inspect or delete class entries.
 * deleteTree removes each child subtree before the key itself. The first-call test runs in its own
 * JVM through DllTest.java, so the ComLib call it makes really is the first. Tests that delete
 * registry entries either remove only what they added or register the classes again before their
 * asserts.
 */
package com.obtenex.comjni;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.axjni.impl.AxCreator;
import com.obtenex.axjni.impl.CAxCtlServer;
import com.obtenex.axjni.impl.OleDoc;
import com.obtenex.util.Guid;
import com.obtenex.winreg.RegKey;
import com.obtenex.winreg.WinRegException;
import com.obtenex.winreg.enums.HKey;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;

class ClassRegistrationTest
{
	/**
	 * Hex literals above 0x7FFFFFFF are negative ints, which is the form ErrorCode is compared in.
	 */
	static final int REGDB_E_CLASSNOTREG = 0x80040154, CO_E_CLASSSTRING = 0x800401F3;
	/**
	 * Opening this key uses the library before any test body runs, which is why FirstCall needs a
	 * JVM of its own.
	 */
	static final RegKey CLSID = open("CLSID");

	/**
	 * Passing true is what lets registrationThroughRegKeyIsSeenByComLib open paths that do not
	 * exist yet. A registry failure becomes an AssertionError, so the method can be called from a
	 * static initialiser without a checked exception.
	 */
	static RegKey open(String path)
	{
		try
		{
			return new RegKey(HKey.CLASSES_ROOT).openKey(path, true);
		}
		catch (WinRegException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Deletes a key with its subkeys, as an uninstaller would. */
	static void deleteTree(RegKey parent, String name) throws WinRegException
	{
		// Each pass deletes the current first subkey, so the count drops by one until it reaches
		// zero. Only then is the now empty key closed and removed from its parent.
		RegKey k = parent.openKey(name, false);
		while (k.getKeyCount() > 0)
			deleteTree(k, k.getKeyName(0));
		k.close();
		parent.deleteKey(name);
	}

	@Test
	void systemClassesAreRegisteredAtLoad() throws Exception
	{
		// StdFont and StdPicture are checked in both directions. The loop then repeats the round
		// trip for all four classes.
		assertEquals("StdFont", ComLib.progIdFromClsId(StdFont.ClassID));
		assertEquals(StdPicture.ClassID, ComLib.classIdFromProgId("StdPicture"));
		for (String progId : new String[] { "StdFont", "StdPicture", "StandIn.Control", "StandIn.Document" })
		{
			Guid clsid = ComLib.classIdFromProgId(progId);
			assertEquals(progId, ComLib.progIdFromClsId(clsid));
			// Every class needs a server entry of one kind or the other, and a ProgID subkey whose
			// default value is the name it was looked up by.
			RegKey k = CLSID.openKey(clsid.toString(), false);
			assertTrue(k.hasKey("InprocServer32") || k.hasKey("LocalServer32"), progId);
			assertEquals(progId, k.openKey("ProgID", false).getValue());
		}
	}

	/** Makes one call as the first use of the library in a new JVM (no RegKey before it, unlike CLSID above). */
	static class FirstCall
	{
		/**
		 * a[0] chooses the call. "StdFont" prints that class's ProgID. Any other ProgID is created
		 * and the count returned by release is printed, which is "0" when the new object held only
		 * that one reference.
		 */
		public static void main(String[] a) throws Exception
		{
			if (a[0].equals("StdFont"))
				System.out.println(ComLib.progIdFromClsId(StdFont.ClassID));
			else
				System.out.println(ComLib.coCreateInstance(ComLib.classIdFromProgId(a[0])).release());
		}
	}

	@Test
	void registeredBeforeTheFirstCall() throws Exception
	{
		// Both runs start a fresh JVM with no extra options, so registration has to happen within
		// the first ComLib call itself.
		assertEquals("StdFont", DllTest.java(List.of(), FirstCall.class, "StdFont").trim());
		assertEquals("0", DllTest.java(List.of(), FirstCall.class, "StandIn.Control").trim());
	}

	@Test
	void unknownClassesFailWithTheirCodes()
	{
		// An unknown ProgID and an unregistered CLSID fail with different codes. The Guid made
		// from small fixed numbers is expected to be unregistered.
		assertEquals(CO_E_CLASSSTRING, assertThrows(ComJniException.class, () -> ComLib.classIdFromProgId("No.Such.Class")).ErrorCode);
		ComJniException e = assertThrows(ComJniException.class, () -> ComLib.progIdFromClsId(new Guid(0x1234, (short) 5, (short) 6, new char[]{})));
		assertEquals(REGDB_E_CLASSNOTREG, e.ErrorCode);
		assertEquals(ComJniException.eComError, e.Type);
	}

	@Test
	void registrationThroughRegKeyIsSeenByComLib() throws Exception
	{
		// Registers a class by hand with two keys: the ProgID under the CLSID entry and the CLSID
		// under the ProgID entry.
		Guid clsid = new Guid(0x7E57C1A5, (short) 1, (short) 2, new char[]{});
		open("CLSID\\" + clsid + "\\ProgID").setValue("RegTest.Thing");
		open("RegTest.Thing\\CLSID").setValue(clsid.toString());
		assertEquals("RegTest.Thing", ComLib.progIdFromClsId(clsid));
		assertEquals(clsid, ComLib.classIdFromProgId("RegTest.Thing"));
		// Once both trees are deleted, both lookups fail again, so no result outlives the registry
		// entries.
		deleteTree(CLSID, clsid.toString());
		deleteTree(new RegKey(HKey.CLASSES_ROOT), "RegTest.Thing");
		assertThrows(ComJniException.class, () -> ComLib.progIdFromClsId(clsid));
		assertThrows(ComJniException.class, () -> ComLib.classIdFromProgId("RegTest.Thing"));
	}

	@Test
	void registerTheActiveXHost() throws Exception
	{
		// The full path of the built library in java.library.path, for the overload that takes an
		// explicit file.
		String lib = System.getProperty("java.library.path") + File.separator + System.mapLibraryName(Dll.libName);
		// Both registration overloads go through the same steps. First the three ActiveX-host
		// classes are unregistered and creation must fail. Then, after registering, AxCreator must
		// create and the other two classes must round-trip between ProgID and CLSID.
		for (Runnable register : new Runnable[] { () -> Dll.RegisterActiveXDll(), () -> Dll.RegisterActiveXDll(lib) })
		{
			for (Guid g : new Guid[] { AxCreator.ClassID, CAxCtlServer.ClassID, OleDoc.ClassID })
				if (CLSID.hasKey(g.toString()))
					deleteTree(CLSID, g.toString());
			assertFalse(Dll.isRegisteredIzmJniComAx());
			assertEquals(REGDB_E_CLASSNOTREG, assertThrows(ComJniException.class, () -> new AxCreator()).ErrorCode);
			register.run();
			assertTrue(Dll.isRegisteredIzmJniComAx());
			new AxCreator().release();
			for (Guid g : new Guid[] { CAxCtlServer.ClassID, OleDoc.ClassID })
				assertEquals(g, ComLib.classIdFromProgId(ComLib.progIdFromClsId(g)));
		}
		// A file holding text in place of a library must make registration throw. deleteOnExit
		// removes it when the JVM ends.
		File notALib = File.createTempFile("notalib", ".so");
		Files.writeString(notALib.toPath(), "text");
		notALib.deleteOnExit();
		assertThrows(ComJniException.class, () -> Dll.RegisterActiveXDll(notALib.getPath()));
	}
}
