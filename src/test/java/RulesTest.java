/*
 * Checks the lower-level rules the two canvases share: reading resources, the character map,
 * measuring text, aligned and wrapped text, clamping the scroll, and the caps and zone order of
 * paging, volume and dialogs. Each test gets a fresh keypad canvas and a fresh touch canvas, and
 * reaches private drawText by reflection. Drawing is checked through Emulator.Glyphs, which
 * records a glyph only when the clip is a square 16 or 26 px cell. Cell positions and counts
 * therefore stand for the characters drawn.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

/** The rules and branches the jobs rest on, in both canvases. */
public class RulesTest {

	private PokeADogCanvas keypad;
	private PokeDogCanvas touch;

	@Before
	public void startBoth() throws Exception {
		// Emulator.start clears both instances before each start, so the keypad's instance is put
		// back once the touch canvas has started.
		keypad = Emulator.keypad();
		touch = Emulator.touch();
		PokeADogCanvas.instance = keypad;
	}

	/** Writes a resource of the given size, in lines of " lineN \n", beside the test classes. */
	private static byte[] resource(String name, int size) throws Exception {
		// Each " lineN \n" is 8 bytes, so after setLength the text is pure ISO-8859-1 and its byte
		// count equals size.
		StringBuffer text = new StringBuffer();
		for (int i = 0; text.length() < size; i++) {
			text.append(" line").append(i % 10).append(" \n");
		}
		text.setLength(size);
		byte[] bytes = text.toString().getBytes("ISO-8859-1");
		// Written at the root of the test classes, so a resource path with a leading slash finds
		// it.
		FileOutputStream out = new FileOutputStream(new File(new File(RulesTest.class.getResource("/")
				.toURI()), name));
		out.write(bytes);
		out.close();
		return bytes;
	}

	@Test
	public void readResourceModesAndChunks() throws Exception {
		// 1300 bytes end on a short read (512 + 512 + 276); 1024 bytes end on end of stream
		for (int size = 1024; size <= 1300; size += 276) {
			byte[] bytes = resource("r" + size + ".txt", size);
			String text = new String(bytes, "ISO-8859-1");
			// Mode 2 gives raw bytes, mode 1 the trimmed text and mode 0 the trimmed lines. Each
			// pair is keypad, then touch.
			Object[] read = { PokeADogCanvas.readResource("/r" + size + ".txt", 2),
					PokeDogCanvas.readResource("/r" + size + ".txt", 2),
					PokeADogCanvas.readResource("/r" + size + ".txt", 1),
					PokeDogCanvas.readResource("/r" + size + ".txt", 1),
					PokeADogCanvas.readResource("/r" + size + ".txt", 0),
					PokeDogCanvas.readResource("/r" + size + ".txt", 0) };
			for (int c = 0; c < 2; c++) {
				assertArrayEquals(bytes, (byte[]) read[c]);
				assertEquals(text.trim(), read[2 + c]);
				String[] lines = (String[]) read[4 + c];
				assertEquals(text.trim().split("\n").length, lines.length);
				// Lines come back trimmed. For 1300 bytes the last line is cut to " lin", which is
				// 162 lines of 8 bytes plus 4, and it is compared trimmed too.
				assertEquals("line0", lines[0]);
				assertEquals(text.trim().substring(text.trim().lastIndexOf('\n') + 1).trim(),
						lines[lines.length - 1]);
			}
		}
	}

	@Test
	public void characterMapLookup() {
		// There are 59 cells. Space is cell 0 and 'A' is 33, so 'Z' at 33 + 25 = 58 is the last.
		assertEquals(59, PokeADogCanvas.codePage.length);
		assertEquals(59, PokeDogCanvas.charMap.length);
		assertEquals(0, PokeADogCanvas.charIndex(' '));
		assertEquals(33, PokeADogCanvas.charIndex('A'));
		assertEquals(58, PokeDogCanvas.findCharIndex('Z'));
		// unknown characters, lower case among them, give the space cell
		assertEquals(0, PokeADogCanvas.charIndex('a'));
		assertEquals(0, PokeDogCanvas.findCharIndex('~'));
	}

	@Test
	public void measureTextUpperCases() {
		// Lower case is measured as upper case, so "ab" costs the widths of cells 33 and 34. '~'
		// is not in the map and costs the width of a space.
		assertEquals(keypad.fontWidths[33] + keypad.fontWidths[34], keypad.measureText("ab", 0));
		assertEquals(touch.charWidths[33] + touch.charWidths[34], touch.measureText("ab", 0));
		assertEquals(touch.charWidths[0], touch.measureText("~", 0));
	}

	private static Emulator.Glyphs drawText(Object canvas, String text, int anchor, int font)
			throws Exception {
		// The reflected call draws at x 200, y 10 with the given anchor and font.
		Method draw = canvas.getClass().getDeclaredMethod("drawText", Graphics.class, String.class,
				int.class, int.class, int.class, int.class, int.class);
		draw.setAccessible(true);
		Emulator.Glyphs g = new Emulator.Glyphs();
		draw.invoke(canvas, g, text, 200, 10, anchor, 0, font);
		return g;
	}

	@Test
	public void drawTextAlignments() throws Exception {
		Object[] canvases = { keypad, touch };
		for (int c = 0; c < 2; c++) {
			int width = c == 0 ? keypad.measureText("AB", 0) : touch.measureText("AB", 0);
			// Anchors are MIDP Graphics sums. 24 is RIGHT|TOP, so the first cell starts at 200
			// minus the full width. 17 is HCENTER|TOP, so it starts half the width back. 20 is
			// LEFT|TOP, so it starts at 200.
			assertEquals(200 - width, drawText(canvases[c], "AB", 24, 0).cells.get(0)[0]);
			assertEquals(200 - width / 2, drawText(canvases[c], "AB", 17, 0).cells.get(0)[0]);
			Emulator.Glyphs left = drawText(canvases[c], "AB", 20, 0);
			assertEquals(200, left.cells.get(0)[0]);
			// The second cell starts one 'A' width on, which is the whole width less that of 'B'.
			assertEquals(200 + width - (c == 0 ? keypad.fontWidths[34] : touch.charWidths[34]),
					left.cells.get(1)[0]);
		}
		// the timer font: 26 px cells, advancing by charAdvances
		Emulator.Glyphs timer = drawText(touch, "AB", 20, 1);
		assertSame(touch.timerFont, timer.sheets.get(0));
		assertEquals(26, timer.cells.get(0)[2]);
		assertEquals(200 + touch.charAdvances[33], timer.cells.get(1)[0]);
	}

	private Emulator.Glyphs wrap(boolean keypadCanvas, String text, int width, int lines) {
		Emulator.Glyphs g = new Emulator.Glyphs();
		if (keypadCanvas) {
			keypad.drawWrappedText(g, text, width, lines, 0, -1);
		} else {
			touch.drawWrappedText(g, text, width, lines, 0, -1);
		}
		return g;
	}

	@Test
	public void wrappedTextBreaksLinesAndMarksHeadings() {
		for (int c = 0; c < 2; c++) {
			boolean k = c == 0;
			// rows 25 px apart from y 10: "HEAD" (its '~' dropped), "A B", "", "C"
			Emulator.Glyphs g = wrap(k, "~HEAD^A B^^C", 460, 4);
			assertEquals(4, g.count(10));
			// A heading line uses the green sheet and body lines use the colour sheet.
			assertSame(k ? keypad.greenFontImage : touch.greenFont, g.sheet(10));
			assertEquals(3, g.count(35));
			assertSame(k ? keypad.colorFontImage : touch.colorFont, g.sheet(35));
			// The doubled '^' leaves row 60 empty.
			assertEquals(0, g.count(60));
			assertEquals(1, g.count(85));
			// two words of 4 * 17 px share a line when 68 + 68 + 8 fits in width + 60
			assertEquals(9, wrap(k, "AAAA BBBB", 84, 2).count(10));
			// At width 83, 144 exceeds 83 + 60 = 143, so each word takes its own row of four
			// cells.
			Emulator.Glyphs split = wrap(k, "AAAA BBBB", 83, 2);
			assertEquals(4, split.count(10));
			assertEquals(4, split.count(35));
		}
	}

	/** Draws a text of four lines from scroll position from; returns where each canvas left it. */
	private int[] scrolled(int from, int lines) {
		// The scroll position is static, so it is set before drawing and read back afterwards to
		// see the clamp.
		PokeADogCanvas.scrollPos = from;
		wrap(true, "~HEAD^A B^^C", 460, lines);
		PokeDogCanvas.scrollIndex = from;
		wrap(false, "~HEAD^A B^^C", 460, lines);
		return new int[] { PokeADogCanvas.scrollPos, PokeDogCanvas.scrollIndex };
	}

	@Test
	public void wrappedTextClampsScrolling() {
		// Four lines with two visible clamp to at most 4 - 2 = 2 and at least 0.
		assertArrayEquals(new int[] { 2, 2 }, scrolled(99, 2));
		assertArrayEquals(new int[] { 0, 0 }, scrolled(-3, 2));
		// text that fits does not scroll
		assertArrayEquals(new int[] { 0, 0 }, scrolled(1, 5));
	}

	@Test
	public void touchPagingStopsAtFifteenAndZero() {
		touch.pointerPressed(5, 160);
		// On page 0 the right arrow at x 340 does nothing, and seventeen taps at the left edge
		// stop at page 15.
		touch.pointerPressed(340, 100);
		assertEquals(0, touch.pageIndex);
		for (int i = 0; i < 17; i++) {
			touch.pointerPressed(20, 100);
		}
		assertEquals(15, touch.pageIndex);
		// A tap at x 240 picks slot 3, so the sound is 15 + 3 = 18.
		touch.pointerPressed(240, 90);
		assertEquals(18, touch.selectedSound);
	}

	@Test
	public void touchZonesTakeTheirOrder() {
		touch.pointerPressed(5, 160);
		// At (40,70) no panel opens. At (20,70) the about panel opens and the page stays 0, so the
		// about zone takes that tap before the page arrow.
		touch.pointerPressed(40, 70);
		assertFalse(touch.aboutShown);
		touch.pointerPressed(20, 70);
		assertTrue(touch.aboutShown);
		assertEquals(0, touch.pageIndex);
	}

	/** Presses the two keys in turn twenty times; returns the dog, glow slot, strip and knob. */
	private int[] press(int first, int second) {
		for (int i = 0; i < 20; i++) {
			keypad.keyPressed(first);
			keypad.keyPressed(second);
		}
		return new int[] { keypad.selectedIndex, keypad.visibleSlot, keypad.scrollOffset, keypad.volumeY };
	}

	@Test
	public void keypadPagingAndVolumeCaps() {
		keypad.keyPressed(KeypadJobsTest.SELECT);
		// At the caps, dog 18 shows in slot 3 of a strip at 15, and the knob is at 110 = 44 + 3 *
		// 22. The way back stops at all zeros.
		assertArrayEquals(new int[] { 18, 3, 15, 110 }, press(KeypadJobsTest.RIGHT, KeypadJobsTest.UP));
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, press(KeypadJobsTest.LEFT, KeypadJobsTest.DOWN));
	}

	/** Drags across the strip from x from to x to, one gesture at a time, the given times. */
	private void drag(int times, int from, int to) {
		for (int i = 0; i < times; i++) {
			keypad.pointerPressed(from, 90);
			keypad.pointerDragged(to, 90);
			keypad.pointerReleased(to, 90);
		}
	}

	@Test
	public void keypadDragPagesOncePerGestureUpToTwelve() {
		keypad.keyPressed(KeypadJobsTest.SELECT);
		// Two drags within one press page only once.
		keypad.pointerPressed(200, 90);
		keypad.pointerDragged(190, 90);
		keypad.pointerDragged(180, 90);
		assertEquals(1, keypad.pageIndex);
		keypad.pointerReleased(180, 90);
		// Fourteen gestures stop at page 12, with the strip at 9 and the glow in slot 3. Fourteen
		// gestures back reach zero.
		drag(14, 200, 190);
		assertEquals(12, keypad.pageIndex);
		assertEquals(9, keypad.scrollOffset);
		drag(14, 190, 200);
		assertEquals(0, keypad.pageIndex);
		assertEquals(0, keypad.scrollOffset);
		assertEquals(0, keypad.visibleSlot);
	}

	@Test
	public void exitDialogWaitsForOneOfItsAnswers() {
		touch.pointerPressed(5, 160);
		// The touch dialog opens from (300,40). Taps at (150,530), between its answers, and at
		// (180,300), the play spot, change nothing and start no sound.
		touch.pointerPressed(300, 40);
		touch.pointerPressed(150, 530);
		touch.pointerPressed(180, 300);
		assertTrue(touch.exitDialogShown);
		assertNull(touch.player);

		keypad.keyPressed(KeypadJobsTest.SELECT);
		// While the keypad dialog is shown, SELECT and UP are ignored, so the knob stays at its
		// starting 44.
		keypad.keyPressed(PokeADogCanvas.RIGHT_SOFT_KEY);
		keypad.keyPressed(KeypadJobsTest.SELECT);
		keypad.keyPressed(KeypadJobsTest.UP);
		assertTrue(keypad.exitDialogShown);
		assertNull(keypad.player);
		assertEquals(44, keypad.volumeY);
	}
}
