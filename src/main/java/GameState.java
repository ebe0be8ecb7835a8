import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

// State shared by every screen. All members are static.
public class GameState {
    // Screen and 2D graphics, in logical (back buffer) terms.
    public static int screenWidth;
    public static int screenHeight;
    public static Graphics graphics;
    public static Graphics screenGraphics;

    // 3D
    public static Graphics3D graphics3D;
    public static World world;
    public static Background background = new Background();
    public static SceneNode characterNode;
    public static SceneNode demoNode;
    public static SceneNode demoCharacter;
    public static Node planeModel;
    public static SceneNode[] bonuses;

    // Input: the point where the press started (-1 = no touch).
    public static int pointerX = -1;
    public static int pointerY = -1;
    public static int lastTouchX;
    public static int lastTouchY;
    public static int touchFlags;
    public static boolean pointerMotion;
    public static Image[] touchIcons;

    // Frame timing: frameTime in ms, deltaTime in seconds.
    public static int frameTime;
    public static float deltaTime;
    public static long lastTime = System.currentTimeMillis();

    // Menus, panels and loading
    public static int menuState;
    public static int subState;
    public static int scorePage;
    public static boolean nameEntryOpen;
    public static int insertIndex = -1;
    public static boolean tutorialOpen;
    public static int tutorialPage;
    public static Image[] helpImages;
    public static boolean inGame;
    public static LoadingScreen loadingScreen;
    public static int loadStep;
    public static Object spriteSheet;
    public static Object tileMap;
    public static Object rowData;
    public static int screenId;
    public static boolean needsReload;
    // The language index; -1 until one is chosen.
    public static int language = -1;
    public static Task task = new Task();

    // Text
    public static ImageFont font;

    // Saves: the per-slot levels, lives and scores.
    public static SaveStore saveStore;
    public static int[] slotLevels = new int[4];
    public static int[] slotLives = new int[] {5, 5, 5, 5};
    public static int[] slotScores = new int[4];
    public static AssetLoader mapLoader;

    // Audio
    public static Sound sound;
    public static boolean soundOn;
    public static boolean effectsOn;

    // Game play and board
    public static int levelIndex;
    public static int subLevel;
    public static int gameMode = 1;
    public static int lives;
    public static int score;
    public static int timeLeft;
    public static int timeBar;
    public static int secondTimer;
    public static int capturedPercent;
    public static float filledCells;
    public static int totalCells;
    public static byte[][] grid;
    public static byte[][] mapData;
    // Adding the offset turns a world x or z into a grid cell 0..33.
    public static int offsetX = 17;
    public static int offsetZ = 17;
    public static boolean gameOver;
    public static boolean goalReached;
    public static boolean frozen;
    public static boolean levelDone;
    public static boolean finishPending;
    public static boolean demoMode;
    public static int deathCount;
    public static int selection;
    public static boolean markerVisible;
    public static int markerX = -1;
    public static int markerZ = -1;
    public static int spawnCounter;
    public static Random random = new Random();
    public static int lastCell;
    public static int lastHit;
    public static boolean scoreSaved;

    public static void update() {
        long now = System.currentTimeMillis();
        // The first frame is measured from class load, so its deltaTime can be large.
        frameTime = (int) (now - lastTime);
        lastTime = now;
        // Example: a 40 ms frame gives 0.04.
        deltaTime = frameTime / 1000f;
    }

    // Screen pixel of a world point, seen through World's camera; returns {x, y}.
    public static int[] project(float x, float y, float z) {
        // The copy keeps invert from changing World.transform. The inverse takes world points into
        // camera space.
        Transform view = new Transform(World.transform);
        view.invert();
        float[] point = {x, y, z, 1.0f};
        view.transform(point);
        float[] params = new float[4];
        World.camera.getProjection(params);
        // params[0] is the vertical field of view and params[1] the aspect ratio. With 60 degrees,
        // f is about 1.732.
        float f = 1.0f / (float) Math.tan(Math.toRadians(params[0] / 2.0f));
        // The camera looks down -z, so a point in front of it has negative z, and dividing by -z
        // keeps the sign.
        float ndcX = f / params[1] * point[0] / -point[2];
        float ndcY = f * point[1] / -point[2];
        // Maps -1..1 to pixels, with y flipped. ndcX 0 gives screenWidth / 2.
        return new int[] {(int) ((ndcX + 1.0f) / 2.0f * screenWidth), (int) ((1.0f - ndcY) / 2.0f * screenHeight)};
    }

    // Six fresh pickups each call, so the menu's moves and scaling never add up.
    public static void initBonuses() {
        // Replaces the array each call; earlier nodes are no longer referenced from here.
        bonuses = new SceneNode[6];
        for (int i = 0; i < 6; ++i) {
            bonuses[i] = new SceneNode(AssetLoader.load("/Bonus" + i + ".m3g"));
        }
    }

    // Colours the 4 vertices (RGB, 3 bytes each) of cell tile = col + row * 34. The colour number
    // is a grey level: 1 is a filled wall, 2 the capture flash and 11 a new wall from the trail.
    public static void setTileColor(int tile, int color) {
        // Example: 1 gives 23, 2 gives 46 and 11 gives 253, which the byte holds as -3. Numbers
        // above 11 wrap past 255.
        byte level = (byte) (color * 23);
        for (int i = tile * 12; i < tile * 12 + 12; ++i) {
            MazeBall.colorBytes[i] = level;
        }
    }

    // True if the ball's cell is still free, so the fill would close over the ball.
    public static boolean isFree(int x, int y) {
        // x is the column and y the row, as in grid[row][col].
        return grid[y][x] == 0;
    }
}
