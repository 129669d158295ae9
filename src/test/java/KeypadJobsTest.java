/*
 * Drives the keypad canvas as a player would, with key codes and pointer events, and checks its
 * public fields, the glyph cells it paints and the lines it prints. Each test starts the MIDlet
 * afresh on a 320x240 screen through Emulator.keypad, with the paint loop ended, so the tests
 * paint into a recording Graphics themselves. Ad requests show in Emulator's captured output, and
 * sounds show in the emulator player's clip.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs of the keypad screen, PokeADogCanvas (320x240). */
public class KeypadJobsTest {

	/**
	 * Raw key codes the tests send for the four arrows and the centre key. The soft keys come from
	 * the canvas's own constants.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
	static final int LEFT_SOFT = PokeADogCanvas.LEFT_SOFT_KEY, RIGHT_SOFT = PokeADogCanvas.RIGHT_SOFT_KEY;
	/**
	 * Part of the line BannerAds prints for each ad request, so counting it tells how many ads
	 * were asked for.
	 */
	private static final String AD = "ad requested";

	/** Starts the program and leaves the title screen with select. */
	static PokeADogCanvas gameScreen() throws Exception {
		PokeADogCanvas canvas = Emulator.keypad();
		// The title screen also takes SELECT to enter the game screen, and every game test relies
		// on that.
		canvas.keyPressed(SELECT);
		return canvas;
	}

	@Test
	public void softKeyLeavesTitleForGame() throws Exception {
		PokeADogCanvas canvas = Emulator.keypad();
		Emulator.Glyphs title = new Emulator.Glyphs();
		canvas.paint(title);
		assertTrue(title.images.contains(canvas.startButton));

		// On the title screen, the left soft key only moves to screen 1; it does not open the info
		// panel.
		canvas.keyPressed(LEFT_SOFT);
		assertEquals(1, canvas.screen);
		assertFalse(canvas.infoShown);
	}

	@Test
	public void leftRightMoveGlowAndScrollStrip() throws Exception {
		PokeADogCanvas canvas = gameScreen();
		for (int i = 0; i < 5; i++) {
			canvas.keyPressed(RIGHT);
		}
		// Five RIGHTs reach dog 5 and one LEFT goes back to 4. The glow sits in slot 2 of a strip
		// scrolled by 2, so the dog is scrollOffset + visibleSlot.
		canvas.keyPressed(LEFT);
		assertEquals(4, canvas.selectedIndex);
		assertEquals(2, canvas.visibleSlot);
		assertEquals(2, canvas.scrollOffset);
		Emulator.Glyphs g = new Emulator.Glyphs();
		canvas.paint(g);
		assertTrue(g.images.contains(canvas.largeDogImages[4]));
		// The name is drawn on row 93, one glyph cell per character.
		assertEquals(canvas.dogNames[4].length(), g.count(93));

		// A 10 px drag to the left pages forward: page and dog become 5, and the glow moves to
		// slot 3 while the strip stays at 2.
		canvas.pointerPressed(200, 90);
		canvas.pointerDragged(190, 90);
		assertEquals(5, canvas.pageIndex);
		assertEquals(5, canvas.selectedIndex);
		assertEquals(3, canvas.visibleSlot);
		assertEquals(2, canvas.scrollOffset);
	}

	@Test
	public void selectPlaysHighlightedDog() throws Exception {
		PokeADogCanvas canvas = gameScreen();
		canvas.keyPressed(RIGHT);
		canvas.keyPressed(SELECT);
		assertNotNull(canvas.player);
		// Dog 1 plays /1.mp3. Emulator.playing tells the sounds apart by clip length.
		assertTrue(Emulator.playing(canvas.player, 1));

		// with the strip scrolled to 3, a tap on its first thumbnail, then one on the picture
		for (int i = 0; i < 5; i++) {
			canvas.keyPressed(RIGHT);
		}
		canvas.pointerPressed(60, 100);
		canvas.pointerPressed(157, 140);
		// The thumbnail tap selects dog 3, the strip's offset, and the tap on the picture plays
		// it.
		assertTrue(Emulator.playing(canvas.player, 3));
	}

	@Test
	public void upDownMoveTheVolumeKnob() throws Exception {
		PokeADogCanvas canvas = gameScreen();
		// The knob starts at 44 and each arrow moves it 22: UP gives 66, and two DOWNs give 66 -
		// 44 = 22. The static volume follows volumeY.
		canvas.keyPressed(UP);
		assertEquals(66, canvas.volumeY);
		assertEquals(66, PokeADogCanvas.volume);
		canvas.keyPressed(DOWN);
		canvas.keyPressed(DOWN);
		assertEquals(22, PokeADogCanvas.volume);

		// a tap or a drag on the slider puts the knob's top there
		canvas.pointerPressed(300, 150);
		assertEquals(30, canvas.volumeY);
		assertEquals(30, PokeADogCanvas.volume);
		// Dragging 10 px up raises the volume by 10, from 30 to 40.
		canvas.pointerDragged(300, 140);
		assertEquals(40, PokeADogCanvas.volume);
	}

	@Test
	public void infoShowsVersionScrollsAndCloses() throws Exception {
		PokeADogCanvas canvas = gameScreen();
		canvas.keyPressed(LEFT_SOFT);
		assertTrue(canvas.infoShown);
		Emulator.Glyphs g = new Emulator.Glyphs();
		canvas.paint(g);
		// line 3, "v# ", at y 30 + 3 * 25 + 10: the '#' gives way to the version
		assertEquals(("v " + Emulator.VERSION).length(), g.count(115));

		// DOWN, DOWN, UP leaves the text scrolled by 1, and a 10 px upward drag scrolls one line
		// more.
		canvas.keyPressed(DOWN);
		canvas.keyPressed(DOWN);
		canvas.keyPressed(UP);
		assertEquals(1, PokeADogCanvas.scrollPos);
		canvas.pointerPressed(150, 150);
		canvas.pointerDragged(150, 140);
		assertEquals(2, PokeADogCanvas.scrollPos);

		canvas.keyPressed(SELECT);
		assertFalse(canvas.infoShown);
		assertNull(canvas.player);
		// With the panel reopened, a tap at (180,220) closes it as SELECT did.
		canvas.keyPressed(LEFT_SOFT);
		canvas.pointerPressed(180, 220);
		assertFalse(canvas.infoShown);
	}

	@Test
	public void exitCancelShowsAdConfirmEndsMidlet() throws Exception {
		PokeADogCanvas canvas = gameScreen();
		int ads = Emulator.count(AD);
		// RIGHT_SOFT opens the exit dialog and LEFT_SOFT cancels it. Each cancel asks for an ad,
		// which can print later, hence await.
		canvas.keyPressed(RIGHT_SOFT);
		assertTrue(canvas.exitDialogShown);
		canvas.keyPressed(LEFT_SOFT);
		assertFalse(canvas.exitDialogShown);
		assertFalse(canvas.infoShown);
		assertEquals(ads + 1, Emulator.await(AD, ads + 1));

		canvas.keyPressed(RIGHT_SOFT);
		// A tap at (90,224), on the dialog's left side, also cancels.
		canvas.pointerPressed(90, 224);
		assertFalse(canvas.exitDialogShown);
		assertEquals(ads + 2, Emulator.await(AD, ads + 2));

		// A second RIGHT_SOFT confirms and ends the MIDlet, so MIDletBridge holds no context for
		// it. A tap at (250,224) confirms the same way.
		canvas.keyPressed(RIGHT_SOFT);
		canvas.keyPressed(RIGHT_SOFT);
		assertNull(MIDletBridge.getMIDletContext(PokeADogCanvas.midlet));
		canvas = gameScreen();
		canvas.keyPressed(RIGHT_SOFT);
		canvas.pointerPressed(250, 224);
		assertNull(MIDletBridge.getMIDletContext(PokeADogCanvas.midlet));
	}

	@Test
	public void everyThirdPlayShowsAnAd() throws Exception {
		PokeADogCanvas canvas = gameScreen();
		int ads = Emulator.count(AD);
		// Two plays print no ad even after 800 ms; the third does.
		canvas.keyPressed(SELECT);
		canvas.keyPressed(SELECT);
		Thread.sleep(800);
		assertEquals(ads, Emulator.count(AD));
		canvas.keyPressed(SELECT);
		assertEquals(ads + 1, Emulator.await(AD, ads + 1));
	}

	@Test
	public void hidingStopsTheSound() throws Exception {
		PokeADogCanvas canvas = gameScreen();
		List<String> calls = new ArrayList<String>();
		// The proxy reports STARTED, so hiding has to call stop on it, and the call list shows
		// that it did.
		canvas.player = Emulator.startedPlayer(calls);
		canvas.hideNotify();
		assertTrue(calls.contains("stop"));
	}
}
