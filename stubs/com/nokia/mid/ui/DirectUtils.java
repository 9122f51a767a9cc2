// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves: only the
// members this game calls, drawing through MIDP 2.0 Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

	private DirectUtils() {
	}

	/** Wraps a Graphics so that images can be drawn with a Nokia manipulation. */
	public static DirectGraphics getDirectGraphics(final Graphics graphics) {
		return new DirectGraphics() {
			public void drawImage(final Image image, final int x, final int y, final int anchor, final int manipulation) {
				graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), toTransform(manipulation), x, y, anchor);
			}
		};
	}

	/**
	 * MIDP turns clockwise and mirrors before it turns, so a counter-clockwise Nokia rotation is
	 * the MIDP rotation by the remaining angle, and a flip after a rotation is a mirrored form.
	 */
	static int toTransform(final int manipulation) {
		switch (manipulation) {
		case DirectGraphics.FLIP_HORIZONTAL:
			return Sprite.TRANS_MIRROR;
		case DirectGraphics.FLIP_VERTICAL:
			return Sprite.TRANS_MIRROR_ROT180;
		case DirectGraphics.ROTATE_90:
			return Sprite.TRANS_ROT270;
		case DirectGraphics.ROTATE_180:
			return Sprite.TRANS_ROT180;
		case DirectGraphics.ROTATE_270:
			return Sprite.TRANS_ROT90;
		case DirectGraphics.FLIP_HORIZONTAL + DirectGraphics.ROTATE_90:
			return Sprite.TRANS_MIRROR_ROT90;
		case DirectGraphics.FLIP_VERTICAL + DirectGraphics.ROTATE_90:
			return Sprite.TRANS_MIRROR_ROT270;
		default:
			return Sprite.TRANS_NONE;
		}
	}
}
