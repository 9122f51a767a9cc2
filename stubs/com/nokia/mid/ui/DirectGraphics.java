// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves: only the
// members this game calls, drawing through MIDP 2.0 Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Draws an image mirrored or rotated. Rotations turn counter-clockwise; a flip given together
 * with a rotation is applied after the rotation.
 */
public interface DirectGraphics {
	int FLIP_HORIZONTAL = 8192;
	int FLIP_VERTICAL = 16384;
	int ROTATE_90 = 90;
	int ROTATE_180 = 180;
	int ROTATE_270 = 270;

	void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
