/*
 * Loads pictures from small files built byte by byte in a temp folder and checks type, HIMETRIC
 * size, handle, save and IPicture state. le gives zero-filled little-endian buffers, and bmp, wmf
 * and emf each write only the header fields that carry a size. Bitmaps are sized at 96 pixels to
 * the inch, so 96 pixels become 2540 HIMETRIC; placeable WMFs use the bounding box, plain WMFs use
 * SetWindowExt, and EMFs use their frame.
 */
package com.obtenex.comjni;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obtenex.comjni.jcw.IPersistJCW;
import com.obtenex.comjni.jcw.IPictureJCW;
import com.obtenex.util.Guid;

public class PictureTest {
	/**
	 * HRESULTs compared against ComJniException.ErrorCode.
	 */
	static final int CTL_E_INVALIDPICTURE = 0x800A01E1, DISP_E_MEMBERNOTFOUND = 0x80020003;

	@TempDir
	Path dir;

	static ByteBuffer le(int n) {
		return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** A 24-bit BMP of w x h pixels (h < 0: top-down), header and one row of pixels. */
	static byte[] bmp(int w, int h) {
		// A 14-byte file header (size 58, pixel offset 54) followed by a 40-byte info header with
		// planes 1 and 24 bits; every field not written stays zero.
		return le(58).put((byte) 'B').put((byte) 'M').putInt(58).putInt(0).putInt(54)
			.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).array();
	}

	/** A WMF: with a placeable header whose bounding box is w x h units of 1440 per inch, or plain with SetWindowExt(w, h). */
	public static byte[] wmf(boolean placeable, int w, int h) {
		// Placeable: a 22-byte header, the 18-byte meta header and the 6-byte end record make 46.
		// Plain: 18 + 10 for SetWindowExt + 6 makes 34.
		ByteBuffer b = le(placeable ? 46 : 34);
		if (placeable)
			b.putInt(0x9AC6CDD7).putShort((short) 0).putShort((short) 0).putShort((short) 0)
				.putShort((short) w).putShort((short) h).putShort((short) 1440).putInt(0).putShort((short) 0);
		// The file size is counted in 16-bit words: 24 bytes give 12 and 34 bytes give 17.
		b.putShort((short) 1).putShort((short) 9).putShort((short) 0x300).putInt(placeable ? 12 : 17).putShort((short) 0).putInt(5).putShort((short) 0);
		if (!placeable)
			b.putInt(5).putShort((short) 0x020C).putShort((short) h).putShort((short) w);
		return b.putInt(3).putShort((short) 0).array();
	}

	/** An EMF header record whose frame is w x h HIMETRIC. */
	public static byte[] emf(int w, int h) {
		// The frame runs from (10, 20) to (10 + w, 20 + h), so the size comes from the differences
		// and not from the corner.
		return le(88).putInt(1).putInt(88).putInt(0).putInt(0).putInt(0).putInt(0)
			.putInt(10).putInt(20).putInt(10 + w).putInt(20 + h).putInt(0x464D4520).array();
	}

	public static Picture load(Path dir, String name, byte[] bytes) throws Exception {
		Path f = dir.resolve(name);
		Files.write(f, bytes);
		return ComLib.oleLoadPictureFile(f.toString());
	}

	@Test
	void loadSaveAndWrapAHandle() throws Exception {
		byte[] bytes = bmp(96, 48);
		Picture pic = load(dir, "a.bmp", bytes);
		assertEquals(1, pic.getType());
		assertEquals(2540, pic.getWidth());
		assertEquals(1270, pic.getHeight());
		IPicture ip = IPictureJCW.getIPictureFromUnknown(pic);
		assertEquals(pic.getHandle(), ip.getHandle());
		assertEquals(2540, ip.getWidth());
		IStream s = ComLib.createStreamOnHGlobal();
		NativeMemory stm = new NativeMemory();
		// Points a NativeMemory at the stream's COM pointer, without allocating, so that
		// saveAsFile gets the raw IStream.
		stm.initializeBuffer(s.getPtr());
		int[] size = new int[1];
		// With true the original bytes are written back unchanged, and size receives their count,
		// 58.
		ip.saveAsFile(stm, true, size);
		assertEquals(bytes.length, size[0]);
		s.seek(0, 0);
		// 100 bytes is more than the 58 written; got holds the count actually read, and copyOf
		// trims to it.
		byte[] back = new byte[100];
		int[] got = new int[1];
		s.read(back, 100, got);
		assertArrayEquals(bytes, Arrays.copyOf(back, got[0]));
		IPicture ind = ComLib.createPictureIndirect(1, pic.getHandle(), false);
		assertEquals(1, ind.getType());
		assertEquals(1270, ind.getHeight());
		assertEquals(0, ind.release());	// the wrapper adopted the only reference
		// A picture created empty has type 0.
		assertEquals(0, new StdPicture().getType());
		Guid[] id = { Guid.Empty };
		IPersistJCW.getIPersistFromUnknown(pic).getClassID(id);
		assertEquals(StdPicture.ClassID, id[0]);
	}

	@Test
	void pictureSlotsKeepTheirState() throws Exception {
		Picture pic = load(dir, "b.bmp", bmp(10, 10));
		IPicture ip = IPictureJCW.getIPictureFromUnknown(pic);
		pic.setHPal(44);
		assertEquals(44, ip.getHPal());
		ip.setHPal(48);
		assertEquals(48, pic.getHPal());
		// Width cannot be set through dispatch; the failure also leaves error info naming
		// StdPicture as its source.
		assertEquals(DISP_E_MEMBERNOTFOUND, assertThrows(ComJniException.class, () -> pic.invokePut("Width", new Variant(5))).ErrorCode);
		assertEquals("StdPicture", ComLib.getErrorInfo().getSource());
		ip.setKeepOriginalFormat(true);
		assertTrue(ip.getKeepOriginalFormat());
		int[] oldDc = new int[1], bmp = new int[1];
		ip.selectPicture(12, oldDc, bmp);
		// The picture had no DC before, so the previous DC is 0, and the selected object is the
		// bitmap handle itself.
		assertEquals(0, oldDc[0]);
		assertEquals(pic.getHandle(), bmp[0]);
		assertEquals(12, ip.getCurDC());
		ip.setHdc(16);
		assertEquals(16, ip.getCurDC());
		assertEquals(0, ip.getAttributes());
		ip.render(16, 0, 0, 10, 10, 0, 0, 100, 100, null);
		// A zero width for the destination is refused.
		assertThrows(ComJniException.class, () -> ip.render(16, 0, 0, 0, 10, 0, 0, 100, 100, null));
		ip.pictureChanged();
		IPicture meta = IPictureJCW.getIPictureFromUnknown(load(dir, "c.emf", emf(100, 50)));
		// A bitmap reports no attributes while an EMF reports 3; a metafile cannot be selected
		// into a DC at all.
		assertEquals(3, meta.getAttributes());
		assertThrows(ComJniException.class, () -> meta.selectPicture(12, oldDc, bmp));
	}

	@Test
	void eachFormatTakesItsSizeFromItsHeader() throws Exception {
		// A negative height marks the rows as top-down, and the size uses its magnitude: 48 gives
		// 1270 and 96 gives 2540.
		Picture topDown = load(dir, "t.bmp", bmp(48, -96));
		assertEquals(1270, topDown.getWidth());
		assertEquals(2540, topDown.getHeight());
		// 14 + 12 = 26 bytes, with the width and height as shorts.
		Picture core = load(dir, "c.bmp", le(26).put((byte) 'B').put((byte) 'M').putInt(26).putInt(0).putInt(26)
			.putInt(12).putShort((short) 96).putShort((short) 48).putShort((short) 1).putShort((short) 24).array());	// BITMAPCOREHEADER
		assertEquals(2540, core.getWidth());
		assertEquals(1270, core.getHeight());
		// A 1440 x 720 box at 1440 units per inch is 1 x 0.5 inch, so 2540 x 1270.
		Picture apm = load(dir, "p.wmf", wmf(true, 1440, 720));
		assertEquals(2, apm.getType());
		assertEquals(2540, apm.getWidth());
		assertEquals(1270, apm.getHeight());
		// Window extents of 96 x 48 are taken at 96 per inch, giving the same 2540 x 1270.
		Picture plain = load(dir, "q.wmf", wmf(false, 96, 48));
		assertEquals(2, plain.getType());
		assertEquals(2540, plain.getWidth());
		assertEquals(1270, plain.getHeight());
		// The EMF frame is already in HIMETRIC and passes through as it is.
		Picture e = load(dir, "e.emf", emf(5080, 2540));
		assertEquals(4, e.getType());
		assertEquals(5080, e.getWidth());
		assertEquals(2540, e.getHeight());
	}

	@Test
	void aFileThatIsNoPictureIsRefused() throws Exception {
		ComJniException e = assertThrows(ComJniException.class, () -> load(dir, "x.bmp", "just text, no picture".getBytes()));
		assertEquals(CTL_E_INVALIDPICTURE, e.ErrorCode);
		// A bitmap's handle wrapped with picture type 4 is refused.
		assertThrows(ComJniException.class, () -> ComLib.createPictureIndirect(4, load(dir, "y.bmp", bmp(2, 2)).getHandle(), false));
	}
}
