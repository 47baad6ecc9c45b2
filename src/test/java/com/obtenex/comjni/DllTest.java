/*
 * Covers how the native library is found and loaded: from java.library.path, from an explicit
 * path, or from a folder system property, along with path joining. Loading depends on what a
 * process did first, so most cases run main of this class in a child JVM through java. That helper
 * passes on the test class path and library path and returns the child's stdout and stderr
 * together. main's first argument picks the scenario, and the tests compare its printed lines as
 * text.
 */
package com.obtenex.comjni;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

public class DllTest
{
	/** The built stand-in library. */
	public static final String LIB = System.getProperty("java.library.path") + File.separator + System.mapLibraryName(Dll.libName);
	/**
	 * A path under target that should not exist, used to make loads fail.
	 */
	static final String MISSING = new File("target", "no-such-lib.so").getAbsolutePath();

	/** Runs main of the given class in a new JVM (a program of its own) and gives what it printed. */
	public static String java(List<String> options, Class<?> main, String... args) throws Exception
	{
		// The surefire class path is preferred when set, with java.class.path as the fallback, so
		// the child sees the test classes.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
			"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
			"-Djava.library.path=" + System.getProperty("java.library.path")));
		cmd.addAll(options);
		cmd.add(main.getName());
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// All output is read before waitFor, so a child that prints much cannot block on a full
		// pipe.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	public static void main(String[] a) throws Exception
	{
		if (a[0].equals("tm"))
		{
			// Any second argument asks for the apartment model before anything else. The code
			// printed is 80010106 when the library's STA thread had already initialised COM, and 0
			// otherwise.
			if (a.length > 1) Dll.useApartmentThreadingModel();
			System.out.println("tm loaded=" + Dll.isLoaded());
			// the library's own threads initialise COM in the model kept: asking for another fails
			int[] code = {0};
			new com.obtenex.axjni.STAThread().run(() -> {
				try
				{
					ComLib.coInitializeEx(0);
				}
				catch (ComJniException e)
				{
					code[0] = e.ErrorCode;
				}
			});
			System.out.println(Integer.toHexString(code[0]));
		}
		else if (a[0].equals("folder"))
		{
			Dll.start();
			System.out.println(Dll.isLoaded() + " " + Dll.getPath());
		}
		else
		{
			// First a missing file: start returns false and the error names the path. Then the
			// real file loads, getPath matches it, and the error string is null.
			System.out.println(Dll.start(MISSING) + " " + Dll.getLastLoadErrorString().contains(MISSING) + " " + Dll.isLoaded());
			System.out.println(Dll.start(LIB) + " " + Dll.isLoaded() + " " + Dll.getPath().equals(LIB) + " " + Dll.getLastLoadErrorString());
		}
	}

	@Test
	void useApartmentThreadingModelAsFirstCall() throws Exception
	{
		assertEquals("tm loaded=true\n80010106", java(List.of(), DllTest.class, "tm", "apartment").trim());
		assertEquals("tm loaded=false\n0", java(List.of(), DllTest.class, "tm").trim());
	}

	@Test
	void startFromAPath() throws Exception
	{
		assertEquals("false true false\ntrue true true null", java(List.of(), DllTest.class, "start").trim());
	}

	@Test
	void startFromTheFolderProperty() throws Exception
	{
		String dir = new File(LIB).getParent();
		// The library path points at a missing location, so only the Dll.Path property can lead to
		// the library.
		assertEquals("true " + dir + File.separator + "izmjnicom64.dll", java(List.of("-Djava.library.path=" + MISSING,
			"-Dcom.obtenex.comjni.Dll.Path=" + dir), DllTest.class, "folder").trim());
	}

	@Test
	void loadLibrary() throws Exception
	{
		Dll.start();
		assertTrue(Dll.isLoaded());
		// Loading the already loaded file succeeds. A missing file throws with the file's name in
		// the message.
		Dll.loadLibrary(LIB);
		ComJniException e = assertThrows(ComJniException.class, () -> Dll.loadLibrary(MISSING));
		assertTrue(e.getMessage().contains("no-such-lib.so"), e.getMessage());
	}

	@Test
	void pathCombine()
	{
		final String s = File.separator;
		// One separator is kept whether it ends the folder, starts the file or is on neither. A
		// null or empty folder gives the file alone, and a null file gives the folder.
		assertEquals("a" + s + "b.dll", Dll.PathCombine("a", "b.dll"));
		assertEquals("a" + s + "b.dll", Dll.PathCombine("a" + s, "b.dll"));
		assertEquals("a" + s + "b.dll", Dll.PathCombine("a", s + "b.dll"));
		assertEquals("b.dll", Dll.PathCombine(null, "b.dll"));
		assertEquals("b.dll", Dll.PathCombine("", "b.dll"));
		assertEquals("a", Dll.PathCombine("a", null));
	}
}
