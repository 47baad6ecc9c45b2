/*
 * Exercises the stream wrappers on two backings: memory from ComLib.createStreamOnHGlobal and
 * files from Shell.createStreamOnFile. It checks data, position, size, copying, cloning, region
 * locks and the HRESULTs returned on refusal. The static read and write helpers hide the
 * out-parameter arrays, so each test reads as a plain sequence of stream calls. Each test releases
 * what it creates. Failures arrive as ComJniException, and its ErrorCode is compared with the
 * STG_E constants.
 */
package com.obtenex.comjni;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obtenex.comjni.jcw.ISequentialStreamJCW;
import com.obtenex.winsh.Shell;

class StreamTest {
	/**
	 * Hex literals above 0x7FFFFFFF, so in Java they are negative ints and must be compared as int
	 * against ErrorCode.
	 */
	static final int STG_E_FILENOTFOUND = 0x80030002, STG_E_ACCESSDENIED = 0x80030005, STG_E_LOCKVIOLATION = 0x80030021;
	static final int SEEK_SET = 0, SEEK_CUR = 1, SEEK_END = 2;

	@TempDir
	Path dir;

	/**
	 * The buffer is trimmed to the count the stream reports in got[0]. A short read near the end
	 * therefore returns fewer bytes, and a read at the end returns an empty array, which
	 * seekOriginsAndReadsPastTheEnd relies on.
	 */
	static byte[] read(ISequentialStream s, int n) throws ComJniException {
		byte[] b = new byte[n];
		int[] got = new int[1];
		s.read(b, n, got);
		return Arrays.copyOf(b, got[0]);
	}

	/**
	 * The count passed is the char count, not the encoded byte count, so callers keep to text
	 * whose default-charset encoding is one byte per char.
	 */
	static void write(ISequentialStream s, String text) throws ComJniException {
		int[] put = new int[1];
		s.write(text.getBytes(), text.length(), put);
		assertEquals(text.length(), put[0]);
	}

	@Test
	void hGlobalStreamGrowsAndServesBothInterfaces() throws Exception {
		IStream s = ComLib.createStreamOnHGlobal();
		write(s, "hello world");
		// seq is the same object reached through another interface and shares its position, so the
		// seek through s decides where seq reads.
		ISequentialStream seq = ISequentialStreamJCW.getISequentialStreamFromUnknown(s);
		s.seek(0, SEEK_SET);
		assertEquals("hello", new String(read(seq, 5)));
		// Overwrites the space at position 5, so the size stays 11, as stat shows.
		write(seq, "!");
		STATSTG st = new STATSTG();
		s.stat(st, 0);
		assertEquals(2, st.getType());
		assertEquals(11, st.getCbSize());
		// Truncating to 4 bytes means copyTo, even with a limit of 100, moves only "hell".
		s.setSize(4);
		IStream copy = ComLib.createStreamOnHGlobal();
		long[] rd = { 0 }, wr = { 0 };
		s.seek(0, SEEK_SET);
		s.copyTo(copy, 100, rd, wr);
		assertEquals(4, rd[0]);
		assertEquals(4, wr[0]);
		copy.seek(0, SEEK_SET);
		assertEquals("hell", new String(read(copy, 10)));
		// On a memory stream the test only checks that commit and revert do not throw.
		s.commit(0);
		s.revert();
		s.release();
		copy.release();
	}

	@Test
	void fileStreamReadsAndWritesByItsMode() throws Exception {
		Path f = dir.resolve("data.bin");
		IStream w = Shell.createStreamOnFile(f.toString(), 0x1001);	// STGM_CREATE | STGM_WRITE
		write(w, "on disk");
		// Commit and release close the write handle before Files.readString reads the file.
		w.commit(0);
		w.release();
		assertEquals("on disk", Files.readString(f));
		// Mode 0 opens the file read-only, so the write below is refused with STG_E_ACCESSDENIED.
		IStream r = Shell.createStreamOnFile(f.toString(), 0);
		STATSTG st = new STATSTG();
		r.stat(st, 0);
		// stat reports the file name without its directory.
		assertEquals("data.bin", st.getPwcsName());
		assertEquals(7, st.getCbSize());
		assertEquals("on disk", new String(read(r, 20)));
		int[] put = new int[1];
		ComJniException e = assertThrows(ComJniException.class, () -> r.write(new byte[] { 1, 2 }, 2, put));
		assertEquals(STG_E_ACCESSDENIED, e.ErrorCode);
		r.release();
		// Opening a missing file without a create flag fails with STG_E_FILENOTFOUND.
		e = assertThrows(ComJniException.class, () -> Shell.createStreamOnFile(dir.resolve("none").toString(), 0));
		assertEquals(STG_E_FILENOTFOUND, e.ErrorCode);
	}

	@Test
	void seekOriginsAndReadsPastTheEnd() throws Exception {
		IStream s = ComLib.createStreamOnHGlobal();
		write(s, "0123456789");
		// seek returns the new absolute position: 3, then 3 + 2 = 5, then 10 - 2 = 8.
		assertEquals(3, s.seek(3, SEEK_SET));
		assertEquals(5, s.seek(2, SEEK_CUR));
		assertEquals("56", new String(read(s, 2)));
		assertEquals(8, s.seek(-2, SEEK_END));
		assertEquals("89", new String(read(s, 5)));
		assertEquals(0, read(s, 5).length);
		// Seeking 2 past the end of the 10-byte stream is allowed and reads nothing. Writing there
		// grows the stream to 13 bytes and zero-fills positions 10 and 11, which the read from 9
		// shows as '9', 0, 0, 'x'.
		assertEquals(12, s.seek(2, SEEK_END));
		assertEquals(0, read(s, 1).length);
		write(s, "x");
		s.seek(9, SEEK_SET);
		assertArrayEquals(new byte[] { '9', 0, 0, 'x' }, read(s, 10));
		// A negative absolute position is refused.
		assertThrows(ComJniException.class, () -> s.seek(-1, SEEK_SET));
		s.release();
	}

	@Test
	void aCloneSharesDataButKeepsItsOwnPosition() throws Exception {
		IStream s = ComLib.createStreamOnHGlobal();
		write(s, "abcdef");
		s.seek(2, SEEK_SET);
		// The clone starts at s's position 2 but keeps its own cursor afterwards, so both read
		// "cd" independently.
		IStream c = s.clone_();
		assertEquals("cd", new String(read(c, 2)));
		assertEquals("cd", new String(read(s, 2)));
		assertEquals(4, c.seek(0, SEEK_CUR));
		// Writing through the clone at positions 4 and 5 changes the data that s sees.
		write(c, "XY");
		s.seek(0, SEEK_SET);
		assertEquals("abcdXY", new String(read(s, 10)));
		// The data outlives the release of s because the clone still refers to it.
		s.release();
		c.seek(0, SEEK_SET);
		assertEquals("abcdXY", new String(read(c, 10)));
		c.release();
	}

	@Test
	void overlappingLocksAreRefused() throws Exception {
		IStream s = ComLib.createStreamOnHGlobal();
		// lockRegion takes offset, length and lock type. [0,10) of type 1 conflicts with [5,15)
		// but not with the adjacent [10,15).
		s.lockRegion(0, 10, 1);
		assertEquals(STG_E_LOCKVIOLATION, assertThrows(ComJniException.class, () -> s.lockRegion(5, 10, 2)).ErrorCode);
		s.lockRegion(10, 5, 2);
		s.unlockRegion(0, 10, 1);
		// Unlocking a region that is no longer held fails with the same code as a lock conflict.
		assertEquals(STG_E_LOCKVIOLATION, assertThrows(ComJniException.class, () -> s.unlockRegion(0, 10, 1)).ErrorCode);
		// After the unlock the range is free again for a type 1 lock.
		s.lockRegion(5, 5, 1);
		s.release();
	}
}
