/*
 * Runs a full-screen MIDP soundboard canvas. A background thread repaints continuously, and paint
 * picks the title or main screen from screenState. Pointer callbacks change the shared fields
 * (page, selected sound, volume, dialog flags, scroll) that the next frame draws. Tapping the
 * large icon band plays the selected MP3 through one Player field that each play closes and
 * replaces, and every third play refreshes the banner through BannerAds. Text comes from bitmap
 * font images: drawText looks each character up in charMap and clips one cell of the font image,
 * and drawWrappedText wraps and scrolls longer text for the title prompt and the about dialog.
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
 * Is both the drawing surface and the Runnable of its own repaint thread, which the constructor
 * starts.
 */
public final class PokeDogCanvas extends Canvas implements Runnable {
	   public int screenWidth;
	   public int screenHeight;
	   /**
	    * 0 shows the title screen and 1 the main screen; pointerPressed moves it from 0 to 1 on
	    * the first tap, and paint draws nothing for other values.
	    */
	   public int screenState;
	   public static VolumeControl volumeControl;
	   /**
	    * Percentage applied to the player's VolumeControl in playSound; setVolumeFromX changes
	    * only this value, so a new level takes effect at the next play.
	    */
	   public static int volumeLevel = 70;
	   /**
	    * Set by the constructor before loadImages, because loadCharMap reads its resource through
	    * readResource, which finds it via this instance's class.
	    */
	   public static PokeDogCanvas instance = null;
	   /**
	    * Used to exit the application, open the banner link and read the MIDlet-Version property.
	    */
	   public static Buttonapp midlet;
	   /**
	    * Passed to BannerAds.start in refreshBanner, once scaled by 100/225 (225 gives 100) and
	    * once as is.
	    */
	   public int soundProgress;
	   public Player player;
	   /**
	    * Counts playSound calls; every third call also refreshes the banner.
	    */
	   public int soundPlayCount;
	   public Image font;
	   public Image colorFont;
	   public Image greenFont;
	   public Image timerFont;
	   public Image startButton;
	   public Image cancelButton;
	   public Image background;
	   public Image[] largeIcons;
	   public Image[] smallIcons;
	   public Image volumeButton;
	   public Image volumeStrip;
	   public Image icon;
	   public Image textBackground;
	   public Image infoButton;
	   public Image exitButton;
	   public Image leftArrow;
	   public Image rightArrow;
	   public Image title;
	   public Image cloud;
	   /**
	    * Any non-zero value ends the repaint loop in run.
	    */
	   public static int stopped;
	   public Thread thread;
	   public String[] soundNames;
	   /**
	    * Index of the leftmost of the four small icons shown; kept between 0 and 15 so that
	    * pageIndex + 3 stays within the 19 icons.
	    */
	   public int pageIndex;
	   /**
	    * x of the volume knob centre in layout coordinates; the knob image is drawn 15 px left of
	    * it and the strip is shown up to it.
	    */
	   public int volumeX;
	   public int volumeY;
	   public String pressPrompt;
	   public boolean exitDialogShown;
	   public boolean aboutShown;
	   public String aboutText;
	   /**
	    * Index into soundNames, largeIcons and the /<n>.mp3 resources, from 0 to 18.
	    */
	   public int selectedSound;
	   /**
	    * y where the current press in the about dialog started; pointerDragged compares the drag
	    * position against it.
	    */
	   public int dragStartY;
	   public int dragY;
	   /**
	    * Lets one drag scroll the about text by only one line until the pointer is released.
	    */
	   public boolean dragAllowed;
	   /**
	    * Characters in font-cell order with a space prepended at index 0; an index here selects
	    * both the glyph cell and the entries of charWidths and charAdvances.
	    */
	   public static char[] charMap;
	   public int widthPad;
	   /**
	    * Pen advance per charMap index for the 16 px fonts, used by measureText and drawText.
	    */
	   public int[] charWidths;
	   public int altWidthPad;
	   public int advancePad;
	   /**
	    * Pen advance per charMap index for the timer font, each including advancePad.
	    */
	   public int[] charAdvances;
	   /**
	    * Font cell size, overwritten by every drawText call (16 or 26) and read by drawWrappedText
	    * to estimate word widths.
	    */
	   private int cellWidth;
	   private int cellHeight;
	   /**
	    * Width of the last string measured in drawText.
	    */
	   public int textWidth;
	   public String bannerUrl;
	   public Image bannerImage;
	   /**
	    * First visible line of the about text; pointerDragged moves it by one and drawWrappedText
	    * clamps it to the text length. Being static, it is shared by every instance.
	    */
	   public static int scrollIndex;
	   /**
	    * Per-line settings that drawWrappedText sets before each drawText call: anchor, x and font
	    * colour (1 for the colour font, 2 for the green font).
	    */
	   public int textAlign;
	   public int textX;
	   public int lineHeight;
	   public int textStyle;
	   /**
	    * Layout size every coordinate in this class is written for; nothing scales it to
	    * screenWidth or screenHeight.
	    */
	   public int logicalWidth;
	   public int logicalHeight;
	    
	  /**
	   * Sets the layout and font tables, switches to full screen, then loads images and banner
	   * before starting the repaint thread, so the first paint finds the images loaded.
	   */
	  public PokeDogCanvas(Buttonapp midlet) {
	        soundProgress = 0;
	        font = null;
	        colorFont = null;
	        greenFont = null;
	        timerFont = null;
	        startButton = null;
	        cancelButton = null;
	        background = null;
	        infoButton = null;
	        exitButton = null;
	        soundPlayCount = 0;
	        // Read before setFullScreenMode(true), so these hold the canvas size at this point;
	        // they are used only to clear the background in drawMainScreen.
	        screenWidth = getWidth();
	        screenHeight = getHeight();
	        // Nineteen names, one per icon pair and sound file, indexed by selectedSound.
	        soundNames = new String[] { "Labrador Barking", "Hovawart", "Boxer", "Giant Schnauzer", "Large Dog Whinning", "Big hound dog barking", "Chihuahua", "Dog Howl", "Pomeranian", "Rottweiler barks", "Lots of dogs barking", "Singing Dog", "Terrier", "Australian Dingo", "Dachshund", "Wild Dog Growl", "Dog Growl", "African Wild dogs", "Barking dogs at night" };
	        pageIndex = 0;
	        volumeX = 180;
	        volumeY = 509;
	        pressPrompt = "Press Anywhere on Screen to continue";
	        exitDialogShown = false;
	        aboutShown = false;
	        // In drawWrappedText's markup, '^^' yields an empty line, since the second '^' ends a
	        // line that holds no words.
	        aboutText = "~About^^Poke A Dog ^v# ^Oct.2010^Acme Mobile Inc.^(c) Acme Mobile Inc. 2010. ^All Rights Reserved.^Developed by Team^Nimbus.^support@^acmemobile.example^www.acmemobile.example^^~CREDITS^^~CEO^Daniel Brooks^~COO^Laura Mills^~STUDIO HEAD^Peter Hale^~PROJECT MANAGER^Simon Reed ^~LEAD DEVELOPER^Oliver Grant^~ART LEAD^Henry Walsh^~ARTISTS^Martin Cole^~GAME DESIGNER^Ryan Foster^~QA LEAD^Thomas Lane^~QUALITY ASSURANCE^Adam Price^~SOUND^Neil Stone^~SPECIAL THANKS^Mark Dunn";
	        selectedSound = 0;
	        dragStartY = 0;
	        dragY = 0;
	        dragAllowed = true;
	        widthPad = 3;
	        // Every glyph width includes widthPad 3 as the gap between letters. The order of
	        // entries follows charMap.
	        charWidths = new int[] { 6 + widthPad, 3 + widthPad, 5 + widthPad, 9 + widthPad, 7 + widthPad, 8 + widthPad, 7 + widthPad, 3 + widthPad, 4 + widthPad, 4 + widthPad, 7 + widthPad, 7 + widthPad, 4 + widthPad, 5 + widthPad, 3 + widthPad, 7 + widthPad, 6 + widthPad, 4 + widthPad, 6 + widthPad, 6 + widthPad, 7 + widthPad, 6 + widthPad, 7 + widthPad, 6 + widthPad, 6 + widthPad, 7 + widthPad, 3 + widthPad, 3 + widthPad, 6 + widthPad, 5 + widthPad, 6 + widthPad, 6 + widthPad, 9 + widthPad, 8 + widthPad, 9 + widthPad, 8 + widthPad, 7 + widthPad, 8 + widthPad, 5 + widthPad, 8 + widthPad, 9 + widthPad, 2 + widthPad, 5 + widthPad, 6 + widthPad, 7 + widthPad, 9 + widthPad, 7 + widthPad, 9 + widthPad, 6 + widthPad, 9 + widthPad, 8 + widthPad, 8 + widthPad, 7 + widthPad, 7 + widthPad, 7 + widthPad, 11 + widthPad, 7 + widthPad, 7 + widthPad, 6 + widthPad, 5 + widthPad, 7 + widthPad, 5 + widthPad, 7 + widthPad, 4 + widthPad, 6 + widthPad, 7 + widthPad, 9 + widthPad, 7 + widthPad, 6 + widthPad, 4 + widthPad, 7 + widthPad, 9 + widthPad, 7 + widthPad, 6 + widthPad, 7 + widthPad, 9 + widthPad, 7 + widthPad, 6 + widthPad, 7 + widthPad, 3 + widthPad, 6 + widthPad, 7 + widthPad, 4 + widthPad, 6 + widthPad };
	        altWidthPad = 2;
	        final int[] altCharWidths = new int[] { 6 + altWidthPad, 3 + altWidthPad, 5 + altWidthPad, 9 + altWidthPad, 7 + altWidthPad, 8 + altWidthPad, 7 + altWidthPad, 3 + altWidthPad, 4 + altWidthPad, 4 + altWidthPad, 7 + altWidthPad, 7 + altWidthPad, 4 + altWidthPad, 5 + altWidthPad, 3 + altWidthPad, 7 + altWidthPad, 6 + altWidthPad, 4 + altWidthPad, 6 + altWidthPad, 6 + altWidthPad, 7 + altWidthPad, 6 + altWidthPad, 7 + altWidthPad, 6 + altWidthPad, 6 + altWidthPad, 7 + altWidthPad, 3 + altWidthPad, 3 + altWidthPad, 6 + altWidthPad, 5 + altWidthPad, 6 + altWidthPad, 6 + altWidthPad, 9 + altWidthPad, 7 + altWidthPad, 6 + altWidthPad, 8 + altWidthPad, 7 + altWidthPad, 8 + altWidthPad, 5 + altWidthPad, 8 + altWidthPad, 7 + altWidthPad, 5 + altWidthPad, 5 + altWidthPad, 6 + altWidthPad, 4 + altWidthPad, 9 + altWidthPad, 7 + altWidthPad, 9 + altWidthPad, 6 + altWidthPad, 9 + altWidthPad, 6 + altWidthPad, 6 + altWidthPad, 7 + altWidthPad, 7 + altWidthPad, 7 + altWidthPad, 13 + altWidthPad, 7 + altWidthPad, 7 + altWidthPad, 6 + altWidthPad, 5 + altWidthPad, 7 + altWidthPad, 5 + altWidthPad, 7 + altWidthPad, 4 + altWidthPad, 6 + altWidthPad, 7 + altWidthPad, 9 + altWidthPad, 7 + altWidthPad, 6 + altWidthPad, 4 + altWidthPad, 7 + altWidthPad, 9 + altWidthPad, 7 + altWidthPad, 6 + altWidthPad, 7 + altWidthPad, 9 + altWidthPad, 7 + altWidthPad, 6 + altWidthPad, 7 + altWidthPad, 3 + altWidthPad, 6 + altWidthPad, 7 + altWidthPad, 4 + altWidthPad, 6 + altWidthPad };
	        // The timer font's wider 26 px cells get a larger gap of 7.
	        advancePad = 7;
	        charAdvances = new int[] { 5 + advancePad, 3 + advancePad, 5 + advancePad, 9 + advancePad, 7 + advancePad, 8 + advancePad, 7 + advancePad, 3 + advancePad, 4 + advancePad, 4 + advancePad, 7 + advancePad, 7 + advancePad, 4 + advancePad, 5 + advancePad, 3 + advancePad, 7 + advancePad, 8 + advancePad, 0 + advancePad, 8 + advancePad, 6 + advancePad, 7 + advancePad, 8 + advancePad, 8 + advancePad, 6 + advancePad, 8 + advancePad, 8 + advancePad, 3 + advancePad, 3 + advancePad, 6 + advancePad, 5 + advancePad, 6 + advancePad, 6 + advancePad, 9 + advancePad, 10 + advancePad, 8 + advancePad, 8 + advancePad, 8 + advancePad, 6 + advancePad, 5 + advancePad, 10 + advancePad, 9 + advancePad, 2 + advancePad, 5 + advancePad, 8 + advancePad, 5 + advancePad, 11 + advancePad, 7 + advancePad, 11 + advancePad, 6 + advancePad, 9 + advancePad, 8 + advancePad, 8 + advancePad, 7 + advancePad, 9 + advancePad, 7 + advancePad, 14 + advancePad, 8 + advancePad, 7 + advancePad, 6 + advancePad, 5 + advancePad, 7 + advancePad, 5 + advancePad, 7 + advancePad, 4 + advancePad, 6 + advancePad, 7 + advancePad, 9 + advancePad, 7 + advancePad, 6 + advancePad, 4 + advancePad, 7 + advancePad, 9 + advancePad, 7 + advancePad, 6 + advancePad, 7 + advancePad, 9 + advancePad, 7 + advancePad, 6 + advancePad, 7 + advancePad, 3 + advancePad, 6 + advancePad, 7 + advancePad, 4 + advancePad, 6 + advancePad };
	        cellWidth = 16;
	        cellHeight = 16;
	        // 20 is Graphics.LEFT | Graphics.TOP; drawText treats 17 (HCENTER | TOP) as centred
	        // and 24 (RIGHT | TOP) as right-aligned.
	        textAlign = 20;
	        textX = 35;
	        lineHeight = 25;
	        textStyle = 0;
	        logicalWidth = 360;
	        logicalHeight = 640;
	        setFullScreenMode(true);
	       PokeDogCanvas.midlet = midlet;
	       PokeDogCanvas.instance = this;
	        this.loadImages();
	        this.loadBanner();
	        // The thread runs run(), so repainting starts only once images and banner are loaded.
	        this.thread = new Thread(this);
	        this.thread.start();
	    }
	    
	    /**
	     * Called from hideNotify; any exception from the state query or stop is ignored.
	     */
	    private final void stopSound() {
	        try {
	            // Only a playing player is stopped.
	            if (this.player != null && this.player.getState() == Player.STARTED) {
	                this.player.stop();
	            }
	        }
	        catch (Exception ex) {}
	    }
	    
	    /**
	     * Plays /<soundId>.mp3; for example selectedSound 4 plays /4.mp3.
	     */
	    private final void playSound(final int soundId) {
	        ++this.soundPlayCount;
	        try {
	            try {
	                // The previous player is released and closed first, so only one holds the
	                // audio resources; a failure here is ignored and a new player is still
	                // created.
	                if (this.player != null) {
	                    this.player.deallocate();
	                    this.player.close();
	                    this.player = null;
	                }
	            }
	            catch (Exception ex2) {}
	            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + soundId + ".mp3"), "audio/mpeg");
	            this.player.realize();
	            // The control is taken after realize and the level set before prefetch and start,
	            // so playback begins at volumeLevel.
	            PokeDogCanvas.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
	            if (PokeDogCanvas.volumeControl != null) {
	                PokeDogCanvas.volumeControl.setLevel(PokeDogCanvas.volumeLevel);
	            }
	            this.player.prefetch();
	            this.player.start();
	            // Counts 3, 6, 9 and so on schedule a banner refresh.
	            if (this.soundPlayCount % 3 == 0) {
	                this.refreshBanner();
	            }
	        }
	        catch (Exception ex) {
	            System.out.println("Exception at Play Sound" + ex);
	        }
	    }
	    
	    /**
	     * Loads each image only if its field is still null, so a second call loads only what is
	     * missing. All loads share one try, so the first failure skips every later image and
	     * loadCharMap, leaving charMap null.
	     */
	    private final void loadImages() {
	        try {
	            if (this.cloud == null) {
	                this.cloud = Image.createImage("/cloud.png");
	            }
	            if (this.colorFont == null) {
	                this.colorFont = Image.createImage("/colorFont.png");
	            }
	            if (this.font == null) {
	                this.font = Image.createImage("/font.png");
	            }
	            if (this.greenFont == null) {
	                this.greenFont = Image.createImage("/GreenFont.png");
	            }
	            if (this.title == null) {
	                this.title = Image.createImage("/Title.png");
	            }
	            if (this.timerFont == null) {
	                this.timerFont = Image.createImage("/timerFont.png");
	            }
	            if (this.startButton == null) {
	                this.startButton = Image.createImage("/Start.png");
	            }
	            if (this.cancelButton == null) {
	                this.cancelButton = Image.createImage("/Cancel.png");
	            }
	            // Nineteen large and nineteen small icons, /large0.png to /large18.png and
	            // /small0.png to /small18.png, one per entry of soundNames.
	            if (this.largeIcons == null) {
	                this.largeIcons = new Image[19];
	                for (int i = 0; i < 19; ++i) {
	                    this.largeIcons[i] = Image.createImage("/large" + i + ".png");
	                }
	            }
	            if (this.smallIcons == null) {
	                this.smallIcons = new Image[19];
	                for (int j = 0; j < 19; ++j) {
	                    this.smallIcons[j] = Image.createImage("/small" + j + ".png");
	                }
	            }
	            if (this.background == null) {
	                this.background = Image.createImage("/BG.png");
	            }
	            if (this.volumeButton == null) {
	                this.volumeButton = Image.createImage("/volumebutton.png");
	            }
	            if (this.textBackground == null) {
	                this.textBackground = Image.createImage("/textbg.png");
	            }
	            if (this.volumeStrip == null) {
	                this.volumeStrip = Image.createImage("/volumestrep.png");
	            }
	            if (this.icon == null) {
	                this.icon = Image.createImage("/icon.png");
	            }
	            if (this.infoButton == null) {
	                this.infoButton = Image.createImage("/info.png");
	            }
	            if (this.exitButton == null) {
	                this.exitButton = Image.createImage("/exit.png");
	            }
	            if (this.leftArrow == null) {
	                this.leftArrow = Image.createImage("/left.png");
	            }
	            if (this.rightArrow == null) {
	                this.rightArrow = Image.createImage("/right.png");
	            }
	            loadCharMap();
	        }
	        catch (Exception ex) {
	            System.out.println("Exception at Load Images" + ex);
	        }
	    }
	    
	    public final void run() {
	        try {
	            // serviceRepaints blocks until paint returns, so each pass is one frame. The loop
	            // runs until stopped becomes non-zero or an exception ends it.
	            while (PokeDogCanvas.stopped == 0) {
	                this.repaint();
	                this.serviceRepaints();
	            }
	        }
	        catch (Exception ex) {}
	    }
	    
	    /**
	     * States other than 0 and 1 leave the frame undrawn.
	     */
	    public final void paint(final Graphics graphics) {
	        switch (this.screenState) {
	            case 0: {
	                this.drawTitleScreen(graphics);
	                break;
	            }
	            case 1: {
	                this.drawMainScreen(graphics);
	                return;
	            }
	            default: {}
	        }
	    }
	    
	    /**
	     * Draws the title image and the press prompt as centred, wrapped text from y 588, up to 7
	     * lines.
	     */
	    private final void drawTitleScreen(final Graphics graphics) {
	        graphics.drawImage(this.title, 0, 0, Graphics.LEFT | Graphics.TOP);
	        this.drawWrappedText(graphics, this.pressPrompt, this.logicalWidth + 100, 7, 588, 17);
	    }
	    
	    /**
	     * Draws back to front: black fill, background, banner, corner buttons, icon strip, volume,
	     * selected icon and name, then any open dialog on top.
	     */
	    private final void drawMainScreen(final Graphics graphics) {
	        graphics.setColor(0);
	        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
	        graphics.drawImage(this.background, 0, 0, Graphics.LEFT | Graphics.TOP);
	        if (this.bannerImage != null) {
	            graphics.drawImage(this.bannerImage, 15, 580, Graphics.LEFT | Graphics.TOP);
	        }
	        // The corner buttons are hidden while a dialog is open, matching pointerPressed, which
	        // reacts to them only when no dialog is open.
	        if (!this.exitDialogShown && !this.aboutShown) {
	            graphics.drawImage(this.infoButton, 0, 0, Graphics.LEFT | Graphics.TOP);
	            graphics.drawImage(this.exitButton, this.logicalWidth - this.infoButton.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
	        }
	        graphics.drawImage(this.cloud, 12, 54, Graphics.LEFT | Graphics.TOP);
	        // Shows icons pageIndex to pageIndex + 3; at the maximum pageIndex 15 this ends at
	        // icon 18.
	        for (int i = 0; i < 4; ++i) {
	            graphics.drawImage(this.smallIcons[this.pageIndex + i], 55 + i * 65, 68, Graphics.LEFT | Graphics.TOP);
	        }
	        // Arrows appear only where paging is possible: the left arrow raises pageIndex up to
	        // 15, the right arrow lowers it down to 0.
	        if (this.pageIndex < 15) {
	            graphics.drawImage(this.leftArrow, 12, 72, Graphics.LEFT | Graphics.TOP);
	        }
	        if (this.pageIndex > 0) {
	            graphics.drawImage(this.rightArrow, 324, 72, Graphics.LEFT | Graphics.TOP);
	        }
	        // the strip is clipped up to the knob to show the current volume
	        graphics.setClip(72, 519, this.volumeX - 70, 15);
	        // Example: volumeX 180 shows 110 px of the strip, x 72 to 182; the clip is reset to
	        // the full layout before the knob is drawn.
	        graphics.drawImage(this.volumeStrip, 72, 519, Graphics.LEFT | Graphics.TOP);
	        graphics.setClip(0, 0, this.logicalWidth, this.logicalHeight);
	        graphics.drawImage(this.volumeButton, this.volumeX - 15, this.volumeY, Graphics.LEFT | Graphics.TOP);
	        graphics.drawImage(this.largeIcons[this.selectedSound], 49, 272, Graphics.LEFT | Graphics.TOP);
	        // The name is drawn in the 26 px timer font, centred at x 145 (half of 360 minus 35).
	        this.drawText(graphics, this.soundNames[this.selectedSound], (this.logicalWidth >> 1) - 35, 245, 17, 0, 1);
	        if (this.exitDialogShown) {
	            this.drawExitDialog(graphics);
	        }
	        else if (this.aboutShown) {
	            this.drawAboutDialog(graphics);
	        }
	    }
	    
	    /**
	     * The buttons sit where pointerPressed tests for them: x 10 to 70 cancels and x above 255
	     * exits, both for y 505 to 570.
	     */
	    private final void drawExitDialog(final Graphics graphics) {
	        graphics.drawImage(this.textBackground, 26, 62, Graphics.LEFT | Graphics.TOP);
	        this.drawText(graphics, "Do you want ", 180, 220, 17, 1, 0);
	        this.drawText(graphics, "to really Exit?", 180, 240, 17, 1, 0);
	        graphics.drawImage(this.cancelButton, 30, 525, Graphics.LEFT | Graphics.TOP);
	        graphics.drawImage(this.startButton, 270, 525, Graphics.LEFT | Graphics.TOP);
	    }
	    
	    /**
	     * Shows up to 7 lines from y 120 starting at scrollIndex; the close button is hit-tested
	     * in pointerPressed at x 125 to 195, y 370 to 415.
	     */
	    private final void drawAboutDialog(final Graphics graphics) {
	        graphics.drawImage(this.textBackground, 26, 62, Graphics.LEFT | Graphics.TOP);
	        this.drawWrappedText(graphics, this.aboutText, this.logicalWidth + 100, 7, 120, 17);
	        graphics.drawImage(this.startButton, 155, 375, Graphics.LEFT | Graphics.TOP);
	    }
	    
	    /**
	     * Hit-tests in layout coordinates. With a dialog open only its buttons react; otherwise
	     * regions are tried in order and the first match wins. A tap at (40, 100) selects the
	     * first visible icon, though it also lies in the left arrow area.
	     */
	    public final void pointerPressed(final int x, final int y) {
	        System.out.println("X==>" + x + " Y==>" + y);
	        // In the about dialog the press records the drag origin for pointerDragged.
	        if (this.aboutShown) {
	            this.dragY = y;
	            this.dragStartY = y;
	        }
	        else if (x > 10 && x < 310 && y > 55 && y < 130) {
	            this.dragAllowed = true;
	        }
	        // No else follows, so the tap that leaves the title screen is also handled as a
	        // main-screen tap below; a tap at y 300 there also plays the selected sound.
	        if (this.screenState == 0) {
	            this.screenState = 1;
	        }
	        if (this.screenState == 1) {
	            if (this.exitDialogShown) {
	                if (x > 10 && x < 70 && y > 505 && y < 570) {
	                    this.exitDialogShown = false;
	                    this.refreshBanner();
	                }
	                else if (x > 255 && y > 505 && y < 570) {
	                    this.exitDialogShown = false;
	                    PokeDogCanvas.midlet.destroyApp(true);
	                }
	            }
	            else if (this.aboutShown) {
	                if (x > 125 && x < 195 && y > 370 && y < 415) {
	                    this.aboutShown = false;
	                }
	            }
	            else {
	                // Tapping the banner opens bannerUrl through platformRequest. This check
	                // stands apart from the regions below, but none of them reaches y 580.
	                if (this.bannerImage != null && x > 15 && x < 15 + this.bannerImage.getWidth() && y > 580 && y < 580 + this.bannerImage.getHeight()) {
	                    try {
	                        PokeDogCanvas.midlet.platformRequest(this.bannerUrl);
	                    }
	                    catch (Exception ex) {}
	                }
	                // The four icon columns map to pageIndex + 0 to + 3; the small gaps between
	                // the ranges select nothing.
	                if (x > 38 && x < 107 && y > 55 && y < 130) {
	                    this.selectedSound = this.pageIndex;
	                }
	                else if (x > 109 && x < 167 && y > 55 && y < 130) {
	                    this.selectedSound = this.pageIndex + 1;
	                }
	                else if (x > 173 && x < 235 && y > 55 && y < 130) {
	                    this.selectedSound = this.pageIndex + 2;
	                }
	                else if (x > 239 && x < 304 && y > 55 && y < 130) {
	                    this.selectedSound = this.pageIndex + 3;
	                }
	                else if (y > 200 && y < 450) {
	                    this.playSound(this.selectedSound);
	                }
	                else if (y > 500 && y < 540 && x > 72 && x < 287) {
	                    this.volumeX = x;
	                    this.setVolumeFromX(this.volumeX);
	                }
	                else if (x > 280 && x < 360 && y > 0 && y < 80) {
	                    this.exitDialogShown = true;
	                }
	                else if (x > 0 && x < 80 && y > 0 && y < 80) {
	                    this.aboutShown = true;
	                    PokeDogCanvas.scrollIndex = 0;
	                }
	                else if (x > 0 && y > 63 && x < 48 && y < 116) {
	                    // The left arrow moves towards higher icon indices.
	                    ++this.pageIndex;
	                    if (this.pageIndex > 15) {
	                        this.pageIndex = 15;
	                    }
	                }
	                else if (x > 316 && y > 63 && x < 360 && y < 116) {
	                    --this.pageIndex;
	                    if (this.pageIndex < 0) {
	                        this.pageIndex = 0;
	                    }
	                }
	            }
	            this.repaint();
	        }
	    }
	    
	    /**
	     * Maps the strip from x 72 (0) towards 287 (100) by integer division: x 180 gives 108 *
	     * 100 / 215 = 50, and x 286 gives 99.
	     */
	    public final void setVolumeFromX(final int x) {
	        PokeDogCanvas.volumeLevel = (x - 72) * 100 / 215;
	    }
	    
	    /**
	     * Re-enables the one-line scroll step for the next drag.
	     */
	    public final void pointerReleased(final int x, final int y) {
	        this.dragAllowed = true;
	        super.pointerReleased(x, y);
	    }
	    
	    /**
	     * In the about dialog a drag of 5 px or more from the press point scrolls one line.
	     * Pressed at y 200, moving to 195 increments scrollIndex and moving to 205 decrements it.
	     * dragAllowed then blocks further steps until release, and drawWrappedText clamps the
	     * result.
	     */
	    public final void pointerDragged(final int x, final int y) {
	        if (this.aboutShown) {
	            if (x > 10 && x < 310 && y > 80 && y < 400 && this.dragAllowed) {
	                this.dragY = y;
	                if (this.dragY <= this.dragStartY - 5) {
	                    ++PokeDogCanvas.scrollIndex;
	                    this.dragAllowed = false;
	                }
	                else if (this.dragY >= this.dragStartY + 5) {
	                    --PokeDogCanvas.scrollIndex;
	                    this.dragAllowed = false;
	                }
	            }
	        }
	        else if (y > 500 && y < 612 && x > 72 && x < 287 && !this.exitDialogShown) {
	            this.volumeX = x;
	            this.setVolumeFromX(this.volumeX);
	        }
	        this.repaint();
	    }
	    
	    // mode 2 returns the raw bytes, mode 1 the trimmed text, any other mode the text split into lines
	    public static final Object readResource(final String path, final int mode) {
	        final InputStream resourceAsStream = PokeDogCanvas.instance.getClass().getResourceAsStream(path);
	        int bytesRead = 0;
	        int chunkCount = 0;
	        final byte[][] chunks = new byte[128][];
	        do {
	            try {
	                chunks[chunkCount] = new byte[512];
	                bytesRead = resourceAsStream.read(chunks[chunkCount]);
	                if (bytesRead < 0) {
	                    bytesRead = 0;
	                }
	                ++chunkCount;
	                if (bytesRead < 512) {
	                    throw new Exception("last cycle");
	                }
	            }
	            catch (Exception ex) {
	                break;
	            }
	        } while (bytesRead > 0);
	        try {
	            resourceAsStream.close();
	        }
	        catch (Exception ex) {}
	        // Every chunk but the last is full, so the size is 512 per full chunk plus bytesRead
	        // from the last one.
	        final byte[] data = new byte[512 * (chunkCount - 1) + bytesRead];
	        for (int i = 0; i < chunkCount - 1; ++i) {
	            System.arraycopy(chunks[i], 0, data, i * 512, 512);
	        }
	        System.arraycopy(chunks[chunkCount - 1], 0, data, (chunkCount - 1) * 512, bytesRead);
	        if (mode == 2) {
	            return data;
	        }
	        // Bytes are decoded with the platform default encoding and trimmed, so leading and
	        // trailing blank lines are dropped.
	        String text = new String(data).trim();
	        if (mode == 1) {
	            return text;
	        }
	        final int length = text.length();
	        // One line more than the number of newline characters; each line is trimmed, which
	        // also removes a carriage return before the newline.
	        int lineCount = 1;
	        for (int i = 0; i < length; ++i) {
	            if (text.charAt(i) == '\n') {
	                ++lineCount;
	            }
	        }
	        final String[] lines = new String[lineCount];
	        int lineIndex = 0;
	        while (text.length() > 0) {
	            final int indexOf = text.indexOf("\n");
	            if (indexOf >= 0) {
	                lines[lineIndex] = text.substring(0, indexOf).trim();
	                text = text.substring(indexOf + 1);
	            }
	            else {
	                lines[lineIndex] = text.trim();
	                text = "";
	            }
	            ++lineIndex;
	        }
	        return lines;
	    }
	    
	    /**
	     * The leading space makes index 0 a space; findCharIndex also returns 0 for characters not
	     * in the map, so they take the space's cell and width.
	     */
	    public static final void loadCharMap() {
	        PokeDogCanvas.charMap = (" " + readResource("/codepage.txt", 1)).toCharArray();
	        System.out.println("character mapper loaded : " + PokeDogCanvas.charMap.length + " bytes");
	    }
	    
	    /**
	     * Linear search returning the first match; loadCharMap must have run first, since charMap
	     * is null before it.
	     */
	    public static final int findCharIndex(final char c) {
	        for (int i = 0; i < PokeDogCanvas.charMap.length; ++i) {
	            if (c == PokeDogCanvas.charMap[i]) {
	                return i;
	            }
	        }
	        return 0;
	    }
	    
	    /**
	     * style is not used; the width comes from charWidths at the character's map index.
	     */
	    public final int charWidth(final char c, final int style) {
	        final int charIndex = findCharIndex(c);
	        return this.charWidths[charIndex];
	    }
	    
	    /**
	     * Upper-cases first, as drawText does, and sums charWidths, so centring in drawText uses
	     * the 16 px font widths even for timer-font text.
	     */
	    public final int measureText(final String text, final int style) {
	        int width = 0;
	        final char[] charArray = text.toUpperCase().toCharArray();
	        for (int i = 0; i < charArray.length; ++i) {
	            width += this.charWidth(charArray[i], style);
	        }
	        return width;
	    }
	    
	    /**
	     * Advance for the timer font, taken from charAdvances.
	     */
	    public final int charSpacing(final char c, final int style) {
	        final int charIndex = findCharIndex(c);
	        return this.charAdvances[charIndex];
	    }
	    
	    // draws text from a 13-column bitmap font; fontSize 0 uses 16px cells, otherwise the 26px timer font
	    private final void drawText(final Graphics graphics, final String text, int x, int y, final int anchor, final int fontColor, final int fontSize) {
	        try {
	            int rowOffset = 0;
	            if (fontSize == 0) {
	                this.cellWidth = 16;
	                this.cellHeight = 16;
	            }
	            else {
	                this.cellWidth = 26;
	                this.cellHeight = 26;
	            }
	            this.textWidth = this.measureText(text, 0);
	            int style = 0;
	            // x moves left by all of the measured width for 24 and half of it for 17; any
	            // other anchor draws from x.
	            if (anchor == 24) {
	                x -= this.textWidth;
	            }
	            else if (anchor == 17) {
	                x -= this.textWidth / 2;
	            }
	            // Lower-case letters are looked up as capitals.
	            final char[] charArray = text.toUpperCase().toCharArray();
	            int penX = 0;
	            for (int i = 0; i < text.length(); ++i) {
	                final char c = charArray[i];
	                final int charIndex = findCharIndex(c);
	                graphics.setClip(x + penX, y, this.cellWidth, this.cellHeight);
	                if (fontSize == 0) {
	                    // fontColor 0 uses font, 1 colorFont, and any other value greenFont.
	                    if (fontColor == 0) {
	                        graphics.drawImage(this.font, x + penX - charIndex % 13 * this.cellWidth, y - rowOffset - charIndex / 13 * this.cellHeight, Graphics.LEFT | Graphics.TOP);
	                    }
	                    else if (fontColor == 1) {
	                        graphics.drawImage(this.colorFont, x + penX - charIndex % 13 * this.cellWidth, y - rowOffset - charIndex / 13 * this.cellHeight, Graphics.LEFT | Graphics.TOP);
	                    }
	                    else {
	                        graphics.drawImage(this.greenFont, x + penX - charIndex % 13 * this.cellWidth, y - rowOffset - charIndex / 13 * this.cellHeight, Graphics.LEFT | Graphics.TOP);
	                    }
	                    penX += this.charWidth(c, style);
	                }
	                else {
	                    graphics.drawImage(this.timerFont, x + penX - charIndex % 13 * this.cellWidth, y - rowOffset - charIndex / 13 * this.cellHeight, Graphics.LEFT | Graphics.TOP);
	                    penX += this.charSpacing(c, style);
	                }
	            }
	            // Resets the clip to the canvas size, so callers that need another clip must set
	            // it again.
	            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
	        }
	        catch (Exception ex) {
	            System.out.println("Exception in drawstring " + ex);
	        }
	    }
	    
	    /**
	     * Asks BannerAds for banner_1.png and its link, which drawMainScreen and pointerPressed
	     * use, and also requests banner_2.png without keeping its results here.
	     */
	    public final void loadBanner() {
	        try {
	            this.bannerImage = BannerAds.loadBannerImage("banner_1.png", 10000);
	            this.bannerUrl = BannerAds.getBannerUrl("banner_1.png");
	            BannerAds.loadBannerImage("banner_2.png", 10000);
	            BannerAds.getBannerUrl("banner_2.png");
	        }
	        catch (Exception ex) {
	            System.out.println("error creating image" + ex);
	        }
	    }
	    
	    /**
	     * Schedules one BannerAds.start call 500 ms later on a new Timer, after a further 100 ms
	     * sleep, so the caller's thread does not wait for it.
	     */
	    private final void refreshBanner() {
	        try {
	            final Timer timer = new Timer();
	            timer.schedule(new TimerTask() {
	                public final void run() {
	                    try {
	                        Thread.sleep(100L);
	                        BannerAds.start(soundProgress * 100 / 225, soundProgress, 1);
	                    }
	                    catch (Throwable t) {
	                        System.out.println("Error in IASDK.start " + t);
	                    }
	                    // ends this timer's thread, which runs no other task
	                    timer.cancel();
	                }
	            }, 500L);
	        }
	        catch (Exception ex) {}
	    }
	    
	    // '^' forces a line break, a leading '~' marks a heading line and '#' is replaced by the MIDlet version in the about text
	    public final void drawWrappedText(final Graphics graphics, final String text, final int width, final int maxLines, final int top, final int align) {
	        this.lineHeight = 25;
	        this.textStyle = 1;
	        final int lastLine = maxLines - 1;
	        // Callers pass logicalWidth + 100 = 460, giving a wrap width of 520.
	        final int wrapWidth = width + 60;
	        int lineIndex = -1;
	        final char[] charArray = text.toCharArray();
	        final int length = text.length();
	        // Room for the estimated line count plus 50 spare; the 36-character prompt gives 36 *
	        // 16 / 520 + 50 = 51.
	        final int[] lineBreaks = new int[length * this.cellWidth / wrapWidth + 50];
	        final int[] lineWidths = new int[lineBreaks.length - 1];
	        lineBreaks[0] = -1;
	        int wordWidth = 0;
	        for (int i = 0; i < length; ++i) {
	            if (charArray[i] != ' ' && charArray[i] != '^') {
	                wordWidth += this.cellWidth + 1;
	            }
	            // With 16 px cells each letter counts 17 px, and a word joins the line if line
	            // width + word + 8 stays within 520. In the title prompt "continue" would bring
	            // the line to 599, so the prompt becomes "Press Anywhere on Screen to" and
	            // "continue".
	            if (i == length - 1 || charArray[i] == ' ' || charArray[i] == '^') {
	                if (lineIndex == -1 || lineWidths[lineIndex] + wordWidth + 8 > wrapWidth) {
	                    ++lineIndex;
	                }
	                else {
	                    lineWidths[lineIndex] += this.cellWidth;
	                }
	                lineWidths[lineIndex] += wordWidth;
	                // Overwritten by every word on the same line, so it ends at that line's last
	                // delimiter; at the end of the text it is the length, so substring keeps the
	                // final character.
	                lineBreaks[lineIndex + 1] = ((i == length - 1) ? (i + 1) : i);
	                wordWidth = 0;
	                // After a '^' the next word starts a new line; a second '^' straight after
	                // closes that line empty.
	                if (charArray[i] == '^') {
	                    charArray[i] = ' ';
	                    ++lineIndex;
	                    this.textStyle = 1;
	                }
	            }
	        }
	        final StringBuffer sb = new StringBuffer(0);
	        if (PokeDogCanvas.scrollIndex < 0) {
	            PokeDogCanvas.scrollIndex = 0;
	        }
	        if (lineIndex >= lastLine) {
	            if (PokeDogCanvas.scrollIndex >= lineIndex - lastLine) {
	                PokeDogCanvas.scrollIndex = lineIndex - lastLine;
	            }
	        }
	        else {
	            PokeDogCanvas.scrollIndex = 0;
	        }
	        this.textAlign = 20;
	        // Draws rows scrollIndex to scrollIndex + lastLine, skipping indices past the last
	        // line, each 25 px below the previous and the first 10 px below top.
	        for (int j = PokeDogCanvas.scrollIndex; j <= PokeDogCanvas.scrollIndex + lastLine; ++j) {
	            if (align == -1) {
	                this.textAlign = 20;
	                this.textX = 6;
	            }
	            if (align == 17) {
	                this.textAlign = 17;
	                this.textX = this.logicalWidth >> 1;
	            }
	            if (align == 20) {
	                this.textAlign = 20;
	                this.textX = 6;
	            }
	            if (j < lineIndex + 1 && j > -1) {
	                sb.setLength(0);
	                sb.insert(0, text.substring(lineBreaks[j] + 1, lineBreaks[j + 1]));
	                if (sb.length() > 0) {
	                    // A heading line uses greenFont (style 2) and other lines colorFont (1).
	                    // Only align -1 strips the '~' and centres the line; with 17 or 20 the '~'
	                    // stays in the drawn string.
	                    if (sb.charAt(0) == '~') {
	                        this.textStyle = 2;
	                        if (align == -1) {
	                            sb.deleteCharAt(0);
	                            this.textAlign = 17;
	                            this.textX = this.logicalWidth >> 1;
	                        }
	                        if (align == 17) {
	                            this.textAlign = 17;
	                            this.textX = this.logicalWidth >> 1;
	                        }
	                        if (align == 20) {
	                            this.textAlign = 20;
	                            this.textX = 6;
	                        }
	                    }
	                    else {
	                        this.textStyle = 1;
	                    }
	                    // The first '#' is removed and the version is appended at the end of the
	                    // line, not at the '#' position, and only while the about dialog is shown.
	                    if (this.aboutShown) {
	                        final int index = sb.toString().indexOf('#');
	                        if (index > -1) {
	                            sb.deleteCharAt(index);
	                            sb.append(PokeDogCanvas.midlet.getAppProperty("MIDlet-Version"));
	                        }
	                    }
	                }
	                this.drawText(graphics, sb.toString(), this.textX, top + (j - PokeDogCanvas.scrollIndex) * this.lineHeight + 10, this.textAlign, this.textStyle, 0);
	            }
	        }
	        graphics.setColor(0xFFFFFF);
	        // The arrows, centred at x 180, show when lines lie above (scrollIndex > 0) or below
	        // the view.
	        this.drawScrollArrows(graphics, this.logicalWidth >> 1, 325, PokeDogCanvas.scrollIndex > 0, PokeDogCanvas.scrollIndex < lineIndex - lastLine);
	    }
	    
	    /**
	     * Draws each arrow as five horizontal lines that shrink by one pixel on each side, 10 px
	     * wide at the base and 2 px at the tip: the down arrow on rows y to y + 4, the up arrow 10
	     * px higher with its tip on top.
	     */
	    public final void drawScrollArrows(final Graphics graphics, final int x, int y, final boolean canScrollUp, final boolean canScrollDown) {
	        graphics.setColor(0xFFFFFF);
	        graphics.setClip(0, 0, this.logicalWidth, this.logicalHeight);
	        if (canScrollDown) {
	            graphics.drawLine(x, y, x + 9, y);
	            graphics.drawLine(x + 1, y + 1, x + 1 + 9 - 2, y + 1);
	            graphics.drawLine(x + 2, y + 2, x + 2 + 9 - 4, y + 2);
	            graphics.drawLine(x + 3, y + 3, x + 3 + 9 - 6, y + 3);
	            graphics.drawLine(x + 4, y + 4, x + 4 + 9 - 8, y + 4);
	        }
	        y -= 10;
	        if (canScrollUp) {
	            graphics.drawLine(x, y + 4, x + 9, y + 4);
	            graphics.drawLine(x + 1, y + 3, x + 1 + 9 - 2, y + 3);
	            graphics.drawLine(x + 2, y + 2, x + 2 + 9 - 4, y + 2);
	            graphics.drawLine(x + 3, y + 1, x + 3 + 9 - 6, y + 1);
	            graphics.drawLine(x + 4, y, x + 4 + 9 - 8, y);
	        }
	    }
	    
	    /**
	     * MIDP calls this when the canvas leaves the screen; playback stops, but the player is not
	     * closed.
	     */
	    public final void hideNotify() {
	        this.stopSound();
	    }
	    
	   
}
