/*
 * JUnit tests for apartment threads. An STAThread runs every task on one dedicated thread, either
 * waiting with run or queueing with post. ActiveX components created with a shared creator or
 * their own creator run staCall on that creator's thread. threadOf finds out which thread a call
 * used by having the task record Thread.currentThread. main is started in a separate JVM so that
 * loadFromSystemLibrary is that program's first call.
 */
package com.obtenex.axjni;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.Dll;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;

/** Apartment threads: STAThread, STACaller and the components' staCall. */
class STAThreadTest
{
	/**
	 * Built from java.library.path, a separator and the platform's file name for Dll.libName,
	 * which is "name.dll" on Windows.
	 */
	static final String LIB = System.getProperty("java.library.path") + File.separator + System.mapLibraryName(Dll.libName);

	static Thread threadOf(java.util.function.Consumer<Runnable> call)
	{
		AtomicReference<Thread> t = new AtomicReference<>();
		// The task records the thread that runs it; get returns null if the call never ran the
		// task.
		call.accept(() -> t.set(Thread.currentThread()));
		return t.get();
	}

	static void run(STAThread t, Runnable r)
	{
		try
		{
			t.run(r);
		}
		catch (ComJniException e)
		{
			// Wraps the checked exception so run fits a Consumer.
			throw new RuntimeException(e);
		}
	}

	/** loadFromSystemLibrary as the first call of a program. */
	public static void main(String[] a) throws Exception
	{
		STAThread t = STAThread.loadFromSystemLibrary(LIB);
		t.run(() -> System.out.println("ran"));
		t.terminate();
	}

	@Test
	void loadFromSystemLibraryAsFirstCall() throws Exception
	{
		// The program started from main must print exactly "ran".
		assertEquals("ran", com.obtenex.comjni.DllTest.java(List.of(), STAThreadTest.class).trim());
	}

	@Test
	void staThreadRunsWaitsAndPosts() throws Exception
	{
		STAThread t = new STAThread();
		Thread sta = threadOf(r -> run(t, r));
		assertNotNull(sta);
		assertNotSame(Thread.currentThread(), sta);
		assertSame(sta, threadOf(r -> run(t, r)), "one thread serves every call");

		List<Integer> order = Collections.synchronizedList(new ArrayList<>());
		// The first post sleeps 200 ms, yet the test thread adds 0 first, and run's 3 comes after
		// both posts. run waits behind the tasks queued before it.
		t.post(() -> { sleep(200); order.add(1); });
		t.post(() -> order.add(2));
		order.add(0);
		t.run(() -> order.add(3));
		assertEquals(List.of(0, 1, 2, 3), order, "post returns at once; calls run in the order given");

		// An exception thrown inside the apartment is rethrown to the caller of run, with its type
		// kept.
		assertThrows(IllegalStateException.class, () -> t.run(() -> { throw new IllegalStateException("in the apartment"); }));
		t.setTimeOut(100);
		assertEquals(100, t.getTimeOut());
		// With a 100 ms timeout, a 1 s task makes run throw. A null task is refused with
		// eNullValue.
		ComJniException e = assertThrows(ComJniException.class, () -> t.run(() -> sleep(1000)));
		assertEquals(0x8001011F, e.ErrorCode);	// RPC_E_TIMEOUT
		assertEquals(ComJniException.eNullValue, assertThrows(ComJniException.class, () -> t.run(null)).Type);

		t.terminate();
		// After terminate, run throws NullPointerException.
		assertThrows(NullPointerException.class, () -> t.run(() -> {}));

		// loadFromSystemLibrary also gives a working thread that is not the caller's.
		STAThread lib = STAThread.loadFromSystemLibrary(LIB);
		Thread libThread = threadOf(r -> run(lib, r));
		assertNotNull(libThread);
		assertNotSame(Thread.currentThread(), libThread);
		lib.terminate();
	}

	@Test
	void controlsRunCallsOnTheirCreatorsThread() throws Exception
	{
		Frame f = new Frame("sta");
		f.setLayout(new FlowLayout());
		try
		{
			STAThread shared = new STAThread();
			ActiveX a = new ActiveX("StandIn.Control"), b = new ActiveX("StandIn.Control"), c = new ActiveX("StandIn.Control");
			// a and b share one STAThread as their creator; c keeps its own.
			a.setAxCreator(shared);
			b.setAxCreator(shared);
			Path copy = Files.createDirectories(Path.of("target", "copy")).resolve(new File(LIB).getName());
			Files.copy(Path.of(LIB), copy, StandardCopyOption.REPLACE_EXISTING);
			// c takes its classes from an unregistered copy of the library, so it gets a creator
			// and thread of its own.
			c.useRegistry(false, copy.toAbsolutePath().toString());	// another copy of the library, with classes of its own
			for (ActiveX x : new ActiveX[] {a, b, c})
			{
				x.setSize(40, 40);
				f.add(x);
			}
			f.setSize(200, 100);
			EventQueue.invokeAndWait(() -> f.setVisible(true));
			ActiveXTest.click(c);	// the copy's window takes the focus and tells AWT
			assertEquals(java.util.Arrays.toString(a.getVerbs()), java.util.Arrays.toString(c.getVerbs()), "the copy's control lists the same verbs");
			Thread sta = threadOf(r -> run(shared, r));
			assertSame(sta, threadOf(a::staCall), "setAxCreator shares one thread");
			assertSame(sta, threadOf(b::staCall));
			Thread own = threadOf(c::staCall);
			assertNotNull(own);
			assertNotSame(sta, own);
			IAxCreator creator = c.getAxCreator();
			// STACaller.synch with c's creator runs on the same thread as c.staCall.
			assertSame(own, threadOf(r -> STACaller.synch(r, creator)));
			List<String> order = Collections.synchronizedList(new ArrayList<>());
			STACaller.post(() -> { sleep(100); order.add("posted"); }, creator);
			order.add("caller");
			// The posted task sleeps 100 ms, yet the synchronous call queued behind it records
			// after it. The caller's own entry comes first.
			STACaller.call(() -> order.add("synch"), creator, true);
			assertEquals(List.of("caller", "posted", "synch"), order);
			// STACaller refuses an STAThread as its creator argument.
			assertThrows(IllegalArgumentException.class, () -> STACaller.synch(() -> {}, shared), "STACaller takes no STAThread");
			shared.terminate();
		}
		finally
		{
			f.dispose();
		}
	}

	static void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}
}
