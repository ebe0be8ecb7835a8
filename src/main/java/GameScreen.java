/*
 * Runs one level of a rolling-ball game: the constructor loads images, the background and ground
 * nodes and restores lives and score, then loadLevel() picks the map, board object and time limit
 * from GameState.levelIndex and GameState.subLevel. Each frame, handleInput() advances music,
 * tutorial panels, ground scroll and the camera for the current phase, update() draws the 3D
 * layer, and render(), which runs after update(), draws the 2D overlay and also consumes touches,
 * completes levels and saves records. The phase field links the three: applyCamera() seeds the
 * per-phase vectors and counters, and handleInput() and render() advance them. Most shared state
 * lives in static GameState fields, and leaving goes through clearResources() and
 * MainCanvas.setScreen(1).
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Node;
import javax.microedition.media.Player;

/**
 * Gameplay coordinator that owns the level lifecycle, input handling,
 * 3D scene rendering hookup, overlays, and phase transitions.
 */
public final class GameScreen extends Screen {

    /**
     * Replaced by a new EasyLevel, MediumLevel, HardLevel or MixedLevel on every loadLevel() call,
     * and given a back-reference to this screen there; it is null after clearResources().
     */
    private MazeBall board = null;
    /**
     * Shared node taken from GameState.characterNode, not a copy, so every setPosition, rotate and
     * scale made here changes that node for other screens too.
     */
    private SceneNode character = null;
    /**
     * Placed at z = -70 and stretched 5 times on x and z; update() draws it after the ground tiles
     * and before the board.
     */
    private SceneNode background = null;

    /**
     * Drawn centred at three quarters of the screen height while GameState.gameOver is set; it
     * stays null if any earlier image load in the constructor threw.
     */
    private Image gameOverImage = null;
    private Image completedImage = null;

    /**
     * Three wrappers around the single node loaded from /Ground.m3g, moved as a chain by
     * loadLevel() and handleInput().
     */
    private SceneNode[] groundTiles = new SceneNode[3];

    /**
     * Created once, on the first frame a mode's last sub-level shows as done; the null check keeps
     * the end-of-mode bonus from being added on every render call.
     */
    private LevelResult result = null;

    /**
     * Per-frame eye displacement for phases 3 and 4, whose length is speed; handleInput() adds a
     * fraction of it each frame.
     */
    private Vector3 eyeStep = null;
    /**
     * The same Vector3 object as the world position read in applyCamera(), advanced in place by
     * handleInput() and passed to lookAt as the eye.
     */
    private Vector3 eyePos = null;
    /**
     * Look-at point for phases 3 and 4, moved by targetStep each frame until remainingDist runs
     * out.
     */
    private Vector3 targetPos = null;
    /**
     * Per-frame target displacement whose length equals step, so subtracting step from
     * remainingDist tracks how much target path is left.
     */
    private Vector3 targetStep = null;

    private Image hudTopLeft = null;
    private Image hudBottom = null;
    private Image stripImage = null;
    private Image timeIcon = null;
    private Image lifeIcon = null;
    /**
     * Both soft-key images come from the small set when the screen is narrower than 240 pixels,
     * the same threshold render() uses for HUD number offsets.
     */
    private Image leftSoftKey = null;
    private Image rightSoftKey = null;
    private Image yesIcon = null;
    private Image help7Image = null;
    private Image help6Image = null;

    /**
     * -1 means no phase motion; 0 to 7 select a case in applyCamera() and handleInput(). Set it
     * before calling applyCamera(), which reads it.
     */
    public int phase = 0;
    /**
     * Millisecond counter reused by several phases: it times the intro fall, and in phase 3 the
     * fall view waits until it reaches 10000 before leaving the level.
     */
    private int timer = 0;
    private int[] colors = new int[]{0xd7ffff, 0x778d8d}; // celebration dot colors
    /**
     * Degrees, reused: the sway amplitude in phase 2 and the spin angle in phase 3, where it grows
     * by 8 per frame and stops the spin at 360, so 45 frames.
     */
    private int angle;
    /**
     * Milliseconds since the last wrap; render() resets it to 0 once it passes 1000, so the HUD
     * blinks on a cycle of about one second. It does not advance while paused.
     */
    private int elapsed = 0;

    /**
     * Time spent in the completion celebration; render() loads the next sub-level once it reaches
     * 3000 ms.
     */
    private int celebrationTime = 0;

    /**
     * Remaining target path in phases 3 and 4, and a millisecond countdown in phase 7.
     */
    private float remainingDist;
    /**
     * Target travel per frame in phases 3 and 4, derived in applyCamera() from the two path
     * lengths.
     */
    private float step;

    /**
     * Toggled by the right soft key; while true, handleInput() skips all phase logic after the
     * ground scroll and elapsed stops advancing.
     */
    public boolean paused;
    /**
     * Toggled by the left soft key; while true, render() shows the menu strip and the right soft
     * key opens the confirm dialog.
     */
    public boolean showMenu;

    /**
     * Set by the right soft key while the confirm dialog is open. The check for it in render()
     * comes before the touch handling, so the board is disposed on the next render() call, not the
     * one that saw the tap.
     */
    private boolean restartPending;
    /**
     * 0 on first entry to a mode, 1 when loadLevel() runs for a later sub-level, -1 once
     * handleInput() has switched the track.
     */
    private int musicStage;

    /**
     * Reused flag: sway direction in phase 2, descending versus climbing in phase 5, and the
     * signal that starts the phase 4 fly-in after the goal is reached.
     */
    private boolean movingForward;
    /**
     * Set when the goal is reached so neither soft key reacts during the finish; loadLevel()
     * clears it.
     */
    private boolean touchLocked;
    /**
     * Set by a tap on the bottom strip of a finished, non-final sub-level; render() then runs the
     * 3000 ms celebration before loading the next one.
     */
    private boolean finishing;

    /**
     * Eye speed per frame in phases 3 and 4, and the stopping height gap in phase 5.
     */
    private float speed;
    /**
     * The level-number banner draws while this and launched are both true; render() clears it
     * after 3500 ms.
     */
    private boolean animating = true;
    /**
     * Set on landing so render() starts the banner, cleared when the goal is reached.
     */
    private boolean launched;

    /**
     * Current x of the sliding level number; it starts off-screen at -80 and grows by 2 per dot
     * pair until it reaches the screen centre minus 6.
     */
    private short dotX = -80;
    /**
     * Horizontal offset of the banner text; it starts near the right edge and shrinks by 4 per dot
     * pair, then snaps to 0.
     */
    private short scrollX = (short) (GameState.screenWidth - 20);

    /**
     * Milliseconds the banner has been shown.
     */
    private int animTime;
    /**
     * Reused: sway offset in phase 2, remaining eye distance in phases 3 and 4, descent covered in
     * phase 5.
     */
    public float distance;
    /**
     * Blocks both soft keys' pause and menu toggles; set during the fall view and the finish,
     * cleared by a tap in the middle band and by loadLevel() for sub-levels after the first.
     */
    private boolean menuLocked = false;
    /**
     * False while the character drops in; handleInput() sets it once the character reaches y =
     * 2.5, and only then does steering run.
     */
    public boolean landed;
    /**
     * True while the phase 2 sway or phase 5 descent is moving the world.
     */
    public boolean cameraMoving;
    /**
     * In mode 2, render() draws helpImages[iconIndex]; 5 uses texts 42 and 56, any other value
     * uses texts 43 + iconIndex and 57 + iconIndex.
     */
    public int iconIndex = 5; // index into the HUD icon table

    /**
     * Counter ramped in render(): from 1 by steps of 2 to 15 in the intro (1, 3, ... 15, seven
     * frames), and from 15 down to 0 in phase 6, where handleInput() ends the phase at 0.
     */
    private int power;

    // Dot offsets of the banner letters, stored as (x, y) pairs.
    private byte[] dotsA = new byte[18];
    /**
     * render() draws the banner as five letters A, B, C, B, A at x offsets 0, 14, 28, 42 and 56,
     * so dotsA and dotsB are each drawn twice; 18 bytes give nine 4 by 4 dots per letter.
     */
    private byte[] dotsB = new byte[18];
    private byte[] dotsC = new byte[18];

    // Dot glyphs for the digits 0-9: 13 dots each, stored as (y, x) pairs.
    private byte[][] digitDots = new byte[10][];

    /**
     * Vertical offset for tall tutorial text; render() lowers it by 1 per frame and wraps it to 0
     * after it passes -100, so the text scrolls in a loop of about 101 frames.
     */
    private int textScroll;
    /**
     * Restart confirm dialog; opened by the right soft key while showMenu is set, closed by the
     * left soft key or by confirming.
     */
    private boolean menuOpen;

    /**
     * Builds the screen and runs the first loadLevel(); GameState.levelIndex and
     * GameState.subLevel must be set before construction, since they choose the saved lives, score
     * and map.
     */
    GameScreen() {
        // Only the non-zero offsets are assigned; every other entry keeps the 0 it got when the
        // array was created, and the same holds for dotsB, dotsC and each digit below.
        dotsA[9] = 4;
        dotsA[11] = 8;
        dotsA[13] = 12;
        dotsA[14] = 4;
        dotsA[15] = 12;
        dotsA[16] = 8;
        dotsA[17] = 12;

        dotsB[2] = 4;
        dotsB[4] = 8;
        dotsB[7] = 4;
        dotsB[9] = 8;
        dotsB[11] = 12;
        dotsB[12] = 4;
        dotsB[13] = 12;
        dotsB[14] = 8;
        dotsB[15] = 12;
        dotsB[16] = 4;
        dotsB[17] = 6;

        dotsC[6] = 1;
        dotsC[7] = 4;
        dotsC[8] = 2;
        dotsC[9] = 8;
        dotsC[10] = 4;
        dotsC[11] = 12;
        dotsC[12] = 8;
        dotsC[14] = 7;
        dotsC[15] = 4;
        dotsC[16] = 6;
        dotsC[17] = 8;

        // digit 0
        digitDots[0] = new byte[26];
        // Each digit array is 26 bytes, the 13 dot pairs that render() reads at i and i + 1.
        digitDots[0][5] = 4;
        digitDots[0][7] = 8;
        digitDots[0][8] = 4;
        digitDots[0][10] = 4;
        digitDots[0][11] = 8;
        digitDots[0][12] = 8;
        digitDots[0][14] = 8;
        digitDots[0][15] = 8;
        digitDots[0][16] = 12;
        digitDots[0][18] = 12;
        digitDots[0][19] = 8;
        digitDots[0][20] = 16;
        digitDots[0][22] = 16;
        digitDots[0][23] = 4;
        digitDots[0][24] = 16;
        digitDots[0][25] = 8;

        // digit 1
        digitDots[1] = new byte[26];
        digitDots[1][1] = 4;
        digitDots[1][3] = 4;
        digitDots[1][5] = 4;
        digitDots[1][6] = 4;
        digitDots[1][7] = 4;
        digitDots[1][8] = 4;
        digitDots[1][9] = 4;
        digitDots[1][10] = 8;
        digitDots[1][11] = 4;
        digitDots[1][12] = 8;
        digitDots[1][13] = 4;
        digitDots[1][14] = 12;
        digitDots[1][15] = 4;
        digitDots[1][16] = 12;
        digitDots[1][17] = 4;
        digitDots[1][18] = 12;
        digitDots[1][19] = 4;
        digitDots[1][20] = 16;
        digitDots[1][21] = 4;
        digitDots[1][22] = 16;
        digitDots[1][23] = 4;
        digitDots[1][24] = 16;
        digitDots[1][25] = 4;

        // digit 2
        digitDots[2] = new byte[26];
        digitDots[2][7] = 4;
        digitDots[2][9] = 8;
        digitDots[2][10] = 4;
        digitDots[2][11] = 8;
        digitDots[2][12] = 8;
        digitDots[2][14] = 8;
        digitDots[2][15] = 4;
        digitDots[2][16] = 8;
        digitDots[2][17] = 8;
        digitDots[2][18] = 12;
        digitDots[2][20] = 16;
        digitDots[2][22] = 16;
        digitDots[2][23] = 4;
        digitDots[2][24] = 16;
        digitDots[2][25] = 8;

        // digit 3
        digitDots[3] = new byte[26];
        digitDots[3][3] = 4;
        digitDots[3][5] = 8;
        digitDots[3][6] = 8;
        digitDots[3][7] = 4;
        digitDots[3][9] = 4;
        digitDots[3][11] = 8;
        digitDots[3][12] = 4;
        digitDots[3][13] = 8;
        digitDots[3][14] = 8;
        digitDots[3][15] = 4;
        digitDots[3][16] = 8;
        digitDots[3][17] = 8;
        digitDots[3][18] = 12;
        digitDots[3][19] = 8;
        digitDots[3][20] = 16;
        digitDots[3][22] = 16;
        digitDots[3][23] = 4;
        digitDots[3][24] = 16;
        digitDots[3][25] = 8;

        // digit 4
        digitDots[4] = new byte[26];
        digitDots[4][3] = 8;
        digitDots[4][4] = 4;
        digitDots[4][6] = 4;
        digitDots[4][7] = 8;
        digitDots[4][11] = 8;
        digitDots[4][12] = 4;
        digitDots[4][14] = 4;
        digitDots[4][15] = 8;
        digitDots[4][16] = 8;
        digitDots[4][18] = 8;
        digitDots[4][19] = 4;
        digitDots[4][20] = 8;
        digitDots[4][21] = 8;
        digitDots[4][22] = 12;
        digitDots[4][23] = 8;
        digitDots[4][24] = 16;
        digitDots[4][25] = 8;

        // digit 5
        digitDots[5] = new byte[26];
        digitDots[5][3] = 4;
        digitDots[5][7] = 4;
        digitDots[5][9] = 8;
        digitDots[5][10] = 4;
        digitDots[5][12] = 8;
        digitDots[5][14] = 8;
        digitDots[5][15] = 4;
        digitDots[5][16] = 8;
        digitDots[5][17] = 8;
        digitDots[5][18] = 12;
        digitDots[5][19] = 8;
        digitDots[5][20] = 16;
        digitDots[5][22] = 16;
        digitDots[5][23] = 4;
        digitDots[5][24] = 16;
        digitDots[5][25] = 8;

        // digit 6
        digitDots[6] = new byte[26];
        digitDots[6][5] = 4;
        digitDots[6][7] = 8;
        digitDots[6][8] = 4;
        digitDots[6][10] = 8;
        digitDots[6][12] = 8;
        digitDots[6][13] = 4;
        digitDots[6][14] = 8;
        digitDots[6][15] = 8;
        digitDots[6][16] = 12;
        digitDots[6][18] = 12;
        digitDots[6][19] = 8;
        digitDots[6][20] = 16;
        digitDots[6][22] = 16;
        digitDots[6][23] = 4;
        digitDots[6][24] = 16;
        digitDots[6][25] = 8;

        // digit 7
        digitDots[7] = new byte[26];
        digitDots[7][5] = 4;
        digitDots[7][7] = 4;
        digitDots[7][9] = 8;
        digitDots[7][11] = 8;
        digitDots[7][12] = 4;
        digitDots[7][13] = 8;
        digitDots[7][14] = 4;
        digitDots[7][15] = 8;
        digitDots[7][16] = 8;
        digitDots[7][17] = 8;
        digitDots[7][18] = 8;
        digitDots[7][19] = 8;
        digitDots[7][20] = 12;
        digitDots[7][21] = 8;
        digitDots[7][22] = 12;
        digitDots[7][23] = 8;
        digitDots[7][24] = 16;
        digitDots[7][25] = 8;

        // digit 8
        digitDots[8] = new byte[26];
        digitDots[8][3] = 4;
        digitDots[8][5] = 8;
        digitDots[8][6] = 4;
        digitDots[8][8] = 4;
        digitDots[8][9] = 8;
        digitDots[8][10] = 8;
        digitDots[8][12] = 8;
        digitDots[8][13] = 4;
        digitDots[8][14] = 8;
        digitDots[8][15] = 8;
        digitDots[8][16] = 12;
        digitDots[8][18] = 12;
        digitDots[8][19] = 8;
        digitDots[8][20] = 16;
        digitDots[8][22] = 16;
        digitDots[8][23] = 4;
        digitDots[8][24] = 16;
        digitDots[8][25] = 8;

        // digit 9
        digitDots[9] = new byte[26];
        digitDots[9][5] = 4;
        digitDots[9][7] = 8;
        digitDots[9][8] = 4;
        digitDots[9][10] = 4;
        digitDots[9][11] = 8;
        digitDots[9][12] = 8;
        digitDots[9][14] = 8;
        digitDots[9][15] = 4;
        digitDots[9][16] = 8;
        digitDots[9][17] = 8;
        digitDots[9][18] = 12;
        digitDots[9][19] = 8;
        digitDots[9][20] = 16;
        digitDots[9][22] = 16;
        digitDots[9][23] = 4;
        digitDots[9][24] = 16;
        digitDots[9][25] = 8;

        // GameState.loadStep rises here through 5, 15, 30, 40, 50 and 55, and loadLevel() carries
        // it on through 70 and 90 to 100, so it increases steadily during construction.
        GameState.loadStep = 5;

        // The character must be set before loadLevel(), which passes its matrix and node to the
        // board constructor.
        character = GameState.characterNode;

        background = new SceneNode(AssetLoader.load("/background.m3g"));
        background.setPosition(0.0F, 0.0F, -70.0F);
        background.setScale(5.0F, 1.0F, 5.0F);

        GameState.loadStep = 15;

        // If one image load throws, the catch only prints, and every image after it in this block
        // stays null.
        try {
            stripImage = Image.createImage("/Menu/7s_Strip.png");
            hudTopLeft = Image.createImage("/HUD/LeftTop1.png");
            yesIcon = Image.createImage("/HUD/yes.png");

            // Narrow screens get the small bottom bar and soft keys; render() uses the same 240
            // pixel test to choose matching score and level offsets.
            if (GameState.screenWidth < 240) {
                hudBottom = Image.createImage("/HUD/BottomSmall.png");
                leftSoftKey = Image.createImage("/HUD/LeftSoft1.png");
                rightSoftKey = Image.createImage("/HUD/RightSoft1.png");
            } else {
                hudBottom = Image.createImage("/HUD/Bottom.png");
                leftSoftKey = Image.createImage("/HUD/LeftSoft.png");
                rightSoftKey = Image.createImage("/HUD/RightSoft.png");
            }

            lifeIcon = Image.createImage("/HUD/Life.png");
            timeIcon = Image.createImage("/HUD/Time.png");
            help7Image = Image.createImage("/Help/7.png");
            help6Image = Image.createImage("/Help/6.png");

            gameOverImage = Image.createImage("/Menu/GameOver.png");
            completedImage = Image.createImage("/Menu/Completed.png");
        } catch (Exception ex) {
            System.out.println("GET IMAGE LOADING PROBS" + ex);
        }

        GameState.loadStep = 30;

        // Clears every bonus object before the first level is laid out.
        for (int i = 0; i < GameState.bonuses.length; i++) {
            GameState.bonuses[i].reset();
        }

        GameState.loadStep = 40;

        // With no image, clearing with GameState.background fills the plain colour that
        // loadLevel() sets for each sub-level.
        GameState.background.setImage(null);

        // The node is loaded once and wrapped three times, so the tiles do not each load the file.
        Node groundNode = AssetLoader.load("/Ground.m3g");
        for (int i = 0; i < groundTiles.length; i++) {
            groundTiles[i] = new SceneNode(groundNode);
        }

        GameState.loadStep = 50;
        // levelDone must be false before loadLevel(), and render() only shows the completion
        // overlay while it is true.
        GameState.levelDone = false;

        // Lives and score come from the per-mode save slots, so a mode resumed mid-way keeps its
        // totals; render() writes them back when a sub-level is finished.
        GameState.lives = GameState.slotLives[GameState.levelIndex];
        GameState.score = GameState.slotScores[GameState.levelIndex];
        GameState.lastHit = -1;

        GameState.loadStep = 55;
        // Reset before loadLevel(), which raises it to 1 when the sub-level is past the first.
        musicStage = 0;
        loadLevel();

        // The first sub-level of modes 0, 1 and 2 places the tutorial demo nodes near the origin,
        // after loadLevel() has run.
        if (GameState.subLevel == 0 && GameState.levelIndex == 0) {
            GameState.demoNode.setPosition(0.0F, 0.0F, -3.0F);
            GameState.demoCharacter.setPosition(0.0F, 0.0F, -3.0F);
        } else if (GameState.subLevel == 0 && (GameState.levelIndex == 1 || GameState.levelIndex == 2)) {
            GameState.demoNode.setPosition(0.0F, 0.0F, -3.0F);
        }
    }

    /**
     * Lays out the level: places the three ground tiles, picks the map, board and time limit from
     * GameState.levelIndex and GameState.subLevel, then resets the per-level globals. It runs from the
     * constructor and again each time a sub-level is finished, so every flag a finished level can
     * leave set must be cleared here.
     */
    private void loadLevel() {
        // The three ground tiles form a chain 90 units apart along z: 45, -45 and -135. handleInput()
        // moves them forward and sends any tile that passes z = 45 to the back of the chain.
        // Changing 90 here means changing the recycle offsets in handleInput() as well.
        groundTiles[0].setPosition(0.0F, 0.0F, 45.0F);
        groundTiles[1].setPosition(0.0F, 0.0F, groundTiles[0].matrix[11] - 90.0F);
        groundTiles[2].setPosition(0.0F, 0.0F, groundTiles[1].matrix[11] - 90.0F);

        // Backdrop colours indexed by GameState.subLevel. There are 20 entries, matching the highest
        // sub-level count (mode 3 has cases 0 to 19), so every sub-level handled below needs a
        // colour here.
        int[] levelColors = new int[]{
            3819616, 3559490, 1055601, 1254233, 4606801,
            10052218, 3945503, 8806711, 3555175, 2437441,
            1851436, 471095, 4476502, 16962, 1200926,
            7816798, 4995390, 6175785, 8011073, 3678222
        };

        // Marks the start of level layout in the load progress.
        GameState.loadStep = 70;
        // Cleared so the next celebration runs its full 3000 ms.
        celebrationTime = 0;

        // Pick the map, board type and time limit for the current mode and level.
        switch (GameState.levelIndex) {
            // Mode 0 has sub-levels 0 to 4, mode 1 has 0 to 9, mode 2 has 0 to 14 and mode 3 has 0
            // to 19, which is (levelIndex + 1) × 5 each; render() uses that product to find a
            // mode's last sub-level.
            case 0:
                switch (GameState.subLevel) {
                    case 0:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Easy Mode/1.map");
                        board = new EasyLevel(character.getMatrix(), character, 2, 0, 1);
                        GameState.totalCells = 896;
                        break;
                    case 1:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Easy Mode/2.map");
                        board = new EasyLevel(character.getMatrix(), character, 3, 0, 2);
                        GameState.totalCells = 887;
                        break;
                    case 2:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Easy Mode/3.map");
                        board = new EasyLevel(character.getMatrix(), character, 3, 0, 3);
                        GameState.totalCells = 832;
                        break;
                    case 3:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Easy Mode/4.map");
                        board = new EasyLevel(character.getMatrix(), character, 2, 1, 1);
                        GameState.totalCells = 796;
                        break;
                    case 4:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Easy Mode/5.map");
                        board = new EasyLevel(character.getMatrix(), character, 2, 2, 1);
                        GameState.totalCells = 811;
                        break;
                }
                break;

            case 1:
                switch (GameState.subLevel) {
                    case 0:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/1.map");
                        board = new MediumLevel(character.getMatrix(), character, 2, 0, 1);
                        GameState.totalCells = 896;
                        break;
                    case 1:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/2.map");
                        board = new MediumLevel(character.getMatrix(), character, 2, 1, 1);
                        GameState.totalCells = 796;
                        break;
                    case 2:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/3.map");
                        board = new MediumLevel(character.getMatrix(), character, 2, 1, 2);
                        GameState.totalCells = 853;
                        break;
                    case 3:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/4.map");
                        board = new MediumLevel(character.getMatrix(), character, 2, 1, 3);
                        GameState.totalCells = 842;
                        break;
                    case 4:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/5.map");
                        board = new MediumLevel(character.getMatrix(), character, 2, 1, 2);
                        GameState.totalCells = 860;
                        break;
                    case 5:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/6.map");
                        board = new MediumLevel(character.getMatrix(), character, 2, 1, 4);
                        GameState.totalCells = 831;
                        break;
                    case 6:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/7.map");
                        board = new MediumLevel(character.getMatrix(), character, 0, 3, 1);
                        GameState.totalCells = 851;
                        break;
                    case 7:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/8.map");
                        board = new MediumLevel(character.getMatrix(), character, 3, 1, 1);
                        GameState.totalCells = 771;
                        break;
                    case 8:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/9.map");
                        board = new MediumLevel(character.getMatrix(), character, 4, 0, 1);
                        GameState.totalCells = 816;
                        break;
                    case 9:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/10.map");
                        board = new MediumLevel(character.getMatrix(), character, 3, 1, 2);
                        GameState.totalCells = 846;
                        break;
                }
                break;

            case 2:
                switch (GameState.subLevel) {
                    case 0:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/1.map");
                        board = new HardLevel(character.getMatrix(), character, 1, 1, 1);
                        GameState.totalCells = 896;
                        break;
                    case 1:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/2.map");
                        board = new HardLevel(character.getMatrix(), character, 2, 0, 2);
                        GameState.totalCells = 860;
                        break;
                    case 2:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/3.map");
                        board = new HardLevel(character.getMatrix(), character, 2, 1, 2);
                        GameState.totalCells = 871;
                        break;
                    case 3:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/4.map");
                        board = new HardLevel(character.getMatrix(), character, 3, 1, 1);
                        GameState.totalCells = 827;
                        break;
                    case 4:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/5.map");
                        board = new HardLevel(character.getMatrix(), character, 3, 1, 2);
                        GameState.totalCells = 812;
                        break;
                    case 5:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/6.map");
                        board = new HardLevel(character.getMatrix(), character, 2, 2, 2);
                        GameState.totalCells = 842;
                        break;
                    case 6:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/7.map");
                        board = new HardLevel(character.getMatrix(), character, 4, 0, 1);
                        GameState.totalCells = 851;
                        break;
                    case 7:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/8.map");
                        board = new HardLevel(character.getMatrix(), character, 4, 0, 3);
                        GameState.totalCells = 811;
                        break;
                    case 8:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/9.map");
                        board = new HardLevel(character.getMatrix(), character, 4, 0, 2);
                        GameState.totalCells = 810;
                        break;
                    case 9:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/10.map");
                        board = new HardLevel(character.getMatrix(), character, 1, 2, 1);
                        GameState.totalCells = 846;
                        break;
                    case 10:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/11.map");
                        board = new HardLevel(character.getMatrix(), character, 1, 2, 2);
                        GameState.totalCells = 838;
                        break;
                    case 11:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/12.map");
                        board = new HardLevel(character.getMatrix(), character, 0, 2, 3);
                        GameState.totalCells = 843;
                        break;
                    case 12:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/13.map");
                        board = new HardLevel(character.getMatrix(), character, 2, 2, 1);
                        GameState.totalCells = 836;
                        break;
                    case 13:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/14.map");
                        board = new HardLevel(character.getMatrix(), character, 1, 2, 3);
                        GameState.totalCells = 836;
                        break;
                    case 14:
                        GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/15.map");
                        board = new HardLevel(character.getMatrix(), character, 1, 3, 2);
                        GameState.totalCells = 851;
                        break;
                }
                break;
            // Mode 3 reuses maps from all three folders with MixedLevel boards. A reused map keeps
            // its totalCells, for example Easy Mode 1.map is 896 in mode 0 case 0 and in mode 3
            // cases 0 and 19.
            case 3:
                switch(GameState.subLevel){
                case 0:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Easy Mode/1.map");
                    board = new MixedLevel(character.getMatrix(), character, 1, 1, 1);
                    GameState.totalCells = 896;
                    break;
                case 1:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Easy Mode/2.map");
                    board = new MixedLevel(character.getMatrix(), character, 2, 1, 2);
                    GameState.totalCells = 887;
                    break;
                case 2:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Easy Mode/3.map");
                    board = new MixedLevel(character.getMatrix(), character, 3, 1, 3);
                    GameState.totalCells = 832;
                    break;
                case 3:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/4.map");
                    board = new MixedLevel(character.getMatrix(), character, 2, 2, 2);
                    GameState.totalCells = 842;
                    break;
                case 4:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/5.map");
                    board = new MixedLevel(character.getMatrix(), character, 2, 1, 2);
                    GameState.totalCells = 860;
                    break;
                case 5:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/7.map");
                    board = new MixedLevel(character.getMatrix(), character, 2, 1, 3);
                    GameState.totalCells = 851;
                    break;
                case 6:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/8.map");
                    board = new MixedLevel(character.getMatrix(), character, 3, 1, 1);
                    GameState.totalCells = 771;
                    break;
                case 7:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/9.map");
                    board = new MixedLevel(character.getMatrix(), character, 3, 1, 2);
                    GameState.totalCells = 816;
                    break;
                case 8:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/4.map");
                    board = new MixedLevel(character.getMatrix(), character, 3, 1, 3);
                    GameState.totalCells = 827;
                    break;
                case 9:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/10.map");
                    board = new MixedLevel(character.getMatrix(), character, 0, 3, 3);
                    GameState.totalCells = 846;
                    break;
                case 10:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/11.map");
                    board = new MixedLevel(character.getMatrix(), character, 3, 0, 2);
                    GameState.totalCells = 838;
                    break;
                case 11:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/13.map");
                    board = new MixedLevel(character.getMatrix(), character, 3, 0, 3);
                    GameState.totalCells = 836;
                    break;
                case 12:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/8.map");
                    board = new MixedLevel(character.getMatrix(), character, 3, 1, 3);
                    GameState.totalCells = 811;
                    break;
                case 13:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/5.map");
                    board = new MixedLevel(character.getMatrix(), character, 4, 0, 1);
                    GameState.totalCells = 812;
                    break;
                case 14:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/15.map");
                    board = new MixedLevel(character.getMatrix(), character, 0, 3, 2);
                    GameState.totalCells = 851;
                    break;
                case 15:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Hard Mode/6.map");
                    board = new MixedLevel(character.getMatrix(), character, 4, 0, 3);
                    GameState.totalCells = 842;
                    break;
                case 16:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/5.map");
                    board = new MixedLevel(character.getMatrix(), character, 1, 2, 3);
                    GameState.totalCells = 860;
                    break;
                case 17:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Medium Mode/2.map");
                    board = new MixedLevel(character.getMatrix(), character, 1, 2, 2);
                    GameState.totalCells = 796;
                    break;
                case 18:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Easy Mode/4.map");
                    board = new MixedLevel(character.getMatrix(), character, 1, 2, 1);
                    GameState.totalCells = 796;
                    break;
                case 19:
                    GameState.mapData = GameState.mapLoader.loadMap("/LevelMaps/Easy Mode/1.map");
                    board = new MixedLevel(character.getMatrix(), character, 3, 2, 2);
                    GameState.totalCells = 896;
                    break;
                }
            break;
        }

        // musicStage 1 marks a level reached by progression rather than first entry. handleInput() uses
        // musicStage 0 and 1 to decide when to swap the music track.
        if (GameState.subLevel > 0) {
            // Any sub-level after the first marks progression, so handleInput() restarts the music
            // for it.
            musicStage = 1;
        }
        // The third easy sub-level reopens tutorial page 1 (render() sets that page when
        // advancing), and its demo node is placed here ready for the panel.
        if (GameState.subLevel == 3 && GameState.levelIndex == 0) {
            GameState.demoNode.setPosition(0.0F, 0.0F, -3.0F);
        }

        GameState.loadStep = 90;
        // The board is reset before its rollers are placed, so placement is not undone by the
        // reset.
        board.reset();
        board.placeRollers();
        // The backdrop colour is taken by sub-level, so sub-level 7 uses levelColors[7] whatever
        // the mode.
        GameState.background.setColor(levelColors[GameState.subLevel]);

        // Ground texture path is built from the sub-level number, for example
        // "/Board/Ground/2.png" for sub-level 2.
        AssetLoader.setTexture(groundTiles[0].node, "/Board/Ground/" + GameState.subLevel + ".png");

        board.dirty = true;
        GameState.gameOver = false;
        GameState.goalReached = false;
        GameState.finishPending = false;
        GameState.deathCount = 0;
        // Phase 1 is the drop-in intro. applyCamera() below uses it to lift the character to y = 27,
        // and handleInput() lowers it until it lands.
        phase = 1;

        // The world transform is cleared before applyCamera() places the camera for the intro.
        GameState.world.reset();
        GameState.capturedPercent = 0;
        GameState.filledCells = 0.0F;

        GameState.levelDone = false;
        // Modes 0 and 1 get 60 seconds, modes 2 and 3 get 90.
        GameState.timeLeft = (GameState.levelIndex < 2) ? 60 : 90;
        GameState.capturedPercent = 0;

        // Back-reference the new board uses to reach this screen.
        board.gameScreen = this;
        cameraMoving = false;
        GameState.lastCell = -1;

        // Holds for every sub-level the switch above covers, since each mode's highest sub-level
        // is one less than (levelIndex + 1) × 5.
        if (GameState.subLevel < (GameState.levelIndex + 1) * 5) {
            timer = 0;
        }

        // While a tutorial panel is open, the camera is placed when the panel closes, from the
        // panel branch in handleInput().
        if (!GameState.tutorialOpen) {
            applyCamera();
        }

        // Called after the previous board and map have been replaced, when their objects can be
        // reclaimed.
        System.gc();
        // The intro fall in handleInput() runs only while landed is false.
        landed = false;
        touchLocked = false;

        // For the first sub-level menuLocked keeps its current value; only later sub-levels unlock
        // the menu here.
        if (GameState.subLevel > 0) {
            menuLocked = false;
        }

        GameState.loadStep = 100;
        // lastTime is stamped last, after the slow map and texture loads.
        GameState.lastTime = System.currentTimeMillis();
    }

    /**
     * Configures camera and world transforms for the current phase. Cases 3 and 4 precompute
     * per-frame motion vectors that handleInput() then consumes, so phase must be set before calling
     * this, and the vector fields must not be read by those phases until it has run.
     */
    final void applyCamera() {
        // Only cases 0 to 7 do anything; phase -1 or any other value leaves the camera untouched.
        switch (phase) {
            // Phase 0 is the play view: a 65 degree camera at (0, 13, 25) looking toward the
            // origin. The pickup, death and trail nodes copy World.transform after lookAt, so they
            // share the camera just set.
            case 0:
                character.setPosition(0.5F, 2.0F, 15.8F);
                character.reset();
                character.scale(1.2F, 1.2F, 1.0F);
                GameState.world.setPerspective(65.0F, 0.1F, 750.0F);
                GameState.world.lookAt(0.0F, 13.0F, 25.0F, 0.0F, 0.0F, 0.1F, 0.0F, 1.0F, 0.0F);

                // Five effect nodes are updated, so board.pickupEffects needs at least five
                // entries.
                for (int i = 0; i < 5; i++) {
                    board.pickupEffects[i].setTransform(World.transform);
                }

                board.deathNode.setTransform(World.transform);
                board.trailNode.setTransform(World.transform);
                break;

            // Phase 1, intro drop: the character animation is rewound to time 0, then the character is
            // raised to y = 27 and turned 180 degrees about y. The order matters: reset() would
            // discard a rotation applied before it.
            case 1:
                character.animTime = 0;
                character.node.animate(character.animTime);
                character.reset();
                character.scale(1.2F, 1.2F, 1.0F);

                character.setPosition(0.5F, 27.0F, 15.8F);
                character.rotate(180.0F, 0.0F, 1.0F, 0.0F);
                // The intro camera sits 15 units behind the character on z, at the character's own
                // height.
                GameState.world.setPerspective(75.0F, 10.1F, 750.0F);
                GameState.world.setPosition(character.matrix[3], character.matrix[7], character.matrix[11] + 15.0F);
                angle = 0;
                timer = 0;
                landed = false;
                // power restarts at 1 and render raises it by 2 per frame, up to 15, once the
                // character drops below y = 11.
                power = 1;
                break;

            // Phase 2 is a decaying side-to-side sway. angle is the swing amplitude in degrees and
            // distance is the current offset. handleInput() lowers the amplitude by 2 at each turn.
            case 2:
                angle = 20;
                distance = 0.0F;
                movingForward = false;
                cameraMoving = true;
                break;

            // Phase 3 is the fall view: eye and look-at target close in on the character while the
            // view spins. With sound on, the music stops and effect 2 plays once.
            case 3:
                if (GameState.soundOn) {
                    GameState.sound.stopMusic();
                    GameState.sound.play(2);
                }

                // The spin restarts from 0 each time the fall view begins.
                angle = 0;

                Vector3 worldPos;
                Vector3 characterPos;
                worldPos = new Vector3(GameState.world.getElement(3), GameState.world.getElement(7), GameState.world.getElement(11));
                eyePos = worldPos;
                // eyeStep runs from the current world position to a point 5 units in front of
                // the character. distance is its length and speed is 4% of it. For a distance of 50
                // that gives a speed of 2 and an eyeStep of length 2.
                eyeStep = new Vector3(character.matrix[3], character.matrix[7], character.matrix[11] + 5.0F).minus(worldPos);

                distance = eyeStep.length();
                speed = distance * 0.04F;

                eyeStep.normalize();
                eyeStep.scale(speed);

                // The look-at target starts 16 below and 23 behind the world origin and is moved
                // toward the character.
                targetPos = new Vector3(
                    GameState.world.getElement(3),
                    GameState.world.getElement(7) - 16.0F,
                    GameState.world.getElement(11) - 23.0F
                );

                // The target path ends at the character itself, while the eye path ends 5 units in
                // front of it.
                characterPos = new Vector3(character.matrix[3], character.matrix[7], character.matrix[11]);
                targetStep = characterPos.minus(targetPos);

                remainingDist = targetStep.length();
                targetStep.normalize();

                // step is the target travel per unit of eye travel, so both paths cover their
                // length in the same number of frames. With a target path of 25 and a distance of
                // 50, step = 0.5. A zero distance would make step infinite.
                step = remainingDist / distance;
                targetStep.scale(step);

                // Marks the board for the next update.
                board.dirty = true;
                // Nudges the character down one unit when the fall view starts.
                character.translateY(0.0F, -1.0F, 0.0F);
                break;

            // Phase 4 is the finish fly-in. It matches phase 3 but pulls back 25 instead of 23,
            // raises the character point by 2 and plays no music.
            case 4:
                worldPos = new Vector3(GameState.world.getElement(3), GameState.world.getElement(7), GameState.world.getElement(11));
                eyePos = worldPos;
                eyeStep = new Vector3(character.matrix[3], character.matrix[7], character.matrix[11] + 5.0F).minus(worldPos);

                distance = eyeStep.length();
                speed = distance * 0.04F;

                eyeStep.normalize();
                eyeStep.scale(speed);

                targetPos = new Vector3(
                    GameState.world.getElement(3),
                    GameState.world.getElement(7) - 16.0F,
                    GameState.world.getElement(11) - 25.0F
                );

                characterPos = new Vector3(character.matrix[3], character.matrix[7] + 2.0F, character.matrix[11]);
                targetStep = characterPos.minus(targetPos);

                remainingDist = targetStep.length();
                targetStep.normalize();

                step = remainingDist / distance;
                targetStep.scale(step);

                // As in phase 3, board.dirty is set for the next update.
                board.dirty = true;
                break;

            // Phase 5 sets the drop depth from the character z: speed = 17 - 0.1 × (15.5 - z). For z
            // = 5.5 that gives 17 - 1 = 16. handleInput() stops the descent when the world is within
            // speed of the character height.
            case 5:
                speed = 15.5F - character.matrix[11];
                speed = 17.0F - speed * 0.1F;

                distance = 0.0F;
                movingForward = true;
                cameraMoving = true;
                break;

            // Phase 6 starts power at 15. render lowers it by 1 per frame, and handleInput() leaves
            // the phase once it reaches 0.
            case 6:
                power = 15;
                timer = 0;
                break;

            // Phase 7 uses remainingDist as a 2000 ms countdown. handleInput() subtracts the frame time
            // from it.
            case 7:
                remainingDist = 2000.0F;
                distance = 0.0F;
                board.dirty = true;
                break;
        }
    }

    /**
     * Per-frame game logic. The order is: music handoff, tutorial panel input, ground scroll, then
     * phase-specific camera motion. Completion bookkeeping happens in render, not here.
     */
    public final void handleInput() {
        // On the first frame with GameState.menuState == 2 the music switches to track 2, or stops if
        // sound is off. musicStage -1 then stops this from running again for this level.
        if (musicStage == 0) {
            // menuState 2 is the gameplay state this music swap waits for; until then musicStage
            // stays 0 and is checked again next frame.
            if (GameState.menuState == 2) {
                if (GameState.soundOn) {
                    GameState.sound.release();
                    GameState.sound.load(2);
                    GameState.sound.startMusic();
                } else {
                    GameState.sound.stopMusic();
                }
                musicStage = -1;
            }
        } else if (musicStage == 1 && GameState.menuState == 2) {
            if (GameState.soundOn) {
                GameState.sound.release();
                GameState.sound.load(2);
                GameState.sound.startMusic();
            } else {
                GameState.sound.stopMusic();
            }
            musicStage = -1;
        }

        // Player state 300 is a prefetched MMAPI Player, one that has stopped. When
        // Sound.soundMode is 2, it triggers a restart of the music on the same frame.
        if (Sound.soundMode == 2 && GameState.sound.player.getState() == Player.PREFETCHED) {
            Sound.restartMusic = true;
        }

        // The exception is swallowed and the flag is cleared either way, so each restart request
        // gets one attempt.
        if (Sound.restartMusic) {
            try {
                GameState.sound.player.stop();
                GameState.sound.startMusic();
            } catch (Exception ignored) {
            }
            Sound.restartMusic = false;
        }

        // While a tutorial panel is open, only a tap that has not been dragged counts, and only
        // inside the bottom 30 pixels where render() draws the button strip.
        if (MainCanvas.touchState == 2 && !MainCanvas.dragging && GameState.tutorialOpen) {
            if (GameState.pointerY > GameState.screenHeight - 30 && GameState.pointerY < GameState.screenHeight) {
                switch (GameState.tutorialPage) {
                    case 0:
                        // Page 0 moves on to page 4 rather than closing, so the first level shows
                        // two panels in a row.
                        GameState.tutorialPage = 4;
                        break;

                    case 1:
                    case 4:
                        ((Ball) GameState.demoNode).detach();
                        GameState.demoNode.reset();
                        board.reset();
                        GameState.demoNode = null;
                        GameState.demoCharacter = null;
                        GameState.tutorialOpen = false;
                        // phase is still 1 from loadLevel() or from render(), so this call starts
                        // the intro drop that was held back while the panel was open.
                        applyCamera();
                        break;

                    case 2:
                        // Page 2 moves its demo node to (0, 3, -18) before letting go of it; page
                        // 3 moves it to (0, 3, 0).
                        GameState.demoNode.setPosition(0.0F, 3.0F, -18.0F);
                        GameState.demoNode.reset();
                        GameState.demoNode = null;
                        GameState.tutorialOpen = false;
                        applyCamera();
                        break;

                    case 3:
                        GameState.demoNode.setPosition(0.0F, 3.0F, 0.0F);
                        GameState.demoNode = null;
                        GameState.tutorialOpen = false;
                        applyCamera();
                        break;
                }
            }

            // Touch coordinates are set to -1 once consumed, so the same tap is not handled again
            // by render.
            GameState.pointerX = -1;
            GameState.pointerY = -1;
            return;
        }

        // elapsed drives the HUD blink in render(), so the blink freezes while paused.
        if (!paused) {
            elapsed += GameState.frameTime;
        }

        // Tiles move 0.3 units per frame, not per millisecond, so the ground scrolls faster at
        // higher frame rates.
        for (int i = 0; i < groundTiles.length; i++) {
            groundTiles[i].translate(0.0F, 0.0F, 0.3F);
        }

        // Each tile that passes z = 45 jumps 90 behind the tile in front of it in the cycle 0
        // after 2, 1 after 0, 2 after 1. With tiles at 45.3, -44.7 and -134.7, tile 0 moves to
        // -224.7.
        if (groundTiles[0].getZ() > 45.0F) {
            groundTiles[0].setPosition(0.0F, 0.0F, groundTiles[2].matrix[11] - 90.0F);
        }
        if (groundTiles[1].getZ() > 45.0F) {
            groundTiles[1].setPosition(0.0F, 0.0F, groundTiles[0].matrix[11] - 90.0F);
        }
        if (groundTiles[2].getZ() > 45.0F) {
            groundTiles[2].setPosition(0.0F, 0.0F, groundTiles[1].matrix[11] - 90.0F);
        }

        // Music, panel input and ground scroll still run above; everything below stops while a
        // panel, pause or menu is up, or the mode is not 1 or 3.
        if (GameState.tutorialOpen || paused || showMenu || (GameState.gameMode != 1 && GameState.gameMode != 3)) {
            return;
        }

        // Not yet landed: the character drops 0.008 units per ms. At 50 ms per frame that is 0.4
        // units, so the fall from y = 27 to 2.5 takes about three seconds.
        if (!landed) {
            timer += GameState.frameTime;
            // Clip 10 plays during the fall; the landing branch switches it off with -1.
            board.selectClip(10);

            float[] characterMatrix = character.matrix;
            GameState.deathCount = 0;

            character.translate(0.0F, -GameState.frameTime * 0.008F, 0.0F);
            // The world keeps targeting the character each frame so the camera follows the drop.
            GameState.world.setTarget(characterMatrix[3], characterMatrix[7], characterMatrix[11]);

            // Landing at y ≤ 2.5 switches to phase 0 and sets launched, which starts the
            // level-number banner in render.
            if (characterMatrix[7] <= 2.5F) {
                timer = 0;
                phase = 0;
                launched = true;
                applyCamera();
                // Landing clears the end flags so a stale game over or goal from before the drop
                // cannot end the new level.
                GameState.gameOver = false;
                GameState.levelDone = false;
                GameState.goalReached = false;
                landed = true;
                board.selectClip(-1);
                board.dirty = false;
            }

            // The board updates on the landing frame as well as during the fall.
            board.update();
        } else {
            // This runs on every frame that goalReached stays set; it also returns the banner
            // positions to their start values so the next level's banner slides in again.
            if (GameState.goalReached) {
                GameState.finishPending = true;
                movingForward = true;
                timer = 0;
                dotX = -80;
                scrollX = (short) (GameState.screenWidth - 20);
                animating = true;
                launched = false;
                menuLocked = true;
                touchLocked = true;

                if (GameState.subLevel == 0) {
                    menuLocked = true;
                }
            }

            // Steering is skipped only while the board is transitioning and a finish is pending at
            // the same time.
            if (!board.transitioning || !GameState.finishPending) {
                board.steer(MainCanvas.lastInputReport);
            }

            board.update();

            switch (phase) {
                // Phase 2 sway trace: with angle 20, distance rises at 0.02 per ms until it
                // reaches 20, then angle drops to 18 and distance falls below -18, then rises to
                // 16 and so on. The world rolls by the same 0.02 per ms about z, so the tilt
                // follows distance.
                case 2:
                    if (angle <= 0) {
                        phase = 0;
                        cameraMoving = false;
                    }

                    int swayMin = -angle;
                    int swayMax = angle;

                    if (!movingForward) {
                        distance += 0.02F * GameState.frameTime;
                        if (distance >= swayMax) {
                            angle -= 2;
                            movingForward = true;
                        }

                        // The sway ends early once the amplitude drops below 5 on a rising swing,
                        // which stops it at 4 instead of running down to 0.
                        if (angle < 5 && distance > 0.0F) {
                            angle = 0;
                            phase = 0;
                            cameraMoving = false;
                            break;
                        }

                        GameState.world.rotate(0.02F * GameState.frameTime, 0.0F, 0.0F, 1.0F);
                    } else {
                        distance -= 0.02F * GameState.frameTime;
                        if (distance < swayMin) {
                            angle -= 2;
                            movingForward = false;
                        }

                        GameState.world.rotate(-0.02F * GameState.frameTime, 0.0F, 0.0F, 1.0F);
                    }
                    break;

                // Phase 3 has three stages: spin until angle reaches 360, then wait until timer
                // reaches 10000 ms, then leave the level either through the record table or
                // straight back to screen 1.
                case 3:
                    if (angle < 360) {
                        // The eye moves until it is within 3 units and the target until less than
                        // 0.001 of its path is left; the spin continues either way.
                        if (distance > 3.0F || remainingDist > 0.001F) {
                            if (remainingDist > 0.001F) {
                                remainingDist -= step;
                                targetPos.add(targetStep);
                            }

                            if (distance > 3.0F) {
                                // move scales the step to frame time and is capped at one whole
                                // eyeStep. For speed 2 at 50 ms, move is 0.9: the eye advances 1.8
                                // along eyeStep and distance drops by 2 × 0.9 = 1.8, so distance
                                // stays equal to the eye path left.
                                float move = speed * GameState.frameTime * 0.009F;
                                if (move > 1.0F) {
                                    move = 1.0F;
                                }

                                distance -= speed * move;
                                eyePos.add(eyeStep.scaled(move));
                            }
                        }

                        angle += 8;

                        GameState.world.lookAt(
                            eyePos.x, eyePos.y, eyePos.z,
                            targetPos.x, targetPos.y, targetPos.z,
                            0.0F, 1.0F, 0.0F
                        );

                        GameState.world.rotate(angle, 0.0F, 0.0F, 1.0F);

                        Vector3 characterFacing = new Vector3(
                            character.matrix[2], character.matrix[6], character.matrix[10]
                        );
                        characterFacing.normalize();

                        Vector3 toWorld = new Vector3(
                            character.matrix[3] - GameState.world.getElement(3),
                            0.0F,
                            character.matrix[11] - GameState.world.getElement(11)
                        );
                        toWorld.normalize();

                        // Yaws the character toward the world origin in the xz plane until the two
                        // directions are within about 8 degrees (dot 0.99). The turn rate scales
                        // with the angle and the frame time.
                        float angleDot = Vector3.dot(characterFacing, toWorld);
                        // Below dot 0.99 the turn applied is the angle between the two directions
                        // times frame time times 0.1, so large errors close faster.
                        if (angleDot < 0.99F) {
                            character.rotate(Vector3.angle(toWorld, characterFacing) * GameState.frameTime * 0.1F, 0.0F, 1.0F, 0.0F);
                        }
                    } else if (timer < 10000) {
                        timer += GameState.frameTime;
                    } else if (GameState.score > 0 && GameState.score > GameState.saveStore.scores[(GameState.levelIndex + 1) * 6 - 1]) {
                        int insertIndex;
                        // The loop walks up from the last slot while the score is higher. For mode
                        // 1 with slots 6 to 11 holding 900, 800, 700, 600, 500, 400 and a score of
                        // 650, it stops at slot 8, so the new entry goes to slot 9.
                        for (insertIndex = (GameState.levelIndex + 1) * 6 - 1;
                             insertIndex >= GameState.levelIndex * 6 && GameState.score > GameState.saveStore.scores[insertIndex];
                             insertIndex--) {
                        }

                        if (insertIndex != (GameState.levelIndex + 1) * 6) {
                            GameState.insertIndex = insertIndex + 1;

                            // Entries from the insert slot down move one place lower, from the
                            // bottom up so none is overwritten before it is copied; the old last
                            // entry drops off.
                            for (int j = (GameState.levelIndex + 1) * 6 - 1; j > GameState.insertIndex; j--) {
                                GameState.saveStore.scores[j] = GameState.saveStore.scores[j - 1];
                                GameState.saveStore.names[j] = GameState.saveStore.names[j - 1];
                            }

                            GameState.saveStore.scores[GameState.insertIndex] = GameState.score;
                            // New entries get a placeholder name. The receiving screen reads
                            // GameState.insertIndex to know which entry to edit.
                            GameState.saveStore.names[GameState.insertIndex] = new byte[]{13, 13, 13, 13, 13, 13};
                        }

                        // Name entry is flagged, then the board and all references are freed
                        // before moving to screen 1. The method returns at once, since every field
                        // used below is now null.
                        GameState.nameEntryOpen = true;
                        board.dispose();
                        clearResources();
                        MainCanvas.setScreen(1);
                        GameState.scorePage = GameState.levelIndex;
                        GameState.menuState = 7;
                        return;
                    } else {
                        // With no record, the level ends the same way without name entry, and
                        // phase -1 stops any further phase logic.
                        board.dispose();
                        clearResources();
                        MainCanvas.setScreen(1);
                        phase = -1;
                        return;
                    }
                    break;

                // Phase 4 finish fly-in: eye and target move as in phase 3, without the spin. The
                // level counts as done once the eye is within 4 units and the character faces the
                // world to better than dot 0.98.
                case 4:
                    if (distance > 0.0F || remainingDist > 0.001F) {
                        if (remainingDist > 0.001F) {
                            remainingDist -= step;
                            targetPos.add(targetStep);
                        }

                        if (distance > 0.0F) {
                            float move = speed * GameState.frameTime * 0.009F;
                            if (move > 1.0F) {
                                move = 1.0F;
                            }

                            distance -= speed * move;
                            eyePos.add(eyeStep.scaled(move));
                        }

                        GameState.world.lookAt(
                            eyePos.x, eyePos.y, eyePos.z,
                            targetPos.x, targetPos.y, targetPos.z,
                            0.0F, 1.0F, 0.0F
                        );
                    }

                    Vector3 characterAhead = new Vector3(
                        character.matrix[2], character.matrix[6], character.matrix[10]
                    );
                    characterAhead.normalize();

                    Vector3 ballForward = new Vector3(
                        character.matrix[3] - GameState.world.getElement(3),
                        0.0F,
                        character.matrix[11] - GameState.world.getElement(11)
                    );
                    ballForward.normalize();

                    float facingDot = Vector3.dot(characterAhead, ballForward);
                    if (facingDot < 0.99F) {
                        character.rotate(Vector3.angle(ballForward, characterAhead) * GameState.frameTime * 0.1F, 0.0F, 1.0F, 0.0F);
                    }

                    if (distance <= 4.0F && facingDot > 0.98F) {
                        phase = -1;
                        movingForward = false;
                        // levelDone makes render() show the finish prompt, and the finish trigger
                        // below skips once it is set.
                        GameState.levelDone = true;
                    }
                    break;

                // Phase 5: the world descends 0.01 units per ms until it is within speed of the
                // character height. It then climbs back 10 times slower, 0.001 per ms, until the
                // distance covered is returned.
                case 5:
                    if (movingForward) {
                        if (GameState.world.getElement(7) - character.matrix[7] < speed) {
                            movingForward = false;
                        } else {
                            float move = 0.01F * GameState.frameTime;
                            GameState.world.translate(0.0F, -move, -move);
                            distance += move;
                        }
                    } else if (distance <= 0.0F) {
                        phase = -1;
                        cameraMoving = false;
                    } else {
                        float move = 0.001F * GameState.frameTime;
                        distance -= move;
                        GameState.world.translate(0.0F, move, move);
                    }
                    break;

                // render() lowers power by 1 per frame in phase 6, so this phase lasts about 15
                // frames.
                case 6:
                    if (power <= 0) {
                        phase = -1;
                    }
                    break;

                // After the 2000 ms countdown runs out, distance is set to 2 and the phase stays
                // at 7.
                case 7:
                    if (remainingDist > 0.0F) {
                        remainingDist -= GameState.frameTime;
                    } else {
                        distance = 2.0F;
                    }
                    break;
            }
        }

        // goalReached above sets finishPending and movingForward together, so this starts the
        // phase 4 fly-in on the same frame. phase != 4 stops it restarting on each frame
        // goalReached stays set, and levelDone stops it once the fly-in has finished.
        if (GameState.finishPending && phase != 4 && movingForward && !GameState.levelDone) {
            GameState.finishPending = false;
            movingForward = false;
            eyePos = null;
            eyeStep = null;
            angle = 0;
            phase = 4;
            applyCamera();
        }

        // A fall switches to phase 3 only once, and menuLocked blocks the pause and menu buttons
        // during the fall view.
        if (GameState.gameOver) {
            // The fall adds frame time to timer here as well as in phase 3, so the 10000 ms wait
            // there can end sooner.
            timer += GameState.frameTime;
            if (phase != 3) {
                phase = 3;
                applyCamera();
                GameState.gameOver = false;
            }

            menuLocked = true;
        }
    }

    /**
     * Draws the 3D layer. With a panel open, only the demo node for that panel is drawn, into a 40
     * by 40 viewport placed over the rounded box that render draws. The viewport math here and
     * the box math there must stay in step.
     */
    public final void update() {
        // Everything between bindTarget and releaseTarget draws into GameState.graphics; the clear
        // uses the per-level backdrop colour.
        GameState.graphics3D.bindTarget(GameState.graphics);
        GameState.graphics3D.clear(GameState.background);

        if (!GameState.tutorialOpen) {
            // Draw order is ground, background, board, then character.
            for (int i = 0; i < groundTiles.length; i++) {
                groundTiles[i].render();
            }
            background.render();
            board.render();
            character.render();
        } else {
            switch (GameState.tutorialPage) {
                case 0:
                    // Every page puts its 40 by 40 viewport at y = height - 82 - height/4 -
                    // height/16; for a 320 pixel screen that is 320 - 82 - 80 - 20 = 138, the same
                    // top edge as the rounded box in render(). Page 2 writes 82 as 24 + 18 + 40
                    // and pages 1, 3 and 4 as 42 + 40.
                    GameState.graphics3D.setViewport(
                        (GameState.screenWidth >> 1) - 20,
                        GameState.screenHeight - 82 - (GameState.screenHeight >> 2) - (GameState.screenHeight >> 4),
                        40, 40
                    );
                    // Each page turns its demo node 10 degrees per frame about its own axis, so
                    // the spin speed follows the frame rate.
                    GameState.demoNode.rotate(10.0F, 1.0F, 1.0F, 1.0F);
                    GameState.demoNode.render();
                    break;

                case 1:
                    GameState.graphics3D.setViewport(
                        (GameState.screenWidth >> 1) - 20,
                        GameState.screenHeight - 42 - 40 - (GameState.screenHeight >> 2) - (GameState.screenHeight >> 4),
                        40, 40
                    );
                    GameState.demoNode.rotate(10.0F, 1.0F, 1.0F, 1.0F);
                    GameState.demoNode.render();
                    break;

                case 2:
                    GameState.graphics3D.setViewport(
                        (GameState.screenWidth >> 1) - 20,
                        GameState.screenHeight - 24 - 18 - 40 - (GameState.screenHeight >> 2) - (GameState.screenHeight >> 4),
                        40, 40
                    );
                    GameState.demoNode.rotate(10.0F, 0.0F, 1.0F, 1.0F);
                    GameState.demoNode.render();
                    break;

                case 3:
                    GameState.graphics3D.setViewport(
                        (GameState.screenWidth >> 1) - 20,
                        GameState.screenHeight - 42 - 40 - (GameState.screenHeight >> 2) - (GameState.screenHeight >> 4),
                        40, 40
                    );
                    GameState.demoNode.rotate(10.0F, 0.0F, 1.0F, 0.0F);
                    GameState.demoNode.render();
                    break;

                case 4:
                    GameState.graphics3D.setViewport(
                        (GameState.screenWidth >> 1) - 20,
                        GameState.screenHeight - 42 - 40 - (GameState.screenHeight >> 2) - (GameState.screenHeight >> 4),
                        40, 40
                    );
                    // Page 4 draws before rotating, so its rotation shows one frame later.
                    GameState.demoCharacter.render();
                    GameState.demoCharacter.rotate(10.0F, 1.0F, 1.0F, 1.0F);
                    break;
            }
        }

        GameState.graphics3D.releaseTarget();
    }

    /**
     * Draws the 2D overlay. It also handles touches, completes levels, saves records and switches
     * screens. It must run after update each frame, and it can dispose of the board and
     * return early.
     */
    public final void render() {
        // With a panel open, this branch returns at its end, so the HUD, banner and every touch
        // check below are skipped. Each page draws only for one mode and sub-level: pages 0 and 4
        // for mode 0 sub-level 0, page 1 for mode 0 sub-level 3, page 2 for mode 1 and page 3 for
        // mode 2 sub-level 0.
        if (GameState.tutorialOpen) {
            switch (GameState.tutorialPage) {
                case 0:
                    if (GameState.subLevel == 0 && GameState.levelIndex == 0) {
                        GameState.graphics.drawImage(
                            stripImage,
                            (GameState.screenWidth >> 1) - (stripImage.getWidth() >> 1),
                            (GameState.screenHeight >> 4) + (GameState.screenHeight >> 3) - 20,
                            0
                        );
                        GameState.font.drawText(54, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(54) >> 1),
                            (GameState.screenHeight >> 4) + (GameState.screenHeight >> 3) + 10 - 20);

                        GameState.graphics.setColor(0xffffe4);
                        GameState.graphics.drawRoundRect(
                            (GameState.screenWidth >> 1) - 20,
                            GameState.screenHeight - 42 - 40 - (GameState.screenHeight >> 2) - (GameState.screenHeight >> 4),
                            40, 40, 10, 10
                        );

                        // Three layouts: text taller than 50 pixels scrolls inside a clipped 50
                        // pixel box; text wider than the screen minus 15 is wrapped in a box sized
                        // to it; otherwise one centred line sits in a 24 pixel box.
                        if (GameState.font.wrappedHeight(1, 15) > 50) {
                            GameState.graphics.setClip(5, GameState.screenHeight - 42 - 50, GameState.screenWidth, 50);
                            GameState.font.drawWrapped(1, 15, GameState.screenHeight - 42 + textScroll);
                            GameState.graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                            GameState.graphics.drawRoundRect(8, GameState.screenHeight - 42 - 50, GameState.screenWidth - 16, 50, 10, 10);

                            // The scroll wraps once it passes -100, so the text starts over from
                            // its base position.
                            if (-textScroll > 100) {
                                textScroll = 0;
                            }
                            textScroll--;
                        } else if (GameState.font.lineWidth(1) > GameState.screenWidth - 15) {
                            int y = GameState.font.wrappedHeight(1, 15);
                            GameState.font.drawWrapped(1, 15, GameState.screenHeight - 42 - y);
                            GameState.graphics.drawRoundRect(10, GameState.screenHeight - 42 - y - 5, GameState.screenWidth - 20, y + 5, 10, 10);
                        } else {
                            GameState.font.drawText(1, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(1) >> 1), GameState.screenHeight - 60);
                            GameState.graphics.drawRoundRect(
                                (GameState.screenWidth >> 1) - (GameState.font.lineWidth(1) >> 1) - 5,
                                GameState.screenHeight - 65,
                                GameState.font.lineWidth(1) + 10, 24, 10, 10
                            );
                        }
                    }
                    break;

                case 1:
                    if (GameState.subLevel == 3 && GameState.levelIndex == 0) {
                        GameState.graphics.drawImage(
                            stripImage,
                            (GameState.screenWidth >> 1) - (stripImage.getWidth() >> 1),
                            (GameState.screenHeight >> 4) + (GameState.screenHeight >> 3) - 20,
                            0
                        );
                        GameState.font.drawText(48, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(48) >> 1),
                            (GameState.screenHeight >> 4) + (GameState.screenHeight >> 3) + 10 - 20);

                        GameState.graphics.setColor(0xffffe4);
                        GameState.graphics.drawRoundRect(
                            (GameState.screenWidth >> 1) - 20,
                            GameState.screenHeight - 42 - 40 - (GameState.screenHeight >> 2) - (GameState.screenHeight >> 4),
                            40, 40, 10, 10
                        );

                        if (GameState.font.wrappedHeight(3, 15) > 50) {
                            GameState.graphics.setClip(5, GameState.screenHeight - 42 - 50, GameState.screenWidth, 50);
                            GameState.font.drawWrapped(3, 15, GameState.screenHeight - 42 + textScroll);
                            GameState.graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                            GameState.graphics.drawRoundRect(8, GameState.screenHeight - 42 - 50, GameState.screenWidth - 16, 50, 10, 10);

                            if (-textScroll > 100) {
                                textScroll = 0;
                            }
                            textScroll--;
                        } else if (GameState.font.lineWidth(3) > GameState.screenWidth - 15) {
                            int y = GameState.font.wrappedHeight(3, 15);
                            GameState.font.drawWrapped(3, 15, GameState.screenHeight - 42 - y);
                            GameState.graphics.drawRoundRect(10, GameState.screenHeight - 42 - y - 5, GameState.screenWidth - 20, y + 5, 10, 10);
                        } else {
                            GameState.font.drawText(3, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(3) >> 1), GameState.screenHeight - 60);
                            GameState.graphics.drawRoundRect(
                                (GameState.screenWidth >> 1) - (GameState.font.lineWidth(3) >> 1) - 5,
                                GameState.screenHeight - 65,
                                GameState.font.lineWidth(3) + 10, 24, 10, 10
                            );
                        }
                    }
                    break;

                case 2:
                    if (GameState.subLevel == 0 && GameState.levelIndex == 1) {
                        GameState.graphics.drawImage(
                            stripImage,
                            (GameState.screenWidth >> 1) - (stripImage.getWidth() >> 1),
                            (GameState.screenHeight >> 4) + (GameState.screenHeight >> 3) - 20,
                            0
                        );
                        GameState.font.drawText(49, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(49) >> 1),
                            (GameState.screenHeight >> 4) + (GameState.screenHeight >> 3) + 10 - 20);

                        GameState.graphics.setColor(0xffffe4);
                        GameState.graphics.drawRoundRect(
                            (GameState.screenWidth >> 1) - 20,
                            GameState.screenHeight - 42 - 40 - (GameState.screenHeight >> 2) - (GameState.screenHeight >> 4),
                            40, 40, 10, 10
                        );

                        if (GameState.font.wrappedHeight(4, 15) > 50) {
                            GameState.graphics.setClip(5, GameState.screenHeight - 42 - 50, GameState.screenWidth, 50);
                            GameState.font.drawWrapped(4, 15, GameState.screenHeight - 42 + textScroll);
                            GameState.graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                            GameState.graphics.drawRoundRect(8, GameState.screenHeight - 42 - 50, GameState.screenWidth - 16, 50, 10, 10);

                            if (-textScroll > 100) {
                                textScroll = 0;
                            }
                            textScroll--;
                        } else if (GameState.font.lineWidth(4) > GameState.screenWidth - 15) {
                            int y = GameState.font.wrappedHeight(4, 15);
                            GameState.font.drawWrapped(4, 15, GameState.screenHeight - 42 - y);
                            GameState.graphics.drawRoundRect(10, GameState.screenHeight - 42 - y - 5, GameState.screenWidth - 20, y + 5, 10, 10);
                        } else {
                            GameState.font.drawText(4, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(4) >> 1), GameState.screenHeight - 60);
                            GameState.graphics.drawRoundRect(
                                (GameState.screenWidth >> 1) - (GameState.font.lineWidth(4) >> 1) - 5,
                                GameState.screenHeight - 65,
                                GameState.font.lineWidth(4) + 10, 24, 10, 10
                            );
                        }
                    }
                    break;

                case 3:
                    if (GameState.subLevel == 0 && GameState.levelIndex == 2) {
                        GameState.graphics.drawImage(
                            stripImage,
                            (GameState.screenWidth >> 1) - (stripImage.getWidth() >> 1),
                            (GameState.screenHeight >> 4) + (GameState.screenHeight >> 3) - 20,
                            0
                        );
                        GameState.font.drawText(50, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(50) >> 1),
                            (GameState.screenHeight >> 4) + (GameState.screenHeight >> 3) + 10 - 20);

                        GameState.graphics.setColor(0xffffe4);
                        GameState.graphics.drawRoundRect(
                            (GameState.screenWidth >> 1) - 20,
                            GameState.screenHeight - 42 - 40 - (GameState.screenHeight >> 2) - (GameState.screenHeight >> 4),
                            40, 40, 10, 10
                        );

                        if (GameState.font.wrappedHeight(5, 15) > 50) {
                            GameState.graphics.setClip(5, GameState.screenHeight - 42 - 50, GameState.screenWidth, 50);
                            GameState.font.drawWrapped(5, 15, GameState.screenHeight - 42 + textScroll);
                            GameState.graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                            GameState.graphics.drawRoundRect(8, GameState.screenHeight - 42 - 50, GameState.screenWidth - 16, 50, 10, 10);

                            if (-textScroll > 100) {
                                textScroll = 0;
                            }
                            textScroll--;
                        } else if (GameState.font.lineWidth(5) > GameState.screenWidth - 15) {
                            int y = GameState.font.wrappedHeight(5, 15);
                            GameState.font.drawWrapped(5, 15, GameState.screenHeight - 42 - y);
                            GameState.graphics.drawRoundRect(10, GameState.screenHeight - 42 - y - 5, GameState.screenWidth - 20, y + 5, 10, 10);
                        } else {
                            // Page 3's single-line layout sits at height - 42 with its box at
                            // height - 45, where the other pages use 60 and 65.
                            GameState.font.drawText(5, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(5) >> 1), GameState.screenHeight - 42);
                            GameState.graphics.drawRoundRect(
                                (GameState.screenWidth >> 1) - (GameState.font.lineWidth(5) >> 1) - 5,
                                GameState.screenHeight - 45,
                                GameState.font.lineWidth(5) + 10, 24, 10, 10
                            );
                        }
                    }
                    break;

                case 4:
                    if (GameState.subLevel == 0 && GameState.levelIndex == 0) {
                        GameState.graphics.drawImage(
                            stripImage,
                            (GameState.screenWidth >> 1) - (stripImage.getWidth() >> 1),
                            (GameState.screenHeight >> 4) + (GameState.screenHeight >> 3) - 20,
                            0
                        );
                        GameState.font.drawText(51, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(51) >> 1),
                            (GameState.screenHeight >> 4) + (GameState.screenHeight >> 3) + 10 - 20);

                        GameState.graphics.setColor(0xffffe4);
                        GameState.graphics.drawRoundRect(
                            (GameState.screenWidth >> 1) - 20,
                            GameState.screenHeight - 42 - 40 - (GameState.screenHeight >> 2) - (GameState.screenHeight >> 4),
                            40, 40, 10, 10
                        );

                        if (GameState.font.wrappedHeight(2, 15) > 50) {
                            GameState.graphics.setClip(5, GameState.screenHeight - 42 - 50, GameState.screenWidth, 50);
                            GameState.font.drawWrapped(2, 15, GameState.screenHeight - 42 + textScroll);
                            GameState.graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                            GameState.graphics.drawRoundRect(8, GameState.screenHeight - 42 - 50, GameState.screenWidth - 16, 50, 10, 10);

                            if (-textScroll > 100) {
                                textScroll = 0;
                            }
                            textScroll--;
                        } else if (GameState.font.lineWidth(2) > GameState.screenWidth - 15) {
                            int y = GameState.font.wrappedHeight(2, 15);
                            GameState.font.drawWrapped(2, 15, GameState.screenHeight - 42 - y);
                            GameState.graphics.drawRoundRect(10, GameState.screenHeight - 42 - y - 5, GameState.screenWidth - 20, y + 5, 10, 10);
                        } else {
                            GameState.font.drawText(2, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(2) >> 1), GameState.screenHeight - 60);
                            GameState.graphics.drawRoundRect(
                                (GameState.screenWidth >> 1) - (GameState.font.lineWidth(2) >> 1) - 5,
                                GameState.screenHeight - 65,
                                GameState.font.lineWidth(2) + 10, 24, 10, 10
                            );
                        }
                    }
                    break;
            }

            // Button strip along the bottom 20 pixels; handleInput() accepts taps in the bottom
            // 30, a margin above the strip.
            GameState.graphics.setColor(0x36648b);
            GameState.graphics.fillRoundRect(
                (GameState.screenWidth >> 1) - (GameState.font.lineWidth(74) >> 1) - 10,
                GameState.screenHeight - 20,
                GameState.font.lineWidth(74) + 20, 20, 10, 10
            );
            GameState.font.drawWobbleLine(74, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(74) >> 1), GameState.screenHeight - 15);

            // During a drag, a copy of the button is drawn offset by the drag distance, touch
            // position minus the recorded pointer position.
            if (MainCanvas.touchState == 34) {
                GameState.graphics.fillRoundRect(
                    (GameState.screenWidth >> 1) - (GameState.font.lineWidth(74) >> 1) - 20 + (MainCanvas.touchX - GameState.pointerX),
                    GameState.screenHeight - 70 + (MainCanvas.touchY - GameState.pointerY),
                    GameState.font.lineWidth(74) + 20, 22, 10, 10
                );
                GameState.font.drawWobbleLine(74,
                    (GameState.screenWidth >> 1) - (GameState.font.lineWidth(74) >> 1) - 10 + (MainCanvas.touchX - GameState.pointerX),
                    GameState.screenHeight - 65 + (MainCanvas.touchY - GameState.pointerY));
            }

            return;
        }

        // The banner shows subLevel + 1 split into digits: sub-level 11 gives 12, so high 1 and
        // low 2; a level below 10 has high 0 and draws only one digit.
        if (launched && animating) {
            int levelNumber = GameState.subLevel + 1;
            int high = levelNumber / 10;
            int low = levelNumber % 10;

            animTime += GameState.frameTime;
            if (animTime > 3500) {
                animating = false;
                animTime = 0;
            }

            // Level 5 gets its own number colour, and its banner letters get a matching colour
            // below.
            if (levelNumber == 5) {
                GameState.graphics.setColor(0x014343);
            } else {
                GameState.graphics.setColor(255, 255, 128);
            }

            // Slide the level number in from the left, one dot pair per step.
            for (int i = 0; i < 26; i += 2) {
                // dotX moves 2 for each of the 13 dot pairs, 26 per frame. From -80 on a 240 pixel
                // screen it needs about 8 frames to reach 114, after which the digits stay
                // centred, split 8 either side when there are two.
                if (dotX < (GameState.screenWidth >> 1) - 6) {
                    dotX += 2;

                    if (high != 0) {
                        GameState.graphics.fillRect(dotX + digitDots[high][i + 1],
                            (GameState.screenHeight >> 1) - (GameState.screenHeight >> 5) + digitDots[high][i], 4, 4);
                        GameState.graphics.fillRect(dotX + 15 + digitDots[low][i + 1],
                            (GameState.screenHeight >> 1) - (GameState.screenHeight >> 5) + digitDots[low][i], 4, 4);
                    } else {
                        GameState.graphics.fillRect(dotX + digitDots[low][i + 1],
                            (GameState.screenHeight >> 1) - (GameState.screenHeight >> 5) + digitDots[low][i], 4, 4);
                    }
                } else {
                    if (high != 0) {
                        GameState.graphics.fillRect(
                            (GameState.screenWidth >> 1) - 6 - 8 + digitDots[high][i + 1],
                            (GameState.screenHeight >> 1) - (GameState.screenHeight >> 5) + digitDots[high][i], 4, 4);
                        GameState.graphics.fillRect(
                            (GameState.screenWidth >> 1) - 6 + 8 + digitDots[low][i + 1],
                            (GameState.screenHeight >> 1) - (GameState.screenHeight >> 5) + digitDots[low][i], 4, 4);
                    } else {
                        GameState.graphics.fillRect(
                            (GameState.screenWidth >> 1) - 6 + digitDots[low][i + 1],
                            (GameState.screenHeight >> 1) - (GameState.screenHeight >> 5) + digitDots[low][i], 4, 4);
                    }
                }
            }

            if (levelNumber == 5) {
                GameState.graphics.setColor(0xcc0000);
            } else {
                GameState.graphics.setColor(255, 255, 255);
            }

            for (int i = 0; i < 18; i += 2) {
                GameState.graphics.fillRect(
                    scrollX + (GameState.screenWidth >> 1) - 34 + dotsA[i],
                    (GameState.screenHeight >> 1) - (GameState.screenHeight >> 3) + dotsA[i + 1], 4, 4);
                GameState.graphics.fillRect(
                    scrollX + (GameState.screenWidth >> 1) - 34 + 14 + dotsB[i],
                    (GameState.screenHeight >> 1) - (GameState.screenHeight >> 3) + dotsB[i + 1], 4, 4);
                GameState.graphics.fillRect(
                    scrollX + (GameState.screenWidth >> 1) - 34 + 28 + dotsC[i],
                    (GameState.screenHeight >> 1) - (GameState.screenHeight >> 3) + dotsC[i + 1], 4, 4);
                GameState.graphics.fillRect(
                    scrollX + (GameState.screenWidth >> 1) - 34 + 42 + dotsB[i],
                    (GameState.screenHeight >> 1) - (GameState.screenHeight >> 3) + dotsB[i + 1], 4, 4);
                GameState.graphics.fillRect(
                    scrollX + (GameState.screenWidth >> 1) - 34 + 56 + dotsA[i],
                    (GameState.screenHeight >> 1) - (GameState.screenHeight >> 3) + dotsA[i + 1], 4, 4);

                // scrollX moves 4 for each of the 9 dot pairs, 36 per frame. Once it is no longer
                // past the centre minus 34 it snaps to 0, so the banner then stays at centre minus
                // 34.
                if (scrollX > (GameState.screenWidth >> 1) - 34) {
                    scrollX -= 4;
                } else {
                    scrollX = 0;
                }
            }
        }

        // While steering input is active, a line and two boxes mark the swipe from its start point
        // to the current touch.
        if (MainCanvas.lastInputReport != 0) {
            GameState.graphics.setColor(0x993300);
            GameState.graphics.drawLine(GameState.lastTouchX, GameState.lastTouchY, MainCanvas.touchX, MainCanvas.touchY);
            GameState.graphics.setColor(0xffff00);
            GameState.graphics.drawRect(GameState.lastTouchX - 6, GameState.lastTouchY - 6, 11, 11);
            GameState.graphics.drawRect(MainCanvas.touchX - 6, MainCanvas.touchY - 6, 11, 11);
            GameState.graphics.setColor(0x993300);
            GameState.graphics.fillRect(GameState.lastTouchX - 5, GameState.lastTouchY - 5, 10, 10);
            GameState.graphics.fillRect(MainCanvas.touchX - 5, MainCanvas.touchY - 5, 10, 10);
        }

        // The confirm dialog uses text 75, wrapped in a bottom box when too wide and a centred box
        // otherwise. The yes icon sits over the right soft key, which confirms, and the left soft
        // key closes the dialog.
        if (menuOpen) {
            if (GameState.font.lineWidth(75) > GameState.screenWidth - 15) {
                int msgHeight = GameState.font.wrappedHeight(75, 15);
                GameState.graphics.setColor(0xffffe4);
                GameState.graphics.drawRoundRect(
                    10,
                    GameState.screenHeight - 120 - msgHeight - 6,
                    GameState.screenWidth - 19, msgHeight + 16, 10, 10);
                GameState.graphics.setColor(0x36648b);
                GameState.graphics.fillRoundRect(
                    11,
                    GameState.screenHeight - 120 - msgHeight - 5,
                    GameState.screenWidth - 20, msgHeight + 15, 10, 10);
                GameState.font.drawWrapped(75, 15, GameState.screenHeight - 120 - msgHeight);
            } else {
                GameState.graphics.setColor(0xffffe4);
                GameState.graphics.drawRoundRect(
                    (GameState.screenWidth >> 1) - (GameState.font.lineWidth(75) >> 1) - 10 - 1,
                    (GameState.screenHeight >> 1) - 25 - 10 - 1,
                    GameState.font.lineWidth(75) + 20 + 1, 51, 15, 15);
                GameState.graphics.setColor(0x36648b);
                GameState.graphics.fillRoundRect(
                    (GameState.screenWidth >> 1) - (GameState.font.lineWidth(75) >> 1) - 10,
                    (GameState.screenHeight >> 1) - 25 - 10,
                    GameState.font.lineWidth(75) + 20, 50, 15, 15);
                GameState.font.drawText(75, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(75) >> 1), (GameState.screenHeight >> 1) - 25);
            }

            GameState.graphics.drawImage(yesIcon, GameState.screenWidth - yesIcon.getWidth(),
                GameState.screenHeight - yesIcon.getHeight(), 0);
            GameState.graphics.drawImage(leftSoftKey, 0,
                GameState.screenHeight - leftSoftKey.getHeight(), 0);
        }

        // Menu shown but not paused and no dialog: text 8 on the strip, plus both soft-key images.
        if (!paused && showMenu && !menuOpen) {
            GameState.graphics.drawImage(
                stripImage,
                (GameState.screenWidth >> 1) - (stripImage.getWidth() >> 1),
                (GameState.screenHeight >> 1) - 16,
                0
            );
            GameState.font.drawText(8, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(8) >> 1), (GameState.screenHeight >> 1) - 6);

            GameState.graphics.drawImage(yesIcon, GameState.screenWidth - yesIcon.getWidth(),
                GameState.screenHeight - yesIcon.getHeight(), 0);
            GameState.graphics.drawImage(leftSoftKey, 0,
                GameState.screenHeight - leftSoftKey.getHeight(), 0);
        } else if (!GameState.levelDone && (GameState.gameMode == 1 || GameState.gameMode == 3) && !menuOpen) {
            if (!GameState.gameOver) {
                // Both timed effects show their remaining time as 7000 minus their timer, so each
                // effect runs 7000 ms; the readouts hide during transitions, dying and the goal.
                if (board.shrinkActive && !GameState.gameOver && !board.transitioning && !board.dying && !GameState.goalReached) {
                    GameState.graphics.drawImage(timeIcon, 76, 4, 0);
                    GameState.graphics.drawImage(help6Image, 82, 7, 0);
                    GameState.font.drawSeconds(7000 - board.shrinkTimer, 102, 10);
                }

                if (board.boostActive && !GameState.gameOver && !board.transitioning && !board.dying && !GameState.goalReached) {
                    GameState.graphics.drawImage(timeIcon, (GameState.screenWidth >> 1) + 10, 4, 0);
                    GameState.graphics.drawImage(help7Image, (GameState.screenWidth >> 1) + 16, 7, 0);
                    GameState.font.drawSeconds(7000 - board.boostTimer, (GameState.screenWidth >> 1) + 36, 10);
                }

                // The top-left image alternates each 500 ms between helpImages[5] and hudTopLeft;
                // at exactly 500 neither is drawn.
                if (elapsed < 500) {
                    GameState.graphics.drawImage(GameState.helpImages[5], 0, 0, 0);
                } else if (elapsed > 500) {
                    GameState.graphics.drawImage(hudTopLeft, 0, 0, 0);
                    if (elapsed > 1000) {
                        elapsed = 0;
                    }
                }

                GameState.graphics.drawImage(hudBottom, (GameState.screenWidth >> 1) - (hudBottom.getWidth() >> 1),
                    GameState.screenHeight - hudBottom.getHeight(), 0);
                GameState.graphics.drawImage(leftSoftKey, 0,
                    GameState.screenHeight - leftSoftKey.getHeight(), 0);
                GameState.graphics.drawImage(rightSoftKey, GameState.screenWidth - rightSoftKey.getWidth(),
                    GameState.screenHeight - rightSoftKey.getHeight(), 0);

                // Narrow screens use the small bottom bar offsets (37, 35, 25, 70), wide screens
                // the larger ones (180, 45, 35, 95).
                if (GameState.screenWidth < 240) {
                    GameState.font.drawDigitalNumber(GameState.score,
                        (GameState.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 137,
                        GameState.screenHeight - 19);
                    GameState.font.drawDigitalNumber(GameState.subLevel + 1,
                        (GameState.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 35,
                        GameState.screenHeight - 19);
                    // For levels 1 to 9 a 0 is drawn in front, so level 3 reads 03.
                    if (GameState.subLevel < 9) {
                        GameState.font.drawDigitalNumber(0,
                            (GameState.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 25,
                            GameState.screenHeight - 19);
                    }
                    // A captured percentage of 0 or less shows as 0.
                    if (GameState.capturedPercent > 0) {
                        GameState.font.drawDigitalNumber(GameState.capturedPercent,
                            (GameState.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 70,
                            GameState.screenHeight - 19);
                    } else {
                        GameState.font.drawDigitalNumber(0,
                            (GameState.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 70,
                            GameState.screenHeight - 19);
                    }
                } else {
                    GameState.font.drawDigitalNumber(GameState.score,
                        (GameState.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 180,
                        GameState.screenHeight - 19);
                    GameState.font.drawDigitalNumber(GameState.subLevel + 1,
                        (GameState.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 45,
                        GameState.screenHeight - 19);
                    if (GameState.subLevel < 9) {
                        GameState.font.drawDigitalNumber(0,
                            (GameState.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 35,
                            GameState.screenHeight - 19);
                    }
                    if (GameState.capturedPercent > 0) {
                        GameState.font.drawDigitalNumber(GameState.capturedPercent,
                            (GameState.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 95,
                            GameState.screenHeight - 19);
                    } else {
                        GameState.font.drawDigitalNumber(0,
                            (GameState.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 95,
                            GameState.screenHeight - 19);
                    }
                }

                GameState.graphics.drawImage(lifeIcon, GameState.helpImages[5].getWidth() + 2,
                    GameState.helpImages[5].getHeight() >> 3, 0);
                GameState.graphics.drawImage(timeIcon, GameState.screenWidth - timeIcon.getWidth(),
                    GameState.helpImages[5].getHeight() >> 3, 0);

                // With 10 seconds or less left, the clock and lives show only in the second half
                // of each blink cycle, so they flash.
                if (GameState.timeLeft <= 10) {
                    if (elapsed > 500) {
                        GameState.font.drawClockTime(GameState.timeLeft / 60, GameState.timeLeft % 60, GameState.screenWidth - 3, 9);
                        GameState.font.drawDigitalNumber(GameState.lives, GameState.helpImages[5].getWidth() + 27,
                            GameState.helpImages[5].getHeight() >> 2);
                    }
                } else {
                    GameState.font.drawClockTime(GameState.timeLeft / 60, GameState.timeLeft % 60, GameState.screenWidth - 3, 9);
                    GameState.font.drawDigitalNumber(GameState.lives, GameState.helpImages[5].getWidth() + 27,
                        GameState.helpImages[5].getHeight() >> 2);
                }
            } else {
                GameState.graphics.drawImage(gameOverImage,
                    (GameState.screenWidth >> 1) - (gameOverImage.getWidth() >> 1),
                    3 * (GameState.screenHeight >> 2), 0);
            }
        }

        if (GameState.levelDone) {
            // The continue prompt blinks with elapsed and disappears once the celebration has
            // started.
            if (elapsed > 500 && !finishing) {
                GameState.graphics.setColor(0x36648b);
                GameState.graphics.fillRoundRect(
                    (GameState.screenWidth >> 1) - (GameState.font.lineWidth(74) >> 1) - 10,
                    GameState.screenHeight - 20,
                    GameState.font.lineWidth(74) + 20, 20, 10, 10);
                GameState.font.drawWobbleLine(74, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(74) >> 1), GameState.screenHeight - 15);

                // The completed image shows for every sub-level except the mode's last, which is
                // (levelIndex + 1) × 5 - 1, so sub-levels 0 to 8 in mode 1.
                if (GameState.subLevel < (GameState.levelIndex + 1) * 5 - 1 && GameState.goalReached && !finishing) {
                    GameState.graphics.drawImage(completedImage,
                        (GameState.screenWidth >> 1) - (completedImage.getWidth() >> 1),
                        3 * (GameState.screenHeight >> 2), 0);
                }
            }

            // Final sub-level of the mode. The bonus is (percent - 80) × 1000 + seconds left × 100
            // + lives × 2000: 90 percent, 30 seconds and 3 lives add 10000 + 3000 + 6000 = 19000,
            // and a percentage below 80 subtracts.
            if (GameState.subLevel + 1 == (GameState.levelIndex + 1) * 5) {
                if (result == null) {
                    result = new LevelResult();
                    GameState.score += (GameState.capturedPercent - 80) * 1000 + GameState.timeLeft * 100 + GameState.lives * 2000;
                }

                // The mode's slot is reset to the start with 5 lives and saved; this runs on every
                // frame while levelDone holds, so the slots are written each frame.
                GameState.slotLevels[GameState.levelIndex] = 0;
                GameState.slotLives[GameState.levelIndex] = 5;
                GameState.slotScores[GameState.levelIndex] = 0;
                GameState.saveStore.saveSlots();

                // Text 16 + levelIndex and text 0 are drawn side by side, the pair centred on the
                // screen.
                GameState.font.drawWobbleLineAlt(16 + GameState.levelIndex,
                    (GameState.screenWidth >> 1) - (GameState.font.lineWidth(16 + GameState.levelIndex) >> 1) - (GameState.font.lineWidth(0) >> 1),
                    (GameState.screenHeight >> 1) + (GameState.screenHeight >> 3) + 25);

                GameState.font.drawWobbleLineAlt(0,
                    (GameState.screenWidth >> 1) + (GameState.font.lineWidth(16 + GameState.levelIndex) >> 1) + 5 - (GameState.font.lineWidth(0) >> 1),
                    (GameState.screenHeight >> 1) + (GameState.screenHeight >> 3) + 25);

                result.setLevelNumber((byte) (GameState.levelIndex + 1));
                GameState.scoreSaved = true;

                GameState.font.drawWobbleLine(36, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(36) >> 1),
                    (GameState.screenHeight >> 1) + (GameState.screenHeight >> 3));
                GameState.font.drawWobbleLine(73, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(73) >> 1),
                    (GameState.screenHeight >> 1) + (GameState.screenHeight >> 3) + 50);
            }
        }

        // Celebration for a finished non-final sub-level: after 3000 ms the next sub-level is
        // saved and loaded; until then the strip, dots and text 30 draw.
        if (finishing && GameState.goalReached && GameState.levelDone) {
            if (celebrationTime >= 3000) {
                GameState.subLevel++;

                // Entering the fourth sub-level of mode 0 opens tutorial page 1 and resets the
                // world, and loadLevel() then holds back applyCamera() until the panel closes.
                if (GameState.subLevel == 3 && GameState.levelIndex == 0) {
                    GameState.tutorialOpen = true;
                    GameState.tutorialPage = 1;

                    GameState.world.reset();
                    GameState.world.setPosition(0.0F, 0.0F, 0.0F);
                    phase = 1;
                }

                // The slot records the sub-level just reached, so resuming the mode starts there.
                GameState.slotLevels[GameState.levelIndex] = GameState.subLevel;
                // This per-level bonus has no lives term: 85 percent with 20 seconds left adds
                // 5000 + 2000 = 7000.
                GameState.score += (GameState.capturedPercent - 80) * 1000 + GameState.timeLeft * 100;

                GameState.slotScores[GameState.levelIndex] = GameState.score;
                GameState.slotLives[GameState.levelIndex] = GameState.lives;
                GameState.saveStore.saveSlots();

                finishing = false;
                GameState.sound.stopMusic();

                // Input is cleared and the old board disposed before loadLevel() builds the new
                // one; the return then skips the rest of this frame's overlay.
                MainCanvas.resetInput();
                board.dispose();
                loadLevel();

                GameState.goalReached = false;
                GameState.levelDone = false;
                return;
            } else {
                celebrationTime += GameState.frameTime;

                GameState.graphics.drawImage(
                    stripImage,
                    (GameState.screenWidth >> 1) - (stripImage.getWidth() >> 1),
                    (GameState.screenHeight >> 1) + (GameState.screenHeight >> 2) - (stripImage.getHeight() >> 1) + 4,
                    0
                );

                // Ten 6 pixel dots, 10 pixels apart, centred on the screen, each coloured at
                // random from colors on every frame.
                for (int i = (GameState.screenWidth >> 1) - 50; i < (GameState.screenWidth >> 1) + 50; i += 10) {
                    GameState.graphics.setColor(colors[GameState.random.nextInt(2)]);
                    GameState.graphics.fillRoundRect(i, (GameState.screenHeight >> 1) + (GameState.screenHeight >> 2), 6, 6, 6, 6);
                }

                // Text 30 goes on one line if it fits, otherwise wrapped with a margin of 5.
                if (GameState.screenWidth > GameState.font.lineWidth(30)) {
                    GameState.font.drawText(30, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(30) >> 1),
                        (GameState.screenHeight >> 1) + (GameState.screenHeight >> 2) + 20);
                } else {
                    GameState.font.drawWrapped(30, 5, (GameState.screenHeight >> 1) + 20 + (GameState.screenHeight >> 2));
                }
            }
        }

        // Ramps power up during the intro once the character is below y = 11, and down during phase
        // 6. These run at one step per drawn frame.
        if (phase == 1 && character.matrix[7] < 11.0F && power < 15) {
            power += 2;
        }

        if (phase == 6 && power > 0) {
            power--;
        }

        // The pause label uses the strip image when text 25 fits inside it, and otherwise draws
        // its own filled and outlined box.
        if (paused && !showMenu) {
            if (GameState.font.lineWidth(25) < stripImage.getWidth()) {
                GameState.graphics.drawImage(
                    stripImage,
                    (GameState.screenWidth >> 1) - (stripImage.getWidth() >> 1),
                    (GameState.screenHeight >> 1) - 16,
                    0
                );
            } else {
                GameState.graphics.setColor(0, 104, 139);
                GameState.graphics.fillRect(
                    (GameState.screenWidth >> 1) - (GameState.font.lineWidth(25) >> 1) - 10,
                    (GameState.screenHeight >> 1) - 6 - 10,
                    GameState.font.lineWidth(25) + 20, 32);
                GameState.graphics.setColor(0xfffabe);
                GameState.graphics.drawRect(
                    (GameState.screenWidth >> 1) - (GameState.font.lineWidth(25) >> 1) - 5,
                    (GameState.screenHeight >> 1) - 6 - 6,
                    GameState.font.lineWidth(25) + 10, 22);
            }

            GameState.font.drawText(25, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(25) >> 1), (GameState.screenHeight >> 1) - 6);
        }

        // The board and all references are released and screen 1 is set; execution then continues
        // through the checks below.
        if (restartPending) {
            restartPending = false;
            board.dispose();
            clearResources();
            System.gc();
            MainCanvas.setScreen(1);
        }

        // Mode 2 shows an info panel with helpImages[iconIndex], a title and a clipped scrolling
        // line, plus a button strip at mid-height that the middle-band tap below answers.
        if (GameState.gameMode == 2) {
            if (iconIndex == 5) {
                GameState.graphics.setColor(0x36648b);
                GameState.graphics.fillRoundRect((GameState.screenWidth >> 1) - 80, 5, 163, 60, 10, 10);
                GameState.graphics.drawImage(GameState.helpImages[iconIndex], (GameState.screenWidth >> 1) - 75, 15, 0);
                GameState.graphics.setColor(0xffffe4);
                GameState.graphics.drawRoundRect((GameState.screenWidth >> 1) - 80 - 1, 4, 165, 61, 10, 10);
                GameState.graphics.drawRoundRect((GameState.screenWidth >> 1) - 75, 10, 40, 50, 10, 10);
                GameState.font.drawText(42, (GameState.screenWidth >> 1) - 75 + 45, 20);

                // The clip keeps the scrolling text inside its 15 pixel line to the right of the
                // icon box.
                GameState.graphics.setClip((GameState.screenWidth >> 1) - 75 + 45, 45, 115, 15);
                GameState.font.drawScrolling(56, GameState.font.lineWidth(56), 45);
                GameState.graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            } else {
                GameState.graphics.setColor(0x36648b);
                GameState.graphics.fillRoundRect((GameState.screenWidth >> 1) - 80, 5, 163, 60, 10, 10);
                GameState.graphics.drawImage(GameState.helpImages[iconIndex], (GameState.screenWidth >> 1) - 75, 15, 0);
                GameState.graphics.setColor(0xffffe4);
                GameState.graphics.drawRoundRect((GameState.screenWidth >> 1) - 80 - 1, 4, 165, 61, 10, 10);
                GameState.graphics.drawRoundRect((GameState.screenWidth >> 1) - 75, 10, 40, 50, 10, 10);
                GameState.font.drawText(43 + iconIndex, (GameState.screenWidth >> 1) - 75 + 45, 20);

                GameState.graphics.setClip((GameState.screenWidth >> 1) - 75 + 45, 45, 110, 15);
                GameState.font.drawScrolling(57 + iconIndex, GameState.font.lineWidth(57 + iconIndex), 45);
                GameState.graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            }

            GameState.graphics.setColor(0x36648b);
            GameState.graphics.fillRoundRect(
                (GameState.screenWidth >> 1) - (GameState.font.lineWidth(74) >> 1) - 10,
                GameState.screenHeight >> 1,
                GameState.font.lineWidth(74) + 20, 20, 10, 10);
            GameState.font.drawWobbleLine(74, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(74) >> 1), (GameState.screenHeight >> 1) + 5);
        }

        // A tap on the bottom 30 pixels of a finished level either ends the mode (records work as
        // in handleInput()) or starts the celebration for the next sub-level.
        if (GameState.pointerY > GameState.screenHeight - 30 && GameState.pointerY < GameState.screenHeight && GameState.levelDone) {
            // Uses >= so a sub-level past the mode's last also takes the exit path.
            if (GameState.subLevel + 1 >= (GameState.levelIndex + 1) * 5) {
                timer = 0;

                if (GameState.score > 0 && GameState.score > GameState.saveStore.scores[(GameState.levelIndex + 1) * 6 - 1]) {
                    int insertIndex;
                    for (insertIndex = (GameState.levelIndex + 1) * 6 - 1;
                         insertIndex >= GameState.levelIndex * 6 && GameState.score > GameState.saveStore.scores[insertIndex];
                         insertIndex--) {
                    }

                    if (insertIndex != (GameState.levelIndex + 1) * 6) {
                        GameState.insertIndex = insertIndex + 1;

                        for (int k = (GameState.levelIndex + 1) * 6 - 1; k > GameState.insertIndex; k--) {
                            GameState.saveStore.scores[k] = GameState.saveStore.scores[k - 1];
                            GameState.saveStore.names[k] = GameState.saveStore.names[k - 1];
                        }

                        GameState.saveStore.scores[GameState.insertIndex] = GameState.score;
                        GameState.saveStore.names[GameState.insertIndex] = new byte[]{13, 13, 13, 13, 13, 13};
                    }

                    GameState.nameEntryOpen = true;
                    board.dispose();
                    clearResources();
                    MainCanvas.setScreen(1);
                    GameState.scorePage = GameState.levelIndex;
                    GameState.menuState = 7;
                    return;
                } else {
                    board.dispose();
                    clearResources();
                    MainCanvas.setScreen(1);
                    return;
                }
            } else {
                // The pointer is cleared so the same tap does not also reach the soft-key checks
                // below.
                finishing = true;
                GameState.pointerX = -1;
                GameState.pointerY = -1;
            }
        }

        // Bottom-left 24 pixel corner is the left soft key. It toggles the menu unless input or
        // the menu is locked, and it closes an open dialog.
        if (GameState.pointerX >= 0 && GameState.pointerX <= 24 && GameState.pointerY >= GameState.screenHeight - 24 && GameState.pointerY <= GameState.screenHeight) {
            if (!touchLocked) {
                if (!paused || GameState.gameMode == 2) {
                    if (!menuLocked) {
                        board.dirty = false;

                        if (!showMenu) {
                            showMenu = true;
                        } else {
                            showMenu = false;
                        }
                    }
                }

                if (menuOpen) {
                    menuOpen = false;
                }
            }

            GameState.pointerX = -1;
            GameState.pointerY = -1;
        }

        // Right soft key, bottom-right 24 pixel corner. With the dialog open it sets
        // restartPending; with the menu shown it opens the dialog; otherwise it toggles pause
        // unless menuLocked is set.
        if (GameState.pointerX >= GameState.screenWidth - 24 && GameState.pointerX <= GameState.screenWidth
            && GameState.pointerY >= GameState.screenHeight - 24 && GameState.pointerY <= GameState.screenHeight) {
            if (!touchLocked) {
                if (menuOpen) {
                    restartPending = true;
                    menuOpen = false;
                }

                if (showMenu) {
                    menuOpen = true;
                }

                // In mode 2 the pause toggle runs even while the menu is shown.
                if (!showMenu || GameState.gameMode == 2) {
                    if (!menuLocked) {
                        if (!paused) {
                            paused = true;
                        } else {
                            paused = false;
                        }
                    }
                }
            }

            GameState.pointerX = -1;
            GameState.pointerY = -1;
        }

        // A tap in the 20 pixel band around mid-height, away from the soft-key columns, leaves
        // mode 2 for mode 1, restarts the font scroll and unlocks the menu; on a 320 pixel screen
        // that is y 150 to 170.
        if (GameState.pointerY >= (GameState.screenHeight >> 1) - 10 && GameState.pointerY <= (GameState.screenHeight >> 1) + 10
            && GameState.pointerX >= 24 && GameState.pointerX <= GameState.screenWidth - 24) {
            if (GameState.gameMode == 2) {
                GameState.gameMode = 1;
            }

            GameState.font.scrollX = (GameState.screenWidth >> 1) + 70;
            menuLocked = false;
            GameState.pointerX = -1;
            GameState.pointerY = -1;
        }
    }

    /**
     * Drops every reference this screen holds, so the memory can be reclaimed after leaving. After
     * this call the instance cannot be updated or drawn again, since groundTiles, character and board
     * are null. A new GameScreen is needed.
     */
    private void clearResources() {
        // Only this instance's fields are cleared; static GameState data such as characterNode and
        // mapData keep their references.
        completedImage = null;
        gameOverImage = null;
        groundTiles = null;
        result = null;
        stripImage = null;
        hudTopLeft = null;
        timeIcon = null;
        lifeIcon = null;
        hudBottom = null;
        eyeStep = null;
        eyePos = null;
        targetPos = null;
        targetStep = null;
        character = null;
        dotsA = null;
        dotsB = null;
        dotsC = null;
        digitDots = null;
        yesIcon = null;
        leftSoftKey = null;
        rightSoftKey = null;
        help7Image = null;
        help6Image = null;
        board = null;
    }
}
