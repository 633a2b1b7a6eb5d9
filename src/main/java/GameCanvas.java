/*
 * Runs a full-screen MIDP canvas with three screens: an offer screen whose text and icon are
 * fetched over HTTP, a main screen with a scrolling list of sounds, and a message shown when the
 * width is not 240. The constructor reads saved counters from a record store, loads images and the
 * glyph map, then starts a thread that opens the offer connection and keeps asking for repaints
 * until exitRequested becomes nonzero. paint reconciles currentScreen with defaultScreen and the
 * width, then draws. Key, touch and drag handlers only change fields such as the show* flags,
 * soundIndex and the countdown values, and the next paint acts on them. All text goes through
 * drawText, which cuts glyphs out of bitmap font sheets using indices from charMap.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas, where all rendering and input handling occurs.
 */

public final class GameCanvas extends Canvas implements Runnable
{

    /**
     * Values for currentScreen and defaultScreen; paint switches on them.
     */
    private static final int CURT_SCRN_MAIN_SCRN = 0;
    private static final int CURT_SCRN_AD_SCRN = 1;
    private static final int CURT_SCRN_UNSUPPORTED_SCREEN = 2;
    /**
     * ALIGN_LEFT is only a selector understood by drawWrappedText. The other two equal the MIDP
     * Graphics anchors TOP|HCENTER (16+1) and TOP|LEFT (16+4), so they can go straight to
     * drawImage as well as to drawText.
     */
    private static final int ALIGN_LEFT = -1;
    private static final int ALIGN_CENTER = 17;
    private static final int ALIGN_TOP_LEFT = 20;

    /**
     * These start as the size at construction and are refreshed whenever sizeChanged or paint
     * switches screens.
     */
    public int screenWidth = getWidth(), screenHeight = getHeight();
    /**
     * Starting at -1 makes the first paint see a mismatch with defaultScreen, so that paint picks
     * the real screen from the width.
     */
    public int currentScreen = -1;
    /**
     * The offer screen comes first. The right soft key on it sets this to the main screen, and the
     * next paint then switches currentScreen.
     */
    public int defaultScreen = CURT_SCRN_AD_SCRN;
    /**
     * Use counts for the alert and timer features. keyPressed and pointerPressed open the buy
     * screen instead once a count passes 3. persistState stores both.
     */
    public int alertCount = 0, bombCount = 0;
    /**
     * instance is set in the constructor before loadImages, because readResource calls
     * instance.getClass() to reach resources. midlet supplies app properties, platformRequest and
     * destroyApp.
     */
    public static GameCanvas instance;
    public static Burp midlet;
    public int score = 0;
    /**
     * Raised by each startSound call, before playback is tried. Every third call schedules a score
     * report.
     */
    public int soundCounter = 0;
    /**
     * Only one Player is kept. startSound closes the old one before it makes a new one.
     */
    public Player player;
    public Image overlayImage = null, sensorImage = null;
    public Image[] numberImages = null;
    public Image fontImage = null, colorFontImage = null, greenFontImage = null, timerFontImage = null;
    public Image startImage = null, cancelImage = null;
    public Image bgImage = null;
    public Image infoImage = null, exitImage = null;
    public Image offerBgImage = null, todaysOfferImage = null, offerButtonImage = null, offerLabelImage = null, goImage = null, skipImage = null, offerExitImage = null;
    /**
     * Set by hideNotify and cleared by showNotify. The key-driven sound starts and the
     * countdown-end sound skip playback while it is true.
     */
    public boolean paused = false;
    /**
     * run keeps repainting only while this is 0.
     */
    public static int exitRequested = 0;
    public Thread gameThread;
    /**
     * Each '^' forces a line break in drawWrappedText.
     */
    public String unsupportedMessage = "Game does not^support this^mode. Kindly^slide back^to resume.";
    /**
     * adLoaded latches once an offer icon exists. demoAdShown latches once the 10-second wait
     * gives up; it stops further fetching and lets keys act. adConnectionOpened keeps the icon
     * connection from being opened more than once.
     */
    public boolean adLoaded = false, demoAdShown = false, adConnectionOpened = false;
    /**
     * Fields parsed out of the tilde-separated offer text in drawAdScreen. gameOviLink is also
     * overwritten with the demo link when the demo is shown.
     */
    public String gameName = "", iconUrl = "", gameDescription = "", gameOviLink = "", gameUpdateFlag = "";
    public Image adImage = null;
    public HttpConnection adConnection = null;
    public DataInputStream dis = null;
    public ByteArrayOutputStream bos = null;
    /**
     * The single space means nothing has been read. The parser skips its work while adText still
     * equals it.
     */
    public String adText = " ";
    /**
     * Zero until the offer screen first paints without an offer. After that it marks the start of
     * the 10-second wait.
     */
    public long waitStartTime = 0;
    /**
     * The list shows three consecutive entries starting at soundIndex. The blank entries pad the
     * top and bottom so the first and last names can sit in the middle row.
     */
    public String[] soundNames = {"", "Blush A Crush", "Breathless", "Chick Magnet", "Chirpy Chirp", "Chocolate",
            "Cupid Kiss", "Glue Stick Kiss", "I Love You Kiss", "Lemon Twist", "OMG!", "Serve it Cold", "Tick Tok Kiss",
            "Tickle Me", "Typewriter Kiss", "Yummy Gummy", "", "", ""};
    /**
     * Index of the top visible row. Scrolling keeps it between 0 and soundCount - 5; with 19 names
     * that is 0..14. startSound plays "/" + soundIndex + ".mp3".
     */
    public int soundIndex = 0;
    /**
     * Animation frame. It counts up to 19 while animating and rests there afterwards. paint shows
     * numberImages[frameCounter] below 8 and the sensor image on multiples of 3.
     */
    public int frameCounter = 1;
    /**
     * Added to the y of every list row, which shifts the whole list down.
     */
    public int textOffset = 10;
    public boolean showBuyScreen = false, showExitScreen = false, showInfoScreen = false;
    /**
     * In drawWrappedText, a '~' at the start of a line makes it a heading drawn in the other font,
     * and each '^' forces a new line.
     */
    public String aboutText = "~About ^Kiss & Tell^v 1.1.1 ^MAY 2010^Acme Mobile Co. ^(c) Acme Mobile Co. ^ 2010. ^All Rights Reserved. Developed by Team^Nova. ^support@acmemobile.^example^www.acmemobile.example^^~CREDITS^~CEO^Alex Doe^~COO^Sam Roe^~STUDIO HEAD^Pat Lee^~PRODUCER^Chris Poe^~PROJECT MANAGER^Jordan Fox ^~LEAD DEVELOPER^Taylor Kim^~ART LEAD^Morgan Ray^~ARTISTS^Casey Low^Jamie Ash^Drew Park^~GAME DESIGNER^Robin Hart^~QA LEAD^Quinn Vale^~QUALITY ASSURANCE^Riley Stone^~SOUND^Avery Cole^~SPECIAL THANKS^Jesse Lane^Blake Moss";
    /**
     * Countdown state: minutes, seconds and tenths. updateTimer counts tenths down from 9 and
     * borrows from seconds, then from minutes.
     */
    private int minutes = 0, seconds = 30, tenths = 9;
    /**
     * lastTickMillis starts at 0, so the first updateTimer call always ticks.
     */
    private long nowMillis, lastTickMillis;
    /**
     * The zero that updateTimer compares against. It is reset at the top of each call.
     */
    private byte timerZero = 0;
    /**
     * showKissAlert runs the short countdown. When that countdown ends it is swapped for
     * showShakeScreen, which waits for any key or touch to play the sound.
     */
    public boolean showKissAlert = false, showShakeScreen = false;
    public String sensorDescription = "Cheer up your loved ones with a Kiss and tell them how much you love them or simply fly a kiss to someone anonymous to get flirty. Activate the sensor and watch people blush away to glory.";
    public boolean showTimerSetup = false, showCancelScreen = false;
    public Image upArrowImage = null, downArrowImage = null;
    public String kissDescription = "Kiss a day makes Someone<s day. Set the timer for your kiss and make people feel special. Mix it along with a big smile and the results will be fascinating.";
    /**
     * The left and right keys keep these two as opposites. adjustMinutes true means up/down step
     * the seconds, carrying into minutes. minuteSelected true moves the red highlight to the
     * minute arrows.
     */
    private boolean minuteSelected = false, adjustMinutes = true;
    public boolean animating = false;
    /**
     * -22 marks a buy screen opened by the pound key, so cancelling it moves on to the exit
     * question. -100 is the neutral value that every buy-screen key resets it to.
     */
    public int bfv_code = -100;
    /**
     * Sent as the lastad parameter of the offer request. It is persisted in the record store so
     * the next launch sends the last offer seen.
     */
    public String lastAdId = "0";
    /**
     * pointerY is the y of the last press inside the list band. pointerY1 is the latest drag y,
     * compared against it with a 5-pixel threshold.
     */
    public int pointerY = 0, pointerY1 = 0;
    /**
     * Cleared after one drag step and set again on release, so one drag gesture moves the list or
     * text by at most one step.
     */
    public boolean dragReady = true;
    public int soundCount = soundNames.length;
    public static char[] charMap;
    /**
     * Advance in pixels for fontType 2, indexed by charIndex. Each entry is a base glyph width
     * plus normal_width_increase.
     */
    public int normal_width_increase = 4;
    public int[] charWidth = {5 + normal_width_increase, 3 + normal_width_increase, 5 + normal_width_increase, 9 + normal_width_increase, 7 + normal_width_increase, 8 + normal_width_increase, 0 + normal_width_increase, 3 + normal_width_increase, 0 + normal_width_increase, 4 + normal_width_increase, 7 + normal_width_increase,
        7 + normal_width_increase, 4 + normal_width_increase, 5 + normal_width_increase, 0 + normal_width_increase, 7 + normal_width_increase, 6 + normal_width_increase, 4 + normal_width_increase, 6 + normal_width_increase, 6 + normal_width_increase, 7 + normal_width_increase, 6 + normal_width_increase, 7 + normal_width_increase,
        6 + normal_width_increase, 6 + normal_width_increase, 7 + normal_width_increase, 3 + normal_width_increase, 3 + normal_width_increase, 6 + normal_width_increase, 5 + normal_width_increase, 6 + normal_width_increase, 6 + normal_width_increase, 9 + normal_width_increase, 5 + normal_width_increase,
        6 + normal_width_increase, 5 + normal_width_increase, 7 + normal_width_increase, 3 + normal_width_increase, 3 + normal_width_increase, 6 + normal_width_increase, 7 + normal_width_increase, 0 + normal_width_increase, 1 + normal_width_increase, 5 + normal_width_increase, 4 + normal_width_increase, 7 + normal_width_increase,
        7 + normal_width_increase, 6 + normal_width_increase, 6 + normal_width_increase, 9 + normal_width_increase, 6 + normal_width_increase, 3 + normal_width_increase, 6 + normal_width_increase, 5 + normal_width_increase, 7 + normal_width_increase, 8 + normal_width_increase, 7 + normal_width_increase,
        4 + normal_width_increase, 6 + normal_width_increase, 5 + normal_width_increase, 7 + normal_width_increase, 5 + normal_width_increase, 7 + normal_width_increase, 4 + normal_width_increase, 6 + normal_width_increase, 7 + normal_width_increase, 9 + normal_width_increase, 7 + normal_width_increase,
        6 + normal_width_increase, 4 + normal_width_increase, 7 + normal_width_increase, 9 + normal_width_increase, 7 + normal_width_increase, 6 + normal_width_increase, 7 + normal_width_increase, 9 + normal_width_increase, 7 + normal_width_increase, 6 + normal_width_increase, 7 + normal_width_increase,
        3 + normal_width_increase, 6 + normal_width_increase, 7 + normal_width_increase, 4 + normal_width_increase, 6 + normal_width_increase};
    /**
     * The same scheme for the timer font (fontType 1), with 26 added to each base width.
     */
    public int normal_width_increase_wide = 26;
    public int[] wideCharWidth = {5 + normal_width_increase_wide, 3 + normal_width_increase_wide, 5 + normal_width_increase_wide, 9 + normal_width_increase_wide, 7 + normal_width_increase_wide, 8 + normal_width_increase_wide, 7 + normal_width_increase_wide, 3 + normal_width_increase_wide, 4 + normal_width_increase_wide, 4 + normal_width_increase_wide,
        7 + normal_width_increase_wide, 7 + normal_width_increase_wide, 4 + normal_width_increase_wide, 5 + normal_width_increase_wide, 3 + normal_width_increase_wide, 7 + normal_width_increase_wide, 8 + normal_width_increase_wide, 0 + normal_width_increase_wide, 8 + normal_width_increase_wide, 6 + normal_width_increase_wide, 7 + normal_width_increase_wide,
        8 + normal_width_increase_wide, 8 + normal_width_increase_wide, 6 + normal_width_increase_wide, 8 + normal_width_increase_wide, 8 + normal_width_increase_wide, 3 + normal_width_increase_wide, 3 + normal_width_increase_wide, 6 + normal_width_increase_wide, 5 + normal_width_increase_wide, 6 + normal_width_increase_wide, 6 + normal_width_increase_wide,
        9 + normal_width_increase_wide, 7 + normal_width_increase_wide, 6 + normal_width_increase_wide, 6 + normal_width_increase_wide, 7 + normal_width_increase_wide, 6 + normal_width_increase_wide, 5 + normal_width_increase_wide, 8 + normal_width_increase_wide, 7 + normal_width_increase_wide, 0 + normal_width_increase_wide, 5 + normal_width_increase_wide,
        6 + normal_width_increase_wide, 6 + normal_width_increase_wide, 9 + normal_width_increase_wide, 7 + normal_width_increase_wide, 9 + normal_width_increase_wide, 6 + normal_width_increase_wide, 9 + normal_width_increase_wide, 6 + normal_width_increase_wide, 6 + normal_width_increase_wide,
        7 + normal_width_increase_wide, 7 + normal_width_increase_wide, 7 + normal_width_increase_wide, 7 + normal_width_increase_wide, 7 + normal_width_increase_wide, 7 + normal_width_increase_wide, 6 + normal_width_increase_wide, 5 + normal_width_increase_wide,
        7 + normal_width_increase_wide, 5 + normal_width_increase_wide, 7 + normal_width_increase_wide, 4 + normal_width_increase_wide, 6 + normal_width_increase_wide, 7 + normal_width_increase_wide, 9 + normal_width_increase_wide, 7 + normal_width_increase_wide, 6 + normal_width_increase_wide, 4 + normal_width_increase_wide,
        7 + normal_width_increase_wide, 9 + normal_width_increase_wide, 7 + normal_width_increase_wide, 6 + normal_width_increase_wide, 7 + normal_width_increase_wide, 9 + normal_width_increase_wide,
        7 + normal_width_increase_wide, 6 + normal_width_increase_wide, 7 + normal_width_increase_wide, 3 + normal_width_increase_wide, 6 + normal_width_increase_wide, 7 + normal_width_increase_wide,
        4 + normal_width_increase_wide, 6 + normal_width_increase_wide};
    /**
     * Glyph cell size. Each drawText call overwrites it for its font type, and drawWrappedText
     * uses whatever cell width the last drawText left behind.
     */
    private int charW = 16, charH = 16;
    /**
     * Width measured by the last drawText call, always 9 px per character.
     */
    public int textWidth;
    /**
     * Shared by the info text and the offer description. Keys and drags change it, and
     * drawWrappedText clamps it to the lines that actually exist.
     */
    public static int scrollOffset = 0;
    /**
     * textX and textAnchor are written by drawWrappedText for each line. canvasWidth stays 240
     * until sizeChanged or paint sets it from the real width.
     */
    public int textAnchor = ALIGN_TOP_LEFT, textX = 20, lineSpacing = 15, colorMode = 0, canvasWidth = 240, canvasHeight = getHeight();

    /**
     * The order matters. Saved counters are read first. instance must be set before loadImages,
     * whose loadCharMap reads through instance. Images must be loaded before the thread starts
     * calling paint.
     */
    public GameCanvas(Burp m) {
        persistState((byte) 0);
        setFullScreenMode(true);
        midlet = m;
        instance = this;
        loadImages();

        // Declare the thread object.
        gameThread = new Thread(this);

        // Start the thread, which calls the run() method below.
        gameThread.start();
    }

    /**
     * Stops playback only when the player is running. A missing or already stopped player is left
     * as it is, and errors are ignored.
     */
    private void stopSound() {

        try {
            if (player != null && player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Closes any earlier player, builds one from the resource "/n.mp3" (for example n = 3 gives
     * "/3.mp3"), and walks it through realize, prefetch and start. Any failure only prints a
     * message. soundCounter is still raised, so failed attempts count toward the every-third score
     * report.
     */
    private void startSound(int n) {
        soundCounter++;
        try {
            try {
                if (player != null) {
                    player.deallocate();
                    player.close();
                    player = null;
                }
            } catch (Exception e) {
            }
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + n + ".mp3"), "audio/mpeg");
            player.realize();
            player.prefetch();
            player.start();
            // every third sound triggers a score report
            if (soundCounter % 3 == 0) {
                scheduleScoreReport();
            }
        } catch (Exception e) {
            System.out.println("Exception at Play Sound" + e);
        }
    }

    /**
     * Each image is loaded only while its field is null, so a second call fills only the gaps.
     * Everything sits in one try, so the first failing resource skips every later image and
     * loadCharMap.
     */
    private void loadImages() {
        try {
            if (overlayImage == null) {
                overlayImage = Image.createImage("/OVERLAY.png");
            }
            if (sensorImage == null) {
                sensorImage = Image.createImage("/sensor.png");
            }
            if (numberImages == null) {
                // Index i holds "/(i+1).png", so numberImages[0] is "/1.png" and numberImages[7]
                // is "/8.png".
                numberImages = new Image[8];
                for (int i = 0; i < 8; i++) {
                    numberImages[i] = Image.createImage("/" + (i + 1) + ".png");
                }
            }
            if (colorFontImage == null) {
                colorFontImage = Image.createImage("/colorFont.png");
            }
            if (fontImage == null) {
                fontImage = Image.createImage("/font.png");
            }
            if (greenFontImage == null) {
                greenFontImage = Image.createImage("/GreenFont.png");
            }
            if (timerFontImage == null) {
                timerFontImage = Image.createImage("/timerFont.png");
            }
            if (startImage == null) {
                startImage = Image.createImage("/Start.png");
            }
            if (cancelImage == null) {
                cancelImage = Image.createImage("/Cancel.png");
            }
            if (bgImage == null) {
                bgImage = Image.createImage("/BG.png");
            }
            if (infoImage == null) {
                infoImage = Image.createImage("/info.png");
            }
            if (exitImage == null) {
                exitImage = Image.createImage("/exit.png");
            }
            if (offerBgImage == null) {
                offerBgImage = Image.createImage("/GameOffer_BG.png");
            }
            if (todaysOfferImage == null) {
                todaysOfferImage = Image.createImage("/TodaysOffer.png");
            }
            if (offerButtonImage == null) {
                offerButtonImage = Image.createImage("/GameOffer_Button.png");
            }
            if (offerLabelImage == null) {
                offerLabelImage = Image.createImage("/GameOffer_Lable.png");
            }
            if (goImage == null) {
                goImage = Image.createImage("/Go.png");
            }
            if (skipImage == null) {
                skipImage = Image.createImage("/Skip.png");
            }
            if (offerExitImage == null) {
                offerExitImage = Image.createImage("/GameOffer_exit.png");
            }
            loadCharMap();
        } catch (Exception e) {
            System.out.println("Exception at Load Images" + e);
        }
    }

    /**
     * Entry point of gameThread. When the offer screen is the default and no connection exists
     * yet, it opens one; the HTTP request is only sent when drawAdScreen first asks for the
     * response code. It then loops on repaint and serviceRepaints with no sleep, so its pace comes
     * from how long painting takes.
     */
    public final void run() {
        try {
            if ((defaultScreen == CURT_SCRN_AD_SCRN) && (adConnection == null)) {
                try {
                    // The request URL is the GAME-NAME app property followed directly by
                    // "&appversion=<MIDlet-Version>&lastad=<lastAdId>". On a first run lastAdId is
                    // "0".
                    String adRequestUrl = midlet.getAppProperty("GAME-NAME") + "&appversion=" + midlet.getAppProperty("MIDlet-Version") + "&lastad=" + lastAdId;
                    System.out.println("name  " + adRequestUrl);
                    // If opening fails, adConnection stays null. drawAdScreen then skips fetching
                    // and falls back to the demo offer after its 10-second wait.
                    adConnection = (HttpConnection) Connector.open(adRequestUrl);
                } catch (Exception e) {
                    System.out.println("here we arrived");
                }
            }
            // Nothing in this loop yields control, so it repaints as fast as paint returns.
            while (exitRequested == 0) {
                repaint();
                serviceRepaints();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only a width of exactly 240 is supported; any other width shows the unsupported message. The
     * else-if test always holds at that point, so both branches refresh the cached sizes and
     * repaint at once.
     */
    public final void sizeChanged(int i, int j) {
        if (i != 240) {
            currentScreen = CURT_SCRN_UNSUPPORTED_SCREEN;
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            screenWidth = getWidth();
            screenHeight = getHeight();
        } else if (i == 240) {
            currentScreen = defaultScreen;
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            screenWidth = getWidth();
            screenHeight = getHeight();
        }
        repaint();
        serviceRepaints();

    }

    /**
     * This check does the actual screen switching. It runs whenever currentScreen differs from
     * defaultScreen, which covers the first paint, a return to width 240, and the offer screen's
     * right key setting defaultScreen to the main screen.
     */
    public final void paint(Graphics g) {
        if (defaultScreen != currentScreen) {
            if (getWidth() != 240) {
                currentScreen = CURT_SCRN_UNSUPPORTED_SCREEN;
                canvasWidth = getWidth();
                canvasHeight = getHeight();
                screenWidth = getWidth();
                screenHeight = getHeight();
            } else {
                currentScreen = defaultScreen;
                canvasWidth = getWidth();
                canvasHeight = getHeight();
                screenWidth = getWidth();
                screenHeight = getHeight();
            }
        }
        switch (currentScreen) {
            case CURT_SCRN_UNSUPPORTED_SCREEN:
                g.setColor(0xffffff);
                g.fillRect(0, 0, getWidth(), getHeight());
                // Wraps within the width minus 20, allows up to 150 lines starting at y 70, and
                // centers each line.
                drawWrappedText(g, unsupportedMessage, getWidth() - 20, 150, 70, ALIGN_CENTER);
                break;
            case CURT_SCRN_MAIN_SCRN:
                drawMainScreen(g);
                break;
            case CURT_SCRN_AD_SCRN:
                drawAdScreen(g);
                break;
        }
    }

    /**
     * Fetches and shows the offer inside paint, so the screen waits while the network reads run.
     * It reads the whole response, parses it, downloads the icon from iconUrl, and saves state
     * once the icon arrives. Fetching repeats on each paint until the icon loads or the demo
     * fallback has been shown.
     */
    private void drawAdScreen(Graphics g) {
        try {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(offerBgImage, 0, 0, ALIGN_TOP_LEFT);
            if (adImage == null && !demoAdShown && adConnection != null) {
                System.out.println("############# " + adConnection);
                try {
                    // Asking for the response code is what sends the request. The body is then
                    // copied one byte at a time into bos.
                    if (adConnection.getResponseCode() == HttpConnection.HTTP_OK) {
                        dis = adConnection.openDataInputStream();
                        bos = new ByteArrayOutputStream();
                        int read;
                        while ((read = dis.read()) != -1) {
                            bos.write(read);
                        }
                        // toString decodes the bytes with the platform default encoding.
                        adText = bos.toString();
                        System.out.println("here new link text " + adText);
                        bos.close();
                        adConnection.close();
                        dis.close();
                    }
                } catch (Exception e) {
                    System.out.println("33333333333  " + e);
                }
                // ad text fields: lastAd~name~iconUrl~description~storeLink~updateFlag~
                try {
                    // Each field runs up to the next '~', so the last field also needs a closing
                    // '~'. For "7~Puzzle Run~ICON~Fun game~LINK~0~": lastAdId "7", gameName
                    // "Puzzle Run", iconUrl "ICON", gameDescription "Fun game", gameOviLink
                    // "LINK", gameUpdateFlag "0". A missing '~' makes substring throw. The catch
                    // then keeps the fields parsed so far.
                    if (!adText.equals(" ")) {
                        lastAdId = adText.substring(0, adText.indexOf('~', 0));
                        System.out.println("lastAd  " + lastAdId);
                        int index = adText.indexOf('~');
                        System.out.println("index  " + index);
                        gameName = adText.substring(index + 1, adText.indexOf('~', index + 1));
                        System.out.println("gameName  " + gameName);
                        int index1 = adText.indexOf('~', index + 1);
                        iconUrl = adText.substring(index1 + 1, adText.indexOf('~', index1 + 1));
                        System.out.println("iconURL  " + iconUrl);
                        int index2 = adText.indexOf('~', index1 + 1);
                        gameDescription = adText.substring(index2 + 1, adText.indexOf('~', index2 + 1));
                        System.out.println("gameDesc  " + gameDescription);
                        int index3 = adText.indexOf('~', index2 + 1);
                        gameOviLink = adText.substring(index3 + 1, adText.indexOf('~', index3 + 1));
                        System.out.println("gameOVI  " + gameOviLink);
                        int index4 = adText.indexOf('~', index3 + 1);
                        gameUpdateFlag = adText.substring(index4 + 1, adText.indexOf('~', index4 + 1));
                        System.out.println("gameUpdate  " + gameUpdateFlag);
                        // An update flag of "1" swaps the heading image for Update.png. It also
                        // makes the right soft key save and close the app instead of skipping to
                        // the main screen.
                        if (gameUpdateFlag.equals("1")) {
                            try {
                                todaysOfferImage = Image.createImage("/Update.png");
                            } catch (Exception e) {
                            }
                        }
                        System.out.println("data  " + gameName + "  " + iconUrl + "  " + gameDescription + "  " + gameOviLink + "  " + gameUpdateFlag);
                    }
                } catch (Exception e) {
                    System.out.println("ZZZZZzzz  " + e);
                }
                try {
                    // The icon request reuses the adConnection field. The flag keeps later paints
                    // from opening it again.
                    if (!adConnectionOpened) {
                        adConnection = (HttpConnection) Connector.open(iconUrl);
                        System.out.println("A3a3a3a3a3a3a3a3");
                        adConnectionOpened = true;
                    }
                    if (adConnection.getResponseCode() == HttpConnection.HTTP_OK) {
                        dis = adConnection.openDataInputStream();
                        if (dis != null) {
                            adImage = Image.createImage(dis);
                        }
                        adConnection.close();
                        dis.close();
                        // Saves the counters together with the new lastAdId as soon as an icon has
                        // loaded, so the next launch's request names this offer.
                        persistState((byte) 1);
                    }
                } catch (Exception e) {
                    System.out.println("XXXXXXxx " + e);
                }
            }
            // Once an icon exists the offer stays in loaded mode for the rest of the run.
            if (adImage != null && !adLoaded) {
                adLoaded = true;
            }
            if (adLoaded) {
                if (offerLabelImage != null) {
                    g.drawImage(offerLabelImage, 0, 0, ALIGN_TOP_LEFT);
                }
                if (todaysOfferImage != null) {
                    g.drawImage(todaysOfferImage, 18, 20, ALIGN_TOP_LEFT);
                }
                int nameOffset = 0;
                int wrapped = 0;
                if (gameName != null) {
                    // long names are split over several lines at the spaces
                    if (gameName.length() * 16 > screenWidth - 30 && gameName.indexOf(" ") != -1) {
                        int spaceIndex = gameName.indexOf(" ", 0);
                        drawText(g, gameName.substring(0, spaceIndex), (screenWidth >> 1) - 5, (screenHeight >> 3) + 25, ALIGN_CENTER, 2, 2);
                        int nextSpace;
                        if ((nextSpace = gameName.indexOf(" ", spaceIndex + 1)) != -1 && nextSpace < gameName.length()) {
                            int thirdSpace;
                            if ((thirdSpace = gameName.indexOf(" ", nextSpace + 1)) != -1) {
                                // Only the case of three or more spaces joins words two and three
                                // on the second line; everything after the third space goes on the
                                // last line.
                                drawText(g, gameName.substring(gameName.indexOf(" ", 0) + 1, thirdSpace), (screenWidth >> 1) - 5,
                                        (screenHeight >> 3) + 25 - 4 + 18, ALIGN_CENTER, 2, 2);
                                nextSpace = thirdSpace + 1;
                                wrapped = 1;
                            } else {
                                drawText(g, gameName.substring(gameName.indexOf(" ", 0) + 1, nextSpace), (screenWidth >> 1) - 5,
                                        (screenHeight >> 3) + 25 - 4 + 18, ALIGN_CENTER, 2, 2);
                                nextSpace++;
                                wrapped = 1;
                            }
                        } else {
                            // one space: the rest goes on the second line
                            nextSpace = spaceIndex + 1;
                            nameOffset = 14;
                        }
                        if (wrapped != 0) {
                            nameOffset = 27;
                        }
                        drawText(g, gameName.substring(nextSpace, gameName.length()), (screenWidth >> 1) - 5, (screenHeight >> 3) + 25 + nameOffset, ALIGN_CENTER, 2, 2);
                    } else {
                        drawText(g, gameName, (screenWidth >> 1) - 5, (screenHeight >> 3) + 25, ALIGN_CENTER, 2, 2);
                    }
                }
                if (adImage != null) {
                    // Centers the icon horizontally at a quarter of the height plus 10. nameOffset
                    // pushes it below the wrapped name lines.
                    g.drawImage(adImage, (screenWidth >> 1) - adImage.getWidth() / 2, (screenHeight >> 2) + 10 + nameOffset, ALIGN_TOP_LEFT);
                }
                if (gameDescription != null) {
                    // A height of 3 shows three lines at a time, starting at half the height plus
                    // 30. The scroll keys move through longer descriptions.
                    drawWrappedText(g, gameDescription, screenWidth - 20, 3, (screenHeight >> 1) + 30, ALIGN_CENTER);
                }
                if (offerButtonImage != null) {
                    g.drawImage(offerButtonImage, 10, screenHeight - offerButtonImage.getHeight() - 5, ALIGN_TOP_LEFT);
                }
                if (goImage != null) {
                    // The go label sits over the left button. Its y comes from offerButtonImage,
                    // so it relies on that image having loaded.
                    g.drawImage(goImage, 20, screenHeight - offerButtonImage.getHeight(), ALIGN_TOP_LEFT);
                }
                // The right button shows a skip label normally, and an exit label when the update
                // flag is "1". The two button heights differ by 5 px.
                if (gameUpdateFlag != null) {
                    if (!gameUpdateFlag.equals("1")) {
                        if (offerButtonImage != null) {
                            g.drawImage(offerButtonImage, screenWidth - offerButtonImage.getWidth() - 5, screenHeight - offerButtonImage.getHeight(), ALIGN_TOP_LEFT);
                        }
                        if (skipImage != null) {
                            g.drawImage(skipImage, screenWidth - offerButtonImage.getWidth(), screenHeight - offerButtonImage.getHeight() + 2, ALIGN_TOP_LEFT);
                        }
                    } else {
                        if (offerButtonImage != null) {
                            g.drawImage(offerButtonImage, screenWidth - offerButtonImage.getWidth() - 5, screenHeight - offerButtonImage.getHeight() - 5, ALIGN_TOP_LEFT);
                        }
                        if (offerExitImage != null) {
                            g.drawImage(offerExitImage, screenWidth - offerButtonImage.getWidth(), screenHeight - offerButtonImage.getHeight(), ALIGN_TOP_LEFT);
                        }
                    }
                }
            } else {
                // Starts the clock on the first paint without an offer. The clock is never reset,
                // so the fallback happens only once per run.
                if (waitStartTime <= 0) {
                    waitStartTime = System.currentTimeMillis();
                }
                // wait 10 seconds for the ad before falling back to the demo ad
                if (waitStartTime + 10000 > System.currentTimeMillis()) {
                    drawText(g, "Please wait", (screenWidth >> 1) - 10, screenHeight >> 1, ALIGN_CENTER, 2, 2);
                } else {
                    // After 10 s the demo text and link come from the Demo-Ad and Demo-Ad-Link app
                    // properties. Setting demoAdShown stops further fetch attempts and enables the
                    // offer-screen keys.
                    drawWrappedText(g, midlet.getAppProperty("Demo-Ad"), screenWidth - 80, 3, (screenHeight >> 1) + 20, ALIGN_CENTER);
                    gameOviLink = midlet.getAppProperty("Demo-Ad-Link");
                    demoAdShown = true;
                    if (offerButtonImage != null) {
                        g.drawImage(offerButtonImage, screenWidth - offerButtonImage.getWidth() - 5, screenHeight - offerButtonImage.getHeight(), ALIGN_TOP_LEFT);
                    }
                    if (skipImage != null) {
                        g.drawImage(skipImage, screenWidth - offerButtonImage.getWidth(), screenHeight - offerButtonImage.getHeight() + 2, ALIGN_TOP_LEFT);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Excep:  " + e);
        }
    }

    /**
     * Draws the background, the labels and the three list rows, advances the tap animation, and
     * then draws at most one overlay. The overlay checks run in a fixed order of priority: timer
     * setup, running countdown, alert countdown, exit question, info, buy. The two countdown
     * overlays also move their timer forward on every paint.
     */
    private void drawMainScreen(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(overlayImage, 0, 0, ALIGN_TOP_LEFT);
        drawText(g, "* INFO", 10, 240, ALIGN_TOP_LEFT, 2, 2);
        drawText(g, "\u00c4 EXIT", 175, 240, ALIGN_CENTER, 2, 2);
        // frameCounter rests at 1 at startup and at 19 after an animation. So the sensor image
        // only appears on frames 3, 6, ..., 18 while an animation runs.
        if (frameCounter % 3 == 0) {
            g.drawImage(sensorImage, 3, 72, ALIGN_TOP_LEFT);
        }
        for (int i = 0; i < 3; i++) {
            // The x estimate allows 4 px per character, and drawText then pulls it left by half
            // its own 9 px-per-character measure. "Chocolate" gives (240 - 36) / 2 = 102, and
            // drawText shifts it to 102 - 40 = 62.
            int nameXPos = (getWidth() - (soundNames[soundIndex + i].length() * 4)) / 2;
            // Rows sit at y 148, 173 and 198, plus textOffset minus its default of 10.
            drawText(g, soundNames[soundIndex + i], nameXPos, 80 + 58 + i * 25 + textOffset, ALIGN_CENTER, 2, 2);
        }

        // Each animated frame sleeps 50 ms inside paint. The counter is advanced before drawing,
        // so a run starting at 0 shows numberImages[1] to [7] and then keeps counting silently up
        // to 19.
        if (animating == true) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
            advanceAnimation();
            if (frameCounter < 8) {
                g.drawImage(numberImages[frameCounter], 74, 245, ALIGN_TOP_LEFT);
            }
        }
        if(showTimerSetup){
            drawTimerSetupScreen(g);
            return;
        }
        if (showCancelScreen == true) {
            drawTimerScreen(g);
            // The countdown only moves while this overlay is being painted. Reaching zero plays
            // the chosen sound and closes the overlay.
            updateTimer();
            return;
        }
        if (showKissAlert == true) {
            drawKissAlertScreen(g);
            // When the short alert countdown reaches zero, updateTimer swaps this overlay for the
            // shake screen instead of playing a sound.
            updateTimer();
            return;
        }
        if (showExitScreen) {
            drawExitScreen(g);
            return;
        }
        if (showInfoScreen) {
            drawInfoScreen(g);
            return;
        }
        if (showBuyScreen) {
            drawBuyScreen(g);
            return;
        }
    }

    /**
     * The cancel image on the left and the start image on the right stand for the left and right
     * soft keys and for the touch boxes in pointerPressed.
     */
    private void drawBuyScreen(Graphics g) {
        g.drawImage(bgImage, 10, 70, ALIGN_TOP_LEFT);
        drawText(g, "Buy full Version", (canvasWidth / 2), 120, ALIGN_CENTER, 1, 0);
        g.drawImage(cancelImage, 15, 220, ALIGN_TOP_LEFT);
        g.drawImage(startImage, 175, 220, ALIGN_TOP_LEFT);
    }

    private void drawExitScreen(Graphics g) {
        g.drawImage(bgImage, 10, 20, ALIGN_TOP_LEFT);
        drawText(g, "Do you want ", (canvasWidth / 2), 120, ALIGN_CENTER, 1, 0);
        drawText(g, "to really Exit?", (canvasWidth / 2), 140, ALIGN_CENTER, 1, 0);
        g.drawImage(cancelImage, 15, 220, ALIGN_TOP_LEFT);
        g.drawImage(startImage, 175, 220, ALIGN_TOP_LEFT);
    }

    private void drawInfoScreen(Graphics g) {
        g.drawImage(bgImage, 10, 20, ALIGN_TOP_LEFT);
        drawText(g, "INFO ", (canvasWidth / 2), 40, ALIGN_CENTER, 0, 0);
        drawWrappedText(g, aboutText, canvasWidth - 40, 5, 50, ALIGN_CENTER);
        g.drawImage(startImage, 93, 200, ALIGN_TOP_LEFT);
    }

    /**
     * A tick happens when more than 100 ms have passed since lastTickMillis. Ticks that leave
     * tenths above zero record the time. A tick that reaches zero borrows instead (seconds - 1 and
     * tenths 9, or minutes - 1 and 59.9) and does not record the time, so the next paint can tick
     * again straight away. At 0:00 with tenths reaching 0, the alert switches to the shake screen
     * or the countdown plays its sound.
     */
    private void updateTimer() {
        timerZero = 0;
        nowMillis = System.currentTimeMillis();
        if (nowMillis - lastTickMillis > 100) {
            System.out.println("timeAllotedInNanoSec==>" + tenths);
            tenths--;
            if (tenths <= timerZero) {
                if (tenths == timerZero) {
                    if (seconds == timerZero) {
                        if (minutes == timerZero) {
                            System.out.println("TIMER GOES TO ZERO");
                            // Returning here skips the sound: the alert only opens the shake
                            // screen, and the sound waits for the next key or touch there.
                            if (showKissAlert == true) {
                                showKissAlert = false;
                                showShakeScreen = true;
                                return;
                            }
                            if (paused == false) {
                                startSound(soundIndex);
                            }
                            showCancelScreen = false;
                            System.out.println("FART ON TIME SOUND PLAYING");
                        } else {
                            System.out.println("TIMER GOES TO 1 MINUTE MINUS");
                            minutes--;
                            seconds = 59;
                            tenths = 9;
                        }
                    } else {
                        seconds--;
                        tenths = 9;
                    }
                }
            } else {
                lastTickMillis = nowMillis;
            }
        }

    }

    /**
     * Wraps the description at canvasWidth + 180, which drawWrappedText widens by another 60 (480
     * at width 240), over up to 10 lines. Only the seconds are shown, prefixed with "0", which
     * suits the 5-second alert.
     */
    private void drawKissAlertScreen(Graphics g) {
        g.drawImage(bgImage, 10, 20, ALIGN_TOP_LEFT);
        int maxWordWidth = canvasWidth;
        maxWordWidth += 125 + 25;
        drawWrappedText(g, sensorDescription, maxWordWidth + 30, 10, 30, ALIGN_CENTER);
        drawText(g, "0" + seconds, 95, 175, ALIGN_TOP_LEFT, 0, 1);
        g.drawImage(cancelImage, 100, 220, ALIGN_TOP_LEFT);
    }

    /**
     * Minutes stay between 0 and 5, so one leading "0" always gives two digits. Seconds and tenths
     * get a "0" only below 10, so tenths 9 shows as "09".
     */
    private void drawTimerScreen(Graphics g) {
        g.drawImage(bgImage, 10, 20, ALIGN_TOP_LEFT);
        drawText(g, "0" + minutes, 30, 130, ALIGN_TOP_LEFT, 0, 1);
        drawText(g, ":", 78, 130, ALIGN_TOP_LEFT, 0, 1);
        // Keeps a negative value off the display, for example 0 seconds reduced by the
        // right-soft-key confirm.
        if (seconds < 0) {
            seconds = 0;
        }
        if (seconds < 10) {
            drawText(g, "0" + seconds, 100, 130, ALIGN_TOP_LEFT, 0, 1);
        } else {
            drawText(g, "" + seconds, 100, 130, ALIGN_TOP_LEFT, 0, 1);
        }
        drawText(g, ":", 148, 130, ALIGN_TOP_LEFT, 0, 1);
        if (tenths < 10) {
            drawText(g, "0" + tenths, 170, 130, ALIGN_TOP_LEFT, 0, 1);
        } else {
            drawText(g, "" + tenths, 170, 130, ALIGN_TOP_LEFT, 0, 1);
        }
        g.drawImage(cancelImage, 93, 220, ALIGN_TOP_LEFT);
    }

    /**
     * Loads the arrow images the first time this overlay is drawn, then shows the wrapped
     * description, the two values and four arrows. The red frames are drawn 1 px outside the
     * 25-pixel arrow images at x 70 (minutes) or x 150 (seconds), following minuteSelected.
     */
    private void drawTimerSetupScreen(Graphics g) {
        try {
            if (upArrowImage == null) {
                upArrowImage = Image.createImage("/UpArrow.png");
            }
            if (downArrowImage == null) {
                downArrowImage = Image.createImage("/DownArrow.png");
            }
        } catch (Exception e) {
        }
        g.drawImage(bgImage, 4, 20, ALIGN_TOP_LEFT);
        int maxWordWidth = canvasWidth;
        // canvasWidth + 225, plus 60 inside drawWrappedText, gives a wrap width of 525 at width
        // 240.
        maxWordWidth += 225;
        drawWrappedText(g, kissDescription, maxWordWidth, 10, 25, ALIGN_CENTER);
        g.drawImage(cancelImage, 15, 225, ALIGN_TOP_LEFT);
        g.drawImage(startImage, 175, 225, ALIGN_TOP_LEFT);

        drawText(g, "MINUTE", 60, 140, ALIGN_TOP_LEFT, 1, 0);
        drawText(g, "" + minutes, 70, 185, ALIGN_TOP_LEFT, 0, 1);
        drawText(g, "SECONDS", 140, 140, ALIGN_TOP_LEFT, 1, 0);
        if (seconds < 10) {
            drawText(g, "0" + seconds, 140, 185, ALIGN_TOP_LEFT, 0, 1);
        } else {
            drawText(g, "" + seconds, 140, 185, ALIGN_TOP_LEFT, 0, 1);
        }
        if (minuteSelected) {
            g.setColor(0xff0000);
            g.drawRect(69, 154, 26, 26);
            g.drawRect(69, 226, 26, 26);
        } else {
            g.setColor(0xff0000);
            g.drawRect(149, 154, 26, 26);
            g.drawRect(149, 226, 26, 26);
        }
        g.drawImage(upArrowImage, 70, 155, ALIGN_TOP_LEFT);
        g.drawImage(downArrowImage, 70, 227, ALIGN_TOP_LEFT);

        g.drawImage(upArrowImage, 150, 155, ALIGN_TOP_LEFT);
        g.drawImage(downArrowImage, 150, 227, ALIGN_TOP_LEFT);
    }

    /**
     * Called once per animated paint. At 19 it only clears animating, so the counter rests at 19.
     */
    private void advanceAnimation() {
        if (frameCounter < 19) {
            frameCounter++;
        } else {
            animating = false;
        }
    }

    /**
     * Key codes follow the code's own comments: -1/NUM2 up, -2/NUM8 down, -3/NUM4 and -4/NUM6
     * sideways, -5 middle, -6 left soft key, -7 right soft key. On the offer screen keys act only
     * once an icon or the demo text is showing. On the main screen the first open overlay takes
     * the key, and the base screen gets it only when none is open.
     */
    public final void keyPressed(int i) {
        if ((currentScreen == CURT_SCRN_AD_SCRN) && ((adLoaded == true) || (demoAdShown))){
            System.out.println("here we arrived  "+i);
            // Up and down scroll the description through scrollOffset. drawWrappedText clamps it
            // on the next paint.
            if ((i == -1) || (i == Canvas.KEY_NUM2 )){//UP
                scrollOffset--;
            } else if ((i == -2) || (i == Canvas.KEY_NUM8 )){//DOWN
                scrollOffset++;
            }else if((i == -6) && (demoAdShown == false)){//left if not a demo
                try{
                    // Opens the store link only for a real offer; in demo mode the left soft key
                    // does nothing.
                    midlet.platformRequest(gameOviLink);
                }catch(Exception e){}
            }else if(i == -7){//right
                // An update flag of "1" saves state and closes the app. Otherwise the right key
                // sets defaultScreen, and the next paint moves to the main screen.
                if (gameUpdateFlag.equals("1")){
                    persistState((byte)1);
                    midlet.destroyApp(true);
                }else if (!gameUpdateFlag.equals("1") || demoAdShown){//open main screen
                    defaultScreen = CURT_SCRN_MAIN_SCRN;
                }
            }
        }
        else if (currentScreen == CURT_SCRN_MAIN_SCRN) {
            if(showTimerSetup){
                if ((i == -1) || (i == Canvas.KEY_NUM2 )){
                    // In seconds mode up carries into minutes at 59, with minutes capped at 5, so
                    // 5:59 is the largest value. Down stops at 0:01 and borrows below 1, so 1:02
                    // goes to 1:01 and then straight to 0:59.
                    if (adjustMinutes) {
                        if (seconds != 59) {
                            seconds++;
                        } else if (minutes != 5) {
                            minutes = minutes + 1;
                            seconds = 0;
                        }
                    } else {
                        if (minutes != 5) {
                            minutes = minutes + 1;
                        }
                    }
                }else   if ((i == -2) || (i == Canvas.KEY_NUM8 )){//DOWN
                    if (adjustMinutes) {
                        if (seconds > 1) {
                            seconds--;
                        } else if (minutes != 0) {
                            minutes--;
                            seconds = 59;
                        }
                    } else {
                        if (minutes != 0) {
                            minutes--;
                        }
                    }
                }else   if ((i == -3) || (i == Canvas.KEY_NUM4 )){
                    // Left and right both toggle between minute and second editing.
                    if (adjustMinutes){
                        adjustMinutes = false;
                        minuteSelected = true;
                    }else{
                        adjustMinutes = true;
                        minuteSelected = false;
                    }
                }else   if ((i == -4) || (i == Canvas.KEY_NUM6 )){
                    if (adjustMinutes){
                        adjustMinutes = false;
                        minuteSelected = true;
                    }else{
                        adjustMinutes = true;
                        minuteSelected = false;
                    }
                }else if (i == -6) {//LEFT K => cancel
                    showTimerSetup = false;
                    showCancelScreen = false;
                } else if (i == -7) {//RIGHT K =>OK
                    showTimerSetup = false;
                    showCancelScreen = true;
                    // Confirming by key also takes one second off before the countdown starts; the
                    // touch confirm does not.
                    seconds--;
                }
            }else
            if (showShakeScreen) {
                if (paused == false) {
                    startSound(soundIndex);
                }
                showShakeScreen = false;
                System.out.println("FART SHAKE SOUND PLAYING");
            }
            else if((showCancelScreen) || (showKissAlert)){
                // A running countdown or alert is cancelled only with the middle key; other keys
                // are ignored.
                if (i == -5) {
                    showCancelScreen = false;
                    showKissAlert = false;
                    System.out.println("ALL CANCEL BUTTON PRESSED");
                }
            }else if(showExitScreen){
                if (i == -6) {//LEFT K => cancel
                    showExitScreen = false;
                } else if (i == -7) {//RIGHT K =>OK
                    showExitScreen = false;
                    persistState((byte) 1);
                    midlet.destroyApp(true);
                }
            } else if(showBuyScreen){//buy screen
                if (i == -6) {//LEFT K => cancel
                    System.out.println("after_BFV  " + bfv_code);
                    // A buy screen opened by the pound key leads on to the exit question when
                    // cancelled. One opened by an exhausted trial count simply closes.
                    if(bfv_code == -22){
                       showExitScreen = true;
                    }
                    bfv_code = -100;
                    showBuyScreen = false;
                } else if (i == -7) {//RIGHT K =>OK
                    bfv_code = -100;
                    showBuyScreen = false;
                    try{
                        // Opens the FullGame_URL app property when it is set. The buy screen
                        // closes either way.
                        String fullGameURL = midlet.getAppProperty("FullGame_URL");
                        if(fullGameURL != null){
                            midlet.platformRequest(fullGameURL);
                        }
                    }catch(Exception e){
                    }
                }
            } else if (showInfoScreen) {
                if (i == -1) {//up
                    scrollOffset--;
                } else if (i == -2) {//down
                    scrollOffset++;
                } else if (i == -5) {//Middle K
                    showInfoScreen = false;
                }
            } else {
                // Pound and star are tested separately from the chain below. They match none of
                // its branches, so only one action follows from a key.
                if (i == Canvas.KEY_POUND) {
                    System.out.println("EXIT BUTTON PRESSED");
                    showBuyScreen = true;
                    bfv_code = -22;
                } else if (i == Canvas.KEY_STAR) {
                    System.out.println("INFO BUTTON PRESSED");
                    showInfoScreen = true;
                    scrollOffset = 0;
                }
                if ((i == -2) || (i == Canvas.KEY_NUM8 )){
                    // Keeps soundIndex at or below soundCount - 5 so the three visible rows stay
                    // inside soundNames.
                    if (soundIndex < soundCount - 5) {
                        soundIndex = soundIndex + 1;
                    }
                } else if ((i == -1) || (i == Canvas.KEY_NUM2 )){//UP
                    if (soundIndex != 0) {
                        soundIndex = soundIndex - 1;
                    }
                } else if (i == -5) {//Middle K
                    // Restarts the animation from frame 0. paint advances it and draws it.
                    animating = true;
                    frameCounter = 0;
                    if (paused == false) {
                        startSound(soundIndex);
                    }
                } else if (i == -6) {//LEFT K
                    // Starts a 0:05.9 alert countdown for the first three uses; the fourth and
                    // later uses open the buy screen. The raised count only survives a restart
                    // through a later persistState(1).
                    minutes = 0;
                    seconds = 5;
                    tenths = 9;
                    alertCount++;
                    if(alertCount <= 3){
                        showKissAlert = true;
                    }
                    else{//open buy screen
                        showBuyScreen = true;
                    }
                    System.out.println("FART ALERT BUTTON PRESSED");
                } else if (i == -7) {//RIGHT K: open timer selection screen
                    // The first three uses open timer setup; later ones open the buy screen.
                    // Either way the countdown is reset to the 0:30.9 default.
                    bombCount++;
                    if (bombCount <= 3) {
                        showTimerSetup = true;
                    } else {
                        showBuyScreen = true;
                    }
                    minutes = 0;
                    seconds = 30;
                    tenths = 9;
                    System.out.println("FART BOMB BUTTON PRESSED");
                }
            }
        }
        // Asks for a repaint of every screen after each key, alongside the constant repainting in
        // run.
        repaint();
    }

    /**
     * Touch works only on the main screen, using fixed pixel boxes. A press inside the band x
     * 10..310, y 165..340 records the start y for pointerDragged. As with keys, the first open
     * overlay handles the touch.
     */
    public final void pointerPressed(int x, int y)
    {
        if (x > 10 && x < 310 && y > 165 && y < 340) {
            pointerY = y;
            pointerY1 = pointerY;
        }
        if (currentScreen == CURT_SCRN_MAIN_SCRN) {
            if(showTimerSetup){
                // The arrow boxes match the arrow images at x 70 and 150. Minute arrows step
                // minutes within 0..5; second arrows carry and borrow through 59, and unlike the
                // down key they can reach 0 seconds.
                if (x > 70 && x < 95 && y > 155 && y < 180) {
                    System.out.println("MIN UP");
                    if (minutes != 5) {
                        minutes = minutes + 1;
                    }
                } else if (x > 70 && x < 95 && y > 227 && y < 252) {
                    System.out.println("MIN DOWN");
                    if (minutes != 0) {
                        minutes--;
                    }
                } else if (x > 150 && x < 175 && y > 155 && y < 180) {
                    System.out.println("SEC UP");
                    if (seconds != 59) {
                        seconds++;
                    } else if (minutes != 5) {
                        minutes = minutes + 1;
                        seconds = 0;
                    }
                } else if (x > 150 && x < 175 && y > 227 && y < 252) {
                    System.out.println("SEC DOWN");
                    if (seconds != 0) {
                        seconds--;
                    } else if (minutes != 0) {
                        minutes--;
                        seconds = 59;
                    }
                } else if (x > 20 && x < 70 && y > 355 && y < 390) {
                    showTimerSetup = false;
                    showCancelScreen = false;
                } else if (x > 245 && x < 295 && y > 355 && y < 390) {
                    showTimerSetup = false;
                    showCancelScreen = true;
                }
            }else
            if (showShakeScreen) {
                // Any touch within 320 by 480 plays the sound and closes the shake screen.
                if (x > 0 && x < 320 && y > 0 && y < 480) {
                    startSound(soundIndex);
                    showShakeScreen = false;
                    System.out.println("FART SHAKE SOUND PLAYING");
                }
            }/*cancel alert screen*/ else if ((showCancelScreen) || (showKissAlert)) {
                if (x > 135 && x < 185 && y > 340 && y < 375) {
                    showCancelScreen = false;
                    showKissAlert = false;
                    System.out.println("ALL CANCEL BUTTON PRESSED");
                }
            }/*main screen*/ else {
                if (showExitScreen) {
                    if (x > 20 && x < 70 && y > 355 && y < 390) {
                        showExitScreen = false;
                    } else if (x > 245 && x < 295 && y > 355 && y < 390) {
                        persistState((byte) 1);
                        showExitScreen = false;
                        midlet.destroyApp(true);
                    }
                } else if (showInfoScreen) {
                    if (x > 135 && x < 185 && y > 340 && y < 375) {
                        showInfoScreen = false;
                    }
                } else if (showBuyScreen) {
                    if (x > 20 && x < 70 && y > 355 && y < 390) {
                        showBuyScreen = false;
                    } else if (x > 245 && x < 295 && y > 355 && y < 390) {
                        showBuyScreen = false;
                        try{
                            String fullGameURL = midlet.getAppProperty("FullGame_URL");
                            if(fullGameURL != null){
                                midlet.platformRequest(fullGameURL);
                            }
                        }catch(Exception e){
                        }
                    }
                } else if (x > 5 && x < 85 && y > 400 && y < 460) {//kiss alert
                    minutes = 0;
                    seconds = 5;
                    tenths = 9;
                    alertCount++;
                    if(alertCount <= 3){
                        showKissAlert = true;
                    }
                    else{
                        showBuyScreen = true;
                    }
                    System.out.println("FART SHAKE BUTTON PRESSED");
                } else if (x > 225 && x < 315 && y > 400 && y < 460) {//kiss timer
                    bombCount++;
                    if (bombCount <= 3) {
                        showTimerSetup = true;
                    } else {
                        showBuyScreen = true;
                    }
                    minutes = 0;
                    seconds = 30;
                    tenths = 9;
                    System.out.println("FART BOMB BUTTON PRESSED");
                } else if (x > 105 && x < 210 && y > 390 && y < 470) {//kiss now
                    System.out.println("FART NOW BUTTON PRESSED");
                    animating = true;
                    frameCounter = 0;
                    startSound(soundIndex);
                } else if (x > 280 && x < 320 && y > 0 && y < 30) {
                    System.out.println("EXIT BUTTON PRESSED");
                    showExitScreen = true;
                } else if (x > 0 && x < 35 && y > 0 && y < 30) {
                    System.out.println("INFO BUTTON PRESSED");
                    showInfoScreen = true;
                    scrollOffset = 0;
                }
            }
            repaint();
        }
    }

    /**
     * Keeps one record (id 1) in the store "a01": int bombCount, int alertCount, then lastAdId as
     * writeUTF (a 2-byte length followed by the text). Mode 0 reads it, or zeroes both counts when
     * the store is empty. Mode 1 adds or overwrites it. Any other mode only opens and closes the
     * store. The read order must match the write order. Counts 2 and 1 with id "7" take 4 + 4 + 2
     * + 1 = 11 bytes.
     */
    public final void persistState(byte mode) {
        RecordStore rs = null;
        String rsName = "a01";
        try {
            rs = RecordStore.openRecordStore(rsName, true);

            if (mode == 0) {//read
                if (rs.getNumRecords() > 0) {
                    byte[] data = rs.getRecord(1);
                    if (data != null) {
                        ByteArrayInputStream baInStream = new ByteArrayInputStream(data);
                        DataInputStream dataInputStream = new DataInputStream(baInStream);
                        bombCount = dataInputStream.readInt();
                        alertCount = dataInputStream.readInt();
                        lastAdId = dataInputStream.readUTF();
                        dataInputStream.close();
                        baInStream.close();
                        System.out.println("alertCounter  "+bombCount + "  "+alertCount);
                    }
                } else {
                    bombCount = 0;
                    alertCount = 0;
                }
            } else if (mode == 1) {//write to RMS
                ByteArrayOutputStream baOutStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(baOutStream);
                System.out.println("alertCounter @@ "+bombCount + "  "+alertCount);
                dataOutputStream.writeInt(bombCount);
                dataOutputStream.writeInt(alertCount);
                dataOutputStream.writeUTF(lastAdId);
                byte[] data = baOutStream.toByteArray();
                dataOutputStream.close();
                baOutStream.close();
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
            }
            rs.closeRecordStore();
        } catch (Exception rmsE) {
            System.out.println("Excep:  " + rmsE);
        }

    }

    /**
     * Re-arms dragging so the next drag gesture can take one more step.
     */
    public final void pointerReleased(int x, int y)
    {
        dragReady = true;
        super.pointerReleased(x, y);
    }

    /**
     * Each gesture moves at most one step, and only once the finger has moved 5 px from the press.
     * With a press at y 300, a drag to 295 or above counts as moving up; a drag to 305 or below
     * counts as moving down. Timer setup ignores drags entirely.
     */
    public final void pointerDragged(int x, int y) {
        if (showTimerSetup == true) {
            return;
        }
        if (showInfoScreen == true) {
            // On the info text, dragging up raises scrollOffset, bringing later lines into view.
            if (x > 10 && x < 310 && y > 80 && y < 400 && dragReady) {
                pointerY1 = y;
                if (pointerY1 <= pointerY - 5) {
                    scrollOffset++;
                    dragReady = false;
                    return;
                }
                if (pointerY1 >= pointerY + 5) {
                    scrollOffset--;
                    dragReady = false;
                    return;
                }
            }
        } else if (x > 10 && x < 310 && y > 195 && y < 375 && dragReady) {
            pointerY1 = y;
            if (pointerY1 <= pointerY - 5) {
                if (soundIndex < soundCount - 5) {
                    soundIndex = soundIndex + 1;
                }
                dragReady = false;
                return;
            }
            if (pointerY1 >= pointerY + 5) {
                if (soundIndex != 0) {
                    soundIndex = soundIndex - 1;
                }
                dragReady = false;
            }
        }
    }

    /**
     * Reads a resource in 512 byte blocks.
     * returnType 2 returns the bytes, 1 the trimmed text, anything else the text split into lines.
     */
    public static final Object readResource(String file, int returnType) {
        // Reads into up to 128 blocks of 512 bytes and stops at the first read shorter than a
        // block. An end-of-stream -1 counts as 0. A 1300-byte file read in full blocks ends with i
        // = 3 and ch = 276, so size = 1024 + 276.
        InputStream in = instance.getClass().getResourceAsStream(file);
        byte databuffer[][] = new byte[128][];
        byte bigbuffer[];
        int size = 0, i = 0, ch = 0;

        do {
            try {
                databuffer[i] = new byte[512];
                ch = Math.max(in.read(databuffer[i]), 0);
                i++;

                if (ch < 512) {
                    throw new Exception("last cycle");
                }
            } catch (Exception e) {
                // An exception, including running past the 128th block, ends the read. Past 65536
                // bytes the result is cut to the first 65536.
                break;
            }
        } while (ch > 0);
        try {
            in.close();
        } catch (Exception e) {
        }
        size = 512 * (i - 1) + ch;
        bigbuffer = new byte[size];
        for (int a = 0; a < i - 1; a++) {
            System.arraycopy(databuffer[a], 0, bigbuffer, a * 512, 512);
        }
        System.arraycopy(databuffer[i - 1], 0, bigbuffer, (i - 1) * 512, ch);
        if (returnType == 2) {
            return bigbuffer;
        }
        // Decodes with the platform default encoding and trims. The line split first counts '\n'
        // characters to size the array, then trims each piece so a trailing '\r' goes too.
        // "a\n\nb" gives "a", "" and "b".
        String content = new String(bigbuffer).trim();
        if (returnType == 1) {
            return content;
        }
        size = content.length();
        for (ch = 0, i = 1; ch < size; ch++) {
            if (content.charAt(ch) == '\n') {
                i++;
            }
        }
        String outarray[] = new String[i];
        for (i = 0, ch = 0; content.length() > 0; i++) {
            if ((ch = content.indexOf("\n")) >= 0) {
                outarray[i] = content.substring(0, ch).trim();
                content = content.substring(ch + 1);
            } else {
                outarray[i] = content.trim();
                content = "";
            }
        }
        return outarray;
    }

    /**
     * Loads the character map used to index the glyphs of the bitmap fonts.
     */
    public static final void loadCharMap() {
        // leading space puts the blank glyph at index 0
        String cMap = " " + (String) readResource("/codepage.txt", 1);
        // charIndex returns 0 for unknown characters, so anything missing from the codepage draws
        // as the cell for the space.
        charMap = cMap.toCharArray();
        System.out.println("character mapper loaded : " + charMap.length + " bytes");
    }

    /**
     * @param c
     * @return index of the character in the character map, 0 if not found
     */
    public static final int charIndex(char c) {
        // A linear search in which the first match wins. It runs for every drawn glyph and every
        // width lookup.
        for (int i = 0; i < charMap.length; i++) {
            if (c == charMap[i]) {
                return i;
            }
        }
        return 0;
    }

    public final int fixedCharWidth(char character, int variant) {
        // Always 9, whatever the arguments. It sets the advance for fontType 0 and all the widths
        // that measureText reports.
        return 9;
    }

    public final int narrowCharWidth(char character, int variant) {
        return charWidth[charIndex(character)];
    }

    /**
     * Measures 9 px per character for any font, so centering and right alignment assume that
     * spacing even for fonts 1 and 2. "Please wait" measures 99.
     */
    public final int measureText(String text, int variant) {
        int textLength = 0;
        char[] chars = text.toUpperCase().toCharArray();
        for (int i = 0; i < chars.length; i++) {
                textLength += fixedCharWidth(chars[i], variant);
        }
        return textLength;
    }

    public final int wideCharWidth(char character, int variant) {
        return wideCharWidth[charIndex(character)];
    }

    // Draws text with the bitmap fonts; glyphs are laid out 13 per row in the font images.
    private void drawText(Graphics g, String text, int x, int y, int anchor, int fontIndex, int fontType) {
        try {
            if (fontType == 0) {
                charW = 8;
                charH = 11;
            } else if (fontType == 1) {
                charW = 23;
                charH = 37;
            } else {
                charW = 20;
                charH = 19;
            }

            textWidth = measureText(text, 0);
            // An anchor of 24 (TOP|RIGHT) right-aligns and ALIGN_CENTER centers, both using the 9
            // px measure. Any other anchor draws from x.
            if (anchor == 24) {
                x = x - (textWidth);
            } else if (anchor == ALIGN_CENTER) {
                x = x - ((textWidth / 2));
            }
            char[] chars = text.toUpperCase().toCharArray();
            int defOffset=0;
            for (int i = 0; i < text.length(); i++) {
                char ch = chars[i];
                int index = charIndex(ch);
                g.setClip(x + defOffset, y , charW, charH);
                if(fontType == 0 || fontType == 2){
                    if (fontIndex == 0) {
                        g.drawImage(fontImage, x + (defOffset) - ((index % 13) * charW), y - ((index / 13) * charH), ALIGN_TOP_LEFT);
                    } else if (fontIndex == 1) {
                        g.drawImage(colorFontImage, x + (defOffset) - ((index % 13) * charW), y - ((index / 13) * charH), ALIGN_TOP_LEFT);
                    } else {
                        g.drawImage(greenFontImage, x + (defOffset) - ((index % 13) * charW), y - ((index / 13) * charH), ALIGN_TOP_LEFT);
                    }
                    // The advance differs by type: a fixed 9 for type 0, charWidth for type 2, and
                    // wideCharWidth for the timer font.
                    if (fontType == 0) {
                        defOffset += fixedCharWidth(ch, 0);
                    } else {
                        defOffset += narrowCharWidth(ch, 0);
                    }
                }else{
                    g.drawImage(timerFontImage, x + (defOffset) - ((index % 13) * charW), y - ((index / 13) * charH), ALIGN_TOP_LEFT);
                    defOffset += wideCharWidth(ch, 0);
                }
            }
            // Restores a full-canvas clip so later drawing is not cut to the last glyph cell.
            g.setClip(0, 0, getWidth(), getHeight());
        } catch(Exception e){
            System.out.println("Exception in drawstring "+e);
        }
    }

    /**
     * Uses a one-shot Timer: 500 ms after scheduling it waits another 100 ms, passes score * 100 /
     * 225, score and 1 to ScoreReporter.reportScore, then cancels the timer to end its thread. A
     * score of 450 passes 200. Any Throwable from the report is only printed.
     */
    private void scheduleScoreReport() {
            try {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public final void run() {
                        try {
                            int percentage = score / 150;
                            System.out.println("Percentage==>"+percentage*100+" Score==>"+score+" level==>"+1);
                            Thread.sleep(100);
                            ScoreReporter.reportScore(score*100/225, score, 1);
                        } catch (Throwable e) {
                            System.out.println("Error in IASDK.start "+e);
                        }
                        timer.cancel();
                    }
                }, 500);

            } catch (Exception e) {
            }
       }

    /**
     * Breaks text into lines by words and draws up to height lines from scrollOffset, 15 px apart.
     * Each letter counts charW + 1 and each joining space counts charW, with charW left by the
     * last drawText. A word starts a new line when line + word + 8 exceeds width + 60. With charW
     * 8 and an internal width of 210, a line at 150 rejects a 6-letter word: 150 + 54 + 8 = 212.
     */
    public final void drawWrappedText(Graphics g, String text,
             int width, int height, int startYpos, int alignment) {

        lineSpacing = 15;
        colorMode = 1;

        int maxLines = height - 1;
        width = width + 60;
        int line = -1;
        char[] chars = text.toCharArray();
        int textLength = text.length();
        // Sized from a rough line estimate plus 47 spare slots. For 180 characters with charW 8
        // and an internal width of 480 that is 3 + 3 + 47 = 53.
        int[] tempBreaksArr = new int[3 + textLength * charW / width + 47];
        int[] lineWidths = new int[tempBreaksArr.length - 1];
        tempBreaksArr[0] = -1;
        int tempWidth = 0;
        for (int i = 0; i < textLength; i++) {
            if (chars[i] != ' ' && chars[i] != '^') {
                tempWidth += (charW + 1);
            }
            if (i == textLength - 1 || (chars[i] == ' ') || (chars[i] == '^')) {
                if ((line == -1) || ((lineWidths[line] + tempWidth + 8) > width)) {
                    line++;
                } else//current word fits in the current line
                {
                    lineWidths[line] += charW;
                }
                lineWidths[line] += tempWidth;
                // tempBreaksArr[k + 1] holds the index just past the end of line k, so line k is
                // the text between tempBreaksArr[k] + 1 and tempBreaksArr[k + 1]. The final word
                // is closed at textLength.
                tempBreaksArr[line + 1] = (i == textLength - 1) ? i + 1 : i;
                tempWidth = 0;
                // The word before the '^' ends its line. The next word then lands on the empty new
                // line, and "^^" leaves one blank line.
                if (chars[i] == '^') { // ^ forces a line break
                    chars[i] = ' ';
                    line++;
                    colorMode = 1;
                }
            }
        }
        StringBuffer tempSB = new StringBuffer(0);
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (line >= maxLines) {
            if (scrollOffset >= line - maxLines) {
                scrollOffset = line - maxLines;
            }
        } else {
            scrollOffset = 0;
        }
        textAnchor = ALIGN_TOP_LEFT;
        for (int i = scrollOffset; i <= scrollOffset + maxLines; i++) {
            if (alignment == ALIGN_LEFT) {
                textAnchor = ALIGN_TOP_LEFT;
                textX = 26;
            }
            if (alignment == ALIGN_CENTER) {
                textAnchor = ALIGN_CENTER;
                textX = canvasWidth >> 1;
            }
            // ALIGN_TOP_LEFT leaves textX at its previous value, starting from the field's 20.
            if (alignment == ALIGN_TOP_LEFT) {
                textAnchor = ALIGN_TOP_LEFT;
            }
            if (i < line + 1 && i > -1) {
                tempSB.setLength(0);
                tempSB.insert(0, text.substring(tempBreaksArr[i] + 1, tempBreaksArr[i + 1]));
                if (tempSB.length() > 0) {
                    // lines starting with ~ are headings
                    if (tempSB.charAt(0) == '~') {
                        // Heading lines use sheet 0 and other lines sheet 1. Only ALIGN_LEFT
                        // strips the '~' before drawing.
                        colorMode = 0;
                        if (alignment == ALIGN_LEFT) {
                            tempSB = tempSB.deleteCharAt(0);
                            textAnchor = ALIGN_CENTER;
                            textX = canvasWidth >> 1;
                        }
                        if (alignment == ALIGN_CENTER) {
                            textAnchor = ALIGN_CENTER;
                            textX = canvasWidth >> 1;
                        }
                        if (alignment == ALIGN_TOP_LEFT) {
                            textAnchor = ALIGN_TOP_LEFT;
                        }
                    } else {
                        colorMode = 1;
                    }
                }
                drawText(g, tempSB.toString(), textX, startYpos + (i - scrollOffset) * lineSpacing + 10, textAnchor, colorMode, 0);

            }
        }
        g.setColor(0xffffff);
        // The arrows go lower on the offer screen (y 300) than on the main-screen overlays (y
        // 190). They show only when more lines exist above or below.
        if (currentScreen == CURT_SCRN_AD_SCRN)
        {
            drawScrollbar(g, (canvasWidth >> 1) - 5, 300,
                    scrollOffset > 0, scrollOffset < line - maxLines);
        } else {
            drawScrollbar(g, (canvasWidth >> 1) - 5, 190,
                    scrollOffset > 0, scrollOffset < line - maxLines);
        }
    }


    /**
     * The down arrow's rows start at edgeY and the up arrow's sit 10 px above, widest row nearest
     * the middle. With edgeX 115 and edgeY 190, the down arrow spans x 115..124 at y 190,
     * narrowing to 119..120 at y 194. The up arrow spans 115..124 at y 184 and narrows to 119..120
     * at y 180.
     */
    public final void drawScrollbar(Graphics g, int edgeX,
            int edgeY, boolean top, boolean bottom) {

        int arrowLength = 5;
        g.setColor(0xffffff);
        // Resets the clip first so the arrows are not clipped to the last glyph cell.
        g.setClip(0, 0, canvasWidth, canvasHeight);
        if (bottom) {
            // downward arrow: each row two pixels narrower
            for (int row = 0; row < arrowLength; row++) {
                g.drawLine(edgeX + row, edgeY + row,
                        edgeX + 9 - row, edgeY + row);
            }
        }
        edgeY -= 10;
        if (top) {
            // upward arrow
            for (int row = 0; row < arrowLength; row++) {
                g.drawLine(edgeX + row, edgeY + 4 - row,
                        edgeX + 9 - row, edgeY + 4 - row);
            }
        }
    }

    /**
     * Called when the canvas is hidden. It marks the game paused so key-driven sounds stay quiet,
     * and it stops any sound that is playing.
     */
    public final void hideNotify() {
        paused = true;
        stopSound();
    }

    /**
     * Only clears the pause; a sound that was stopped is not restarted.
     */
    public final void showNotify() {
        paused = false;
    }
}
