import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.sound.sampled.Clip;

import org.microemu.app.Headless;

/**
 * Starts Buttonapp in MicroEmulator, in-process and headless, and records its standard output,
 * where the device's messages (platformRequest) and the ad requests show.
 */
public class Emulator {

	public static final String VERSION = "9.8.7";

	private static final StringBuffer printed = new StringBuffer();

	static {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				printed.append((char) b);
			}
		}, true));
	}

	/**
	 * Starts the MIDlet anew on a screen of the given size, with MIDlet-Version VERSION. The
	 * canvases' paint loops are ended, so that only the tests paint.
	 */
	public static void start(int width, int height) throws Exception {
		File jad = File.createTempFile("pokeadog", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		out.write("MIDlet-Version: " + VERSION + "\n");
		out.close();
		PokeDogCanvas.instance = null;
		PokeADogCanvas.instance = null;
		PokeDogCanvas.stopped = 1;
		PokeADogCanvas.stopped = 1;
		Headless.main(new String[] { "--resizableDevice", "" + width, "" + height, "--rms", "memory",
				"--appclassloader", "system", "Buttonapp", "--propertiesjad", jad.getPath() });
	}

	public static PokeDogCanvas touch() throws Exception {
		start(360, 640);
		return PokeDogCanvas.instance;
	}

	public static PokeADogCanvas keypad() throws Exception {
		start(320, 240);
		return PokeADogCanvas.instance;
	}

	/** How often text has been printed so far. */
	public static int count(String text) {
		String all = printed.toString();
		int n = 0;
		for (int i = all.indexOf(text); i >= 0; i = all.indexOf(text, i + 1)) {
			n++;
		}
		return n;
	}

	/** Waits up to two seconds until text has been printed n times; returns the count. */
	public static int await(String text, int n) throws InterruptedException {
		for (int i = 0; i < 40 && count(text) < n; i++) {
			Thread.sleep(50);
		}
		return count(text);
	}

	public static Object current(Object midlet) throws InterruptedException {
		Display display = Display.getDisplay((javax.microedition.midlet.MIDlet) midlet);
		for (int i = 0; i < 40 && display.getCurrent() == null; i++) {
			Thread.sleep(50);
		}
		return display.getCurrent();
	}

	private static Clip clip(Player player) throws Exception {
		Field field = player.getClass().getDeclaredField("clip");
		field.setAccessible(true);
		return (Clip) field.get(player);
	}

	/**
	 * Whether MicroEmulator's player has started the sound /index.mp3 (waits up to a second). The
	 * placeholder sounds differ in length, so the length tells which one plays.
	 */
	public static boolean playing(Player player, int index) throws Exception {
		Clip clip = clip(player);
		for (int i = 0; i < 100 && !clip.isRunning(); i++) {
			Thread.sleep(10);
		}
		Player expected = Manager.createPlayer(Emulator.class.getResourceAsStream("/" + index + ".mp3"),
				"audio/mpeg");
		long length = clip(expected).getFrameLength();
		expected.close();
		return clip.isRunning() && clip.getFrameLength() == length;
	}

	/** A player that reports STARTED and records the calls it gets. */
	public static Player startedPlayer(final List<String> calls) {
		return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
				new Class[] { Player.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return method.getName().equals("getState") ? Integer.valueOf(Player.STARTED) : null;
				});
	}

	/** A Graphics that records the images drawn and each glyph cell that drawText clips to. */
	public static class Glyphs extends Graphics {
		public final List<Image> images = new ArrayList<Image>();
		public final List<int[]> cells = new ArrayList<int[]>();
		public final List<Image> sheets = new ArrayList<Image>();
		private int[] clip = new int[4];

		public void setClip(int x, int y, int w, int h) {
			clip = new int[] { x, y, w, h };
		}

		public void drawImage(Image image, int x, int y, int anchor) {
			images.add(image);
			if (clip[2] == clip[3] && (clip[2] == 16 || clip[2] == 26)) {
				cells.add(clip);
				sheets.add(image);
			}
		}

		public void setColor(int rgb) {
		}

		public void fillRect(int x, int y, int w, int h) {
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
		}

		/** The number of glyph cells drawn at row y. */
		public int count(int y) {
			int n = 0;
			for (int[] c : cells) {
				if (c[1] == y) {
					n++;
				}
			}
			return n;
		}

		/** The sheet of the first glyph at row y. */
		public Image sheet(int y) {
			for (int i = 0; i < cells.size(); i++) {
				if (cells.get(i)[1] == y) {
					return sheets.get(i);
				}
			}
			return null;
		}
	}
}
