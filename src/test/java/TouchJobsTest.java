/*
 * Checks how Buttonapp picks a canvas by screen height, and how the touch canvas answers taps and
 * drags on its title, main, about and exit screens. Each test starts the MIDlet afresh on a
 * 360x640 screen through Emulator.touch and taps (5,160), a point with no zone, to leave the
 * title. Results come from the canvas's fields, from the cells and images recorded by
 * Emulator.Glyphs, from standard output captured with its ad and platform requests, and from the
 * emulator player's clip.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start on either screen, and the jobs of the touch screen, PokeDogCanvas (360x640). */
public class TouchJobsTest {

	/**
	 * Part of the line BannerAds prints for each ad request.
	 */
	private static final String AD = "ad requested";

	/** Starts the program and taps past the title screen at a place with no zone. */
	private static PokeDogCanvas mainScreen() throws Exception {
		PokeDogCanvas canvas = Emulator.touch();
		canvas.pointerPressed(5, 160);
		return canvas;
	}

	@Test
	public void screenHeightPicksTheCanvas() throws Exception {
		// Buttonapp takes this canvas only when a full-screen probe is at least 640 high.
		// Emulator.start clears both instances, so the other one stays null and the chosen one is
		// the Display's current screen.
		PokeDogCanvas touch = Emulator.touch();
		assertNull(PokeADogCanvas.instance);
		assertSame(touch, Emulator.current(PokeDogCanvas.midlet));
		PokeADogCanvas keypad = Emulator.keypad();
		assertNull(PokeDogCanvas.instance);
		assertSame(keypad, Emulator.current(PokeADogCanvas.midlet));
	}

	@Test
	public void titlePromptThenAnyTapEntersMain() throws Exception {
		PokeDogCanvas canvas = Emulator.touch();
		Emulator.Glyphs title = new Emulator.Glyphs();
		canvas.paint(title);
		// The title image is the first image drawn.
		assertSame(canvas.title, title.images.get(0));
		// the prompt wraps after "to": two lines, less the space at the break
		assertEquals(canvas.pressPrompt.length() - 1, title.cells.size());

		// Any tap on the title enters the main screen, state 1, whose paint includes the
		// background.
		canvas.pointerPressed(5, 160);
		assertEquals(1, canvas.screenState);
		Emulator.Glyphs main = new Emulator.Glyphs();
		canvas.paint(main);
		assertTrue(main.images.contains(canvas.background));
	}

	@Test
	public void tapOnSlotSelectsPageIndexPlusSlot() throws Exception {
		PokeDogCanvas canvas = mainScreen();
		// One tap at the left edge goes to page 1, and x 200 is slot 2, so the sound is 1 + 2 = 3.
		canvas.pointerPressed(20, 100);
		canvas.pointerPressed(200, 90);
		assertEquals(3, canvas.selectedSound);

		Emulator.Glyphs g = new Emulator.Glyphs();
		canvas.paint(g);
		assertTrue(g.images.contains(canvas.largeIcons[3]));
		// The name is drawn on row 245 in the timer font, one cell per character.
		assertEquals(canvas.soundNames[3].length(), g.count(245));
		assertSame(canvas.timerFont, g.sheet(245));
	}

	@Test
	public void arrowsPageTheStrip() throws Exception {
		PokeDogCanvas canvas = mainScreen();
		// Taps at x 20 page forward and taps at x 340 page back.
		canvas.pointerPressed(20, 100);
		canvas.pointerPressed(20, 100);
		assertEquals(2, canvas.pageIndex);
		canvas.pointerPressed(340, 100);
		assertEquals(1, canvas.pageIndex);
	}

	@Test
	public void tapPlaysSelectedSound() throws Exception {
		PokeDogCanvas canvas = mainScreen();
		// On page 0, x 120 selects the sound held in /1.mp3, and a tap at (180,300) plays it.
		canvas.pointerPressed(120, 90);
		canvas.pointerPressed(180, 300);
		assertNotNull(canvas.player);
		assertTrue(Emulator.playing(canvas.player, 1));
	}

	@Test
	public void sliderAndDragSetTheVolume() throws Exception {
		PokeDogCanvas canvas = mainScreen();
		// A tap on the slider at x 180 sets 50. A drag keeps steering by x even down at y 580.
		canvas.pointerPressed(180, 520);
		assertEquals(50, PokeDogCanvas.volumeLevel);
		canvas.pointerDragged(115, 580);
		assertEquals(20, PokeDogCanvas.volumeLevel);
		canvas.pointerDragged(158, 520);
		assertEquals(40, PokeDogCanvas.volumeLevel);
	}

	@Test
	public void aboutShowsVersionScrollsAndCloses() throws Exception {
		PokeDogCanvas canvas = mainScreen();
		canvas.pointerPressed(40, 40);
		assertTrue(canvas.aboutShown);
		Emulator.Glyphs g = new Emulator.Glyphs();
		canvas.paint(g);
		// line 3, "v# ", at y 120 + 3 * 25 + 10: the '#' gives way to the version
		assertEquals(("v " + Emulator.VERSION).length(), g.count(205));

		canvas.pointerPressed(150, 300);
		// After 20 px upward the text has scrolled one line. A fresh press dragged 10 px down
		// returns it to 0.
		canvas.pointerDragged(150, 295);
		canvas.pointerDragged(150, 280);
		assertEquals(1, PokeDogCanvas.scrollIndex);
		canvas.pointerReleased(150, 280);
		canvas.pointerPressed(150, 300);
		canvas.pointerDragged(150, 310);
		assertEquals(0, PokeDogCanvas.scrollIndex);

		// A tap at (160,390) closes the panel.
		canvas.pointerPressed(160, 390);
		assertFalse(canvas.aboutShown);
	}

	@Test
	public void exitCancelRefreshesAdConfirmEndsMidlet() throws Exception {
		PokeDogCanvas canvas = mainScreen();
		int ads = Emulator.count(AD);
		// The dialog opens from (300,40). Its cancel at (40,530) asks for an ad, and its confirm
		// at (300,530) ends the MIDlet.
		canvas.pointerPressed(300, 40);
		assertTrue(canvas.exitDialogShown);
		canvas.pointerPressed(40, 530);
		assertFalse(canvas.exitDialogShown);
		assertEquals(ads + 1, Emulator.await(AD, ads + 1));

		canvas.pointerPressed(300, 40);
		canvas.pointerPressed(300, 530);
		assertFalse(canvas.exitDialogShown);
		assertNull(MIDletBridge.getMIDletContext(PokeDogCanvas.midlet));
	}

	@Test
	public void tapOnBannerOpensItsUrl() throws Exception {
		PokeDogCanvas canvas = mainScreen();
		Emulator.Glyphs g = new Emulator.Glyphs();
		canvas.paint(g);
		assertTrue(g.images.contains(canvas.bannerImage));
		// MicroEmulator prints platform requests on standard output, which Emulator captures. The
		// banner's URL comes from BannerAds.
		String request = "following URL: " + canvas.bannerUrl;
		int before = Emulator.count(request);
		canvas.pointerPressed(100, 600);
		assertEquals(before + 1, Emulator.await(request, before + 1));
	}

	@Test
	public void everyThirdPlayRefreshesTheAd() throws Exception {
		PokeDogCanvas canvas = mainScreen();
		int ads = Emulator.count(AD);
		// Two plays ask for no ad within 800 ms; the third one does.
		canvas.pointerPressed(180, 300);
		canvas.pointerPressed(180, 300);
		Thread.sleep(800);
		assertEquals(ads, Emulator.count(AD));
		canvas.pointerPressed(180, 300);
		assertEquals(ads + 1, Emulator.await(AD, ads + 1));
	}

	@Test
	public void hidingStopsTheSound() throws Exception {
		PokeDogCanvas canvas = mainScreen();
		List<String> calls = new ArrayList<String>();
		// The proxy reports STARTED, so hiding has to call stop on it.
		canvas.player = Emulator.startedPlayer(calls);
		canvas.hideNotify();
		assertTrue(calls.contains("stop"));
	}
}
