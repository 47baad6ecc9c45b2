/*
 * Checks the WinKernel wrappers for events, handle closing, thread ids and GlobalLock, plus their
 * refusal of closed or never-issued handles. A named event is looked up by name through OpenEvent.
 */
package com.obtenex.winkernel;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.comjni.ComLib;
import com.obtenex.comjni.FORMATETC;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.NativeMemory;
import com.obtenex.comjni.STGMEDIUM;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.jcw.IDataObjectJCW;
import com.obtenex.comjni.jcw.IDispatchJCW;
import org.junit.jupiter.api.Test;

class WinKernelTest
{
	@Test
	void eventsAndThreadIds() throws Exception
	{
		long h = WinKernel.createEvent(false, true, "WinKernelTest.job");
		assertNotEquals(0, h);
		assertTrue(WinKernel.setEvent(h));
		assertTrue(WinKernel.pulseEvent(h));
		assertTrue(WinKernel.resetEvent(h));
		// An unnamed event gets a handle of its own.
		long unnamed = WinKernel.createEvent(true, false, null);
		assertNotEquals(h, unnamed);
		assertTrue(WinKernel.closeHandle(unnamed));
		assertTrue(WinKernel.closeHandle(h));
		int[] other = new int[1];
		// A one-element array carries the result out of the lambda, which cannot assign a local.
		// The other thread's id must differ from this thread's id, which stays the same between
		// calls.
		Thread t = new Thread(() -> other[0] = WinKernel.getCurrentThreadId());
		t.start();
		t.join();
		assertNotEquals(0, other[0]);
		assertNotEquals(WinKernel.getCurrentThreadId(), other[0]);
		assertEquals(WinKernel.getCurrentThreadId(), WinKernel.getCurrentThreadId());
	}

	@Test
	void globalLockGivesTheBytesOfADataObjectsMedium() throws Exception
	{
		// Creates the object by ProgID, sets its Text through IDispatch, then asks its IDataObject
		// for that text in a global memory handle.
		IUnknown doc = ComLib.coCreateInstance(ComLib.classIdFromProgId("StandIn.Document"));
		IDispatchJCW.getIDispatchFromUnknown(doc).invokePut("Text", new Variant("medium Grüße"));
		FORMATETC f = new FORMATETC();
		f.setCfFormat(1);	// CF_TEXT
		f.setDwAspect(1);
		f.setLindex(-1);
		f.setTymed(1);		// TYMED_HGLOBAL
		STGMEDIUM m = IDataObjectJCW.getIDataObjectFromUnknown(doc).getData(f);
		long p = WinKernel.globalLock(m.getHandle());
		assertEquals("medium Grüße", NativeMemory.getASTR(p, false));	// CF_TEXT: one byte a character
		// A second lock returns the same pointer. Each lock needs its own unlock, hence the two
		// unlocks before the medium is released.
		assertEquals(p, WinKernel.globalLock(m.getHandle()));
		WinKernel.globalUnlock(m.getHandle());
		WinKernel.globalUnlock(m.getHandle());
		// The medium is released before the object that supplied it.
		m.release();
		doc.release();
	}

	@Test
	void namedEventLivesWhileAHandleIsOpen()
	{
		// The name is not open yet, so OpenEvent gives 0.
		assertEquals(0, WinKernel.OpenEvent(0x1F0003, false, "WinKernelTest.life"));
		long first = WinKernel.createEvent(false, false, "WinKernelTest.life");
		// The name now refers to one object, which stays alive as long as any of first, second,
		// opened or again is open.
		long second = WinKernel.createEvent(true, true, "WinKernelTest.life");
		long opened = WinKernel.OpenEvent(0x1F0003, false, "WinKernelTest.life");
		assertNotEquals(0, opened);
		assertTrue(WinKernel.closeHandle(first));
		assertTrue(WinKernel.closeHandle(opened));
		assertTrue(WinKernel.setEvent(second));
		long again = WinKernel.OpenEvent(0x1F0003, false, "WinKernelTest.life");
		assertNotEquals(0, again, "one handle still open");
		assertTrue(WinKernel.closeHandle(again));
		assertTrue(WinKernel.closeHandle(second));
		assertEquals(0, WinKernel.OpenEvent(0x1F0003, false, "WinKernelTest.life"), "gone with its last handle");
	}

	@Test
	void invalidHandlesAreRefused()
	{
		long h = WinKernel.createEvent(false, false, "WinKernelTest.invalid");
		assertTrue(WinKernel.closeHandle(h));
		// A handle already closed fails every call: a second close, set, reset and pulse.
		assertFalse(WinKernel.closeHandle(h));
		assertFalse(WinKernel.setEvent(h));
		assertFalse(WinKernel.resetEvent(h));
		assertFalse(WinKernel.pulseEvent(h));
		assertEquals(0, WinKernel.OpenEvent(0x1F0003, false, "WinKernelTest.invalid"));
		// 0, a negative value, a large 31-bit value and a value beyond 32 bits are all refused
		// with false or 0, never with an exception.
		for (long bad : new long[] { 0, -4, 0x7FFFFFF0L, 1L << 40 })
		{
			assertFalse(WinKernel.closeHandle(bad));
			assertFalse(WinKernel.setEvent(bad));
			assertEquals(0, WinKernel.globalLock(bad));
		}
	}
}
