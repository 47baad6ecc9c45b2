/*
 * Runs the registration command and its dialog in child JVMs and checks what each prints. main
 * takes each argument as one command and prints its outcome followed by a "#" line: start, a
 * royalty-free key after "rf ", or else the arguments for Register.main. run starts main with the
 * given JVM options and splits the output back into one string per command.
 */
package com.obtenex.comjni;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Register as a program: each test starts a new JVM, since a registration must come before the
 * library loads. 123453 and 987657 carry right check digits.
 */
class RegisterTest
{
	/** Runs each argument as one command and prints its outcome, then "#". */
	public static void main(String[] a) throws Exception
	{
		// a[0] is read unconditionally, so main needs at least one argument.
		if (a[0].equals("dlg"))
		{
			dlg(a);
			return;
		}
		for (String line : a)
		{
			try
			{
				// An empty command passes zero arguments, because "".split(" ") would give one
				// empty string. Catching Throwable lets a failure be printed as that command's
				// outcome without stopping the next one.
				if (line.equals("start")) Dll.start();
				else if (line.startsWith("rf ")) Dll.runRoyaltyFree(Long.parseLong(line.substring(3)));
				else Register.main(line.isEmpty() ? new String[0] : line.split(" "));
			}
			catch (Throwable t)
			{
				System.out.println(t.getMessage());
			}
			System.out.println("#");
		}
	}

	/** Opens the window and presses Register once for each pair of keys. */
	static void dlg(String[] a) throws Exception
	{
		// "-" stands for no DLL path.
		Register.Dlg d = new Register.Dlg(a[1].equals("-") ? null : a[1]);
		// By position: c[2] holds the registration key, c[4] the verification key, c[5] is the
		// Register button and c[6] the label that shows the outcome.
		Component[] c = d.getComponents();
		for (int i = 2; i < a.length; i++)
		{
			final String[] keys = a[i].split(" ");
			// invokeAndWait returns only after the action handler has run on the event thread, so
			// the label read afterwards holds this pair's outcome.
			EventQueue.invokeAndWait(() -> {
				((TextField) c[2]).setText(keys[0]);
				((TextField) c[4]).setText(keys[1]);
				c[5].dispatchEvent(new ActionEvent(c[5], ActionEvent.ACTION_PERFORMED, ((Button) c[5]).getLabel()));
			});
			System.out.println(((Label) c[6]).getText() + "\n#");
		}
		// The dialog's AWT threads would otherwise keep the JVM running.
		System.exit(0);
	}

	static String[] run(List<String> options, String... commands) throws Exception
	{
		// Splits on each "#" line, with or without carriage returns, so that an empty outcome
		// still counts as one entry.
		return DllTest.java(options, RegisterTest.class, commands).split("\r?\n?#\r?\n");
	}

	@Test
	void rightKeysReachTheStandInAndAreRefused() throws Exception
	{
		// a folder first, before anything has loaded the library
		String[] out = run(List.of(), new File(DllTest.LIB).getParent() + "/ 123453 987657", "123453 987657",
			DllTest.LIB + " 123453 987657", "rf 123453");
		assertEquals(4, out.length);
		for (String o : out)
			assertTrue(o.contains("refused"), o);
	}

	@Test
	void argumentForms() throws Exception
	{
		String[] out = run(List.of(), "", "123453", "12x3 987657", "123453 98.7", DllTest.LIB + " 123454 987657",
			"123453 987657 1 2");
		assertTrue(out[0].startsWith("Usage: java [java options] com.obtenex.comjni.Register <dllPath> <Reg.Key> <Ver.Key>"), out[0]);
		// A single key prints the same usage text as no arguments at all.
		assertEquals(out[0], out[1]);
		assertEquals("Could not convert 12x3 to long integer", out[2]);
		assertEquals("Could not convert 98.7 to long integer", out[3]);
		assertEquals("Bad UserId", out[4]);
		// four or more arguments: the keys are the first two
		assertTrue(out[5].contains("refused"), out[5]);
	}

	@Test
	void checkDigitRule() throws Exception
	{
		// the last digit is (10 - (3 * odd-placed digits + even-placed digits) % 10) % 10 of the others
		String[] out = run(List.of(), "19 91", "10 91", "123454 987657", "123453 987658", "5 987657", "123453 7",
			"0 987657", "-123453 987657", "123453 -987657", "rf 123454", "rf 0");
		// Places count from the right with the check digit as place one. For 19 the 1 is
		// even-placed: (10 - 1) % 10 = 9. For 123453, 4 and 2 are odd-placed: 3 * 6 + 5 + 3 + 1 =
		// 27, and (10 - 7) % 10 = 3.
		assertTrue(out[0].contains("refused"), out[0]);
		assertArrayEquals(new String[]{"Bad UserId", "Bad UserId", "Bad Password", "Bad UserId", "Bad Password", "Bad UserId",
			"Bad UserId", "Bad Password", "Bad UserId", "Bad UserId"}, java.util.Arrays.copyOfRange(out, 1, out.length));
	}

	@Test
	void rfKeyPropertyIsRefused() throws Exception
	{
		// The key reaches the child JVM as a system property before start.
		String[] out = run(List.of("-Dcom.obtenex.comjni.Dll.RFKey=123453"), "start");
		assertTrue(out[0].contains("refused"), out[0]);
	}

	@Test
	void dialogShowsEachOutcome() throws Exception
	{
		// Skipped when no display is available.
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run)");
		for (String dll : new String[]{"-", DllTest.LIB})
		{
			String[] out = DllTest.java(List.of(), RegisterTest.class, "dlg", dll, "x 987657", "123453 y", "123454 987657",
				"123453 987658", "123453 987657").split("\r?\n?#\r?\n");
			assertEquals("Could not convert Registration key x to long integer", out[0]);
			assertEquals("Could not convert Verification key y to long integer", out[1]);
			assertEquals("Bad UserId", out[2]);
			assertEquals("Bad Password", out[3]);
			assertTrue(out[4].contains("refused"), out[4]);
		}
	}
}
