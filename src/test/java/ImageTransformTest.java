import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class ImageTransformTest {

	/** A 2x1 indexed PNG whose two pixels use the two palette colours given. */
	private static byte[] png(int first, int second) throws Exception {
		final ByteArrayOutputStream file = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(file);
		out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 2, 0, 0, 0, 1, 8, 3, 0, 0, 0 });
		chunk(out, "PLTE", new byte[] { (byte) (first >> 16), (byte) (first >> 8), (byte) first,
				(byte) (second >> 16), (byte) (second >> 8), (byte) second });
		final Deflater deflater = new Deflater();
		deflater.setInput(new byte[] { 0, 0, 1 });
		deflater.finish();
		final byte[] data = new byte[64];
		final int length = deflater.deflate(data);
		final byte[] idat = new byte[length];
		System.arraycopy(data, 0, idat, 0, length);
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return file.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws Exception {
		final CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	private static int[] pixels(Image image) {
		final int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < rgb.length; ++i) {
			rgb[i] &= 0xFFFFFF;
		}
		return rgb;
	}

	@Test
	public void thePaletteEditsOfTheLoadersGiveImagesThatDecode() throws Exception {
		final PngEditor editor = new PngEditor();
		// Mode 0: grey, also from a coloured palette, whose CRC must then be written anew.
		editor.setData(png(0xFF0000, 0x00F0FE));
		editor.toGrayscale();
		int[] rgb = pixels(editor.toImage());
		assertEquals(0x555555, rgb[0]);
		// Mode 2: the colour 61694 becomes white, the other stays.
		editor.setData(png(0xFF0000, 0x00F0FE));
		editor.replaceColor(61694, 16777215);
		rgb = pixels(editor.toImage());
		assertEquals(0xFF0000, rgb[0]);
		assertEquals(0xFFFFFF, rgb[1]);
		// Mode 3: tint(255) moves the channels' sum into blue.
		editor.setData(png(0xFF0000, 0x000000));
		editor.tint(255);
		assertEquals(0x0000FF, pixels(editor.toImage())[0]);
		// A channel above 127 counts by its share of the colour's sum; black tints to black.
		editor.setData(png(0x646464, 0x000000));
		editor.tint(0x804000);
		assertEquals(0xC86400, pixels(editor.toImage())[0]);
		editor.setData(png(0x646464, 0x000000));
		editor.tint(0);
		assertEquals(0, pixels(editor.toImage())[0]);
		// Mode 1 turns the hue and keeps the image valid; the backgrounds brighten a grey.
		editor.setData(png(0xFF0000, 0x000000));
		editor.shiftHue(160);
		rgb = pixels(editor.toImage());
		assertEquals(0, rgb[0] >> 16);
		editor.setData(png(0x646464, 0xF0F0F0));
		editor.adjustBrightness((byte) 45);
		rgb = pixels(editor.toImage());
		assertEquals(0x919191, rgb[0]);
		assertEquals(0xFFFFFF, rgb[1]);
		// Darkened past black, a grey stays black.
		editor.setData(png(0x646464, 0x101010));
		editor.adjustBrightness((byte) -32);
		rgb = pixels(editor.toImage());
		assertEquals(0x444444, rgb[0]);
		assertEquals(0, rgb[1]);
	}

	@Test
	public void drawTransformedImageTurnsAndFlipsTheRegionInPlace() throws Exception {
		// A 4x3 source with a distinct colour per pixel; the 3x2 region at (1, 1) is drawn at
		// (1, 1) of a black 8x8 screen with each transform.
		final int[] source = new int[12];
		for (int i = 0; i < source.length; ++i) {
			source[i] = 0x101010 * (i + 1);
		}
		final Image image = Image.createRGBImage(source, 4, 3, false);
		final int[] transforms = { ResourceLoader.TRANS_FLIP_H, ResourceLoader.TRANS_FLIP_V,
				ResourceLoader.TRANS_ROT_90, ResourceLoader.TRANS_ROT_180, ResourceLoader.TRANS_ROT_270,
				ResourceLoader.TRANS_FLIP_H_ROT_90, ResourceLoader.TRANS_FLIP_V_ROT_90 };
		for (int t = 0; t < transforms.length; ++t) {
			final int transform = transforms[t];
			final Image screen = Image.createImage(8, 8);
			final Graphics g = screen.getGraphics();
			g.setColor(0);
			g.fillRect(0, 0, 8, 8);
			ResourceLoader.drawTransformedImage(g, image, 1, 1, 3, 2, 1, 1, transform);
			final int[] expected = new int[64];
			for (int v = 0; v < 2; ++v) {
				for (int u = 0; u < 3; ++u) {
					final int[] at = land(transform, u, v);
					expected[(1 + at[1]) * 8 + 1 + at[0]] = source[(1 + v) * 4 + 1 + u];
				}
			}
			final int[] actual = pixels(screen);
			for (int i = 0; i < 64; ++i) {
				assertEquals("transform " + transform + " pixel " + i, expected[i], actual[i]);
			}
		}
	}

	/**
	 * Where pixel (u, v) of a 3x2 region lands: rotations turn counter-clockwise, and a flip given
	 * with a rotation comes after it.
	 */
	private static int[] land(int transform, int u, int v) {
		switch (transform) {
		case 8192:
			return new int[] { 2 - u, v };
		case 16384:
			return new int[] { u, 1 - v };
		case 90:
			return new int[] { v, 2 - u };
		case 180:
			return new int[] { 2 - u, 1 - v };
		case 270:
			return new int[] { 1 - v, u };
		case 8282:
			return new int[] { 1 - v, 2 - u };
		default:
			return new int[] { v, u };
		}
	}
}
