/*
 * Checks copying of enhanced and older metafiles to files and to memory, the METAFILEPICT memory
 * layout, and that copy and delete refuse handles of the wrong kind or handles already freed.
 * PictureTest builds the metafile bytes and loads them as Pictures.
 */
package com.obtenex.wingdi;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obtenex.comjni.ComLib;
import com.obtenex.comjni.IPicture;
import com.obtenex.comjni.NativeMemory;
import com.obtenex.comjni.Picture;
import com.obtenex.comjni.PictureTest;

class WinGdiTest {
	/**
	 * JUnit gives each test a fresh temporary directory and removes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void metafilesCopyToFilesAndInMemory() throws Exception {
		byte[] emf = PictureTest.emf(300, 200), wmf = PictureTest.wmf(true, 720, 1440);
		Picture e = PictureTest.load(dir, "a.emf", emf), w = PictureTest.load(dir, "a.wmf", wmf);
		Path f = dir.resolve("copy.emf");
		// Copying to a file returns a new handle and writes the source bytes unchanged.
		long h = WinGdi.copyEnhMetaFile(e.getHandle(), f.toString());
		assertNotEquals(0, h);
		assertNotEquals(e.getHandle(), h);
		assertArrayEquals(emf, Files.readAllBytes(f));
		// The copied handle loads as a type-4 picture whose width is the 300 it was built with.
		IPicture p = ComLib.createPictureIndirect(4, h, false);
		assertEquals(300, p.getWidth());
		METAFILEPICT mfp = new METAFILEPICT();
		mfp.setMm(8);
		mfp.setXExt(1270);
		mfp.setYExt(2540);
		mfp.setHMF(w.getHandle());
		// mm, xExt and yExt sit as consecutive 4-byte ints at offsets 0, 4 and 8 of the native
		// buffer.
		assertArrayEquals(new int[] { 8, 1270, 2540 }, new int[] { NativeMemory.jniGetInt(mfp.getBuffer()),
			NativeMemory.jniGetInt(mfp.getBuffer() + 4), NativeMemory.jniGetInt(mfp.getBuffer() + 8) });
		// A null file name makes the copy in memory only.
		long m = WinGdi.copyMetaFile(mfp.getHMF(), null);
		assertEquals(1270, ComLib.createPictureIndirect(2, m, false).getWidth());
		f = dir.resolve("copy.wmf");
		assertNotEquals(0, WinGdi.copyMetaFile(m, f.toString()));
		assertArrayEquals(wmf, Files.readAllBytes(f));
		// Each handle is deleted exactly once here.
		assertTrue(WinGdi.deleteEnhMetaFile(h));
		assertTrue(WinGdi.deleteMetaFile(m));
	}

	@Test
	void aHandleThatIsNotTheirsIsNotDeleted() throws Exception {
		Picture e = PictureTest.load(dir, "b.emf", PictureTest.emf(10, 10));
		long copy = WinGdi.copyEnhMetaFile(e.getHandle(), null);
		// deleteMetaFile refuses an enhanced handle, and a value with extra high bits set is
		// refused as well.
		assertFalse(WinGdi.deleteMetaFile(copy));
		assertFalse(WinGdi.deleteEnhMetaFile(copy | 1L << 32));
		assertEquals(0, WinGdi.copyEnhMetaFile(copy - (1L << 32), null));
		// copyMetaFile refuses an enhanced handle just as deleteMetaFile does.
		assertEquals(0, WinGdi.copyMetaFile(copy, null));
		assertTrue(WinGdi.deleteEnhMetaFile(copy));
		// After deletion the handle is refused, and a copy from it returns 0 without creating the
		// file.
		assertFalse(WinGdi.deleteEnhMetaFile(copy));
		assertEquals(0, WinGdi.copyEnhMetaFile(copy, dir.resolve("c.emf").toString()));
		assertFalse(Files.exists(dir.resolve("c.emf")));
	}
}
