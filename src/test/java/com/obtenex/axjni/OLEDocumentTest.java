/*
 * JUnit tests for OLE document hosting. OLEDocument in an AWT Frame and JOLEDocument in a Swing
 * JFrame are opened, edited, saved and closed through the component. A document made directly by
 * AxCreator is queried through IOleCommandTarget and IDataObject. Document state is read through
 * the document's IDispatch, and its window shows as white pixels against the frame. The init and
 * done latches work as in ActiveXTest, and the files live in a fresh temporary directory per test.
 */
package com.obtenex.axjni;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.axjni.event.AxEvent;
import com.obtenex.axjni.event.AxEventListener;
import com.obtenex.axjni.impl.IOleCommandTarget;
import com.obtenex.axjni.impl.IOleDoc;
import com.obtenex.axjni.impl._tagOLECMD;
import com.obtenex.axjni.impl._tagOLECMDTEXT;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.Dll;
import com.obtenex.comjni.FORMATETC;
import com.obtenex.comjni.IDispatch;
import com.obtenex.comjni.IEnumFORMATETC;
import com.obtenex.comjni.NativeMemory;
import com.obtenex.comjni.STGMEDIUM;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.jcw.IDataObjectJCW;
import com.obtenex.comjni.jcw.IDispatchJCW;
import com.obtenex.util.Guid;
import com.obtenex.winkernel.WinKernel;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.JFrame;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** OLE documents (StandIn.Document) in AWT and Swing windows, their commands and data. */
class OLEDocumentTest
{
	/**
	 * The document window's colour in OLE_COLOR order, used to tell it apart from the frame behind
	 * it.
	 */
	static final int WHITE = 0xFFFFFF;
	@TempDir
	Path dir;
	final CountDownLatch init = new CountDownLatch(1), done = new CountDownLatch(1);
	final AxEventListener events = new AxEventListener()
	{
		public void init(AxEvent e) { init.countDown(); }
		public void done(AxEvent e) { done.countDown(); }
	};

	void show(Window w) throws Exception
	{
		w.setSize(300, 200);
		if (w instanceof JFrame)
			EventQueue.invokeAndWait(() -> w.setVisible(true));	// Swing on the event thread
		else
			w.setVisible(true);	// AWT from the test thread: the init event comes all the same
		// Waits up to 10 s for init, so the listener must be added before show.
		assertTrue(init.await(10, TimeUnit.SECONDS), "init event");
		ActiveXTest.settle();
	}

	static String text(IDispatch doc) throws ComJniException
	{
		return doc.invokeGet("Text").getString();
	}

	@Test
	void documentInAFrameOpensSavesAndCloses() throws Exception
	{
		Path file = dir.resolve("a.txt"), copy = dir.resolve("copy.txt"), other = dir.resolve("other.txt");
		Files.writeString(file, "first line");
		OLEDocument d = new OLEDocument("StandIn.Document");
		d.addAxEventListener(events);
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		// Failures that are not thrown are written here. The trace must stay empty until close.
		d.setExceptionTraceStream(new PrintStream(trace, true));
		Frame f = new Frame("document");
		// A null layout keeps the bounds set below, so the pixel checks know where the document
		// lies.
		f.setLayout(null);
		f.setBackground(Color.BLACK);
		f.add(d);
		d.setBounds(10, 40, 260, 140);
		try
		{
			show(f);
			// (3, 3) is in the document component's own coordinates. White there means the
			// document window starts at the component's origin.
			assertEquals(WHITE, ActiveXTest.pixel(d, 3, 3, WHITE), "the document covers its component from (0, 0)");
			d.setSize(280, 150);
			assertEquals(WHITE, ActiveXTest.pixel(d, 275, 145, WHITE), "and follows its size");
			// open replaces the document object, so getDocument is read again after every open.
			d.open(file.toString(), false);
			IDispatch doc = IDispatchJCW.getIDispatchFromUnknown(d.getDocument());
			assertEquals("first line", text(doc));
			assertEquals(file.toString(), doc.invokeGet("FullName").getString());
			assertTrue(doc.invokeGet("Saved").getBoolean());
			doc.invokePut("Text", new Variant("changed"));
			assertFalse(doc.invokeGet("Saved").getBoolean());
			// save without a path writes back to the opened file and sets Saved again.
			d.save();
			assertEquals("changed", Files.readString(file));
			assertTrue(doc.invokeGet("Saved").getBoolean());
			// With just a path, save writes a copy and FullName stays. With true, as in the next
			// call, the document itself moves to the new path.
			d.save(copy.toString());
			assertEquals("changed", Files.readString(copy));
			assertEquals(file.toString(), doc.invokeGet("FullName").getString(), "a copy keeps the document's file");
			d.save(other.toString(), true);
			assertEquals(other.toString(), doc.invokeGet("FullName").getString());
			d.setToolbars(true);
			assertTrue(d.getToolbars());
			d.activate();
			assertEquals(0, trace.size(), trace.toString());
			// close is expected to trace OLE_E_BLANK rather than throw, and to leave no document.
			d.close();
			assertNull(d.getDocument());
			assertTrue(trace.toString().contains("80040007"), trace.toString());	// OLE_E_BLANK
			// Unlike close, opening a missing file throws to the caller.
			ComJniException e = assertThrows(ComJniException.class, () -> d.open(dir.resolve("none.txt").toString(), false));
			assertEquals(0x80030002, e.ErrorCode);	// STG_E_FILENOTFOUND
			// release ends the component and fires done.
			d.release();
			assertTrue(done.await(5, TimeUnit.SECONDS));
		}
		finally
		{
			f.dispose();
		}
	}

	@Test
	void swingDocumentIsSavedAndReadBackAndActivatesOnAClick() throws Exception
	{
		Path file = dir.resolve("b.txt");
		// Created without a class, so only an empty document window shows until create below.
		JOLEDocument d = new JOLEDocument();
		d.addAxEventListener(events);
		JFrame f = new JFrame("document");
		f.getContentPane().setLayout(null);
		f.getContentPane().add(d);
		// At (10, 10) the document lies under (15, 15) of the content pane. After the move to
		// (150, 60) it covers (200, 140) instead.
		d.setBounds(10, 10, 120, 90);
		try
		{
			show(f);
			Component p = f.getContentPane();
			assertEquals(WHITE, ActiveXTest.pixel(p, 15, 15), "the document's window at its bounds");
			assertNotEquals(WHITE, ActiveXTest.pixel(p, 200, 140));
			d.setBounds(150, 60, 120, 90);
			ActiveXTest.settle();
			assertNotEquals(WHITE, ActiveXTest.pixel(p, 15, 15));
			assertEquals(WHITE, ActiveXTest.pixel(p, 200, 140), "and where they move");
			// create makes a new StandIn.Document inside the component that is already showing.
			d.create("StandIn.Document");
			IDispatch doc = IDispatchJCW.getIDispatchFromUnknown(d.getDocument());
			doc.invokePut("Text", new Variant("saved and read back"));
			// With true, the document now belongs to the file, so after close that same file can
			// be reopened and its text compared.
			d.save(file.toString(), true);
			d.close();
			d.open(file.toString(), false);
			doc = IDispatchJCW.getIDispatchFromUnknown(d.getDocument());
			assertEquals("saved and read back", text(doc));
			// A click in the document is expected to give it AWT focus.
			ActiveXTest.click(d);
			assertEquals(d, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), "onActivate takes the focus once");
		}
		finally
		{
			f.dispose();
		}
	}

	@Test
	void commandTargetAndDataObjectOfADocument() throws Exception
	{
		// Registers the library's classes so AxCreator can be used directly, without an AWT
		// component.
		Dll.RegisterActiveXDll();
		IOleDoc od = new com.obtenex.axjni.impl.AxCreator().createDoc(0, 0, 0, 100, 100);
		od.createNew("StandIn.Document");
		IDispatch doc = od.getDocument();
		doc.invokePut("Text", new Variant("data"));
		IOleCommandTarget t = od.getOleCommandTarget();
		// queryStatus fills the flags of this one command and, when a text struct is given, the
		// command's name cut to cwBuf chars.
		_tagOLECMD save = new _tagOLECMD();
		save.setCmdID(3);	// OLECMDID_SAVE
		_tagOLECMDTEXT name = new _tagOLECMDTEXT();
		name.setCmdtextf(1);	// OLECMDTEXTF_NAME
		// A 2-char buffer holds 'S' and the terminating 0, while cwActual reports 4 for the full
		// name.
		name.setCwBuf(2);
		t.queryStatus(new Guid[] {Guid.Empty}, 1, save, name);
		assertEquals(1, save.getCmdf(), "supported, not enabled without a file");
		assertEquals(4, name.getCwActual());
		assertArrayEquals(new short[] {'S', 0}, name.getRgwz(2), "the command's name, cut to the buffer");
		Variant[] in = {new Variant()}, out = {new Variant()};
		// Without a file, running the save command is expected to fail with this code.
		assertEquals(0x800300FC, assertThrows(ComJniException.class, () -> t.exec(new Guid[] {Guid.Empty}, 3, 0, in, out)).ErrorCode);
		Path file = dir.resolve("c.txt");
		od.save(file.toString(), true);
		// Once the document has a file, the flags are expected to become 3.
		t.queryStatus(new Guid[] {Guid.Empty}, 1, save, null);
		assertEquals(3, save.getCmdf());
		doc.invokePut("Text", new Variant("by command"));
		// Command 3 now saves the current text to the file given above.
		t.exec(new Guid[] {Guid.Empty}, 3, 0, in, out);
		assertEquals("by command", Files.readString(file));

		// The document object also serves IDataObject, which is got from it here.
		IDataObjectJCW data = IDataObjectJCW.getIDataObjectFromUnknown(doc);
		FORMATETC fe = new FORMATETC();
		fe.setCfFormat(1);	// CF_TEXT
		fe.setDwAspect(1);
		fe.setLindex(-1);
		fe.setTymed(1);	// TYMED_HGLOBAL
		// queryGetData throws on a format it cannot supply. Passing here means text on global
		// memory is offered.
		data.queryGetData(fe);
		STGMEDIUM m = data.getData(fe);
		assertEquals(1, m.getTymed());
		// global reads exactly n bytes and adds no end mark, so 10 matches "by command".
		assertEquals("by command", global(m.getHandle(), 10));
		m.release();
		doc.invokePut("Text", new Variant("here"));
		// getDataHere is expected to give the current text, "here", which is 4 bytes.
		m = data.getDataHere(fe);
		assertEquals("here", global(m.getHandle(), 4));
		m.release();

		IEnumFORMATETC[] e = new IEnumFORMATETC[1];
		// The enumerator filled into e[0] is expected to list exactly one format, text on global
		// memory, and then report 0 fetched.
		data.enumFormatEtc(1, e);
		FORMATETC got = new FORMATETC();
		int[] n = {0};
		e[0].next(1, got, n);
		assertEquals(1, n[0]);
		assertEquals(1, got.getCfFormat());
		assertEquals(1, got.getTymed());
		e[0].next(1, got, n);
		assertEquals(0, n[0]);
		// Any other clipboard format, here 2, is refused.
		fe.setCfFormat(2);
		assertEquals(0x80040064, assertThrows(ComJniException.class, () -> data.queryGetData(fe)).ErrorCode);	// DV_E_FORMATETC
		// destroy ends the document that createDoc made.
		od.destroy();
	}

	static String global(long h, int n) throws Exception
	{
		// Locks the handle to get its address, copies n bytes, then unlocks. The bytes become a
		// String in the platform's default charset.
		byte[] b = new byte[n];
		NativeMemory.jniGetBytes(WinKernel.globalLock(h), b, false);
		WinKernel.globalUnlock(h);
		return new String(b);
	}
}
