/*
 * Holds, as shared static fields, the images for the play screen, its HUD, the popups and the item
 * list; GameCanvas and its Overlay helper draw straight from these fields.
 */
import javax.microedition.lcdui.Image;

/**
 * Static holder for the scene and HUD images that ResourceLoader loads; every slot stays null
 * until its load method fills it.
 */
public final class GameScene {
	public static Image mzImage;
	public static Image butImage;
	public static Image vImage;
	public static Image boxImage;
	public static Image mbImage;
	public static Image dyImage;
	public static Image wyImage;
	public static Image paCImage;
	public static Image picImage;
	public static Image paImage;
	/**
	 * The SHOW popup's box; paintPopup centres it by its own width and height.
	 */
	public static Image tanImage;
	public static Image letterImage;
	public static Image bloodImage;
	public static Image stoneImage;
	public static Image gaImage;
	public static Image grImage;
	public static Image headImage;
	public static Image mofaLightImage;
	public static Image ligImage;
	public static Image lockImage;
	public static Image girlImage;
	public static Image seeImage;
	public static Image newDImage;
	public static Image toolImage;
	public static Image szuoImage;
	/**
	 * The three weapon-mode icons, chosen in paintPlay by Hero.mode minus one, so mode 2 draws
	 * longshotImage.
	 */
	public static Image handshotImage;
	public static Image longshotImage;
	public static Image laifuImage;
	/**
	 * Drawn first in the bottom 31 pixels, so the HUD numbers land on top of it.
	 */
	public static Image stateBarImage;
	public static Image handBarImage;
	public static Image longBarImage;
	public static Image laifuBarImage;
	/**
	 * Draws the ammo count, except while Assets.charging, when GameCanvas.digitsImage draws it
	 * instead.
	 */
	public static Image shotNumImage;
	public static Image babyImage;
	public static Image toolUiImage;
	public static Image toolbImage;
	public static Image toolb2Image;
	public static Image menuImage;
	public static Image daojvshuImage;
}
