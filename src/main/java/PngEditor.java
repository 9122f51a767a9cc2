/*
 * Edits the palette of an indexed PNG held in memory, then decodes it into an LCDUI Image. setData
 * copies the bytes and locates the PLTE chunk. Each color edit rewrites palette entries in place
 * and recomputes that chunk's CRC-32, so the decoder accepts the changed bytes. toImage must come
 * last because it clears the buffer. Hue shifts round-trip through packed integer HSV with 8.8
 * fixed-point fractions.
 */
import javax.microedition.lcdui.Image;

public final class PngEditor {

	public byte[] pngBytes;

	private int dataStart;
	private int crcPos;
	private int paletteSize;
	private int[] crcTable;

	public PngEditor() {
		initCrcTable();
	}

	public final void setData(final byte[] original) {
		pngBytes = new byte[original.length];
		System.arraycopy(original, 0, pngBytes, 0, original.length);
		parseChunks();
	}

	/**
	 * Clamps to 0..255, so a negative delta darkens a channel at most to black. Every entry
	 * becomes gray: green and blue copy the new red value.
	 */
	public final void adjustBrightness(final byte delta) {
		for (int i = 0, pos = dataStart; i < paletteSize; ++i, pos += 3) {
			int brightness;
			// Only the red byte is read, so the gray level follows the old red value. For example,
			// red 200 with delta 100 gives 300, which caps at 255.
			if ((brightness = (pngBytes[pos] & 0xff) + delta) > 255) {
				pngBytes[pos] = (byte) 255;
			} else {
				pngBytes[pos] = (byte) clamp(brightness);
			}
			pngBytes[pos + 1] = pngBytes[pos];
			pngBytes[pos + 2] = pngBytes[pos];
		}
		refreshCrc();
	}

	/** Shifts hue by the provided number of degrees (positive or negative). */
	public final void shiftHue(final int degrees) {
		if (pngBytes == null || degrees == 0) {
			return;
		}
		for (int i = 0, pos = dataStart; i < paletteSize; ++i, pos += 3) {
			int rgb, hsv;
			int h, s, v;
			// Round-trip example: pure red (255, 0, 0) packs as hue 0, saturation 100, value 99,
			// and converts back to red 252, so shifts lose a little brightness.
			hsv = rgbToHsv(pngBytes[pos] & 0xff, pngBytes[pos + 1] & 0xff, pngBytes[pos + 2] & 0xff);
			h = (hsv >>> 16) & 0xffff;
			s = (hsv >>> 8) & 0xff;
			v = hsv & 0xff;
			// Adding 360 keeps the sum non-negative for shifts down to -360, so the modulo lands
			// in 0..359.
			rgb = hsvToRgb(((h + degrees) + 360) % 360, s, v);
			pngBytes[pos] = (byte) ((rgb >> 16) & 0xff);
			pngBytes[pos + 1] = (byte) ((rgb >> 8) & 0xff);
			pngBytes[pos + 2] = (byte) (rgb & 0xff);
		}
		refreshCrc();
	}

	private void refreshCrc() {
		writeCrc();
	}

	public final Image toImage() {
		// After this, shiftHue returns early on the null buffer, while the other edits cannot run
		// until setData is called again.
		final Image im = Image.createImage(pngBytes, 0, pngBytes.length);
		pngBytes = null;
		return im;
	}

	/** Locates the PLTE chunk and records where its entries and CRC lie. */
	private void parseChunks() {
		// Starts past the 8-byte PNG signature. Each chunk holds a 4-byte length, a 4-byte type,
		// its data and a 4-byte CRC, hence the step of 8 + length + 4. An image without a palette
		// chunk runs the scan past the array end.
		int i = 8;
		while (pngBytes[i+4] != 80 || pngBytes[i+5] != 76 || pngBytes[i+6] != 84 || pngBytes[i+7] != 69) {
			i += 8 + readInt(i) + 4;
		}
		final int length = readInt(i);
		paletteSize = length / 3;
		dataStart = i + 8;
		crcPos = i + 8 + length;
	}

	private int readInt(final int i) {
		return ((pngBytes[i] & 0xff) << 24) | ((pngBytes[i+1] & 0xff) << 16) | ((pngBytes[i+2] & 0xff) << 8) | (pngBytes[i+3] & 0xff);
	}

	private void writeCrc() {
		// A PNG chunk CRC covers the type field plus the data, hence the start 4 bytes before
		// dataStart and the extra 4 in the length. The result is written big-endian.
		final int crc = this.crc32(pngBytes, dataStart-4, paletteSize * 3 + 4);
		pngBytes[crcPos] = (byte) ((crc >> 24) & 0xff);
		pngBytes[crcPos+1] = (byte)((crc >> 16) & 0xff);
		pngBytes[crcPos+2] = (byte)((crc >> 8) & 0xff);
		pngBytes[crcPos+3] = (byte) (crc & 0xff);
	}

	private void initCrcTable() {
		crcTable = new int[256];
		// Builds the standard reflected CRC-32 lookup table, one entry per byte value.
		for (int n = 0; n < 256; ++n) {
			int c = n;
			for (int k = 0; k < 8; ++k) {
				if ((c & 1) == 1) {
					c = 0xedb88320 ^ (c >>> 1);
				} else {
					c >>>= 1;
				}
			}
			crcTable[n] = c;
		}
	}

	private int computeCrc(final byte[] buf,final int off, final int len) {
		int c = 0xffffffff;
		if (crcTable == null) {
			initCrcTable();
		}
		for (int n = off; n < len + off; ++n) {
			c = (c >>> 8) ^ crcTable[(c ^ buf[n]) & 0xff];
		}
		return c;
	}

	private int crc32(final byte[] buf,final int off, final int len) {
		// Final inversion of the standard CRC-32.
		return computeCrc(buf, off, len) ^ 0xffffffff;
	}

	/**
	 * Performs 8.8 fixed-point division, where 256 is 1.0. For example, fixedDivide(50, 100) is
	 * 128.
	 */
	private long fixedDivide(long a, final long b) {
		a <<= 8;
		return a / b;
	}

	private int hsvToRgb(long h, long s, long v) {
		long r = 0;
		long g = 0;
		long b = 0;
		// Hue becomes a fraction of a full turn, and saturation and value become fractions of 100
		// percent, all in 256ths.
		h = fixedDivide(h % 360, 360);
		s = fixedDivide(s, 100);
		v = fixedDivide(v, 100);
		if (s <= 0) {
			r = g = b = v;
		} else {
			if (h >= 256) {
				h = 0;
			}
			// Multiplying by 6 puts the sextant in the integer part, kept shifted by 8 in i, and
			// the position within that sextant in f.
			h = 6 * h;
			final int i = (int) ((h / 256) << 8);
			final long f = h - i;
			final long p = v * (256 - s);
			final long q = v * (256 - ((s * f) >> 8));
			final long t = v * (256 - ((s * (256 - f)) >> 8));
			final long firstShift = p >> 8;
			final long secondShift = q >> 8;
			final long thirdShift = t >> 8;
			switch (i >> 8) {
			case 0: r = v; g = thirdShift; b = firstShift; break;
			case 1: r = secondShift; g = v; b = firstShift; break;
			case 2: r = firstShift; g = v; b = thirdShift; break;
			case 3: r = firstShift; g = secondShift; b = v; break;
			case 4: r = thirdShift; g = firstShift; b = v; break;
			case 5: r = v; g = firstShift; b = secondShift; break;
			}
		}
		// Scales the 256ths back to 0..255 per channel, caps each at 255 and packs them as red,
		// green, blue bytes.
		return (int) ((Math.min((r * 255) >> 8, 255) << 16) +
				(Math.min((g * 255) >> 8, 255) << 8) + Math.min((b * 255) >> 8, 255));
	}

	private int rgbToHsv(long r, long g, long b) {
		long h = 0;
		long s = 0;
		long min, max, hueSextants;
		min = Math.min(r, Math.min(g, b));
		max = Math.max(r, Math.max(g, b));
		if (max > 0) {
			s = fixedDivide(max - min, max);
		}
		// For any gray, max equals min, which leaves s at 0, so the hue block never divides by
		// zero. Black also skips the division by max.
		if (s > 0) {
			final long rScaled = fixedDivide(max - r, max - min);
			final long gScaled = fixedDivide(max - g, max - min);
			final long bScaled = fixedDivide(max - b, max - min);
			if (r == max) {
				hueSextants = bScaled - gScaled;
			} else if (g == max) {
				// The offsets 512 and 1024 are 2 and 4 in 8.8 form. For example, pure green gives
				// 512, so h becomes 30720, which truncates to hue 119 below.
				hueSextants = 512 + rScaled - bScaled;
			} else if (b == max) {
				hueSextants = 1024 + gScaled - rScaled;
			} else {
				hueSextants = 0;
			}
			h = 60 * hueSextants;
			if (h < 0) {
				h += 360 * 256;
			}
		}
		// Packs hue in degrees above bit 16, saturation percent in bits 8..15 and value percent in
		// the low byte, each truncated.
		return ((int) ((fixedDivide(h, (360 * 256)) * 360) >> 8) << 16) + ((int) ((s * 100) >> 8) << 8) + ((int) ((max * 100) >> 8));
	}

	public final void replaceColor(final int srcColor, final int dstColor) {
		final byte srcRed = (byte) ((srcColor >> 16) & 0xFF);
		final byte srcGreen = (byte) ((srcColor >> 8)  & 0xFF);
		final byte srcBlue = (byte) (srcColor & 0xFF);
		for (int i = 0, pos = dataStart; i < paletteSize; ++i, pos += 3) {
			if (srcRed == pngBytes[pos] && srcGreen == pngBytes[pos+1] && srcBlue == pngBytes[pos+2]) {
				pngBytes[pos] = (byte) ((dstColor >> 16) & 0xff);
				pngBytes[pos+1] = (byte) ((dstColor >> 8) & 0xff);
				pngBytes[pos+2] = (byte) (dstColor & 0xff);
				// Only the first matching entry is replaced, and the CRC is rewritten even when
				// nothing matched.
				break;
			}
		}
		refreshCrc();
	}

	public final int clamp(int value) {
		if (value < 0) {
			value = 0;
		}
		else if (value > 255) {
			value = 255;
		}
		return value;
	}

	/** Turns every palette entry grey and refreshes the CRC like the other edits. */
	public final void toGrayscale() {
		for (int i = 0, pos = dataStart; i < paletteSize; ++i, pos += 3) {
			// Averages the channels with truncation. For example, (30, 60, 90) becomes 60 in all
			// three.
			final int sum = (pngBytes[pos] & 0xff) + (pngBytes[pos+1] & 0xff) + (pngBytes[pos+2] & 0xff);
			final int red = clamp(sum/3);
			final int green = red;
			final int blue = red;
			pngBytes[pos] = (byte) (red & 0xff);
			pngBytes[pos+1] = (byte) (green & 0xff);
			pngBytes[pos+2] = (byte) (blue & 0xff);
		}
		refreshCrc();
	}

	public final void tint(int color) {
		final int srcRed = (color >> 16) & 0xFF;
		final int srcGreen = (color >> 8)  & 0xFF;
		final int srcBlue = color & 0xFF;
		// Each channel takes its share of the source color's sum; black, whose sum is zero, has
		// no share anywhere and tints to black.
		final int colorSum = Math.max(1, srcRed + srcGreen + srcBlue);
		for (int i = 0, pos = dataStart; i < paletteSize; ++i, pos += 3) {
			final int sum = (pngBytes[pos] & 0xff) + (pngBytes[pos+1] & 0xff) + (pngBytes[pos+2] & 0xff);
			// Example: tinting with (255, 0, 0) turns an entry (30, 60, 90), whose sum is 180,
			// into (180, 0, 0). White, whose sum is 765, caps red at 255.
			final int red = clamp((srcRed * sum)/colorSum);
			final int green = clamp((srcGreen * sum)/colorSum);
			final int blue = clamp((srcBlue * sum)/colorSum);
			pngBytes[pos] = (byte) (red & 0xff);
			pngBytes[pos+1] = (byte) (green & 0xff);
			pngBytes[pos+2] = (byte) (blue & 0xff);
		}
		refreshCrc();
	}
}
