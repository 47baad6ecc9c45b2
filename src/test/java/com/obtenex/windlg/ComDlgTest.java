/*
 * Runs main in a child JVM with scripted standard input, where getOpenFileName reads its answers
 * from the console. The test then checks the printed answers and prompts.
 */
package com.obtenex.windlg;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.winsh.ShellTest;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

class ComDlgTest
{
	/**
	 * a[0] is the start folder. Each result is printed after "=> " so ShellTest.answers can pick
	 * it out.
	 */
	public static void main(String[] a)
	{
		Frame owner = new Frame();
		// pack makes the owner displayable without showing it.
		owner.pack();
		for (int i = 0; i < 3; i++)
			System.out.println("=> " + ComDlg.getOpenFileName(owner, "Open " + i, a[0], "Text", "*.txt"));
		owner.dispose();
	}

	@Test
	void openFileNameAsksUntilAFileMatchesTheFilter() throws Exception
	{
		Path dir = Files.createTempDirectory("comdlgtest");
		Path txt = Files.writeString(dir.resolve("a.TXT"), "a"), log = Files.writeString(dir.resolve("b.log"), "b");
		// The missing file and the .log file are refused, a.TXT matches *.txt despite its case,
		// the full path is also accepted, and the empty line gives null: three answers in all.
		String out = ShellTest.run(ComDlgTest.class, "missing.txt\nb.log\na.TXT\n" + txt + "\n\n", dir.toString());
		assertEquals(List.of(txt.toString(), txt.toString(), "null"), ShellTest.answers(out), out);
		assertTrue(out.contains("Open 0\nFilter: Text(*.txt)\nFolder: " + dir), out);
		assertTrue(out.contains(log + ": does not match the filter"), out);
		assertTrue(out.contains(dir.resolve("missing.txt") + ": no such file"), out);
		// The files go first, because a directory can be deleted only once it is empty.
		Files.delete(txt);
		Files.delete(log);
		Files.delete(dir);
	}
}
