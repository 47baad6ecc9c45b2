package com.obtenex.comjni;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.comjni.jcw.*;
import com.obtenex.util.Guid;
import com.obtenex.winreg.RegKey;
import com.obtenex.winreg.enums.HKey;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;

/** COM objects through the library: creation, IDispatch, interface calls, events, errors, factories, activation. */
class ComTest
{
	/**
	 * Expected HRESULTs, compared with ErrorCode and with getLastHResult. Literals with the top
	 * bit set are negative ints.
	 */
	static final int DISP_E_MEMBERNOTFOUND = 0x80020003, DISP_E_TYPEMISMATCH = 0x80020005, DISP_E_UNKNOWNNAME = 0x80020006,
		DISP_E_OVERFLOW = 0x8002000A, DISP_E_BADPARAMCOUNT = 0x8002000E, E_NOINTERFACE = 0x80004002, E_UNEXPECTED = 0x8000FFFF,
		REGDB_E_CLASSNOTREG = 0x80040154, CLASS_E_NOTLICENSED = 0x80040112, MK_E_UNAVAILABLE = 0x800401E3,
		RPC_E_CHANGED_MODE = 0x80010106, RPC_E_TOO_LATE = 0x80010119, RPC_S_SERVER_UNAVAILABLE = 0x800706BA,
		CO_E_NOTINITIALIZED = 0x800401F0, CONNECT_E_NOCONNECTION = 0x80040200;
	/**
	 * The absolute path to the built library, for calls that load a class object straight from the
	 * file.
	 */
	static final String LIB = new File("target/native/libizmjnicom64.so").getAbsolutePath();

	/**
	 * Lets hr and onNewThread take lambdas that throw any Throwable. c::run adapts such a lambda
	 * for assertThrows.
	 */
	interface Call { void run() throws Throwable; }

	/** The HRESULT of the ComJniException that c throws. */
	static int hr(Call c)
	{
		// Finding the same code through getLastHResult after the throw shows that a failing call
		// records its result as well as throwing it.
		ComJniException e = assertThrows(ComJniException.class, c::run);
		assertEquals(ComJniException.eComError, e.Type);
		assertEquals(e.ErrorCode, ComLib.getLastHResult());
		return e.ErrorCode;
	}

	static void onNewThread(Call c) throws Throwable
	{
		// The worker's failure is stored and rethrown after join, so an assertion that fails on
		// the new thread fails the test. Joining also makes the stored value visible to the
		// caller.
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Thread t = new Thread(() -> { try { c.run(); } catch (Throwable x) { failure.set(x); } });
		t.start();
		t.join();
		if (failure.get() != null) throw failure.get();
	}

	@Test
	void comIsInitialisedPerThreadAndCounted() throws Throwable
	{
		// A fresh thread, so COM starts out uninitialised no matter what other tests did on the
		// test thread.
		onNewThread(() -> {
			ComLib.coInitializeEx(2);
			assertEquals(0, ComLib.getLastHResult());
			ComLib.coInitializeEx(2);
			assertEquals(1, ComLib.getLastHResult());	// S_FALSE: already initialised
			// Once the thread is initialised with model 2, asking for model 0 on the same thread
			// fails. The nested thread may still choose 0.
			assertEquals(RPC_E_CHANGED_MODE, hr(() -> ComLib.coInitializeEx(0)));
			onNewThread(() -> ComLib.coInitializeEx(0));	// another thread has its own model
			// Two successful initialisations need two uninitialisations. A third finds nothing to
			// undo, and after it the thread can start again in model 0.
			ComLib.coUninitialize();
			ComLib.coUninitialize();
			assertEquals(CO_E_NOTINITIALIZED, hr(ComLib::coUninitialize));
			ComLib.coInitializeEx(0);
			assertEquals(0, ComLib.getLastHResult());
			ComLib.coUninitialize();
		});
	}

	@Test
	void createAndCallLateBound() throws Exception
	{
		// Four fonts are made four ways: a plain create then IDispatch by QueryInterface, a create
		// by ProgID with an IID, a create with context 1, and the StdFont constructor. The loop
		// sets the same values on the last three.
		IUnknown unk = ComLib.coCreateInstance(StdFont.ClassID);
		IDispatch byClsid = IDispatchJCW.getIDispatchFromUnknown(unk);
		Guid byProgId = ComLib.classIdFromProgId("StdFont");
		Font withIid = FontJCW.getFontFromComPtr(ComLib.coCreateInstance(byProgId, Font.IID), false);
		Font withCtx = FontJCW.getFontFromComPtr(ComLib.coCreateInstance(StdFont.ClassID, Font.IID, 1), false);
		StdFont font = new StdFont();
		for (Font f : new Font[] { withIid, withCtx, font }) {
			f.setName("Arial");
			// Size is in currency units, ten thousand per point, so 120000 is 12 points.
			f.setSize(120000);
			f.setItalic(true);
			f.setUnderline(true);
			f.setStrikethrough(true);
			f.setCharset((short) 2);
			f.setBold(true);
			assertEquals("Arial", f.getName());
			assertEquals(120000, f.getSize());
			assertTrue(f.getBold() && f.getItalic() && f.getUnderline() && f.getStrikethrough());
			// Bold and Weight are linked: setting Bold gives weight 700, and setting weight 400
			// clears Bold.
			assertEquals(700, f.getWeight());
			assertEquals(2, f.getCharset());
			f.setWeight((short) 400);
			assertFalse(f.getBold());
		}
		// Name lookup ignores case and returns DISPIDs in the order asked: bold is 3, NAME is 0,
		// Size is 2.
		assertArrayEquals(new int[] { 3, 0, 2 }, byClsid.getIDsOfNames(new String[] { "bold", "NAME", "Size" }));
		byClsid.invokePut("Size", new Variant(12.5));	// converted to currency as Variant.changeType does
		// 12.5 points read back through DISPID 2 is 125000.
		assertEquals(125000, byClsid.invokeGet(2).getLong());
		byClsid.invokePut(7, new Variant("600"));
		assertEquals(600, byClsid.invokeGet("Weight").getShort());
		assertTrue(byClsid.invokeMethod("Bold", null).getBoolean());
		// DISPID 3 with flag 1, the method-call flag, reads Bold just as invokeMethod by name
		// does.
		assertTrue(byClsid.invoke(3, 1, null).getBoolean());
		byClsid.invokePut("Name", new Variant[0], new Variant("Courier"));
		assertEquals("Courier", byClsid.invokeGet("name", new Variant[0]).getString());
		// byClsid holds a reference of its own beside unk, so its release leaves 1. Each of the
		// other four then drops to 0, showing every creation made a separate object.
		assertEquals(1, byClsid.release());
		for (IUnknown u : new IUnknown[] { unk, (IUnknown) withIid, (IUnknown) withCtx, font })
			assertEquals(0, u.release());
	}

	@Test
	void activeObjectOfALocalServer() throws Exception
	{
		Guid doc = ComLib.classIdFromProgId("StandIn.Document");
		// Before an instance exists there is no active object. Once one is created,
		// getActiveObject returns the same interface pointer.
		assertEquals(MK_E_UNAVAILABLE, hr(() -> ComLib.getActiveObject(doc)));
		IUnknown running = ComLib.coCreateInstance(doc);
		IUnknown active = ComLib.getActiveObject(doc);
		assertEquals(running.getPtr(), active.getPtr());
		active.release();
		running.release();
		assertEquals(MK_E_UNAVAILABLE, hr(() -> ComLib.getActiveObject(doc)));	// the instance is gone with its last reference
	}

	@Test
	void earlyBoundSlots() throws Exception
	{
		StdFont font = new StdFont();
		// The IFont wrapper calls vtable slots, and the StdFont wrapper reads the same object, so
		// values set through one are seen through the other.
		IFont f = IFontJCW.getIFontFromUnknown(font);
		f.setName("Times");
		f.setSize(90000);
		f.setBold(true);
		f.setItalic(true);
		f.setUnderline(true);
		f.setStrikethrough(true);
		f.setCharset((short) 177);
		assertEquals("Times", font.getName());
		assertEquals(90000, f.getSize());
		assertTrue(f.getBold() && f.getItalic() && f.getUnderline() && f.getStrikethrough());
		f.setWeight((short) 300);
		assertEquals(300, font.getWeight());
		assertEquals(177, f.getCharset());

		// getHFont keeps returning the same nonzero handle while the font is unchanged.
		int h = f.getHFont();
		assertNotEquals(0, h);
		assertEquals(h, f.getHFont());
		// The extra reference keeps this handle alive after setRatio moves the font to a new one,
		// until releaseHfont drops it.
		f.addRefHfont(h);
		f.setRatio(2, 1);	// a new ratio makes a new font handle
		f.releaseHfont(h);	// the reference taken above
		assertEquals(0x80070057, hr(() -> f.releaseHfont(h)));	// E_INVALIDARG: it is gone
		// Out parameters come back through one-element arrays.
		IFont[] clone = new IFont[1];
		f.clone_(clone);
		// isEqual reports through the last HRESULT: 0 while the two fonts match and 1 after the
		// clone's name changes. The original keeps its name because the clone is a separate font.
		clone[0].isEqual(f);
		assertEquals(0, ComLib.getLastHResult());
		clone[0].setName("Other");
		clone[0].isEqual(f);
		assertEquals(1, ComLib.getLastHResult());
		assertEquals("Times", f.getName());

		// A null string Variant of type 8, with true so that it receives the result. On IFont,
		// slot 3 is the name getter and slot 4 the setter, counting QueryInterface, AddRef and
		// Release as slots 0 to 2.
		Variant name = new Variant((String) null, (short) 8, true);
		font.vtblCall(3, new Variant[] { name }, null);	// no interface named: IFont
		assertEquals("Times", name.getString());
		// Here the IID is given explicitly, and the result is checked through the separate IFont
		// wrapper.
		font.vtblCallClear(4, new Variant[] { new Variant("Garamond", (short) 8, false) }, IFont.IID);
		assertEquals("Garamond", f.getName());

		Guid[] id = new Guid[1];
		IPersist persist = IPersistJCW.getIPersistFromUnknown(font);
		// IPersist reports StdFont's CLSID. Error info is supported for IFont but not for IStream,
		// which the font does not implement at all.
		persist.getClassID(id);
		assertEquals(StdFont.ClassID, id[0]);
		ISupportErrorInfo sei = ISupportErrorInfoJCW.getISupportErrorInfoFromUnknown(font);
		assertTrue(sei.interfaceSupportsErrorInfo(IFont.IID));
		assertFalse(sei.interfaceSupportsErrorInfo(IStream.IID));
		assertEquals(E_NOINTERFACE, hr(() -> font.QueryInterface(IStream.IID)));
		// Every interface wrapper holds its own reference, so all of them must be released before
		// the StdFont's release can reach 0.
		for (IUnknown u : new IUnknown[] { (IUnknown) f, clone[0], (IUnknown) sei, persist })
			u.release();
		assertEquals(0, font.release());
	}

	/** Makes the vtbl arguments that JCW methods build, and releases them as the JCWs do. */
	static class Args extends IUnknownJCW
	{
		/**
		 * Subclasses IUnknownJCW so the test can call its createVTbl*Arg helpers on the font
		 * directly.
		 */
		Args(IUnknown unk) throws ComJniException { super(unk); }

		void makeAndRelease(Variant v, SafeArray sa, UDT udt) throws ComJniException
		{
			// Each argument must have a native pointer. Releasing it must leave the Java value it
			// was built from untouched, which the caller checks afterwards.
			for (Variant arg : new Variant[] { createVTblVArg(v), createVTblSAArg(sa), createVTblRArg(udt) }) {
				assertNotEquals(0, arg.getComPtr());
				arg.release();
			}
		}
	}

	@Test
	void vtblArgumentsLeaveTheirValuesToTheCaller() throws Exception
	{
		StdFont font = new StdFont();
		Variant v = new Variant("kept");
		SafeArray sa = new SafeArray(new short[] { 1, 2, 3 });
		CONNECTDATA udt = new CONNECTDATA();
		udt.setDwCookie(7);
		new Args(font).makeAndRelease(v, sa, udt);
		// After the temporary arguments are released, the string, the three-element array and the
		// structure's cookie are all unchanged.
		assertEquals("kept", v.getString());
		assertEquals(3, sa.getSize());
		assertArrayEquals(new short[] { 1, 2, 3 }, (short[]) sa.getObject());
		assertEquals(7, udt.getDwCookie());
		font.release();
	}

	@Test
	void referencesCountDownToZero() throws Exception
	{
		IUnknown font = ComLib.coCreateInstance(StdFont.ClassID);
		IUnknown asFont = IUnknownJCW.getIUnknownFromComPtr(font.QueryInterface(IFont.IID), false);
		// Counts traced: the create gives 1, the IFont QueryInterface 2 and getAddRefPtr 3.
		// Adopting with true queries up to 4 and drops the extra reference back to 3, so adopted's
		// release returns 2.
		long extra = font.getAddRefPtr();
		IUnknown adopted = IUnknownJCW.convertComPtrToIUnknown(extra, true);	// QI, then the extra reference is dropped
		assertEquals(2, adopted.release());
		IConnectionPointContainer cpc = IConnectionPointContainerJCW.getIConnectionPointContainerFromUnknown(font);
		IConnectionPoint[] cp = new IConnectionPoint[1];
		cpc.findConnectionPoint(new Guid[] { FontEvents.DIID }, cp);
		// The connection point holds the font as well, which is why this release still leaves 3.
		assertEquals(3, asFont.release());	// the font, the container wrapper and the connection point hold it
		assertEquals(2, cpc.release());
		// detachPtr hands the last wrapper reference to raw and invalidates font. Wrapping raw
		// with false adds no reference, so its release returns 1, with only the connection point
		// left holding the font.
		long raw = font.detachPtr();
		assertFalse(font.isValid());
		assertEquals(1, IUnknownJCW.getIUnknownFromComPtr(raw, false).release());
		assertEquals(0, cp[0].release());	// the last reference: the font is freed with its connection point
	}

	static class Recorder extends JDispEventHandler
	{
		final List<String> calls = new ArrayList<>();

		public int invoke(int dispid, int lcid, long rgvarg, int cArgs, int[] named, long result, int[] argErr)
		{
			try {
				calls.add(dispid + ":" + cArgs + ":" + (named == null) + ":" + Variant.jniGetBSTR(rgvarg + (cArgs - 1) * Variant.sizeof()));
			} catch (ComJniException e) {
				// An argument that cannot be read as a string is answered with a type-mismatch
				// code.
				return DISP_E_TYPEMISMATCH;
			}
			return 0;
		}
	}

	@Test
	void eventsReachListenersUntilRemoved() throws Exception
	{
		StdFont font = new StdFont();
		IFont f = IFontJCW.getIFontFromUnknown(font);
		List<String> got = new ArrayList<>();
		// The lambda receives the changed property's name. The Recorder is advised on the same
		// event interface and so receives the same changes.
		FontEvents listener = got::add;
		font.addFontEventsListener(listener);
		Recorder raw = new Recorder();
		raw.advise(font, FontEvents.DIID);
		font.setName("Arial");
		font.invokePut("Size", new Variant(9.0));
		// Changes made through the IFont vtable fire events too, not only those made through the
		// dispatch wrapper.
		f.setBold(true);
		f.setStrikethrough(true);
		assertEquals(List.of("Name", "Size", "Bold", "Strikethrough"), got);
		assertEquals("9:1:true:Name", raw.calls.get(0));	// dispid 9, one argument, the property's name

		IConnectionPoint[] cp = new IConnectionPoint[1];
		IConnectionPointContainer cpc = IConnectionPointContainerJCW.getIConnectionPointContainerFromUnknown(font);
		cpc.findConnectionPoint(new Guid[] { FontEvents.DIID }, cp);
		Guid[] iid = new Guid[1];
		// The point found by IID reports that interface and leads back to the font's container. It
		// is the only point enumerated, so a second Next fetches nothing.
		cp[0].getConnectionInterface(iid);
		assertEquals(FontEvents.DIID, iid[0]);
		IConnectionPointContainer[] back = new IConnectionPointContainer[1];
		cp[0].getConnectionPointContainer(back);
		assertEquals(font.getPtr(), back[0].getPtr());
		IEnumConnectionPoints[] points = new IEnumConnectionPoints[1];
		cpc.enumConnectionPoints(points);
		IConnectionPoint[] listed = new IConnectionPoint[1];
		int[] fetched = new int[1];
		points[0].remoteNext(1, listed, fetched);
		assertEquals(1, fetched[0]);
		listed[0].getConnectionInterface(iid);
		assertEquals(FontEvents.DIID, iid[0]);
		points[0].remoteNext(1, listed, fetched);
		assertEquals(0, fetched[0]);

		IEnumConnections[] conns = new IEnumConnections[1];
		cp[0].enumConnections(conns);
		CONNECTDATA cd = new CONNECTDATA();
		// The clone starts at the position reached after skip, so its Next yields the entry after
		// the first.
		conns[0].skip(1);
		IEnumConnections[] again = new IEnumConnections[1];
		conns[0].clone_(again);
		again[0].remoteNext(1, cd, fetched);	// the second connection: the Recorder
		assertEquals(1, fetched[0]);
		int[] cookie = new int[1];
		IUnknown sink = cd.getPUnk();	// a reference of its own beside the one Next put in cd
		cd.setPUnk(null);	// drops Next's reference
		cp[0].advise(sink, cookie);	// the same sink a second time
		// Italic now reaches the Recorder once for each of its two cookies, as calls 4 and 5 after
		// the four earlier events.
		f.setItalic(true);
		assertEquals(List.of("9:1:true:Italic", "9:1:true:Italic"), raw.calls.subList(4, 6));
		// Unadvising the second cookie removes only that connection. Doing it again finds nothing
		// to remove.
		cp[0].unadvise(cookie[0]);
		assertEquals(CONNECT_E_NOCONNECTION, hr(() -> cp[0].unadvise(cookie[0])));

		// Once both are removed, a further change reaches neither: got keeps five names, the four
		// plus Italic, and the Recorder keeps its six calls.
		font.removeFontEventsListener(listener);
		raw.unAdvise(font);
		font.setName("Courier");
		assertEquals(5, got.size());
		assertEquals(6, raw.calls.size());
		// The enumerators let go of their references first, so the sink's release returns 0.
		conns[0].release();
		again[0].release();
		assertEquals(0, sink.release());	// the Recorder's sink goes with the last reference
	}

	@Test
	void aSinkRemovedMidStreamGetsNothingMore() throws Exception
	{
		StdFont font = new StdFont();
		List<String> first = new ArrayList<>(), second = new ArrayList<>();
		FontEvents b = second::add;
		// a removes b and itself from inside the first event. b must get nothing, even for the
		// event already being fired, and a gets no Italic.
		FontEvents a = new FontEventsAdapter() {
			public void fontChanged(String name)
			{
				first.add(name);
				try {
					font.removeFontEventsListener(b);	// while the event is being fired
					font.removeFontEventsListener(this);
				} catch (ComJniException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		font.addFontEventsListener(a);
		font.addFontEventsListener(b);
		font.setBold(true);
		font.setItalic(true);
		assertEquals(List.of("Bold"), first);
		assertEquals(List.of(), second);
	}

	@Test
	void failuresCarryTheirHResultAndErrorInfo() throws Exception
	{
		StdFont font = new StdFont();
		// A failed name lookup leaves error info for IDispatch. A type failure on Bold leaves info
		// with a source and a description, which the first getErrorInfo takes off the thread.
		assertEquals(DISP_E_UNKNOWNNAME, hr(() -> font.getIDsOfNames(new String[] { "Colour" })));
		assertEquals(IDispatch.IID, ComLib.getErrorInfo().getGUID());
		assertEquals(DISP_E_TYPEMISMATCH, hr(() -> font.invokePut("Bold", new Variant("perhaps"))));
		IErrorInfo info = ComLib.getErrorInfo();
		assertEquals(Font.IID, info.getGUID());
		assertEquals("StdFont", info.getSource());
		assertFalse(info.getDescription().isEmpty());
		assertNull(ComLib.getErrorInfo());	// taken once
		// 100000 does not fit Weight, which is read as a short. Extra arguments to a property get
		// or put give a bad parameter count, and the unknown DISPID 42 is not found.
		assertEquals(DISP_E_OVERFLOW, hr(() -> font.invokePut("Weight", new Variant(100000))));
		assertEquals(DISP_E_BADPARAMCOUNT, hr(() -> font.invokeGet(3, new Variant[] { new Variant(1) })));
		assertEquals(DISP_E_BADPARAMCOUNT, hr(() -> font.invokePut("Name", new Variant[] { new Variant(1) }, new Variant("x"))));
		assertEquals(DISP_E_MEMBERNOTFOUND, hr(() -> font.invokeGet(42)));
		// This failure sets no error info, so the earlier info must not be reported again.
		assertEquals(E_NOINTERFACE, hr(() -> font.vtblCall(3, new Variant[0], IStream.IID)));
		assertNull(ComLib.getErrorInfo());	// not the info of the failure before
		// A GUID just made by coCreateGuid is not registered.
		assertEquals(REGDB_E_CLASSNOTREG, hr(() -> ComLib.coCreateInstance(ComLib.coCreateGuid())));
		for (String[] put : new String[][] { { "StandIn.Control", "BackColor", "blue" }, { "StandIn.Document", "Saved", "sometimes" } })
		{
			IUnknown u = ComLib.coCreateInstance(ComLib.classIdFromProgId(put[0]));
			IDispatch d = IDispatchJCW.getIDispatchFromUnknown(u);
			assertEquals(DISP_E_TYPEMISMATCH, hr(() -> d.invokePut(put[1], new Variant(put[2]))));
			assertEquals(put[0], ComLib.getErrorInfo().getSource());
			d.release();
			assertEquals(0, u.release());
		}
	}

	@Test
	void classFactories() throws Exception
	{
		// Context 1 asks for an in-process server, and the factory's own CreateInstance gives a
		// working Font.
		IClassFactory cf = ComLib.coGetClassObject(StdFont.ClassID, 1);
		Font made = FontJCW.getFontFromComPtr(cf.CreateInstance(Font.IID), false);
		made.setName("Made");
		assertEquals("Made", made.getName());
		cf.LockServer(true);
		cf.LockServer(false);
		// A lock and an unlock pair up, so an unlock with no lock outstanding fails.
		assertEquals(E_UNEXPECTED, hr(() -> cf.LockServer(false)));
		// Loading from the library file and loading with a null path both give fonts with the
		// default name.
		for (String path : new String[] { LIB, null }) {
			IClassFactory loaded = ComLib.LoadClassObject(path, StdFont.ClassID);
			IFont f = IFontJCW.getIFontFromComPtr(loaded.CreateInstance(IFont.IID), false);
			assertEquals("MS Sans Serif", f.getName());
		}
		IUnknown o = ComLib.getObject(LIB, StdFont.class);
		assertEquals(0, o.release());
		IUnknown i = ComLib.getObjectInterface(LIB, StdFont.ClassID, Font.IID);
		assertEquals(8, IDispatchJCW.getIDispatchFromUnknown(i).getIDsOfNames(new String[] { "Charset" })[0]);
		// getObject finds the CLSID through the wrapper class. IUnknownJCW has none, so the call
		// fails with a misc error rather than a COM one.
		ComJniException noClassId = assertThrows(ComJniException.class, () -> ComLib.getObject(LIB, IUnknownJCW.class));
		assertEquals(ComJniException.eMiscError, noClassId.Type);
		assertEquals(0x8007007E, hr(() -> ComLib.LoadClassObject(LIB + ".missing", StdFont.ClassID)));
		// StdFont's factory does not offer IClassFactory2.
		assertEquals(E_NOINTERFACE, hr(() -> ComLib.coGetClassObject2(StdFont.ClassID, 1)));
		RegKey key = new RegKey(HKey.CLASSES_ROOT).openKey("CLSID\\" + StdFont.ClassID, false);
		// The saved server value is written back in finally, so the registry is restored even if
		// an assertion fails.
		Object server = key.openKey("InprocServer32", false).getValue();
		key.deleteKey("InprocServer32");	// the class is no longer registered
		try {
			assertEquals(REGDB_E_CLASSNOTREG, hr(() -> ComLib.coGetClassObject(StdFont.ClassID, 1)));
			assertEquals(REGDB_E_CLASSNOTREG, hr(() -> ComLib.coCreateInstance(StdFont.ClassID)));
			ComLib.LoadClassObject(LIB, StdFont.ClassID).release();	// the library's own export needs no registration
		} finally {
			key.openKey("InprocServer32", true).setValue(server);
		}
	}

	@Test
	void licensedClassRefusesEveryKey() throws Exception
	{
		IClassFactory2 cf = ComLib.coGetClassObject2(ComLib.classIdFromProgId("StandIn.Control"), 1);
		LicInfo li = cf.GetLicInfo();
		assertTrue(li.fLicVerified);
		assertFalse(li.fRuntimeKeyAvail);
		assertEquals(CLASS_E_NOTLICENSED, hr(cf::RequestLicKey));
		for (String key : new String[] { null, "", "key", "12345678901" })
			assertEquals(CLASS_E_NOTLICENSED, hr(() -> cf.CreateInstanceLic(IDispatch.IID, key)));
		IUnknown made = IUnknownJCW.getIUnknownFromComPtr(cf.CreateInstance(IUnknown.IID), false);	// licensed on this machine
		made.release();
	}

	@Test
	void remoteActivationAndSecurity() throws Exception
	{
		String host = InetAddress.getLocalHost().getHostName();
		// Null, empty, localhost and this host's name all succeed with context 16. A name under
		// .invalid cannot resolve, so the server is unavailable.
		for (String machine : new String[] { null, "", "localhost", host })
			assertEquals(0, IUnknownJCW.getIUnknownFromComPtr(ComLib.coCreateInstanceEx(StdFont.ClassID, IFont.IID, 16, machine), false).release());
		assertEquals(RPC_S_SERVER_UNAVAILABLE, hr(() -> ComLib.coCreateInstanceEx(StdFont.ClassID, IFont.IID, 16, "server.invalid")));

		// Builds an explicit identity of four UTF-16 units with its length, and attaches it
		// through the auth info to the server info. Changing only the name then makes the same
		// request fail.
		COAUTHIDENTITY id = new COAUTHIDENTITY();
		id.allocUser(new short[] { 'u', 's', 'e', 'r' });
		id.setUserLength(4);
		id.setFlags(2);
		COAUTHINFO auth = new COAUTHINFO();
		auth.setDwAuthnSvc(10);
		auth.setDwAuthnLevel(6);
		auth.setDwImpersonationLevel(3);
		auth.setPAuthIdentityData(id);
		COSERVERINFO server = new COSERVERINFO();
		server.setPwszName("localhost");
		server.setPAuthInfo(auth);
		IUnknown made = IUnknownJCW.getIUnknownFromComPtr(ComLib.coCreateInstanceEx(StdFont.ClassID, IFont.IID, 16, server), false);
		server.setPwszName("server.invalid");
		assertEquals(RPC_S_SERVER_UNAVAILABLE, hr(() -> ComLib.coCreateInstanceEx(StdFont.ClassID, IFont.IID, 16, server)));

		// Setting a proxy blanket on the object made above leaves a last HRESULT of 0.
		ComLib.coSetProxyBlanket(made, 10, 0, "principal", 6, 3, new SEC_WINNT_AUTH_IDENTITY(), 0);
		assertEquals(0, ComLib.getLastHResult());
		made.release();

		// The first call in the process writes each service's result back over the -1 placed here.
		// Any later call in the same JVM is too late.
		SOLE_AUTHENTICATION_SERVICE svc = new SOLE_AUTHENTICATION_SERVICE();
		svc.setDwAuthnSvc(10);
		svc.setHr(-1);
		try {
			ComLib.coInitializeSecurity(null, 1, svc, null, 2, 3, null, 0, null);
			assertEquals(0, svc.getHr());	// each service's result is written back
		} catch (ComJniException e) {
			assertEquals(RPC_E_TOO_LATE, e.ErrorCode);	// another test in this JVM came first
		}
		assertEquals(RPC_E_TOO_LATE, hr(() -> ComLib.coInitializeSecurity(null, 0, null, null, 2, 3, null, 0, null)));
	}
}
