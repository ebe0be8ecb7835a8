import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;

/**
 * Gameplay coordinator that owns the level lifecycle, input handling,
 * 3D scene rendering hookup, overlays, and phase transitions.
 */
public final class GameScreen extends Screen {

    private MazeBall board = null;
    private SceneNode camera = null;
    private SceneNode background = null;

    private Image gameOverImage = null;
    private Image completedImage = null;

    private SceneNode[] groundTiles = new SceneNode[3];

    private LevelResult result = null;

    private Vector3 lookTarget = null;
    private Vector3 ballPos = null;
    private Vector3 targetPos = null;
    private Vector3 camPos = null;

    private Image hudTopLeft = null;
    private Image hudBottom = null;
    private Image stripImage = null;
    private Image timeIcon = null;
    private Image lifeIcon = null;
    private Image leftSoftKey = null;
    private Image rightSoftKey = null;
    private Image yesIcon = null;
    private Image help7Image = null;
    private Image help6Image = null;

    public int phase = 0;
    private int timer = 0;
    private int[] colors = new int[]{0xd7ffff, 0x778d8d}; // celebration dot colors
    private int angle;
    private int elapsed = 0;

    private int levelTime = 0;

    private float remainingDist;
    private float step;

    public boolean paused;
    public boolean showMenu;

    private boolean restartPending;
    private int stage;

    private boolean movingForward;
    private boolean touchLocked;
    private boolean finishing;

    private float speed;
    private boolean animating = true;
    private boolean launched;

    private short dotX = -80;
    private short scrollX = (short) (Game.screenWidth - 20);

    private int animTime;
    public float distance;
    private boolean camLocked = false;
    public boolean landed;
    public boolean cameraMoving;
    public int iconIndex = 5; // index into the HUD icon table

    private int power;

    // Dot offsets of the banner letters, stored as (x, y) pairs.
    private byte[] dotsA = new byte[18];
    private byte[] dotsB = new byte[18];
    private byte[] dotsC = new byte[18];

    // Dot glyphs for the digits 0-9: 13 dots each, stored as (y, x) pairs.
    private byte[][] digitDots = new byte[10][];

    private int shakeOffset;
    private boolean menuOpen;

    GameScreen() {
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

        Game.loadStep = 5;

        camera = Game.gameCamera;

        background = new SceneNode(AssetLoader.load("/background.m3g"));
        background.setPosition(0.0F, 0.0F, -70.0F);
        background.setScale(5.0F, 1.0F, 5.0F);

        Game.loadStep = 15;

        try {
            stripImage = Image.createImage("/Menu/7s_Strip.png");
            hudTopLeft = Image.createImage("/HUD/LeftTop1.png");
            yesIcon = Image.createImage("/HUD/yes.png");

            if (Game.screenWidth < 240) {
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

        Game.loadStep = 30;

        for (int i = 0; i < Game.sceneObjects.length; i++) {
            Game.sceneObjects[i].reset();
        }

        Game.loadStep = 40;

        Game.background.setImage(null);

        Node groundNode = AssetLoader.load("/Ground.m3g");
        for (int i = 0; i < groundTiles.length; i++) {
            groundTiles[i] = new SceneNode(groundNode);
        }

        Game.loadStep = 50;
        Game.levelDone = false;

        Game.lives = Game.stars[Game.levelIndex];
        Game.score = Game.bestScores[Game.levelIndex];
        Game.lastHit = -1;

        Game.loadStep = 55;
        stage = 0;
        loadLevel();

        if (Game.subLevel == 0 && Game.levelIndex == 0) {
            Game.menuNode.setPosition(0.0F, 0.0F, -3.0F);
            Game.overlayNode.setPosition(0.0F, 0.0F, -3.0F);
        } else if (Game.subLevel == 0 && (Game.levelIndex == 1 || Game.levelIndex == 2)) {
            Game.menuNode.setPosition(0.0F, 0.0F, -3.0F);
        }
    }

    /**
     * Lays out the level: places the three ground tiles, picks the map, board and time limit from
     * Game.levelIndex and Game.subLevel, then resets the per-level globals. It runs from the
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

        // Backdrop colours indexed by Game.subLevel. There are 20 entries, matching the highest
        // sub-level count (mode 3 has cases 0 to 19), so every sub-level handled below needs a
        // colour here.
        int[] levelColors = new int[]{
            3819616, 3559490, 1055601, 1254233, 4606801,
            10052218, 3945503, 8806711, 3555175, 2437441,
            1851436, 471095, 4476502, 16962, 1200926,
            7816798, 4995390, 6175785, 8011073, 3678222
        };

        Game.loadStep = 70;
        levelTime = 0;

        // Pick the map, board type and time limit for the current mode and level.
        switch (Game.levelIndex) {
            case 0:
                switch (Game.subLevel) {
                    case 0:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Easy Mode/1.map");
                        board = new EasyLevel(camera.getMatrix(), camera, 2, 0, 1);
                        Game.levelTimeLimit = 896;
                        break;
                    case 1:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Easy Mode/2.map");
                        board = new EasyLevel(camera.getMatrix(), camera, 3, 0, 2);
                        Game.levelTimeLimit = 887;
                        break;
                    case 2:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Easy Mode/3.map");
                        board = new EasyLevel(camera.getMatrix(), camera, 3, 0, 3);
                        Game.levelTimeLimit = 832;
                        break;
                    case 3:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Easy Mode/4.map");
                        board = new EasyLevel(camera.getMatrix(), camera, 2, 1, 1);
                        Game.levelTimeLimit = 796;
                        break;
                    case 4:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Easy Mode/5.map");
                        board = new EasyLevel(camera.getMatrix(), camera, 2, 2, 1);
                        Game.levelTimeLimit = 811;
                        break;
                }
                break;

            case 1:
                switch (Game.subLevel) {
                    case 0:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/1.map");
                        board = new MediumLevel(camera.getMatrix(), camera, 2, 0, 1);
                        Game.levelTimeLimit = 896;
                        break;
                    case 1:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/2.map");
                        board = new MediumLevel(camera.getMatrix(), camera, 2, 1, 1);
                        Game.levelTimeLimit = 796;
                        break;
                    case 2:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/3.map");
                        board = new MediumLevel(camera.getMatrix(), camera, 2, 1, 2);
                        Game.levelTimeLimit = 853;
                        break;
                    case 3:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/4.map");
                        board = new MediumLevel(camera.getMatrix(), camera, 2, 1, 3);
                        Game.levelTimeLimit = 842;
                        break;
                    case 4:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/5.map");
                        board = new MediumLevel(camera.getMatrix(), camera, 2, 1, 2);
                        Game.levelTimeLimit = 860;
                        break;
                    case 5:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/6.map");
                        board = new MediumLevel(camera.getMatrix(), camera, 2, 1, 4);
                        Game.levelTimeLimit = 831;
                        break;
                    case 6:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/7.map");
                        board = new MediumLevel(camera.getMatrix(), camera, 0, 3, 1);
                        Game.levelTimeLimit = 851;
                        break;
                    case 7:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/8.map");
                        board = new MediumLevel(camera.getMatrix(), camera, 3, 1, 1);
                        Game.levelTimeLimit = 771;
                        break;
                    case 8:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/9.map");
                        board = new MediumLevel(camera.getMatrix(), camera, 4, 0, 1);
                        Game.levelTimeLimit = 816;
                        break;
                    case 9:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/10.map");
                        board = new MediumLevel(camera.getMatrix(), camera, 3, 1, 2);
                        Game.levelTimeLimit = 846;
                        break;
                }
                break;

            case 2:
                switch (Game.subLevel) {
                    case 0:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/1.map");
                        board = new HardLevel(camera.getMatrix(), camera, 1, 1, 1);
                        Game.levelTimeLimit = 896;
                        break;
                    case 1:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/2.map");
                        board = new HardLevel(camera.getMatrix(), camera, 2, 0, 2);
                        Game.levelTimeLimit = 860;
                        break;
                    case 2:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/3.map");
                        board = new HardLevel(camera.getMatrix(), camera, 2, 1, 2);
                        Game.levelTimeLimit = 871;
                        break;
                    case 3:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/4.map");
                        board = new HardLevel(camera.getMatrix(), camera, 3, 1, 1);
                        Game.levelTimeLimit = 827;
                        break;
                    case 4:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/5.map");
                        board = new HardLevel(camera.getMatrix(), camera, 3, 1, 2);
                        Game.levelTimeLimit = 812;
                        break;
                    case 5:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/6.map");
                        board = new HardLevel(camera.getMatrix(), camera, 2, 2, 2);
                        Game.levelTimeLimit = 842;
                        break;
                    case 6:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/7.map");
                        board = new HardLevel(camera.getMatrix(), camera, 4, 0, 1);
                        Game.levelTimeLimit = 851;
                        break;
                    case 7:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/8.map");
                        board = new HardLevel(camera.getMatrix(), camera, 4, 0, 3);
                        Game.levelTimeLimit = 811;
                        break;
                    case 8:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/9.map");
                        board = new HardLevel(camera.getMatrix(), camera, 4, 0, 2);
                        Game.levelTimeLimit = 810;
                        break;
                    case 9:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/10.map");
                        board = new HardLevel(camera.getMatrix(), camera, 1, 2, 1);
                        Game.levelTimeLimit = 846;
                        break;
                    case 10:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/11.map");
                        board = new HardLevel(camera.getMatrix(), camera, 1, 2, 2);
                        Game.levelTimeLimit = 838;
                        break;
                    case 11:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/12.map");
                        board = new HardLevel(camera.getMatrix(), camera, 0, 2, 3);
                        Game.levelTimeLimit = 843;
                        break;
                    case 12:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/13.map");
                        board = new HardLevel(camera.getMatrix(), camera, 2, 2, 1);
                        Game.levelTimeLimit = 836;
                        break;
                    case 13:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/14.map");
                        board = new HardLevel(camera.getMatrix(), camera, 1, 2, 3);
                        Game.levelTimeLimit = 836;
                        break;
                    case 14:
                        Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/15.map");
                        board = new HardLevel(camera.getMatrix(), camera, 1, 3, 2);
                        Game.levelTimeLimit = 851;
                        break;
                }
                break;
            case 3:
                switch(Game.subLevel){
                case 0:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Easy Mode/1.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 1, 1, 1);
                    Game.levelTimeLimit = 896;
                    break;
                case 1:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Easy Mode/2.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 2, 1, 2);
                    Game.levelTimeLimit = 887;
                    break;
                case 2:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Easy Mode/3.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 3, 1, 3);
                    Game.levelTimeLimit = 832;
                    break;
                case 3:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/4.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 2, 2, 2);
                    Game.levelTimeLimit = 842;
                    break;
                case 4:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/5.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 2, 1, 2);
                    Game.levelTimeLimit = 860;
                    break;
                case 5:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/7.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 2, 1, 3);
                    Game.levelTimeLimit = 851;
                    break;
                case 6:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/8.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 3, 1, 1);
                    Game.levelTimeLimit = 771;
                    break;
                case 7:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/9.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 3, 1, 2);
                    Game.levelTimeLimit = 816;
                    break;
                case 8:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/4.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 3, 1, 3);
                    Game.levelTimeLimit = 827;
                    break;
                case 9:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/10.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 0, 3, 3);
                    Game.levelTimeLimit = 846;
                    break;
                case 10:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/11.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 3, 0, 2);
                    Game.levelTimeLimit = 838;
                    break;
                case 11:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/13.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 3, 0, 3);
                    Game.levelTimeLimit = 836;
                    break;
                case 12:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/8.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 3, 1, 3);
                    Game.levelTimeLimit = 811;
                    break;
                case 13:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/5.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 4, 0, 1);
                    Game.levelTimeLimit = 812;
                    break;
                case 14:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/15.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 0, 3, 2);
                    Game.levelTimeLimit = 851;
                    break;
                case 15:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Hard Mode/6.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 4, 0, 3);
                    Game.levelTimeLimit = 842;
                    break;
                case 16:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/5.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 1, 2, 3);
                    Game.levelTimeLimit = 860;
                    break;
                case 17:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Medium Mode/2.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 1, 2, 2);
                    Game.levelTimeLimit = 796;
                    break;
                case 18:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Easy Mode/4.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 1, 2, 1);
                    Game.levelTimeLimit = 796;
                    break;
                case 19:
                    Game.mapData = Game.mapLoader.loadMap("/LevelMaps/Easy Mode/1.map");
                    board = new MixedLevel(camera.getMatrix(), camera, 3, 2, 2);
                    Game.levelTimeLimit = 896;
                    break;
                }
            break;
        }

        // Stage 1 marks a level reached by progression rather than first entry. handleInput() uses
        // stage 0 and 1 to decide when to swap the music track.
        if (Game.subLevel > 0) {
            stage = 1;
        }
        // The fourth easy sub-level pulls the shared menu node in front of the camera, as the
        // constructor does for the first sub-levels.
        if (Game.subLevel == 3 && Game.levelIndex == 0) {
            Game.menuNode.setPosition(0.0F, 0.0F, -3.0F);
        }

        Game.loadStep = 90;
        // The board must be reset and have its rollers placed before the texture and flags below
        // are applied to it.
        board.reset();
        board.placeRollers();
        Game.background.setColor(levelColors[Game.subLevel]);

        // Only the first ground tile is retextured per sub-level. The other two tiles were built
        // from the same loaded node in the constructor.
        AssetLoader.setTexture(groundTiles[0].node, "/Board/Ground/" + Game.subLevel + ".png");

        board.dirty = true;
        Game.fallRequest = false;
        Game.goalReached = false;
        Game.finishPending = false;
        // Clearing these globals here keeps a goal, fall or finish from the previous sub-level
        // from firing on the first frame of the new one.
        Game.deathCount = 0;
        // Phase 1 is the drop-in intro. applyCamera() below uses it to lift the camera to y = 27,
        // and handleInput() lowers it until it lands.
        phase = 1;

        Game.world.reset();
        Game.bonusTime = 0;
        Game.filledCells = 0.0F;

        Game.levelDone = false;
        // Time budget: 60 for the first two modes and 90 for the others. The HUD shows it as
        // minutes and seconds, so 90 reads 1:30.
        Game.timeLeft = (Game.levelIndex < 2) ? 60 : 90;
        Game.bonusTime = 0;

        // Gives the board a back reference to this screen. It must be set on every new board,
        // because loadLevel replaces the board object each time.
        board.hud = this;
        cameraMoving = false;
        Game.lastCell = -1;

        // The intro timer is reset only while subLevel is below five times (levelIndex + 1). For
        // example, that is below 10 in mode 1.
        if (Game.subLevel < (Game.levelIndex + 1) * 5) {
            timer = 0;
        }

        // While a tutorial panel is open, the camera is placed when the panel closes, from the
        // panel branch in handleInput().
        if (!Game.hasStage) {
            applyCamera();
        }

        // Level switching allocates a fresh map and board, so a collection runs here before play
        // starts.
        System.gc();
        landed = false;
        touchLocked = false;

        if (Game.subLevel > 0) {
            camLocked = false;
        }

        Game.loadStep = 100;
        // Wall-clock start of the level, taken after all loading so that load time is not counted.
        Game.lastTime = System.currentTimeMillis();
    }

    /**
     * Configures camera and world transforms for the current phase. Cases 3 and 4 precompute
     * per-frame motion vectors that handleInput() then consumes, so phase must be set before calling
     * this, and the vector fields must not be read by those phases until it has run.
     */
    final void applyCamera() {
        switch (phase) {
            // Phase 0, normal play: fixed camera with a 65 degree view. The dust, win and blocked
            // effects copy the world transform so they stay aligned with the board view.
            case 0:
                camera.setPosition(0.5F, 2.0F, 15.8F);
                camera.reset();
                camera.scale(1.2F, 1.2F, 1.0F);
                Game.world.setPerspective(65.0F, 0.1F, 750.0F);
                Game.world.lookAt(0.0F, 13.0F, 25.0F, 0.0F, 0.0F, 0.1F, 0.0F, 1.0F, 0.0F);

                for (int i = 0; i < 5; i++) {
                    board.dustEffects[i].setTransform(World.transform);
                }

                board.winNode.setTransform(World.transform);
                board.blockedNode.setTransform(World.transform);
                break;

            // Phase 1, intro drop: the camera animation is rewound to time 0, then the camera is
            // raised to y = 27 and turned 180 degrees about y. The order matters: reset() would
            // discard a rotation applied before it.
            case 1:
                camera.animTime = 0;
                ((Object3D) camera.node).animate(camera.animTime);
                camera.reset();
                camera.scale(1.2F, 1.2F, 1.0F);

                camera.setPosition(0.5F, 27.0F, 15.8F);
                camera.rotate(180.0F, 0.0F, 1.0F, 0.0F);
                Game.world.setPerspective(75.0F, 10.1F, 750.0F);
                Game.world.setPosition(camera.matrix[3], camera.matrix[7], camera.matrix[11] + 15.0F);
                angle = 0;
                timer = 0;
                landed = false;
                // power restarts at 1 and render raises it by 2 per frame, up to 15, once the
                // camera drops below y = 11.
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

            // Phase 3 follows a fall: the fail music track starts, then an eye path and a target
            // path are set up so both arrive together.
            case 3:
                if (Game.soundOn) {
                    Game.sound.stopMusic();
                    Game.sound.play(2);
                }

                angle = 0;

                Vector3 worldPos;
                Vector3 camPos2;
                worldPos = new Vector3(Game.world.getElement(3), Game.world.getElement(7), Game.world.getElement(11));
                ballPos = worldPos;
                // lookTarget runs from the current world position to a point 5 units in front of
                // the camera. distance is its length and speed is 4% of it. For a distance of 50
                // that gives a speed of 2 and a lookTarget of length 2.
                lookTarget = new Vector3(camera.matrix[3], camera.matrix[7], camera.matrix[11] + 5.0F).minus(worldPos);

                distance = lookTarget.length();
                speed = distance * 0.04F;

                lookTarget.normalize();
                lookTarget.scale(speed);

                // The look-at target starts 16 below and 23 behind the world origin and is moved
                // toward the camera.
                targetPos = new Vector3(
                    Game.world.getElement(3),
                    Game.world.getElement(7) - 16.0F,
                    Game.world.getElement(11) - 23.0F
                );

                camPos2 = new Vector3(camera.matrix[3], camera.matrix[7], camera.matrix[11]);
                camPos = camPos2.minus(targetPos);

                remainingDist = camPos.length();
                camPos.normalize();

                // step is the target travel per unit of eye travel, so both paths cover their
                // length in the same number of frames. With a camera path of 25 and a distance of
                // 50, step = 0.5. A zero distance would make step infinite.
                step = remainingDist / distance;
                camPos.scale(step);

                board.dirty = true;
                // Nudges the camera down one unit when the fall view starts.
                camera.translateY(0.0F, -1.0F, 0.0F);
                break;

            // Phase 4 is the finish fly-in. It matches phase 3 but pulls back 25 instead of 23,
            // raises the camera point by 2 and plays no music.
            case 4:
                worldPos = new Vector3(Game.world.getElement(3), Game.world.getElement(7), Game.world.getElement(11));
                ballPos = worldPos;
                lookTarget = new Vector3(camera.matrix[3], camera.matrix[7], camera.matrix[11] + 5.0F).minus(worldPos);

                distance = lookTarget.length();
                speed = distance * 0.04F;

                lookTarget.normalize();
                lookTarget.scale(speed);

                targetPos = new Vector3(
                    Game.world.getElement(3),
                    Game.world.getElement(7) - 16.0F,
                    Game.world.getElement(11) - 25.0F
                );

                camPos2 = new Vector3(camera.matrix[3], camera.matrix[7] + 2.0F, camera.matrix[11]);
                camPos = camPos2.minus(targetPos);

                remainingDist = camPos.length();
                camPos.normalize();

                step = remainingDist / distance;
                camPos.scale(step);

                board.dirty = true;
                break;

            // Phase 5 sets the drop depth from the camera z: speed = 17 - 0.1 × (15.5 - z). For z
            // = 5.5 that gives 17 - 1 = 16. handleInput() stops the descent when the world is within
            // speed of the camera height.
            case 5:
                speed = 15.5F - camera.matrix[11];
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
        // On the first frame with Game.menuState == 2 the music switches to track 2, or stops if
        // sound is off. Stage -1 then stops this from running again for this level.
        if (stage == 0) {
            if (Game.menuState == 2) {
                if (Game.soundOn) {
                    Game.sound.release();
                    Game.sound.load(2);
                    Game.sound.startMusic();
                } else {
                    Game.sound.stopMusic();
                }
                stage = -1;
            }
        } else if (stage == 1 && Game.menuState == 2) {
            if (Game.soundOn) {
                Game.sound.release();
                Game.sound.load(2);
                Game.sound.startMusic();
            } else {
                Game.sound.stopMusic();
            }
            stage = -1;
        }

        // Player state 300 is a prefetched MMAPI Player, one that has stopped. When
        // SaveData.soundMode is 2, it triggers a restart of the music on the same frame.
        if (SaveData.soundMode == 2 && Game.sound.player.getState() == 300) {
            SaveData.restartMusic = true;
        }

        if (SaveData.restartMusic) {
            // Player stop may throw. Any failure is ignored, and the request is still cleared so
            // that it does not repeat every frame.
            try {
                Game.sound.player.stop();
                Game.sound.startMusic();
            } catch (Exception ignored) {
            }
            SaveData.restartMusic = false;
        }

        // While a tutorial panel is open, only a tap in the bottom 30 pixels is handled. Every
        // other tap is thrown away, and the rest of the frame's logic is skipped.
        if (GameScreen3.touchState == 2 && !GameScreen3.dragging && Game.hasStage) {
            if (Game.pointerY > Game.screenHeight - 30 && Game.pointerY < Game.screenHeight) {
                // Panel 0 moves on to panel 4. Panels 1 and 4 detach the demo ball and reset the
                // board. Panels 2 and 3 move the demo node back out of view. All except 0 close
                // the panel and re-place the camera for the current phase.
                switch (Game.stage) {
                    case 0:
                        Game.stage = 4;
                        break;

                    case 1:
                    case 4:
                        ((Ball) Game.menuNode).detach();
                        Game.menuNode.reset();
                        board.reset();
                        Game.menuNode = null;
                        Game.overlayNode = null;
                        Game.hasStage = false;
                        applyCamera();
                        break;

                    case 2:
                        Game.menuNode.setPosition(0.0F, 3.0F, -18.0F);
                        Game.menuNode.reset();
                        Game.menuNode = null;
                        Game.hasStage = false;
                        applyCamera();
                        break;

                    case 3:
                        Game.menuNode.setPosition(0.0F, 3.0F, 0.0F);
                        Game.menuNode = null;
                        Game.hasStage = false;
                        applyCamera();
                        break;
                }
            }

            // Touch coordinates are set to -1 once consumed, so the same tap is not handled again
            // by render.
            Game.pointerX = -1;
            Game.pointerY = -1;
            return;
        }

        if (!paused) {
            elapsed += Game.frameTime;
        }

        // The ground moves 0.3 units per frame, so scroll speed depends on frame rate, not frame
        // time.
        for (int i = 0; i < groundTiles.length; i++) {
            groundTiles[i].translate(0.0F, 0.0F, 0.3F);
        }

        // Recycling order matters. Tile 0 goes behind tile 2, tile 1 behind tile 0, and tile 2
        // behind tile 1. Each check reads a position that may already have moved this frame, which
        // keeps the 90 unit spacing.
        if (groundTiles[0].getZ() > 45.0F) {
            groundTiles[0].setPosition(0.0F, 0.0F, groundTiles[2].matrix[11] - 90.0F);
        }
        if (groundTiles[1].getZ() > 45.0F) {
            groundTiles[1].setPosition(0.0F, 0.0F, groundTiles[0].matrix[11] - 90.0F);
        }
        if (groundTiles[2].getZ() > 45.0F) {
            groundTiles[2].setPosition(0.0F, 0.0F, groundTiles[1].matrix[11] - 90.0F);
        }

        // The ground still scrolls while paused or in a menu, but the ball and camera logic stop.
        // Only game modes 1 and 3 are played here.
        if (Game.hasStage || paused || showMenu || (Game.gameMode != 1 && Game.gameMode != 3)) {
            return;
        }

        // Not yet landed: the camera drops 0.008 units per ms. At 50 ms per frame that is 0.4
        // units, so the fall from y = 27 to 2.5 takes about three seconds.
        if (!landed) {
            timer += Game.frameTime;
            board.selectPhase(10);

            float[] cam = camera.matrix;
            Game.deathCount = 0;

            camera.translate(0.0F, -Game.frameTime * 0.008F, 0.0F);
            Game.world.setTarget(cam[3], cam[7], cam[11]);

            // Landing at y ≤ 2.5 switches to phase 0 and sets launched, which starts the
            // level-number banner in render.
            if (cam[7] <= 2.5F) {
                timer = 0;
                phase = 0;
                launched = true;
                applyCamera();
                Game.fallRequest = false;
                Game.levelDone = false;
                Game.goalReached = false;
                landed = true;
                board.selectPhase(-1);
                board.dirty = false;
            }

            board.update();
        } else {
            // On reaching the goal, the banner positions and locks are reset. finishPending is
            // then turned into phase 4 near the end of this method.
            if (Game.goalReached) {
                Game.finishPending = true;
                movingForward = true;
                timer = 0;
                dotX = -80;
                scrollX = (short) (Game.screenWidth - 20);
                animating = true;
                launched = false;
                camLocked = true;
                touchLocked = true;

                if (Game.subLevel == 0) {
                    camLocked = true;
                }
            }

            // Steering is allowed unless the help overlay is showing while a finish is pending.
            if (!board.transitioning || !Game.finishPending) {
                board.steer(GameScreen3.lastInputReport);
            }

            board.update();

            switch (phase) {
                // Phase 2 sway: the world rolls about z by 0.02 degrees per ms toward ±angle. Each
                // turn lowers the amplitude by 2. The sway ends once the amplitude drops below 5,
                // or at 0.
                case 2:
                    if (angle <= 0) {
                        phase = 0;
                        cameraMoving = false;
                    }

                    int lowE = -angle;
                    int highE = angle;

                    if (!movingForward) {
                        distance += 0.02F * Game.frameTime;
                        if (distance >= highE) {
                            angle -= 2;
                            movingForward = true;
                        }

                        if (angle < 5 && distance > 0.0F) {
                            angle = 0;
                            phase = 0;
                            cameraMoving = false;
                            break;
                        }

                        Game.world.rotate(0.02F * Game.frameTime, 0.0F, 0.0F, 1.0F);
                    } else {
                        distance -= 0.02F * Game.frameTime;
                        if (distance < lowE) {
                            angle -= 2;
                            movingForward = false;
                        }

                        Game.world.rotate(-0.02F * Game.frameTime, 0.0F, 0.0F, 1.0F);
                    }
                    break;

                // Phase 3 fall view: for 45 frames (angle 0 to 360 in steps of 8) the eye and
                // target move along the vectors from applyCamera while the view spins. The screen
                // then waits 10 seconds before leaving.
                case 3:
                    if (angle < 360) {
                        if (distance > 3.0F || remainingDist > 0.001F) {
                            if (remainingDist > 0.001F) {
                                remainingDist -= step;
                                targetPos.add(camPos.scaled(1.0F));
                            }

                            if (distance > 3.0F) {
                                // The per-frame fraction is capped at 1, so a long frame cannot
                                // carry the eye past the end of its path in one step.
                                float move = speed * Game.frameTime * 0.009F;
                                if (move > 1.0F) {
                                    move = 1.0F;
                                }

                                distance -= speed * move;
                                ballPos.add(lookTarget.scaled(move));
                            }
                        }

                        angle += 8;

                        Game.world.lookAt(
                            ballPos.x, ballPos.y, ballPos.z,
                            targetPos.x, targetPos.y, targetPos.z,
                            0.0F, 1.0F, 0.0F
                        );

                        Game.world.rotate(angle, 0.0F, 0.0F, 1.0F);

                        Vector3 camFacing = new Vector3(
                            camera.matrix[2], camera.matrix[6], camera.matrix[10]
                        );
                        camFacing.normalize();

                        Vector3 toWorld = new Vector3(
                            camera.matrix[3] - Game.world.getElement(3),
                            0.0F,
                            camera.matrix[11] - Game.world.getElement(11)
                        );
                        toWorld.normalize();

                        // Yaws the camera toward the world origin in the xz plane until the two
                        // directions are within about 8 degrees (dot 0.99). The turn rate scales
                        // with the angle and the frame time.
                        float angleDot = Vector3.dot(camFacing, toWorld);
                        if (angleDot < 0.99F) {
                            camera.rotate(Vector3.angle(toWorld, camFacing) * Game.frameTime * 0.1F, 0.0F, 1.0F, 0.0F);
                        }
                    } else if (timer < 10000) {
                        timer += Game.frameTime;
                    } else if (Game.score > 0 && Game.score > Game.records.tileFlags[(Game.levelIndex + 1) * 6 - 1]) {
                        int insertIndex;
                        // Walks up from the lowest slot while the score beats the stored one. For
                        // example, in mode 1, if the score beats slots 11 and 10 but not 9, the
                        // loop stops at 9 and the score goes into slot 10. The slots below it
                        // shift down one, and the last one drops off.
                        for (insertIndex = (Game.levelIndex + 1) * 6 - 1;
                             insertIndex >= Game.levelIndex * 6 && Game.score > Game.records.tileFlags[insertIndex];
                             insertIndex--) {
                        }

                        if (insertIndex != (Game.levelIndex + 1) * 6) {
                            Game.insertIndex = insertIndex + 1;

                            for (int j = (Game.levelIndex + 1) * 6 - 1; j > Game.insertIndex; j--) {
                                Game.records.tileFlags[j] = Game.records.tileFlags[j - 1];
                                Game.records.tiles[j] = Game.records.tiles[j - 1];
                            }

                            Game.records.tileFlags[Game.insertIndex] = Game.score;
                            // New entries get a placeholder name. The receiving screen reads
                            // Game.insertIndex to know which entry to edit.
                            Game.records.tiles[Game.insertIndex] = new byte[]{13, 13, 13, 13, 13, 13};
                        }

                        Game.panelMode = true;
                        // Leaving the screen: board and resources are released before switching.
                        // This instance is not used after this point.
                        board.dispose();
                        clearResources();
                        GameScreen3.setScreen(1);
                        Game.scorePage = Game.levelIndex;
                        Game.menuState = 7;
                        return;
                    } else {
                        board.dispose();
                        clearResources();
                        GameScreen3.setScreen(1);
                        phase = -1;
                        return;
                    }
                    break;

                // Phase 4 finish fly-in: eye and target move as in phase 3, without the spin. The
                // level counts as done once the eye is within 4 units and the camera faces the
                // world to better than dot 0.98.
                case 4:
                    if (distance > 0.0F || remainingDist > 0.001F) {
                        if (remainingDist > 0.001F) {
                            remainingDist -= step;
                            targetPos.add(camPos.scaled(1.0F));
                        }

                        if (distance > 0.0F) {
                            float move = speed * Game.frameTime * 0.009F;
                            if (move > 1.0F) {
                                move = 1.0F;
                            }

                            distance -= speed * move;
                            ballPos.add(lookTarget.scaled(move));
                        }

                        Game.world.lookAt(
                            ballPos.x, ballPos.y, ballPos.z,
                            targetPos.x, targetPos.y, targetPos.z,
                            0.0F, 1.0F, 0.0F
                        );
                    }

                    Vector3 camAhead = new Vector3(
                        camera.matrix[2], camera.matrix[6], camera.matrix[10]
                    );
                    camAhead.normalize();

                    Vector3 ballForward = new Vector3(
                        camera.matrix[3] - Game.world.getElement(3),
                        0.0F,
                        camera.matrix[11] - Game.world.getElement(11)
                    );
                    ballForward.normalize();

                    float camDot = Vector3.dot(camAhead, ballForward);
                    if (camDot < 0.99F) {
                        camera.rotate(Vector3.angle(ballForward, camAhead) * Game.frameTime * 0.1F, 0.0F, 1.0F, 0.0F);
                    }

                    if (distance <= 4.0F && camDot > 0.98F) {
                        phase = -1;
                        movingForward = false;
                        Game.levelDone = true;
                    }
                    break;

                // Phase 5: the world descends 0.01 units per ms until it is within speed of the
                // camera height. It then climbs back 10 times slower, 0.001 per ms, until the
                // distance covered is returned.
                case 5:
                    if (movingForward) {
                        if (Game.world.getElement(7) - camera.matrix[7] < speed) {
                            movingForward = false;
                        } else {
                            float move = 0.01F * Game.frameTime;
                            Game.world.translate(0.0F, -move, -move);
                            distance += move;
                        }
                    } else if (distance <= 0.0F) {
                        phase = -1;
                        cameraMoving = false;
                    } else {
                        float move = 0.001F * Game.frameTime;
                        distance -= move;
                        Game.world.translate(0.0F, move, move);
                    }
                    break;

                case 6:
                    if (power <= 0) {
                        phase = -1;
                    }
                    break;

                case 7:
                    if (remainingDist > 0.0F) {
                        remainingDist -= Game.frameTime;
                    } else {
                        distance = 2.0F;
                    }
                    break;
            }
        }

        // Turns a goal flagged earlier in this frame into the phase 4 fly-in. Clearing
        // finishPending makes this run once. The vector fields are set to null because applyCamera
        // rebuilds them.
        if (Game.finishPending && phase != 4 && movingForward && !Game.levelDone) {
            Game.finishPending = false;
            movingForward = false;
            ballPos = null;
            lookTarget = null;
            angle = 0;
            phase = 4;
            applyCamera();
        }

        // A fall switches to phase 3 only once, and camLocked blocks the pause and menu buttons
        // during the fall view.
        if (Game.fallRequest) {
            timer += Game.frameTime;
            if (phase != 3) {
                phase = 3;
                applyCamera();
                Game.fallRequest = false;
            }

            camLocked = true;
        }
    }

    /**
     * Draws the 3D layer. With a panel open, only the demo node for that panel is drawn, into a 40
     * by 40 viewport placed over the rounded box that render draws. The viewport math here and
     * the box math there must stay in step.
     */
    public final void update() {
        Game.graphics3D.bindTarget(Game.graphics);
        Game.graphics3D.clear(Game.background);

        if (!Game.hasStage) {
            for (int i = 0; i < groundTiles.length; i++) {
                groundTiles[i].render();
            }
            background.render();
            board.render();
            camera.render();
        } else {
            switch (Game.stage) {
                case 0:
                    Game.graphics3D.setViewport(
                        (Game.screenWidth >> 1) - 20,
                        Game.screenHeight - 82 - (Game.screenHeight >> 2) - (Game.screenHeight >> 4),
                        40, 40
                    );
                    // The demo node turns 10 degrees per frame, so the panel preview spins while
                    // it is shown.
                    Game.menuNode.rotate(10.0F, 1.0F, 1.0F, 1.0F);
                    Game.menuNode.render();
                    break;

                case 1:
                    Game.graphics3D.setViewport(
                        (Game.screenWidth >> 1) - 20,
                        Game.screenHeight - 42 - 40 - (Game.screenHeight >> 2) - (Game.screenHeight >> 4),
                        40, 40
                    );
                    Game.menuNode.rotate(10.0F, 1.0F, 1.0F, 1.0F);
                    Game.menuNode.render();
                    break;

                case 2:
                    Game.graphics3D.setViewport(
                        (Game.screenWidth >> 1) - 20,
                        Game.screenHeight - 24 - 18 - 40 - (Game.screenHeight >> 2) - (Game.screenHeight >> 4),
                        40, 40
                    );
                    Game.menuNode.rotate(10.0F, 0.0F, 1.0F, 1.0F);
                    Game.menuNode.render();
                    break;

                case 3:
                    Game.graphics3D.setViewport(
                        (Game.screenWidth >> 1) - 20,
                        Game.screenHeight - 42 - 40 - (Game.screenHeight >> 2) - (Game.screenHeight >> 4),
                        40, 40
                    );
                    Game.menuNode.rotate(10.0F, 0.0F, 1.0F, 0.0F);
                    Game.menuNode.render();
                    break;

                case 4:
                    Game.graphics3D.setViewport(
                        (Game.screenWidth >> 1) - 20,
                        Game.screenHeight - 42 - 40 - (Game.screenHeight >> 2) - (Game.screenHeight >> 4),
                        40, 40
                    );
                    Game.overlayNode.render();
                    Game.overlayNode.rotate(10.0F, 1.0F, 1.0F, 1.0F);
                    break;
            }
        }

        Game.graphics3D.releaseTarget();
    }

    /**
     * Draws the 2D overlay. It also handles touches, completes levels, saves records and switches
     * screens. It must run after update each frame, and it can dispose of the board and
     * return early.
     */
    public final void render() {
        // Tutorial panels: each panel shows its text only on the level it belongs to. Otherwise
        // the panel shows just the bottom continue button.
        if (Game.hasStage) {
            switch (Game.stage) {
                case 0:
                    if (Game.subLevel == 0 && Game.levelIndex == 0) {
                        Game.graphics.drawImage(
                            stripImage,
                            (Game.screenWidth >> 1) - (stripImage.getWidth() >> 1),
                            (Game.screenHeight >> 4) + (Game.screenHeight >> 3) - 20,
                            0
                        );
                        Game.font.drawText(54, (Game.screenWidth >> 1) - (Game.font.lineWidth(54) >> 1),
                            (Game.screenHeight >> 4) + (Game.screenHeight >> 3) + 10 - 20);

                        Game.graphics.setColor(0xffffe4);
                        Game.graphics.drawRoundRect(
                            (Game.screenWidth >> 1) - 20,
                            Game.screenHeight - 42 - 40 - (Game.screenHeight >> 2) - (Game.screenHeight >> 4),
                            40, 40, 10, 10
                        );

                        // Text taller than 50 pixels scrolls upward inside a clipped 50 pixel box
                        // by 1 pixel per frame and restarts after 100 pixels. Shorter text that is
                        // too wide is wrapped above the bottom bar, and a single line is centred.
                        if (Game.font.wrappedHeight(1, 15) > 50) {
                            Game.graphics.setClip(5, Game.screenHeight - 42 - 50, Game.screenWidth, 50);
                            Game.font.drawWrapped(1, 15, Game.screenHeight - 42 + shakeOffset);
                            Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                            Game.graphics.drawRoundRect(8, Game.screenHeight - 42 - 50, Game.screenWidth - 16, 50, 10, 10);

                            if (-shakeOffset > 100) {
                                shakeOffset = 0;
                            }
                            shakeOffset--;
                        } else if (Game.font.lineWidth(1) > Game.screenWidth - 15) {
                            int y = Game.font.wrappedHeight(1, 15);
                            Game.font.drawWrapped(1, 15, Game.screenHeight - 42 - y);
                            Game.graphics.drawRoundRect(10, Game.screenHeight - 42 - y - 5, Game.screenWidth - 20, y + 5, 10, 10);
                        } else {
                            Game.font.drawText(1, (Game.screenWidth >> 1) - (Game.font.lineWidth(1) >> 1), Game.screenHeight - 60);
                            Game.graphics.drawRoundRect(
                                (Game.screenWidth >> 1) - (Game.font.lineWidth(1) >> 1) - 5,
                                Game.screenHeight - 65,
                                Game.font.lineWidth(1) + 10, 24, 10, 10
                            );
                        }
                    }
                    break;

                case 1:
                    if (Game.subLevel == 3 && Game.levelIndex == 0) {
                        Game.graphics.drawImage(
                            stripImage,
                            (Game.screenWidth >> 1) - (stripImage.getWidth() >> 1),
                            (Game.screenHeight >> 4) + (Game.screenHeight >> 3) - 20,
                            0
                        );
                        Game.font.drawText(48, (Game.screenWidth >> 1) - (Game.font.lineWidth(48) >> 1),
                            (Game.screenHeight >> 4) + (Game.screenHeight >> 3) + 10 - 20);

                        Game.graphics.setColor(0xffffe4);
                        Game.graphics.drawRoundRect(
                            (Game.screenWidth >> 1) - 20,
                            Game.screenHeight - 42 - 40 - (Game.screenHeight >> 2) - (Game.screenHeight >> 4),
                            40, 40, 10, 10
                        );

                        if (Game.font.wrappedHeight(3, 15) > 50) {
                            Game.graphics.setClip(5, Game.screenHeight - 42 - 50, Game.screenWidth, 50);
                            Game.font.drawWrapped(3, 15, Game.screenHeight - 42 + shakeOffset);
                            Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                            Game.graphics.drawRoundRect(8, Game.screenHeight - 42 - 50, Game.screenWidth - 16, 50, 10, 10);

                            if (-shakeOffset > 100) {
                                shakeOffset = 0;
                            }
                            shakeOffset--;
                        } else if (Game.font.lineWidth(3) > Game.screenWidth - 15) {
                            int y = Game.font.wrappedHeight(3, 15);
                            Game.font.drawWrapped(3, 15, Game.screenHeight - 42 - y);
                            Game.graphics.drawRoundRect(10, Game.screenHeight - 42 - y - 5, Game.screenWidth - 20, y + 5, 10, 10);
                        } else {
                            Game.font.drawText(3, (Game.screenWidth >> 1) - (Game.font.lineWidth(3) >> 1), Game.screenHeight - 60);
                            Game.graphics.drawRoundRect(
                                (Game.screenWidth >> 1) - (Game.font.lineWidth(3) >> 1) - 5,
                                Game.screenHeight - 65,
                                Game.font.lineWidth(3) + 10, 24, 10, 10
                            );
                        }
                    }
                    break;

                case 2:
                    if (Game.subLevel == 0 && Game.levelIndex == 1) {
                        Game.graphics.drawImage(
                            stripImage,
                            (Game.screenWidth >> 1) - (stripImage.getWidth() >> 1),
                            (Game.screenHeight >> 4) + (Game.screenHeight >> 3) - 20,
                            0
                        );
                        Game.font.drawText(49, (Game.screenWidth >> 1) - (Game.font.lineWidth(49) >> 1),
                            (Game.screenHeight >> 4) + (Game.screenHeight >> 3) + 10 - 20);

                        Game.graphics.setColor(0xffffe4);
                        Game.graphics.drawRoundRect(
                            (Game.screenWidth >> 1) - 20,
                            Game.screenHeight - 42 - 40 - (Game.screenHeight >> 2) - (Game.screenHeight >> 4),
                            40, 40, 10, 10
                        );

                        if (Game.font.wrappedHeight(4, 15) > 50) {
                            Game.graphics.setClip(5, Game.screenHeight - 42 - 50, Game.screenWidth, 50);
                            Game.font.drawWrapped(4, 15, Game.screenHeight - 42 + shakeOffset);
                            Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                            Game.graphics.drawRoundRect(8, Game.screenHeight - 42 - 50, Game.screenWidth - 16, 50, 10, 10);

                            if (-shakeOffset > 100) {
                                shakeOffset = 0;
                            }
                            shakeOffset--;
                        } else if (Game.font.lineWidth(4) > Game.screenWidth - 15) {
                            int y = Game.font.wrappedHeight(4, 15);
                            Game.font.drawWrapped(4, 15, Game.screenHeight - 42 - y);
                            Game.graphics.drawRoundRect(10, Game.screenHeight - 42 - y - 5, Game.screenWidth - 20, y + 5, 10, 10);
                        } else {
                            Game.font.drawText(4, (Game.screenWidth >> 1) - (Game.font.lineWidth(4) >> 1), Game.screenHeight - 60);
                            Game.graphics.drawRoundRect(
                                (Game.screenWidth >> 1) - (Game.font.lineWidth(4) >> 1) - 5,
                                Game.screenHeight - 65,
                                Game.font.lineWidth(4) + 10, 24, 10, 10
                            );
                        }
                    }
                    break;

                case 3:
                    if (Game.subLevel == 0 && Game.levelIndex == 2) {
                        Game.graphics.drawImage(
                            stripImage,
                            (Game.screenWidth >> 1) - (stripImage.getWidth() >> 1),
                            (Game.screenHeight >> 4) + (Game.screenHeight >> 3) - 20,
                            0
                        );
                        Game.font.drawText(50, (Game.screenWidth >> 1) - (Game.font.lineWidth(50) >> 1),
                            (Game.screenHeight >> 4) + (Game.screenHeight >> 3) + 10 - 20);

                        Game.graphics.setColor(0xffffe4);
                        Game.graphics.drawRoundRect(
                            (Game.screenWidth >> 1) - 20,
                            Game.screenHeight - 42 - 40 - (Game.screenHeight >> 2) - (Game.screenHeight >> 4),
                            40, 40, 10, 10
                        );

                        if (Game.font.wrappedHeight(5, 15) > 50) {
                            Game.graphics.setClip(5, Game.screenHeight - 42 - 50, Game.screenWidth, 50);
                            Game.font.drawWrapped(5, 15, Game.screenHeight - 42 + shakeOffset);
                            Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                            Game.graphics.drawRoundRect(8, Game.screenHeight - 42 - 50, Game.screenWidth - 16, 50, 10, 10);

                            if (-shakeOffset > 100) {
                                shakeOffset = 0;
                            }
                            shakeOffset--;
                        } else if (Game.font.lineWidth(5) > Game.screenWidth - 15) {
                            int y = Game.font.wrappedHeight(5, 15);
                            Game.font.drawWrapped(5, 15, Game.screenHeight - 42 - y);
                            Game.graphics.drawRoundRect(10, Game.screenHeight - 42 - y - 5, Game.screenWidth - 20, y + 5, 10, 10);
                        } else {
                            Game.font.drawText(5, (Game.screenWidth >> 1) - (Game.font.lineWidth(5) >> 1), Game.screenHeight - 42);
                            Game.graphics.drawRoundRect(
                                (Game.screenWidth >> 1) - (Game.font.lineWidth(5) >> 1) - 5,
                                Game.screenHeight - 45,
                                Game.font.lineWidth(5) + 10, 24, 10, 10
                            );
                        }
                    }
                    break;

                case 4:
                    if (Game.subLevel == 0 && Game.levelIndex == 0) {
                        Game.graphics.drawImage(
                            stripImage,
                            (Game.screenWidth >> 1) - (stripImage.getWidth() >> 1),
                            (Game.screenHeight >> 4) + (Game.screenHeight >> 3) - 20,
                            0
                        );
                        Game.font.drawText(51, (Game.screenWidth >> 1) - (Game.font.lineWidth(51) >> 1),
                            (Game.screenHeight >> 4) + (Game.screenHeight >> 3) + 10 - 20);

                        Game.graphics.setColor(0xffffe4);
                        Game.graphics.drawRoundRect(
                            (Game.screenWidth >> 1) - 20,
                            Game.screenHeight - 42 - 40 - (Game.screenHeight >> 2) - (Game.screenHeight >> 4),
                            40, 40, 10, 10
                        );

                        if (Game.font.wrappedHeight(2, 15) > 50) {
                            Game.graphics.setClip(5, Game.screenHeight - 42 - 50, Game.screenWidth, 50);
                            Game.font.drawWrapped(2, 15, Game.screenHeight - 42 + shakeOffset);
                            Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                            Game.graphics.drawRoundRect(8, Game.screenHeight - 42 - 50, Game.screenWidth - 16, 50, 10, 10);

                            if (-shakeOffset > 100) {
                                shakeOffset = 0;
                            }
                            shakeOffset--;
                        } else if (Game.font.lineWidth(2) > Game.screenWidth - 15) {
                            int y = Game.font.wrappedHeight(2, 15);
                            Game.font.drawWrapped(2, 15, Game.screenHeight - 42 - y);
                            Game.graphics.drawRoundRect(10, Game.screenHeight - 42 - y - 5, Game.screenWidth - 20, y + 5, 10, 10);
                        } else {
                            Game.font.drawText(2, (Game.screenWidth >> 1) - (Game.font.lineWidth(2) >> 1), Game.screenHeight - 60);
                            Game.graphics.drawRoundRect(
                                (Game.screenWidth >> 1) - (Game.font.lineWidth(2) >> 1) - 5,
                                Game.screenHeight - 65,
                                Game.font.lineWidth(2) + 10, 24, 10, 10
                            );
                        }
                    }
                    break;
            }

            Game.graphics.setColor(0x36648b);
            Game.graphics.fillRoundRect(
                (Game.screenWidth >> 1) - (Game.font.lineWidth(74) >> 1) - 10,
                Game.screenHeight - 20,
                Game.font.lineWidth(74) + 20, 20, 10, 10
            );
            Game.font.drawWobbleLine(74, (Game.screenWidth >> 1) - (Game.font.lineWidth(74) >> 1), Game.screenHeight - 15);

            // While the pointer is held (input state 34), a copy of the continue button follows
            // the drag offset from the touch-down point.
            if (GameScreen3.touchState == 34) {
                Game.graphics.fillRoundRect(
                    (Game.screenWidth >> 1) - (Game.font.lineWidth(74) >> 1) - 20 + (GameScreen3.touchX - Game.pointerX),
                    Game.screenHeight - 70 + (GameScreen3.touchY - Game.pointerY),
                    Game.font.lineWidth(74) + 20, 22, 10, 10
                );
                Game.font.drawWobbleLine(74,
                    (Game.screenWidth >> 1) - (Game.font.lineWidth(74) >> 1) - 10 + (GameScreen3.touchX - Game.pointerX),
                    Game.screenHeight - 65 + (GameScreen3.touchY - Game.pointerY));
            }

            return;
        }

        // Level-number banner after landing, shown for 3.5 seconds. Sub-level 11 shows as "12",
        // split into high digit 1 and low digit 2. For numbers below 10, only the low digit is
        // drawn.
        if (launched && animating) {
            int levelNumber = Game.subLevel + 1;
            int high = levelNumber / 10;
            int low = levelNumber % 10;

            animTime += Game.frameTime;
            if (animTime > 3500) {
                animating = false;
                animTime = 0;
            }

            // Level 5 uses different banner colours from the other levels.
            if (levelNumber == 5) {
                Game.graphics.setColor(0x014343);
            } else {
                Game.graphics.setColor(255, 255, 128);
            }

            // Slide the level number in from the left, one dot pair per step.
            for (int i = 0; i < 26; i += 2) {
                if (dotX < (Game.screenWidth >> 1) - 6) {
                    dotX += 2;

                    if (high != 0) {
                        Game.graphics.fillRect(dotX + digitDots[high][i + 1],
                            (Game.screenHeight >> 1) - (Game.screenHeight >> 5) + digitDots[high][i], 4, 4);
                        Game.graphics.fillRect(dotX + 15 + digitDots[low][i + 1],
                            (Game.screenHeight >> 1) - (Game.screenHeight >> 5) + digitDots[low][i], 4, 4);
                    } else {
                        Game.graphics.fillRect(dotX + digitDots[low][i + 1],
                            (Game.screenHeight >> 1) - (Game.screenHeight >> 5) + digitDots[low][i], 4, 4);
                    }
                } else {
                    if (high != 0) {
                        Game.graphics.fillRect(
                            (Game.screenWidth >> 1) - 6 - 8 + digitDots[high][i + 1],
                            (Game.screenHeight >> 1) - (Game.screenHeight >> 5) + digitDots[high][i], 4, 4);
                        Game.graphics.fillRect(
                            (Game.screenWidth >> 1) - 6 + 8 + digitDots[low][i + 1],
                            (Game.screenHeight >> 1) - (Game.screenHeight >> 5) + digitDots[low][i], 4, 4);
                    } else {
                        Game.graphics.fillRect(
                            (Game.screenWidth >> 1) - 6 + digitDots[low][i + 1],
                            (Game.screenHeight >> 1) - (Game.screenHeight >> 5) + digitDots[low][i], 4, 4);
                    }
                }
            }

            if (levelNumber == 5) {
                Game.graphics.setColor(0xcc0000);
            } else {
                Game.graphics.setColor(255, 255, 255);
            }

            // The word banner is five glyphs 14 pixels apart built from three dot tables, with the
            // first and second reused at the end. scrollX moves 4 pixels for each pair, 36 per
            // frame, and snaps to 0 once it passes centre minus 34.
            for (int i = 0; i < 18; i += 2) {
                Game.graphics.fillRect(
                    scrollX + (Game.screenWidth >> 1) - 34 + dotsA[i],
                    (Game.screenHeight >> 1) - (Game.screenHeight >> 3) + dotsA[i + 1], 4, 4);
                Game.graphics.fillRect(
                    scrollX + (Game.screenWidth >> 1) - 34 + 14 + dotsB[i],
                    (Game.screenHeight >> 1) - (Game.screenHeight >> 3) + dotsB[i + 1], 4, 4);
                Game.graphics.fillRect(
                    scrollX + (Game.screenWidth >> 1) - 34 + 28 + dotsC[i],
                    (Game.screenHeight >> 1) - (Game.screenHeight >> 3) + dotsC[i + 1], 4, 4);
                Game.graphics.fillRect(
                    scrollX + (Game.screenWidth >> 1) - 34 + 42 + dotsB[i],
                    (Game.screenHeight >> 1) - (Game.screenHeight >> 3) + dotsB[i + 1], 4, 4);
                Game.graphics.fillRect(
                    scrollX + (Game.screenWidth >> 1) - 34 + 56 + dotsA[i],
                    (Game.screenHeight >> 1) - (Game.screenHeight >> 3) + dotsA[i + 1], 4, 4);

                if (scrollX > (Game.screenWidth >> 1) - 34) {
                    scrollX -= 4;
                } else {
                    scrollX = 0;
                }
            }
        }

        // While steering, the drag is shown as a line from the touch-down point to the pointer,
        // with a box at each end.
        if (GameScreen3.lastInputReport != 0) {
            Game.graphics.setColor(0x993300);
            Game.graphics.drawLine(Game.lastTouchX, Game.lastTouchY, GameScreen3.touchX, GameScreen3.touchY);
            Game.graphics.setColor(0xffff00);
            Game.graphics.drawRect(Game.lastTouchX - 6, Game.lastTouchY - 6, 11, 11);
            Game.graphics.drawRect(GameScreen3.touchX - 6, GameScreen3.touchY - 6, 11, 11);
            Game.graphics.setColor(0x993300);
            Game.graphics.fillRect(Game.lastTouchX - 5, Game.lastTouchY - 5, 10, 10);
            Game.graphics.fillRect(GameScreen3.touchX - 5, GameScreen3.touchY - 5, 10, 10);
        }

        // Confirmation dialog. If line 75 is too wide it wraps above the HUD. The yes key on the
        // right is handled below as a restart.
        if (menuOpen) {
            if (Game.font.lineWidth(75) > Game.screenWidth - 15) {
                int msgHeight = Game.font.wrappedHeight(75, 15);
                Game.graphics.setColor(0xffffe4);
                Game.graphics.drawRoundRect(
                    10,
                    Game.screenHeight - 120 - msgHeight - 6,
                    Game.screenWidth - 19, msgHeight + 16, 10, 10);
                Game.graphics.setColor(0x36648b);
                Game.graphics.fillRoundRect(
                    11,
                    Game.screenHeight - 120 - msgHeight - 5,
                    Game.screenWidth - 20, msgHeight + 15, 10, 10);
                Game.font.drawWrapped(75, 15, Game.screenHeight - 120 - msgHeight);
            } else {
                Game.graphics.setColor(0xffffe4);
                Game.graphics.drawRoundRect(
                    (Game.screenWidth >> 1) - (Game.font.lineWidth(75) >> 1) - 10 - 1,
                    (Game.screenHeight >> 1) - 25 - 10 - 1,
                    Game.font.lineWidth(75) + 20 + 1, 51, 15, 15);
                Game.graphics.setColor(0x36648b);
                Game.graphics.fillRoundRect(
                    (Game.screenWidth >> 1) - (Game.font.lineWidth(75) >> 1) - 10,
                    (Game.screenHeight >> 1) - 25 - 10,
                    Game.font.lineWidth(75) + 20, 50, 15, 15);
                Game.font.drawText(75, (Game.screenWidth >> 1) - (Game.font.lineWidth(75) >> 1), (Game.screenHeight >> 1) - 25);
            }

            Game.graphics.drawImage(yesIcon, Game.screenWidth - yesIcon.getWidth(),
                Game.screenHeight - yesIcon.getHeight(), 0);
            Game.graphics.drawImage(leftSoftKey, 0,
                Game.screenHeight - leftSoftKey.getHeight(), 0);
        }

        if (!paused && showMenu && !menuOpen) {
            Game.graphics.drawImage(
                stripImage,
                (Game.screenWidth >> 1) - (stripImage.getWidth() >> 1),
                (Game.screenHeight >> 1) - 16,
                0
            );
            Game.font.drawText(8, (Game.screenWidth >> 1) - (Game.font.lineWidth(8) >> 1), (Game.screenHeight >> 1) - 6);

            Game.graphics.drawImage(yesIcon, Game.screenWidth - yesIcon.getWidth(),
                Game.screenHeight - yesIcon.getHeight(), 0);
            Game.graphics.drawImage(leftSoftKey, 0,
                Game.screenHeight - leftSoftKey.getHeight(), 0);
        } else if (!Game.levelDone && (Game.gameMode == 1 || Game.gameMode == 3) && !menuOpen) {
            if (!Game.fallRequest) {
                if (board.shrinkActive && !Game.fallRequest && !board.transitioning && !board.levelEnded && !Game.goalReached) {
                    Game.graphics.drawImage(timeIcon, 76, 4, 0);
                    Game.graphics.drawImage(help6Image, 82, 7, 0);
                    // The two side timers show 7000 minus the elapsed value, as three digits.
                    Game.font.drawThreeDigits(7000 - board.shrinkTimer, 102, 10);
                }

                if (board.boostActive && !Game.fallRequest && !board.transitioning && !board.levelEnded && !Game.goalReached) {
                    Game.graphics.drawImage(timeIcon, (Game.screenWidth >> 1) + 10, 4, 0);
                    Game.graphics.drawImage(help7Image, (Game.screenWidth >> 1) + 16, 7, 0);
                    Game.font.drawThreeDigits(7000 - board.boostTimer, (Game.screenWidth >> 1) + 36, 10);
                }

                // elapsed loops from 0 to 1000 ms. Its two halves swap the top-left icon and make
                // the low-time readout blink. At exactly 500 neither image is drawn.
                if (elapsed < 500) {
                    Game.graphics.drawImage(Game.hudIcons[5], 0, 0, 0);
                } else if (elapsed > 500) {
                    Game.graphics.drawImage(hudTopLeft, 0, 0, 0);
                    if (elapsed > 1000) {
                        elapsed = 0;
                    }
                }

                Game.graphics.drawImage(hudBottom, (Game.screenWidth >> 1) - (hudBottom.getWidth() >> 1),
                    Game.screenHeight - hudBottom.getHeight(), 0);
                Game.graphics.drawImage(leftSoftKey, 0,
                    Game.screenHeight - leftSoftKey.getHeight(), 0);
                Game.graphics.drawImage(rightSoftKey, Game.screenWidth - rightSoftKey.getWidth(),
                    Game.screenHeight - rightSoftKey.getHeight(), 0);

                // Narrow screens (below 240 pixels) use the small bottom bar with its own digit
                // offsets. A leading 0 is drawn for sub-levels below 10, so level 7 reads 07.
                if (Game.screenWidth < 240) {
                    Game.font.drawDigitalNumber(Game.score,
                        (Game.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 137,
                        Game.screenHeight - 19);
                    Game.font.drawDigitalNumber(Game.subLevel + 1,
                        (Game.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 35,
                        Game.screenHeight - 19);
                    if (Game.subLevel < 9) {
                        Game.font.drawDigitalNumber(0,
                            (Game.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 25,
                            Game.screenHeight - 19);
                    }
                    if (Game.bonusTime > 0) {
                        Game.font.drawDigitalNumber(Game.bonusTime,
                            (Game.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 70,
                            Game.screenHeight - 19);
                    } else {
                        Game.font.drawDigitalNumber(0,
                            (Game.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 70,
                            Game.screenHeight - 19);
                    }
                } else {
                    Game.font.drawDigitalNumber(Game.score,
                        (Game.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 180,
                        Game.screenHeight - 19);
                    Game.font.drawDigitalNumber(Game.subLevel + 1,
                        (Game.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 45,
                        Game.screenHeight - 19);
                    if (Game.subLevel < 9) {
                        Game.font.drawDigitalNumber(0,
                            (Game.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 35,
                            Game.screenHeight - 19);
                    }
                    if (Game.bonusTime > 0) {
                        Game.font.drawDigitalNumber(Game.bonusTime,
                            (Game.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 95,
                            Game.screenHeight - 19);
                    } else {
                        Game.font.drawDigitalNumber(0,
                            (Game.screenWidth >> 1) - (hudBottom.getWidth() >> 1) + 95,
                            Game.screenHeight - 19);
                    }
                }

                Game.graphics.drawImage(lifeIcon, Game.hudIcons[5].getWidth() + 2,
                    Game.hudIcons[5].getHeight() >> 3, 0);
                Game.graphics.drawImage(timeIcon, Game.screenWidth - timeIcon.getWidth(),
                    Game.hudIcons[5].getHeight() >> 3, 0);

                // With 10 or less remaining, the clock and star count show only in the second half
                // of each second, so they blink. 75 would read 1:15.
                if (Game.timeLeft <= 10) {
                    if (elapsed > 500) {
                        Game.font.drawClockTime(Game.timeLeft / 60, Game.timeLeft % 60, Game.screenWidth - 3, 9);
                        Game.font.drawDigitalNumber(Game.lives, Game.hudIcons[5].getWidth() + 27,
                            Game.hudIcons[5].getHeight() >> 2);
                    }
                } else {
                    Game.font.drawClockTime(Game.timeLeft / 60, Game.timeLeft % 60, Game.screenWidth - 3, 9);
                    Game.font.drawDigitalNumber(Game.lives, Game.hudIcons[5].getWidth() + 27,
                        Game.hudIcons[5].getHeight() >> 2);
                }
            } else {
                Game.graphics.drawImage(gameOverImage,
                    (Game.screenWidth >> 1) - (gameOverImage.getWidth() >> 1),
                    3 * (Game.screenHeight >> 2), 0);
            }
        }

        // Level-done overlay: a continue button and, on sub-levels before the last of the mode, a
        // completed image.
        if (Game.levelDone) {
            if (elapsed > 500 && !finishing) {
                Game.graphics.setColor(0x36648b);
                Game.graphics.fillRoundRect(
                    (Game.screenWidth >> 1) - (Game.font.lineWidth(74) >> 1) - 10,
                    Game.screenHeight - 20,
                    Game.font.lineWidth(74) + 20, 20, 10, 10);
                Game.font.drawWobbleLine(74, (Game.screenWidth >> 1) - (Game.font.lineWidth(74) >> 1), Game.screenHeight - 15);

                if (Game.subLevel < (Game.levelIndex + 1) * 5 - 1 && Game.goalReached && !finishing) {
                    Game.graphics.drawImage(completedImage,
                        (Game.screenWidth >> 1) - (completedImage.getWidth() >> 1),
                        3 * (Game.screenHeight >> 2), 0);
                }
            }

            // Last sub-level of the mode (sub-level 5 times (levelIndex + 1), counted from 1). The
            // final score is added once, guarded by result being null. With bonus time 90,
            // countdown 30 and 3 stars, that is 10000 + 3000 + 6000 = 19000. Bonus time below 80
            // subtracts points.
            if (Game.subLevel + 1 == (Game.levelIndex + 1) * 5) {
                if (result == null) {
                    result = new LevelResult();
                    Game.score += (Game.bonusTime - 80) * 1000 + Game.timeLeft * 100 + Game.lives * 2000;
                }

                // Finishing the mode resets its saved progress, stars and best score, and saves
                // every frame while this overlay shows.
                Game.unlocked[Game.levelIndex] = 0;
                Game.stars[Game.levelIndex] = 5;
                Game.bestScores[Game.levelIndex] = 0;
                Game.records.saveCoordinates();

                Game.font.drawWobbleLineAlt(16 + Game.levelIndex,
                    (Game.screenWidth >> 1) - (Game.font.lineWidth(16 + Game.levelIndex) >> 1) - (Game.font.lineWidth(0) >> 1),
                    (Game.screenHeight >> 1) + (Game.screenHeight >> 3) + 25);

                Game.font.drawWobbleLineAlt(0,
                    (Game.screenWidth >> 1) + (Game.font.lineWidth(16 + Game.levelIndex) >> 1) + 5 - (Game.font.lineWidth(0) >> 1),
                    (Game.screenHeight >> 1) + (Game.screenHeight >> 3) + 25);

                result.setLevelNumber((byte) (Game.levelIndex + 1));
                Game.scoreSaved = true;

                Game.font.drawWobbleLine(36, (Game.screenWidth >> 1) - (Game.font.lineWidth(36) >> 1),
                    (Game.screenHeight >> 1) + (Game.screenHeight >> 3));
                Game.font.drawWobbleLine(73, (Game.screenWidth >> 1) - (Game.font.lineWidth(73) >> 1),
                    (Game.screenHeight >> 1) + (Game.screenHeight >> 3) + 50);
            }
        }

        // After the player taps continue, a 3 second celebration runs. Then the sub-level
        // advances, progress and score are saved, and the next level loads in this same screen.
        if (finishing && Game.goalReached && Game.levelDone) {
            if (levelTime >= 3000) {
                Game.subLevel++;

                // Moving on to the fourth easy sub-level opens tutorial panel 1 and resets the
                // world view for it.
                if (Game.subLevel == 3 && Game.levelIndex == 0) {
                    Game.hasStage = true;
                    Game.stage = 1;

                    Game.world.reset();
                    Game.world.setPosition(0.0F, 0.0F, 0.0F);
                    phase = 1;
                }

                Game.unlocked[Game.levelIndex] = Game.subLevel;
                // Between sub-levels the score gains the same time bonus as the final one, without
                // the star term. The saved stars and best score carry into the next sub-level
                // through the constructor fields.
                Game.score += (Game.bonusTime - 80) * 1000 + Game.timeLeft * 100;

                Game.bestScores[Game.levelIndex] = Game.score;
                Game.stars[Game.levelIndex] = Game.lives;
                Game.records.saveCoordinates();

                finishing = false;
                Game.sound.stopMusic();

                GameScreen3.resetInput();
                board.dispose();
                // The board is disposed before loadLevel builds a new one. goalReached and
                // levelDone are cleared afterward, because loadLevel itself sets them false early.
                loadLevel();

                Game.goalReached = false;
                Game.levelDone = false;
                return;
            } else {
                levelTime += Game.frameTime;

                Game.graphics.drawImage(
                    stripImage,
                    (Game.screenWidth >> 1) - (stripImage.getWidth() >> 1),
                    (Game.screenHeight >> 1) + (Game.screenHeight >> 2) - (stripImage.getHeight() >> 1) + 4,
                    0
                );

                // Ten dots 10 pixels apart, centred, each coloured at random from the two colors
                // entries on every frame.
                for (int i = (Game.screenWidth >> 1) - 50; i < (Game.screenWidth >> 1) + 50; i += 10) {
                    Game.graphics.setColor(colors[Game.random.nextInt(2)]);
                    Game.graphics.fillRoundRect(i, (Game.screenHeight >> 1) + (Game.screenHeight >> 2), 6, 6, 6, 6);
                }

                if (Game.screenWidth > Game.font.lineWidth(30)) {
                    Game.font.drawText(30, (Game.screenWidth >> 1) - (Game.font.lineWidth(30) >> 1),
                        (Game.screenHeight >> 1) + (Game.screenHeight >> 2) + 20);
                } else {
                    Game.font.drawWrapped(30, 5, (Game.screenHeight >> 1) + 20 + (Game.screenHeight >> 2));
                }
            }
        }

        // Ramps power up during the intro once the camera is below y = 11, and down during phase
        // 6. These run at one step per drawn frame.
        if (phase == 1 && camera.matrix[7] < 11.0F && power < 15) {
            power += 2;
        }

        if (phase == 6 && power > 0) {
            power--;
        }

        if (paused && !showMenu) {
            if (Game.font.lineWidth(25) < stripImage.getWidth()) {
                Game.graphics.drawImage(
                    stripImage,
                    (Game.screenWidth >> 1) - (stripImage.getWidth() >> 1),
                    (Game.screenHeight >> 1) - 16,
                    0
                );
            } else {
                Game.graphics.setColor(0, 104, 139);
                Game.graphics.fillRect(
                    (Game.screenWidth >> 1) - (Game.font.lineWidth(25) >> 1) - 10,
                    (Game.screenHeight >> 1) - 6 - 10,
                    Game.font.lineWidth(25) + 20, 32);
                Game.graphics.setColor(0xfffabe);
                Game.graphics.drawRect(
                    (Game.screenWidth >> 1) - (Game.font.lineWidth(25) >> 1) - 5,
                    (Game.screenHeight >> 1) - 6 - 6,
                    Game.font.lineWidth(25) + 10, 22);
            }

            Game.font.drawText(25, (Game.screenWidth >> 1) - (Game.font.lineWidth(25) >> 1), (Game.screenHeight >> 1) - 6);
        }

        // A restart chosen in the dialog is carried out here, after drawing, so that this frame
        // finishes before the board is released.
        if (restartPending) {
            restartPending = false;
            board.dispose();
            clearResources();
            System.gc();
            GameScreen3.setScreen(1);
        }

        // Mode 2 shows an info card for hud icon iconIndex. Icon 5 uses text lines 42 and 56, and
        // other icons use 43 + iconIndex and 57 + iconIndex. A tap across the middle of the screen
        // returns to mode 1.
        if (Game.gameMode == 2) {
            if (iconIndex == 5) {
                Game.graphics.setColor(0x36648b);
                Game.graphics.fillRoundRect((Game.screenWidth >> 1) - 80, 5, 163, 60, 10, 10);
                Game.graphics.drawImage(Game.hudIcons[iconIndex], (Game.screenWidth >> 1) - 75, 15, 0);
                Game.graphics.setColor(0xffffe4);
                Game.graphics.drawRoundRect((Game.screenWidth >> 1) - 80 - 1, 4, 165, 61, 10, 10);
                Game.graphics.drawRoundRect((Game.screenWidth >> 1) - 75, 10, 40, 50, 10, 10);
                Game.font.drawText(42, (Game.screenWidth >> 1) - 75 + 45, 20);

                Game.graphics.setClip((Game.screenWidth >> 1) - 75 + 45, 45, 115, 15);
                Game.font.drawScrolling(56, Game.font.lineWidth(56), 45);
                Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            } else {
                Game.graphics.setColor(0x36648b);
                Game.graphics.fillRoundRect((Game.screenWidth >> 1) - 80, 5, 163, 60, 10, 10);
                Game.graphics.drawImage(Game.hudIcons[iconIndex], (Game.screenWidth >> 1) - 75, 15, 0);
                Game.graphics.setColor(0xffffe4);
                Game.graphics.drawRoundRect((Game.screenWidth >> 1) - 80 - 1, 4, 165, 61, 10, 10);
                Game.graphics.drawRoundRect((Game.screenWidth >> 1) - 75, 10, 40, 50, 10, 10);
                Game.font.drawText(43 + iconIndex, (Game.screenWidth >> 1) - 75 + 45, 20);

                Game.graphics.setClip((Game.screenWidth >> 1) - 75 + 45, 45, 110, 15);
                Game.font.drawScrolling(57 + iconIndex, Game.font.lineWidth(57 + iconIndex), 45);
                Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            }

            Game.graphics.setColor(0x36648b);
            Game.graphics.fillRoundRect(
                (Game.screenWidth >> 1) - (Game.font.lineWidth(74) >> 1) - 10,
                Game.screenHeight >> 1,
                Game.font.lineWidth(74) + 20, 20, 10, 10);
            Game.font.drawWobbleLine(74, (Game.screenWidth >> 1) - (Game.font.lineWidth(74) >> 1), (Game.screenHeight >> 1) + 5);
        }

        // A tap on the bottom 30 pixels of a finished level either ends the mode (records work as
        // in handleInput()) or starts the celebration for the next sub-level.
        if (Game.pointerY > Game.screenHeight - 30 && Game.pointerY < Game.screenHeight && Game.levelDone) {
            if (Game.subLevel + 1 >= (Game.levelIndex + 1) * 5) {
                timer = 0;

                if (Game.score > 0 && Game.score > Game.records.tileFlags[(Game.levelIndex + 1) * 6 - 1]) {
                    int insertIndex;
                    for (insertIndex = (Game.levelIndex + 1) * 6 - 1;
                         insertIndex >= Game.levelIndex * 6 && Game.score > Game.records.tileFlags[insertIndex];
                         insertIndex--) {
                    }

                    if (insertIndex != (Game.levelIndex + 1) * 6) {
                        Game.insertIndex = insertIndex + 1;

                        for (int k = (Game.levelIndex + 1) * 6 - 1; k > Game.insertIndex; k--) {
                            Game.records.tileFlags[k] = Game.records.tileFlags[k - 1];
                            Game.records.tiles[k] = Game.records.tiles[k - 1];
                        }

                        Game.records.tileFlags[Game.insertIndex] = Game.score;
                        Game.records.tiles[Game.insertIndex] = new byte[]{13, 13, 13, 13, 13, 13};
                    }

                    Game.panelMode = true;
                    board.dispose();
                    clearResources();
                    GameScreen3.setScreen(1);
                    Game.scorePage = Game.levelIndex;
                    Game.menuState = 7;
                    return;
                } else {
                    board.dispose();
                    clearResources();
                    GameScreen3.setScreen(1);
                    return;
                }
            } else {
                finishing = true;
                Game.pointerX = -1;
                Game.pointerY = -1;
            }
        }

        // Bottom-left 24 pixel corner is the left soft key. It toggles the menu unless input or
        // the camera is locked, and it closes an open dialog.
        if (Game.pointerX >= 0 && Game.pointerX <= 24 && Game.pointerY >= Game.screenHeight - 24 && Game.pointerY <= Game.screenHeight) {
            if (!touchLocked) {
                if (!paused || Game.gameMode == 2) {
                    if (!camLocked) {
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

            Game.pointerX = -1;
            Game.pointerY = -1;
        }

        // Bottom-right 24 pixel corner is the right soft key. It confirms a restart from the
        // dialog, opens the dialog from the menu, and otherwise toggles pause.
        if (Game.pointerX >= Game.screenWidth - 24 && Game.pointerX <= Game.screenWidth
            && Game.pointerY >= Game.screenHeight - 24 && Game.pointerY <= Game.screenHeight) {
            if (!touchLocked) {
                if (menuOpen) {
                    restartPending = true;
                    menuOpen = false;
                }

                if (showMenu) {
                    menuOpen = true;
                }

                if (!showMenu || Game.gameMode == 2) {
                    if (!camLocked) {
                        if (!paused) {
                            paused = true;
                        } else {
                            paused = false;
                        }
                    }
                }
            }

            Game.pointerX = -1;
            Game.pointerY = -1;
        }

        if (Game.pointerY >= (Game.screenHeight >> 1) - 10 && Game.pointerY <= (Game.screenHeight >> 1) + 10
            && Game.pointerX >= 24 && Game.pointerX <= Game.screenWidth - 24) {
            if (Game.gameMode == 2) {
                Game.gameMode = 1;
            }

            Game.font.scrollX = (Game.screenWidth >> 1) + 70;
            camLocked = false;
            Game.pointerX = -1;
            Game.pointerY = -1;
        }
    }

    /**
     * Drops every reference this screen holds, so the memory can be reclaimed after leaving. After
     * this call the instance cannot be updated or drawn again, since groundTiles, camera and board
     * are null. A new GameScreen is needed.
     */
    private void clearResources() {
        completedImage = null;
        gameOverImage = null;
        groundTiles = null;
        result = null;
        stripImage = null;
        hudTopLeft = null;
        timeIcon = null;
        lifeIcon = null;
        hudBottom = null;
        lookTarget = null;
        ballPos = null;
        targetPos = null;
        camPos = null;
        camera = null;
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
