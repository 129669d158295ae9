/*
 * Runs a full-screen soundboard: a title screen leads to a game screen with a strip of four small
 * dog images, the selected dog's large image and name, a volume slider, and info and exit
 * overlays. The constructor loads every image and the font code page, then starts a thread that
 * repaints without pause until the static stopped flag becomes nonzero. Pointer and key handlers
 * change shared fields (pageIndex, scrollOffset, visibleSlot, selectedIndex, volumeY and the
 * overlay flags), and paint reads them on the next frame. Text is drawn from sprite-sheet fonts by
 * clipping to one cell and shifting the whole sheet under it.
 */
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Being a Canvas, the class gets its paint, pointer, key and hideNotify calls from the platform;
 * the Runnable side is the repaint loop.
 */
public class PokeADogCanvas extends Canvas implements Runnable {

	public static final int LEFT_SOFT_KEY = -6;
	public static final int RIGHT_SOFT_KEY = -7;
	/**
	 * Both values are captured once, when the instance is built; the layout itself uses the fixed
	 * canvasWidth and canvasHeight.
	 */
	public int screenWidth = getWidth();
	public int screenHeight = getHeight();
	/**
	 * paint draws the title screen for 0 and the game screen for 1, and draws nothing for any
	 * other value.
	 */
	public int screen = 0;
	public static VolumeControl volumeControl;
	/**
	 * Holds the level applied to each new Player; pointer input sets it in the range 0 to 99, key
	 * input in steps of 22 from 0 to 110.
	 */
	public static int volume = 50;
	public int lastIndex = 0;
	public int tickCount = 0;
	public static PokeADogCanvas instance;

	public static Buttonapp midlet;
	public Player[] players = new Player[15];

	public int soundProgress = 0;
	public Player player;
	public int playCount = 0;
	public int frameCount = 0;
	public Image fontImage = null;
	public Image colorFontImage = null;
	public Image greenFontImage = null;
	public Image timerFontImage = null;
	public Image startButton = null;
	public Image cancelButton = null;
	public Image backgroundImage = null;
	public Image[] largeDogImages;
	public Image[] smallDogImages;
	public Image volumeButtonImage;
	public Image volumeStripImage;
	public Image iconImage;
	public Image textBackgroundImage;
	public Image infoButton = null;
	public Image exitButton = null;
	public Image leftArrowImage;
	public Image rightArrowImage;
	public Image titleImage;
	public Image cloudImage;
	public Image glowImage;
	/**
	 * The repaint loop in run keeps going only while this stays 0.
	 */
	public static int stopped = 0;
	public Thread thread;
	/**
	 * Position i here is also the number in the image names /large i.png and /small i.png, and in
	 * the sound name /i.mp3.
	 */
	public String[] dogNames = { "Labrador Barking", "Hovawart", "Boxer",
			"Giant Schnauzer", "Large Dog Whinning", "Big hound dog barking",
			"Chihuahua", "Dog Howl", "Pomeranian", "Rottweiler barks",
			"Lots of dogs barking", "Singing Dog", "Terrier", "Australian Dingo",
			"Dachshund", "Wild Dog Growl", "Dog Growl", "African Wild dogs",
			"Barking dogs at night" };
	/**
	 * Sizes both image arrays, so each name needs a matching large and small image resource.
	 */
	public int dogCount = dogNames.length;
	public int counter = 0;
	public int stepSize = 1;
	public int maxSteps = 10;
	/**
	 * The dog index that the arrow keys and horizontal drags move; selectedIndex is copied from
	 * it.
	 */
	public int pageIndex = 0;
	public int sliderX = 180;
	/**
	 * Knob height above y 180; the start value 44 puts the knob at y 136.
	 */
	public int volumeY = 44;
	public boolean exitDialogShown = false;
	public boolean infoShown = false;
	/**
	 * drawWrappedText breaks a line at each '^', draws a line that starts with '~' in the green
	 * font, and, while the info overlay is open, replaces '#' by appending the MIDlet-Version
	 * property.
	 */
	public String creditsText = "~About^^Poke A Dog ^v# ^Oct.2010^Acme Soft Ltd.^(c) Acme Soft Ltd. 2010. ^All Rights Reserved.^Developed by Studio^Bluefin.^support@^acmesoft.example^www.acmesoft^.example^^~CREDITS^^~CEO^Alex Carter^~COO^Ben Foster^~STUDIO HEAD^Chris Hale^~PROJECT MANAGER^Dana Lee^~LEAD DEVELOPER^Evan Moss^~ART LEAD^Frank Reed^~ARTISTS^Gina Park^~GAME DESIGNER^Hugo Stone^~QA LEAD^Ivy Lane^~QUALITY^~ASSURANCE^Jack Wells^~SOUND^Kara Dunn^~SPECIAL THANKS^Liam Ford";
	private int animFrame = 0;
	private int frameDelay = 30;
	private int i_oldValue = 9;
	private byte fillBar = 0;

	/**
	 * Set by tapping a strip slot and played by a tap on the play area; key presses play
	 * selectedIndex instead.
	 */
	public int selectedDog = 0;
	/**
	 * dragStartY and dragY track vertical drags on the info overlay; pressX and dragX track
	 * horizontal drags on the strip.
	 */
	public int dragStartY = 0;
	public int pressX = 0;
	public int dragY = 0;
	public int dragX = 0;
	/**
	 * Allows one scroll or page step per gesture; pointerDragged clears it after a step and
	 * pointerReleased sets it again.
	 */
	public boolean dragReady = true;
	public boolean paused = false;
	public boolean muted = false;
	public int animationTick = 0;
	public int idleTicks = 0;
	/**
	 * A character's position in this array is both its cell in the font sheets (13 cells per row)
	 * and its index into fontWidths and charAdvances.
	 */
	public static char[] codePage;
	public int widthPad = 2;
	/**
	 * Pen advance for each code-page position in the 16-pixel fonts, plus widthPad; position 0 is
	 * the prepended space, so unknown characters advance 5.
	 */
	public int[] fontWidths = { 3 + widthPad, 3 + widthPad, 5 + widthPad, 9 + widthPad, 7 + widthPad, 8 + widthPad,
			7 + widthPad, 3 + widthPad, 4 + widthPad, 4 + widthPad, 7 + widthPad, 7 + widthPad, 4 + widthPad, 5 + widthPad, 3 + widthPad,
			7 + widthPad, 6 + widthPad, 4 + widthPad, 6 + widthPad, 6 + widthPad, 7 + widthPad, 6 + widthPad, 7 + widthPad, 6 + widthPad,
			6 + widthPad, 7 + widthPad, 3 + widthPad, 3 + widthPad, 6 + widthPad, 5 + widthPad, 6 + widthPad, 6 + widthPad, 9 + widthPad,
			8 + widthPad, 9 + widthPad, 6 + widthPad, 7 + widthPad, 6 + widthPad, 5 + widthPad, 8 + widthPad, 9 + widthPad, 4 + widthPad,
			7 + widthPad, 6 + widthPad, 7 + widthPad, 9 + widthPad, 7 + widthPad, 9 + widthPad, 6 + widthPad, 9 + widthPad, 8 + widthPad,
			8 + widthPad, 7 + widthPad, 7 + widthPad, 7 + widthPad, 11 + widthPad, 7 + widthPad, 7 + widthPad, 6 + widthPad, 5 + widthPad,
			7 + widthPad, 5 + widthPad, 7 + widthPad, 4 + widthPad, 6 + widthPad, 7 + widthPad, 9 + widthPad, 7 + widthPad, 6 + widthPad,
			4 + widthPad, 7 + widthPad, 9 + widthPad, 7 + widthPad, 6 + widthPad, 7 + widthPad, 9 + widthPad, 7 + widthPad, 6 + widthPad,
			7 + widthPad, 3 + widthPad, 6 + widthPad, 7 + widthPad, 4 + widthPad, 6 + widthPad };
	public int advancePad = 7;
	/**
	 * Pen advance for each code-page position in the timer font (fontSize other than 0), plus
	 * advancePad.
	 */
	public int[] charAdvances = { 10 + advancePad, 3 + advancePad, 5 + advancePad, 9 + advancePad, 7 + advancePad, 8 + advancePad,
			7 + advancePad, 3 + advancePad, 4 + advancePad, 4 + advancePad, 7 + advancePad, 7 + advancePad, 4 + advancePad, 5 + advancePad, 3 + advancePad,
			7 + advancePad, 8 + advancePad, 0 + advancePad, 8 + advancePad, 6 + advancePad, 7 + advancePad, 8 + advancePad, 8 + advancePad, 6 + advancePad,
			8 + advancePad, 8 + advancePad, 3 + advancePad, 3 + advancePad, 6 + advancePad, 5 + advancePad, 6 + advancePad, 6 + advancePad, 9 + advancePad,
			10 + advancePad, 8 + advancePad, 6 + advancePad, 7 + advancePad, 6 + advancePad, 5 + advancePad, 8 + advancePad, 9 + advancePad, 5 + advancePad,
			5 + advancePad, 8 + advancePad, 5 + advancePad, 9 + advancePad, 7 + advancePad, 9 + advancePad, 6 + advancePad, 9 + advancePad, 7 + advancePad,
			8 + advancePad, 7 + advancePad, 7 + advancePad, 7 + advancePad, 12 + advancePad, 7 + advancePad, 7 + advancePad, 6 + advancePad, 5 + advancePad,
			7 + advancePad, 5 + advancePad, 7 + advancePad, 4 + advancePad, 6 + advancePad, 7 + advancePad, 9 + advancePad, 7 + advancePad, 6 + advancePad,
			4 + advancePad, 7 + advancePad, 9 + advancePad, 7 + advancePad, 6 + advancePad, 7 + advancePad, 9 + advancePad, 7 + advancePad, 6 + advancePad,
			7 + advancePad, 3 + advancePad, 6 + advancePad, 7 + advancePad, 4 + advancePad, 6 + advancePad };
	/**
	 * Rewritten by every drawText call, so drawWrappedText's width estimate uses the cell size of
	 * the last text drawn.
	 */
	private int cellWidth = 16;
	private int cellHeight = 16;
	public int textWidth;
	public int row = 0;
	/**
	 * Which of the four strip slots (0 to 3) gets the glow image.
	 */
	public int visibleSlot = 0;
	public int lastX = 0;
	public boolean enabled = true;

	public boolean keyHeld = false;
	/**
	 * Index of the dog in the leftmost strip slot; the strip shows scrollOffset to scrollOffset +
	 * 3.
	 */
	public int scrollOffset = 0;
	/**
	 * Index of the dog whose large image and name the game screen shows.
	 */
	public int selectedIndex = 0;
	/**
	 * First credits line shown; drawWrappedText clamps it to the lines that exist.
	 */
	public static int scrollPos = 0;
	/**
	 * textAlign, textX, lineHeight and textMode are scratch state that drawWrappedText sets again
	 * for each line.
	 */
	public int textAlign = 20;
	public int textX = 35;
	public int lineHeight = 25;
	public int textMode = 0;
	public static int eventCount = 0;
	/**
	 * Fixed layout size that all hard-coded coordinates on the screens assume.
	 */
	public int canvasWidth = 320;
	public int canvasHeight = 240;

	/**
	 * instance must be set before loadImages, because loadCodePage reads through readResource,
	 * which uses instance.getClass(). The thread starts last so the first paint sees loaded
	 * images.
	 */
	public PokeADogCanvas(Buttonapp midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		instance = this;
		loadImages();
		initialize();

		this.thread = new Thread(this);
		this.thread.start();
	}

	private void initialize() {
	}

	/**
	 * Stops the current sound only when it is playing, and ignores any error from the player.
	 */
	private void stopPlayer() {
		try {
			if (this.player != null && player.getState() == Player.STARTED) {
				this.player.stop();
			}
		} catch (Exception x) {

		}
	}

	/**
	 * Keeps at most one Player: the previous one is released before a new one is built from "/" +
	 * index + ".mp3", so index 3 opens /3.mp3. The count goes up before the try, so failed plays
	 * count as well, and the 3rd, 6th and 9th calls reach showAd.
	 */
	private void playSound(int index) {
		playCount++;
		try {

			try {
				if (player != null) {
					player.deallocate();
					player.close();
					player = null;
				}
			} catch (Exception e) {
			}

			player = Manager.createPlayer(this.getClass().getResourceAsStream(
					"/" + index + ".mp3"), "audio/mpeg");
			// The volume control is looked up after realize, because MMAPI players give out
			// controls only once realized.
			player.realize();
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setLevel(volume);
			}
			player.prefetch();
			player.start();

			if (playCount % 3 == 0) {
				showAd();
			}

		} catch (Exception exception) {
			System.out.println("Exception at Play Sound" + exception);
		}
	}

	/**
	 * Each field loads only while it is null, so a second call fetches only what is missing. An
	 * exception stops the rest, including loadCodePage, and leaves the later fields null.
	 */
	private void loadImages() {
		try {
			if (cloudImage == null)
				cloudImage = Image.createImage("/cloud.png");
			if (colorFontImage == null)
				colorFontImage = Image.createImage("/colorFont.png");
			if (fontImage == null)
				fontImage = Image.createImage("/font.png");
			if (greenFontImage == null)
				greenFontImage = Image.createImage("/GreenFont.png");
			if (titleImage == null)
				titleImage = Image.createImage("/Title.png");
			if (timerFontImage == null)
				timerFontImage = Image.createImage("/timerFont.png");

			if (startButton == null)
				startButton = Image.createImage("/Start.png");
			if (cancelButton == null)
				cancelButton = Image.createImage("/Cancel.png");

			if (largeDogImages == null) {
				largeDogImages = new Image[dogCount];
				for (int i = 0; i < dogCount; i++) {
					largeDogImages[i] = Image.createImage("/large" + i
							+ ".png");
				}
			}
			if (smallDogImages == null) {
				smallDogImages = new Image[dogCount];
				for (int i = 0; i < dogCount; i++) {
					smallDogImages[i] = Image
							.createImage("/small" + i + ".png");
				}
			}
			if (backgroundImage == null)
				backgroundImage = Image.createImage("/BG.png");
			if (volumeButtonImage == null)
				volumeButtonImage = Image.createImage("/volumebutton.png");
			if (textBackgroundImage == null)
				textBackgroundImage = Image.createImage("/textbg.png");
			if (volumeStripImage == null)
				volumeStripImage = Image.createImage("/volumestrep.png");
			if (iconImage == null)
				iconImage = Image.createImage("/icon.png");
			if (infoButton == null)
				infoButton = Image.createImage("/info.png");
			if (exitButton == null)
				exitButton = Image.createImage("/exit.png");
			if (leftArrowImage == null)
				leftArrowImage = Image.createImage("/left.png");
			if (rightArrowImage == null)
				rightArrowImage = Image.createImage("/right.png");
			if (glowImage == null)
				glowImage = Image.createImage("/glow.png");
			loadCodePage();
		} catch (Exception exception) {
			System.out.println("Exception at Load Images" + exception);
		}
	}

	/**
	 * No sleep between frames; serviceRepaints blocks until the pending paint finishes, which
	 * paces the loop. An exception ends the thread for good.
	 */
	public void run() {
		try {
			while (stopped == 0) {
				repaint();
				serviceRepaints();
			}
		} catch (Exception _ex) {
		}
	}

	public void paint(Graphics g) {
		switch (screen) {
		case 0:
			drawTitleScreen(g);
			break;
		case 1:
			drawGameScreen(g);
			break;
		default:
			break;
		}
	}

	/**
	 * The start button's bottom edge sits on the 240-pixel layout height.
	 */
	private void drawTitleScreen(Graphics g) {
		g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.drawImage(startButton, 0, canvasHeight - startButton.getHeight(),
				Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Slot i of the strip is drawn at x = 82 + 40 * i, so visibleSlot 2 puts the glow at x 162.
	 * The left arrow shows past the first dog, the right one before the last.
	 */
	private void drawGameScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);

		g.drawImage(cloudImage, 52, 7, Graphics.LEFT | Graphics.TOP);

		for (int i = 0; i < 4; i++) {
			g.drawImage(smallDogImages[scrollOffset + i], 82 + (i * 40), 10,
					Graphics.LEFT | Graphics.TOP);
		}

		g.drawImage(glowImage, 82 + (visibleSlot * 40), 11, Graphics.LEFT
				| Graphics.TOP);

		if (pageIndex > 0) {
			g.drawImage(leftArrowImage, 21, 22, Graphics.LEFT | Graphics.TOP);
		}
		if (pageIndex < dogCount - 1) {
			g.drawImage(rightArrowImage, 271, 22, Graphics.LEFT | Graphics.TOP);
		}

		g.drawImage(volumeStripImage, 288, 76, Graphics.LEFT | Graphics.TOP);

		// Restores the full layout clip before the knob and large image are drawn.
		g.setClip(0, 0, canvasWidth, canvasHeight);
		g.drawImage(volumeButtonImage, 281, 180 - volumeY, Graphics.LEFT
				| Graphics.TOP);

		g.drawImage(largeDogImages[selectedIndex], 77, 86, Graphics.LEFT
				| Graphics.TOP);
		// Alignment 17 centres the name on x 161 by moving it left by half its measured width.
		drawText(g, dogNames[selectedIndex], (canvasWidth >> 1) + 1, 93, 17, 1,
				0);

		// The soft-key labels are hidden while either overlay covers the screen.
		if (!exitDialogShown && !infoShown) {
			drawText(g, "INFO", 5, 225, 20, 1, 0);
			drawText(g, "EXIT", 280, 225, 20, 1, 0);
		}

		if (exitDialogShown) {
			drawExitDialog(g);
		} else if (infoShown) {
			drawInfoScreen(g);
		}
	}

	/**
	 * The cancel image on the left matches the left soft key and taps at x 40 to 100; the start
	 * image on the right confirms exit through the right soft key or taps at x > 205.
	 */
	private void drawExitDialog(Graphics g) {
		g.drawImage(textBackgroundImage, 65, 22, Graphics.LEFT | Graphics.TOP);
		drawText(g, "Do you want ", canvasWidth >> 1, 120, 17, 1, 0);
		drawText(g, "to really Exit?", canvasWidth >> 1, 140, 17, 1, 0);
		g.drawImage(cancelButton, 60, 204, Graphics.LEFT | Graphics.TOP);
		g.drawImage(startButton, 220, 204, Graphics.LEFT | Graphics.TOP);

	}

	/**
	 * The start image at (150, 200) lies inside the tap box x 125 to 195, y 195 to 240 that closes
	 * this overlay.
	 */
	private void drawInfoScreen(Graphics g) {
		g.drawImage(textBackgroundImage, 65, 22, Graphics.LEFT | Graphics.TOP);
		drawWrappedText(g, creditsText, 220, 6, 30, 17);
		g.drawImage(startButton, 150, 200, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * The first block records where a drag began: vertically on the info overlay, horizontally
	 * inside the strip band (y 55 to 130). The checks below run only on the game screen; a tap on
	 * the title screen changes nothing.
	 */
	public void pointerPressed(int X, int Y) {
		System.out.println("X==>" + X + " Y==>" + Y);
		if (infoShown) {
			dragStartY = Y;
			dragY = Y;
		} else if (X > 10 && X < 310 && Y > 55 && Y < 130) {
			pressX = X;
			dragX = X;
			dragReady = true;
		}
		if (screen == 1) {
			if (exitDialogShown) {
				idleTicks = 0;
				if (X > 40 && X < 100 && Y > 184 && Y < 240) {
					exitDialogShown = false;
					showAd();
				} else if (X > 205 && Y > 184 && Y < 240) {
					exitDialogShown = false;
					midlet.destroyApp(true);
				}
			} else if (infoShown) {
				idleTicks = 0;
				if (X > 125 && X < 195 && Y > 195 && Y < 240) {
					infoShown = false;
				}
			} else if (X > 10 && X < 310 && Y > 155 && Y < 205) {

			} else if (X > 38 && X < 107 && Y > 55 && Y < 130) {
				selectedDog = scrollOffset;
			} else if (X > 109 && X < 167 && Y > 55 && Y < 130) {
				selectedDog = scrollOffset + 1;
			} else if (X > 173 && X < 235 && Y > 55 && Y < 130) {
				selectedDog = scrollOffset + 2;
			} else if (X > 239 && X < 304 && Y > 55 && Y < 130) {
				selectedDog = scrollOffset + 3;
			} else {
				if (Y > 86 && Y < 206 && X < 281) {
					playSound(selectedDog);
				} else if (Y > 80 && Y <= 180 && X > 280) {
					// the knob is drawn at y 180 - volumeY
					volumeY = 180 - Y;
					// A tap at y 100 gives volumeY 80, placing the knob at y 100 and volume at 80.
					setVolume(volumeY);
				} else if (X > 280 && X < 360 && Y > 0 && Y < 80) {
					exitDialogShown = true;
				} else if (X > 0 && X < 80 && Y > 0 && Y < 80) {
					infoShown = true;
					scrollPos = 0;
				}
			}
			repaint();
		}
	}

	/**
	 * Stores the level only: the player that is playing keeps its volume, and playSound applies
	 * the new value to the next sound.
	 */
	public void setVolume(int volume) {
		this.volume = volume;
	}

	/**
	 * Re-arms dragging so the next press and drag can step once more.
	 */
	public void pointerReleased(int x, int y) {
		dragReady = true;
		super.pointerReleased(x, y);
	}

	/**
	 * A drag of 5 pixels or more from the press point steps once per gesture. On the strip, moving
	 * left to x 194 after a press at x 200 raises pageIndex by one, kept within 0 to 12. The
	 * window then moves so the page stays visible: pageIndex 7 with scrollOffset 2 gives
	 * scrollOffset 4 and visibleSlot 3.
	 */
	public void pointerDragged(int X, int Y) {
		if (infoShown) {
			if (X > 10 && X < 310 && Y > 80 && Y < 400) {
				if (dragReady) {
					dragY = Y;
					// Dragging up moves the credits forward; drawWrappedText clamps scrollPos on
					// the next paint.
					if (dragY <= dragStartY - 5) {
						scrollPos++;
						dragReady = false;
					} else if (dragY >= dragStartY + 5) {
						scrollPos--;
						dragReady = false;
					}
				}
			}
		} else if (X > 10 && X < 310 && Y > 55 && Y < 130) {
			if (!exitDialogShown) {
				if (dragReady) {
					dragX = X;
					if (dragX <= pressX - 5) {
						pageIndex++;
						dragReady = false;
						if (pageIndex > 12) {
							pageIndex = 12;
						}
					} else if (dragX >= pressX + 5) {
						pageIndex--;
						dragReady = false;
						if (pageIndex < 0) {
							pageIndex = 0;
						}
						System.out.println("tempDragXinDrag " + pageIndex);
					}
					// The dog, the glow and the strip follow pageIndex, as with the left and right keys.
					selectedIndex = pageIndex;
					if (pageIndex < scrollOffset) {
						scrollOffset = pageIndex;
					} else if (pageIndex > scrollOffset + 3) {
						scrollOffset = pageIndex - 3;
					}
					visibleSlot = pageIndex - scrollOffset;
				}
			}
		} else if (Y > 80 && Y <= 180 && X > 280) {
			if (!exitDialogShown) {
				volumeY = 180 - Y;
				setVolume(volumeY);
			}
		}
		repaint();
	}

	// mode 2 returns the raw bytes, mode 1 the trimmed text, any other mode
	// the text split into trimmed lines
	public static Object readResource(String path, int mode) {
		// Reads 512-byte chunks into up to 128 buffers; a read that returns fewer than 512 bytes
		// counts as the last chunk, and an error ends the loop. Past 65536 bytes the next buffer
		// index throws, so the rest is dropped.
		InputStream inputStream = instance.getClass().getResourceAsStream(path);
		int readBytes = 0;
		byte[][] byteArray = new byte[128][];
		int i = 0;
		do
			try {
				byteArray[i] = new byte[512];
				readBytes = inputStream.read(byteArray[i]);
				if (readBytes < 0) {
					readBytes = 0;
				}
				i++;
				if (readBytes < 512) {
					throw new Exception("last cycle");
				}
			} catch (Exception e) {
				break;
			}
		while (readBytes > 0);
		try {
			inputStream.close();
		} catch (Exception e) {
		}

		// For 1300 bytes the chunks hold 512, 512 and 276, so i is 3 and the length is 512 * 2 +
		// 276 = 1300.
		byte[] mergedBytes = new byte[512 * (i - 1) + readBytes];
		for (int r = 0; r < i - 1; r++) {
			System.arraycopy(byteArray[r], 0, mergedBytes, r * 512, 512);
		}
		System.arraycopy(byteArray[i - 1], 0, mergedBytes, (i - 1) * 512,
				readBytes);
		if (mode == 2) {
			return mergedBytes;
		}

		String decodedString = new String(mergedBytes).trim();
		if (mode == 1) {
			return decodedString;
		}

		// The line count is the number of '\n' characters plus one. Trimming each line also drops
		// a '\r' left before '\n'. Empty text gives a one-element array holding null.
		int lineCount = 1;
		int stringLength = decodedString.length();
		for (int charIndex = 0; charIndex < stringLength; charIndex++) {
			if (decodedString.charAt(charIndex) == '\n') {
				lineCount++;
			}
		}

		String[] lines = new String[lineCount];
		int lineIndex = 0;
		while (decodedString.length() > 0) {
			int delimIndex = decodedString.indexOf("\n");
			if (delimIndex >= 0) {
				lines[lineIndex] = decodedString.substring(0, delimIndex)
						.trim();
				decodedString = decodedString.substring(delimIndex + 1);
			} else {
				lines[lineIndex] = decodedString.trim();
				decodedString = "";
			}
			lineIndex++;
		}
		return lines;
	}

	// Character Mapper and Font Width Subroutines
	public static void loadCodePage() {
		// Character Map Text File
		/*
		 * Adding " " to the beginning of the mapping file this makes sure that
		 * " " is at the beginning of the character mapping
		 */
		codePage = (" " + readResource("/codepage.txt", 1))
				.toCharArray();
		System.out.println("character mapper loaded : " + codePage.length
				+ " bytes");
	}

	/**
	 * Linear search that returns the first match; a character missing from codePage maps to 0, the
	 * prepended space.
	 */
	public static int charIndex(char charValue) {
		for (int i = 0; i < codePage.length; i++) {
			if (charValue == codePage[i]) {
				return i;
			}
		}
		return 0;
	}

	public int charWidth(char charValue, int mode) {
		// fontWidths and charAdvances are indexed by codePage position, so each table needs an
		// entry for every position in codePage.
		int charID = charIndex(charValue);
		// The mode argument is not used.
		return fontWidths[charID];
	}

	public int measureText(String str, int mode) {
		int whole = 0;
		// Upper-cases the text just as drawText does, so the measured glyphs are the ones drawn.
		char[] tempTextArray = str.toUpperCase().toCharArray();
		for (int i = 0; i < tempTextArray.length; i++) {
			whole += charWidth(tempTextArray[i], mode);
		}
		return whole;
	}

	public int charAdvance(char charValue, int mode) {
		int charID = charIndex(charValue);
		return charAdvances[charID];
	}

	/**
	 * Alignment values are Graphics anchors: 20 is LEFT|TOP, 17 HCENTER|TOP, 24 RIGHT|TOP. For
	 * each character, the clip is set to one cell at the pen position and the sheet is drawn
	 * shifted so that cell lands there: with 16-pixel cells, charID 30 (column 4, row 2) puts the
	 * sheet at pen x - 64, y - 32. selectFont 0, 1 or anything else picks the plain, colour or
	 * green sheet; fontSize other than 0 uses the 26-pixel timer sheet.
	 */
	private void drawText(Graphics g, String inputString, int xpos, int ypos,
			int alignment, int selectFont, int fontSize) {
		try {
			int yOffset = 0;
			if (fontSize == 0) {
				cellWidth = 16;
				cellHeight = 16;
			} else {
				cellWidth = 26;
				cellHeight = 26;
			}
			this.textWidth = measureText(inputString, 0);

			int lineOffset = 0;
			if (alignment == 24) {
				xpos -= this.textWidth;
			} else if (alignment == 17) {
				xpos -= this.textWidth / 2;
			}
			char[] tempTextArray = inputString.toUpperCase().toCharArray();

			int tempWidth = 0;
			for (int i = 0; i < inputString.length(); i++) {
				char currentChar = tempTextArray[i];
				int charID = charIndex(currentChar);

				g.setClip(xpos + tempWidth, ypos, cellWidth, cellHeight);
				if (fontSize == 0) {
					if (selectFont == 0) {
						g.drawImage(fontImage, xpos + tempWidth - (charID % 13)
								* cellWidth, ypos - lineOffset
								- ((charID / 13) * cellHeight)
								- yOffset, Graphics.LEFT | Graphics.TOP);
					} else if (selectFont == 1) {
						g.drawImage(colorFontImage, xpos + tempWidth
								- (charID % 13) * cellWidth, ypos - lineOffset
								- ((charID / 13) * cellHeight) - yOffset,
								Graphics.LEFT | Graphics.TOP);
					} else {
						g.drawImage(greenFontImage, xpos + tempWidth
								- (charID % 13) * cellWidth, ypos - lineOffset
								- ((charID / 13) * cellHeight) - yOffset,
								Graphics.LEFT | Graphics.TOP);
					}
					tempWidth += charWidth(currentChar, 0);
				} else {
					g.drawImage(timerFontImage, xpos + tempWidth
							- (charID % 13) * cellWidth, ypos - lineOffset
							- ((charID / 13) * cellHeight) - yOffset,
							Graphics.LEFT | Graphics.TOP);
					tempWidth += charAdvance(currentChar, 0);
				}
			}
			// Leaves the full-screen clip for whatever is drawn next.
			g.setClip(0, 0, getWidth(), getHeight());
		} catch (Exception ex) {

			System.out.println("Exception in drawstring " + ex);
		}
	}

	public void keyReleased(int keyCode) {
		keyHeld = false;
		keyCode = 99;
	}

	/**
	 * On the title screen the left soft key or -5 switches to the game screen. The code is then
	 * set to -99, so the same press does not also act in the game-screen block that follows.
	 */
	public void keyPressed(int keyCode) {
		System.out.println("X==>" + keyCode);
		if (screen == 0) {
			if (keyCode == LEFT_SOFT_KEY || keyCode == -5) {
				screen = 1;
				keyCode = -99;
			}
		}
		if (screen == 1) {
			if (exitDialogShown) {
				idleTicks = 0;
				// Setting -99 after closing the dialog keeps the left soft key from opening the
				// info overlay in the block below during the same call.
				if (keyCode == LEFT_SOFT_KEY) {
					exitDialogShown = false;
					keyCode = -99;
					showAd();
				} else if (keyCode == RIGHT_SOFT_KEY) {
					exitDialogShown = false;
					midlet.destroyApp(true);
				}
			} else if (infoShown) {
				idleTicks = 0;
				// Setting -99 after closing the overlay keeps this -5 from also playing a sound
				// below.
				if (keyCode == -5) {
					infoShown = false;
					keyCode = -99;
				}
				if (keyCode == -1) {
					scrollPos--;
				}
				if (keyCode == -2) {
					scrollPos++;
				}
			}
			if (!infoShown && !exitDialogShown) {
				if (keyCode == -1) {
					// Six knob positions, 0, 22, 44, 66, 88 and 110; setVolume runs on every key
					// press here, not only on these two keys.
					volumeY += 22;
					if (volumeY > 110) {
						volumeY = 110;
					}
				}
				if (keyCode == -2) {
					volumeY -= 22;
					if (volumeY < 0) {
						volumeY = 0;
					}
				}
				setVolume(volumeY);
				// Moving left past slot 0 scrolls the strip one dog left instead.
				if (keyCode == -3) {
					pageIndex--;
					if (pageIndex < 0) {
						pageIndex = 0;
					}
					visibleSlot--;
					if (visibleSlot < 0) {
						visibleSlot = 0;
						scrollOffset--;
						if (scrollOffset < 0) {
							scrollOffset = 0;
						}
					}
				}
				// Moving right past slot 3 scrolls the strip, up to scrollOffset 15, where the
				// strip shows dogs 15 to 18, the last four of 19. From pageIndex 3, slot 3 and
				// offset 0, this gives pageIndex 4, slot 3 and offset 1.
				if (keyCode == -4) {
					pageIndex++;
					if (pageIndex > 18) {
						pageIndex = 18;
					}
					visibleSlot++;
					if (visibleSlot > 3) {
						visibleSlot = 3;
						scrollOffset++;
						if (scrollOffset > 15) {
							scrollOffset = 15;
						}
					}
				}
				if (pageIndex >= 0 && pageIndex <= 18) {
					selectedIndex = pageIndex;
				}
				if (keyCode == -5) {
					playSound(selectedIndex);
				}
				if (keyCode == LEFT_SOFT_KEY) {
					infoShown = true;
					keyCode = 99;
					scrollPos = 0;
				}
				if (keyCode == RIGHT_SOFT_KEY) {
					exitDialogShown = true;
					keyCode = 99;
				}
			}
			repaint();
		}
	}

	/**
	 * Stops the sound, then a one-shot Timer runs the task after 500 ms, and it waits another 100
	 * ms on the timer's own thread. With soundProgress 90, progress is 9000 / 225 = 40. Any
	 * Throwable from BannerAds.start is printed and ignored.
	 */
	private void showAd() {
		stopPlayer();
		try {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						Thread.sleep(100);
						// soundProgress scaled to a percentage of 225
						int progress = (soundProgress * 100) / 225;
						BannerAds.start(progress, soundProgress, 1);
					} catch (Throwable t) {
						System.out.println("Error in IASDK.start " + t);
					}
					// ends this timer's thread, which runs no other task
					timer.cancel();
				}
			}, 500);
		} catch (Exception e) {
		}
	}

	/**
	 * The first pass splits the text into words at ' ' and '^', counting cellWidth + 1 for each
	 * other character, so a 10-letter word counts 170 with 16-pixel cells. A word joins the
	 * current line when line width + word + 8 fits in width + 60 (280 from drawInfoScreen), adding
	 * cellWidth for the gap; otherwise a new line starts. breakIds[k + 1] keeps the index where
	 * line k ends, and line k is the text between breakIds[k] + 1 and breakIds[k + 1].
	 */
	public void drawWrappedText(Graphics g, String text, int width,
			int lineCount, int top, int alignment) {
		int lineNo = -1;
		lineHeight = 25;
		textMode = 1;
		lineCount--;
		width += 60;
		char[] chars = text.toCharArray();
		int length = text.length();
		int[] breakIds = new int[(length * cellWidth / width) + 50];
		int[] breakWidths = new int[breakIds.length - 1];
		breakIds[0] = -1;
		int tempWidth = 0;
		for (int idx = 0; idx < length; idx++) {
			if (chars[idx] != ' ' && chars[idx] != '^') {
				tempWidth += cellWidth + 1;
			}

			// a word ends here: append it to the current line or start a new one
			if (idx == length - 1 || chars[idx] == ' ' || chars[idx] == '^') {
				if (lineNo != -1
						&& breakWidths[lineNo] + tempWidth + 8 <= width) {
					breakWidths[lineNo] += cellWidth;
				} else {
					lineNo++;
				}

				breakWidths[lineNo] += tempWidth;
				breakIds[lineNo + 1] = (idx == length - 1) ? idx + 1 : idx;
				tempWidth = 0;
				// A '^' closes the line, so the next word starts a new one; "^^" gives an empty
				// line, because the second '^' ends a zero-length word right after the first.
				if (chars[idx] == '^') {
					chars[idx] = ' ';
					lineNo++;
					textMode = 1;
				}
			}
		}
		String foundStr = null;
		StringBuffer tempBuffer = new StringBuffer(0);
		if (scrollPos < 0) {
			scrollPos = 0;
		}

		// lineNo is the index of the last line; scrollPos is kept within 0 to lineNo - lineCount,
		// or forced to 0 when everything fits.
		if (lineNo >= lineCount) {
			if (scrollPos >= lineNo - lineCount) {
				scrollPos = lineNo - lineCount;
			}
		} else {
			scrollPos = 0;
		}
		textAlign = 20;
		// Shows lineCount + 1 lines. From drawInfoScreen (6 lines, top 30) the lines land at y
		// = 40, 65, ... 165, and the arrows sit below at y 180 and 190.
		for (int i = scrollPos; i <= scrollPos + lineCount; i++) {
			if (alignment == -1) {
				textAlign = 20;
				textX = 6;
			}
			if (alignment == 17) {
				textAlign = 17;
				textX = canvasWidth >> 1;
			}
			if (alignment == 20) {
				textAlign = 20;
				textX = 6;
			}

			if (!(i >= lineNo + 1 || i <= -1)) {
				tempBuffer.setLength(0);
				tempBuffer.insert(0,
						text.substring(breakIds[i] + 1, breakIds[i + 1]));
				if (tempBuffer.length() > 0) {
					// A '~' line goes to the green font (textMode 2); only with alignment -1 is
					// the marker removed and the line centred. Other lines use the colour font.
					if (tempBuffer.charAt(0) == '~') {
						textMode = 2;
						if (alignment == -1) {
							tempBuffer = tempBuffer.deleteCharAt(0);
							textAlign = 17;
							textX = canvasWidth >> 1;
						}
						if (alignment == 17) {
							textAlign = 17;
							textX = canvasWidth >> 1;
						}
						if (alignment == 20) {
							textAlign = 20;
							textX = 6;
						}
					} else {
						textMode = 1;
					}
					if (infoShown) {
						int index = tempBuffer.toString().indexOf('#');
						if (index > -1) {
							// The version text is appended at the end of the line, not at the
							// place where '#' was.
							tempBuffer = tempBuffer.deleteCharAt(index);
							tempBuffer.append(midlet
									.getAppProperty("MIDlet-Version"));
						}
					}
				}
				drawText(g, tempBuffer.toString(), textX, top
						+ (i - scrollPos) * lineHeight + 10, textAlign,
						textMode, 0);
			}
		}
		g.setColor(0xFFFFFF);
		// The up arrow shows once the text has scrolled, and the down arrow while later lines
		// remain.
		drawScrollArrows(g, canvasWidth >> 1, 190, scrollPos > 0, scrollPos < lineNo
				- lineCount);
	}

	/**
	 * Each arrow is five rows of lines narrowing from 10 pixels to 2 pixels, with the down arrow
	 * at rows y to y + 4 and the up arrow 10 pixels higher. The clip is reset so the last glyph
	 * clip from drawText does not cut them off.
	 */
	public void drawScrollArrows(Graphics g, int x, int y, boolean up,
			boolean down) {
		g.setColor(0xFFFFFF);
		g.setClip(0, 0, canvasWidth, canvasHeight);
		if (down) {
			g.drawLine(x, y, x + 9, y);
			g.drawLine(x + 1, y + 1, x + 1 + 7, y + 1);
			g.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
			g.drawLine(x + 3, y + 3, x + 3 + 3, y + 3);
			g.drawLine(x + 4, y + 4, x + 4 + 1, y + 4);
		}
		y -= 10;
		if (up) {
			g.drawLine(x, y + 4, x + 9, y + 4);
			g.drawLine(x + 1, y + 3, x + 1 + 7, y + 3);
			g.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
			g.drawLine(x + 3, y + 1, x + 3 + 3, y + 1);
			g.drawLine(x + 4, y, x + 4 + 1, y);
		}
	}
	

	/**
	 * Called by the platform when the canvas leaves the display; it stops the playing sound but
	 * keeps the Player.
	 */
	public void hideNotify() {
		stopPlayer();
	}

}
