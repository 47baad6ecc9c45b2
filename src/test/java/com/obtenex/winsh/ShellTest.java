/*
 * Besides testing Shell, serves as a helper for other tests. run starts a class's main in a child
 * JVM with scripted standard input and returns all it printed, and answers picks out the "=> "
 * lines. Its own main calls BrowseForFolder four times, and the test feeds it a script and checks
 * the answers and prompts.
 */
package com.obtenex.winsh;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

public class ShellTest
{
	/** Runs main of a class in a new JVM with input as its standard input; gives what it printed. */
	public static String run(Class<?> main, String input, String... args) throws Exception
	{
		// The child uses the same java binary. Its class path comes from the Surefire property
		// when present, and the library path is copied so native libraries still load.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
			"-Djava.library.path=" + System.getProperty("java.library.path"), main.getName()));
		cmd.addAll(List.of(args));
		// Merging standard error keeps error text in the returned output, which the tests show on
		// failure.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Closing the stream after writing gives the child end of input once the script runs out.
		p.getOutputStream().write(input.getBytes());
		p.getOutputStream().close();
		// Reading all output before waitFor keeps the child from blocking on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	/** The answers the dialogs gave, in order ("=> " lines of the child). */
	public static List<String> answers(String out)
	{
		List<String> r = new ArrayList<>();
		// The dot stops at the line end, so each answer is the rest of its line. A null result
		// appears as the text "null".
		Matcher m = Pattern.compile("=> (.*)").matcher(out);
		while (m.find())
			r.add(m.group(1));
		return r;
	}

	public static void main(String[] a)
	{
		System.out.println("=> " + Shell.BrowseForFolder("Pick a folder"));
		System.out.println("=> " + Shell.BrowseForFolder("Under the root", a[0]));
		System.out.println("=> " + Shell.BrowseForFolder("Cancel", a[0], 0));
		System.out.println("=> " + Shell.BrowseForFolder("End of input"));
	}

	@Test
	void browseForFolderAsksOnTheConsole() throws Exception
	{
		Path tmp = Files.createTempDirectory("shelltest");
		Path root = Files.createDirectories(tmp.resolve("root/inner"));
		// Prompt one refuses the missing folder and accepts tmp. Prompt two, rooted at tmp/root,
		// refuses tmp and accepts root. The empty line cancels prompt three, and end of input
		// gives null for prompt four.
		String out = run(ShellTest.class, tmp + "/missing\n" + tmp + "\n" + tmp + "\n" + root + "\n\n", root.getParent().toString());
		assertEquals(List.of(tmp.toString(), root.toString(), "null", "null"), answers(out), out);
		assertTrue(out.contains("Pick a folder\n"), out);
		assertTrue(out.contains("Under the root\nRoot: " + root.getParent()), out);
		assertTrue(out.contains("Cancel\nRoot: " + root.getParent()), out);
		assertTrue(out.contains(tmp + "/missing: no such folder"), out);
		assertTrue(out.contains(tmp + ": no such folder under the root"), out);
		// root is tmp/root/inner, so folders are deleted from the inside out.
		Files.delete(root);
		Files.delete(root.getParent());
		Files.delete(tmp);
	}
}
