import javax.microedition.media.Manager;

/**
 * Static game values shared by the hero, the weapons and the events, and the weapons' sound
 * effects.
 */
public final class Assets {
	/** Ammo kept per weapon slot (mode 1, 2, 3), as Hero.loadState restores it. */
	public static byte[] slotValues = new byte[3];
	public static byte[][] slotTable = new byte[1][3];
	public static byte[][] flags = new byte[1][1];
	/** True while the selected weapon recharges; the HUD then shows its ammo in digitsImage. */
	public static boolean charging = false;
	/** Ticks the cartoon popup has been shown. */
	public static int cartoonState = 0;
	public static int worldNumber = 0;
	public static boolean unlockedBoss = false;

	public static void playShot() {
		playTone(72, 60);
	}

	public static void playBurst() {
		playTone(67, 40);
	}

	public static void playSpark() {
		playTone(84, 80);
	}

	public static void playCharge() {
		playTone(60, 30);
	}

	public static void playReady() {
		playTone(79, 30);
	}

	/** A short tone while sound is on; a device that cannot play it stays silent. */
	private static void playTone(final int note, final int duration) {
		if (!ResourceLoader.musicOn) {
			return;
		}
		try {
			Manager.playTone(note, duration, 80);
		} catch (Exception e) {
		}
	}
}
