/*
 * Runs the first-run flow shown before screen 1: an animated 3D title scene, a language menu, two
 * speech-bubble steps over a 3D character, two yes/no prompts that set sound and vibration, and
 * two centred splash images. The static state field drives everything. render draws the current
 * step and advances timed steps, handleInput turns taps into state changes and settings, and
 * update draws the 3D part for the states that show a model. handleInput adds to elapsedTime,
 * which the splash steps in render read. The constructor must run first, because it sets the
 * shared camera and computes the head point that every speech bubble is placed from.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Image2D;

/**
 * The steps run in this order: WAITING_FOR_TOUCH, then READY or 4, then 4, 5, 0, 6, 1, 2 and 3,
 * after which MainCanvas.setScreen(1) is called. Because state is static, creating a new instance
 * does not reset it.
 */
public final class TitleScreen extends Screen {

	/**
	 * Negative states belong to the title and the menu. Non-negative states are the dialogue steps
	 * and splash steps used in render.
	 */
	private static final int READY = -1;
	/**
	 * Starting state: the title scene animates, and a bobbing triangle marks the bottom-right
	 * corner, where a tap skips the animation.
	 */
	private static final int WAITING_FOR_TOUCH = -2;
	/**
	 * Shared by every instance and writable from outside; render and handleInput both change it.
	 */
	public static int state = WAITING_FOR_TOUCH;

	/**
	 * Milliseconds added in each handleInput call and read by splash steps 1 and 2. It is set to 0
	 * when step 2 begins and on every frame of step 6.
	 */
	private int elapsedTime = 0;
	/**
	 * Counts milliseconds only while the title animation is held at its final time; at more than
	 * 2000 the task runs and the state changes.
	 */
	private int holdTimer = 0;

	/**
	 * Copied once at construction, so the layout here uses the size that was current at that
	 * moment.
	 */
	private int screenWidth = GameState.screenWidth;
	private int screenHeight = GameState.screenHeight;
	private Image titleImage = null;
	private Image logoImage = null;

	/**
	 * Same object as GameState.characterNode, so its transforms and animTime are shared with any
	 * other user of that field.
	 */
	private SceneNode character = null;
	private SceneNode titleScene = null;

	/**
	 * Cycles 0 to 6, one step per frame, lifting the cursor triangle by that many pixels.
	 */
	private int cursorFrame = 0;

	private int counter = 0;
	private Image backgroundImage = null;
	private Image yesImage = null;
	private Image noImage = null;
	/**
	 * Drawn at the yes or no corner while that button is being dragged.
	 */
	private Image alphaImage = null;
	/**
	 * RGB copy of the menu background used as the tiled 3D clear image.
	 */
	private Image2D backgroundSprite = null;

	/**
	 * With boxTop, boxWidth and boxHeight, holds the rectangle that grows into a speech bubble in
	 * steps 4 and 5; handleInput restores these starting values before step 5.
	 */
	private int boxLeft = screenWidth >> 1;
	private int boxTop;
	private short boxWidth = 5;
	private short boxHeight = 5;
	/**
	 * Screen position from GameState.project; only index 1 (the y value) is used, as the top of
	 * every speech bubble.
	 */
	private int[] headPoint;
	/**
	 * Horizontal crop offset of the background, advanced 1 px per handleInput call so the tiled
	 * image scrolls.
	 */
	private int cropOffset;

	public TitleScreen() {
		// An exception stops the rest of this block: any later images, the character setup and the
		// touch icons are skipped, the message is printed, and construction goes on from the
		// preload calls.
		try {
			backgroundImage = Image.createImage("/Menu/BackGround.png");
			yesImage = Image.createImage("/HUD/yes.png");
			noImage = Image.createImage("/HUD/no.png");
			alphaImage = Image.createImage("/alpha.png");
			// Built before backgroundImage is reassigned to the touch sheet below, so the 3D
			// background keeps the menu image.
			backgroundSprite = new Image2D(Image2D.RGB, backgroundImage);
			titleImage = Image.createImage("/7s_Mobi3D.png");
			logoImage = Image.createImage("/7SeasLogo.png");
			// The character node is shared through GameState and loaded only once. Later title
			// screens reuse it, so its rotation and scale are reset before they are applied again.
			if (GameState.characterNode == null) {
				GameState.characterNode = new SceneNode(AssetLoader.load("/FunnyCharacter.m3g"));
			}
			character = GameState.characterNode;
			character.reset();
			character.scale(1.2F, 1.2F, 1.0F);
			character.setPosition(0.0F, -7.0F, -9.5F);
			// Half a turn about the vertical axis, applied after reset and scale so repeated title
			// screens end up with the same pose.
			character.rotate(180.0F, 0.0F, -1.0F, 0.0F);
			// 3196 is the low end of the loop range 3196 to 4163 that update plays in the dialogue
			// and prompt states.
			character.animTime = 3196;
			// The icons are built only once, and only when pointer motion is available. Both are
			// the same 24x24 corner of the sheet, the second turned 180 degrees.
			if (GameState.pointerMotion && GameState.touchIcons == null) {
				GameState.touchIcons = new Image[2];
				backgroundImage = Image.createImage("/Touch.png");
				GameState.touchIcons[0] = Image.createImage(backgroundImage, 0, 0, 24, 24, 0);
				GameState.touchIcons[1] = Image.createImage(backgroundImage, 0, 0, 24, 24, Sprite.TRANS_ROT180);
			}
		} catch (Exception e) {
			System.out.println("Image Drawing Problem  :\t" + e);
		}
		AssetLoader.preload("/hardBall.m3g");
		AssetLoader.preload("/softBall.m3g");
		// Loaded outside the try block, so a failure here is not caught by the handler above.
		titleScene = new SceneNode(AssetLoader.load("/Title.m3g"));
		titleScene.setPosition(0.0F, -5.0F, -20.0F);
		titleScene.node.animate(1);
		// REPEAT on both axes lets the crop in handleInput run past the image edge and still fill
		// the screen with tiles.
		GameState.background.setColorClearEnable(true);
		GameState.background.setImage(backgroundSprite);
		GameState.background.setImageMode(Background.REPEAT, Background.REPEAT);
		// frameDelay is set to 60 for the title and set to 0 once the task has run in render.
		Sound.frameDelay = 60;
		// Audio stays off until the player answers yes to the sound prompt in step 0.
		Sound.audioEnabled = false;
		// The camera must be set before project is called below, or the projected head point would
		// use a different view.
		GameState.world.setPerspective(60.0F, 0.1F, 1200.0F);
		GameState.world.reset();
		GameState.world.translate(0.0F, -2.5F, 0.0F);
		GameState.world.applyCamera();
		// screen position of the point just above the character's head
		headPoint = GameState.project(character.getX() - 2.0F, character.getY() + 9.5F, character
				.getZ());
		// boxTop starts 20 px below the projected head point. This is where the speech box begins
		// to grow from.
		boxTop = headPoint[1] + 20;
		GameState.lastTime = System.currentTimeMillis();
		// Music plays through the title and menu, and stops when a language row is tapped.
		GameState.sound.startMusic();
	}

	/**
	 * Called each frame after update has drawn the 3D part, so everything here is drawn on top of
	 * it. Steps 1 and 2 also move on when elapsedTime passes 2000 ms, and step 3 hands control to
	 * screen 1.
	 */
	public final void render() {
		switch (state) {
		case WAITING_FOR_TOUCH:
			// Only poses the scene; update draws it.
			titleScene.node.animate(titleScene.animTime);
			GameState.graphics.setColor(15643497);
			// Downward triangle 20 px wide inside the 32 px bottom-right square that handleInput
			// treats as the skip button.
			GameState.graphics.fillTriangle(screenWidth - 25, screenHeight - (15 + cursorFrame),
					screenWidth - 5, screenHeight - (15 + cursorFrame),
					screenWidth - 15, screenHeight - cursorFrame);
			if (cursorFrame < 6) {
				cursorFrame++;
			} else {
				cursorFrame = 0;
			}

			// Advances at 1.5 times real time. With a frame time of 40 ms, animTime gains 60 per
			// frame.
			titleScene.animTime += ((3 * GameState.frameTime) / 2);

			// 10808 is the final time. It is clamped so the scene holds its last pose while
			// holdTimer counts.
			if (titleScene.animTime > 10808) {
				titleScene.animTime = 10808;
				holdTimer += GameState.frameTime;
				// With 40 ms frames, the 2000 ms hold ends after about 51 frames at the final
				// pose.
				if (holdTimer > 2000) {
					Sound.frameDelay = 0;
					GameState.task.run(0);
					// The outcome of the task is turned into soundMode: 1 for the exact "No
					// Exception" status, 2 for a status ending in "started" or "started.", and 3
					// for anything else.
					if (GameState.task.status == "No Exception") {
						Sound.soundMode = 1;
					} else if (GameState.task.status.endsWith("started.")
							|| GameState.task.status.endsWith("started")) {
						Sound.soundMode = 2;
					} else {
						Sound.soundMode = 3;
					}
					// Closed only after its status has been read above.
					GameState.task.close();
					// A negative language sends the player to the menu with the first item
					// selected. Any other value goes straight to state 4 and keeps that selection.
					if (GameState.language < 0) {
						GameState.language = 0;
						GameState.font.reset();
						state = READY;
					} else {
						state = 4;
					}
				}
			}
			break;

		case READY: {
			// Each row is a sequence of font glyph codes, passed with its length to the font
			// methods. The rows must stay in the same order as the language values 0 to 5 set in
			// handleInput.
			final short[][] menuItems = new short[][] {
					new short[] { 0x25, 0x4D, 0x46, 0x4B, 0x48, 0x52, 0x47 },
					new short[] { 0x25, 0x52, 0x4F, 0x40, 0x83, 0x4E, 0x4B },
					new short[] { 0x26, 0x51, 0x40, 0x4D, 0x7A, 0x40, 0x48,
							0x52 },
					new short[] { 0x24, 0x44, 0x54, 0x53, 0x52, 0x42, 0x47 },
					new short[] { 0x29, 0x53, 0x40, 0x4B, 0x48, 0x40, 0x4D,
							0x4E, 0x00 },
					new short[] { 0x2E, 0x44, 0x43, 0x44, 0x51, 0x4B, 0x40,
							0x4D, 0x43, 0x52 } };
			final int centerX = screenWidth >> 1;
			// Row i is drawn at y = h/4 + i*(h/8 - h/64). For h = 320 that is 80 + 35i, giving 80,
			// 115, 150, 185, 220 and 255, and each row is centred on its own text width.
			for (int i = 0; i < menuItems.length; i++) {
				// Only the row equal to language is highlighted. With a negative language,
				// no row is highlighted.
				if (i == GameState.language) {
					GameState.font.drawHighlighted(
							menuItems[i],
							(centerX - (GameState.font.textWidth(menuItems[i],
									menuItems[i].length) >> 1)),
							((screenHeight >> 2) + (i * ((screenHeight >> 3) - (screenHeight >> 6)))),
							menuItems[i].length);
				} else {
					GameState.font.drawText(
							menuItems[i],
							(centerX - (GameState.font.textWidth(menuItems[i],
									menuItems[i].length) >> 1)),
							((screenHeight >> 2) + (i * ((screenHeight >> 3) - (screenHeight >> 6)))),
							menuItems[i].length);
				}
			}
			GameState.font.drawText(39, centerX - (GameState.font.lineWidth(39) >> 1), screenHeight >> 3);
			// the touched item is drawn again as a bubble that follows the pointer
			if (MainCanvas.touchState == 35) {
				GameState.graphics.setColor(255, 255, 255);
				// The outline is 1 px left of and above the fill, and one pixel larger on each
				// side (w+4 by 22 against w+3 by 21), so it shows as a border. The text sits 2 px
				// inside the fill and 4 px down.
				GameState.graphics.drawRoundRect(
						(centerX - (GameState.font.textWidth(menuItems[0], menuItems[0].length) >> 1))
								+ 80 + (MainCanvas.touchX - GameState.pointerX),
						((screenHeight >> 2) + (-1 * ((screenHeight >> 3) - (screenHeight >> 6)))) - 1
								+ (MainCanvas.touchY - GameState.pointerY),
						(GameState.font.textWidth(menuItems[0], menuItems[0].length) + 4), 22, 10,
						10);
				GameState.graphics.setColor(25303);
				GameState.graphics.fillRoundRect(
						(centerX - (GameState.font.textWidth(menuItems[0], menuItems[0].length) >> 1))
								+ 81 + (MainCanvas.touchX - GameState.pointerX),
						(((screenHeight >> 2) + (-1 * ((screenHeight >> 3) - (screenHeight >> 6)))) + (MainCanvas.touchY - GameState.pointerY)),
						(GameState.font.textWidth(menuItems[0], menuItems[0].length) + 3), 21, 10,
						10);
				GameState.font.drawText(
						menuItems[0],
						(centerX - (GameState.font.textWidth(menuItems[0], menuItems[0].length) >> 1))
								+ 83 + (MainCanvas.touchX - GameState.pointerX),
						((((screenHeight >> 2) + (-1 * ((screenHeight >> 3) - (screenHeight >> 6)))) + 4)
								+ (MainCanvas.touchY - GameState.pointerY)), menuItems[0].length);
			} else if (MainCanvas.touchState == 36) {
				GameState.graphics.setColor(255, 255, 255);
				GameState.graphics.drawRoundRect(
						(centerX - (GameState.font.textWidth(menuItems[1], menuItems[1].length) >> 1))
								+ 80 + (MainCanvas.touchX - GameState.pointerX),
						((screenHeight >> 2) + (0 * ((screenHeight >> 3) - (screenHeight >> 6)))) - 1
								+ (MainCanvas.touchY - GameState.pointerY),
						(GameState.font.textWidth(menuItems[1], menuItems[1].length) + 4), 22, 10,
						10);
				GameState.graphics.setColor(25303);
				GameState.graphics.fillRoundRect(
						(centerX - (GameState.font.textWidth(menuItems[1], menuItems[1].length) >> 1))
								+ 81 + (MainCanvas.touchX - GameState.pointerX),
						(((screenHeight >> 2) + (0 * ((screenHeight >> 3) - (screenHeight >> 6)))) + (MainCanvas.touchY - GameState.pointerY)),
						(GameState.font.textWidth(menuItems[1], menuItems[1].length) + 3), 21, 10,
						10);
				GameState.font.drawText(
						menuItems[1],
						(centerX - (GameState.font.textWidth(menuItems[1], menuItems[1].length) >> 1))
								+ 83 + (MainCanvas.touchX - GameState.pointerX),
						((((screenHeight >> 2) + (0 * ((screenHeight >> 3) - (screenHeight >> 6)))) + 4)
								+ (MainCanvas.touchY - GameState.pointerY)), menuItems[1].length);
			} else if (MainCanvas.touchState == 37) {
				GameState.graphics.setColor(255, 255, 255);
				GameState.graphics.drawRoundRect(
						(centerX - (GameState.font.textWidth(menuItems[2], menuItems[2].length) >> 1))
								+ 80 + (MainCanvas.touchX - GameState.pointerX),
						((screenHeight >> 2) + (1 * ((screenHeight >> 3) - (screenHeight >> 6)))) - 1
								+ (MainCanvas.touchY - GameState.pointerY),
						(GameState.font.textWidth(menuItems[2], menuItems[2].length) + 4), 22, 10,
						10);
				GameState.graphics.setColor(25303);
				GameState.graphics.fillRoundRect(
						(centerX - (GameState.font.textWidth(menuItems[2], menuItems[2].length) >> 1))
								+ 81 + (MainCanvas.touchX - GameState.pointerX),
						(((screenHeight >> 2) + (1 * ((screenHeight >> 3) - (screenHeight >> 6)))) + (MainCanvas.touchY - GameState.pointerY)),
						(GameState.font.textWidth(menuItems[2], menuItems[2].length) + 3), 21, 10,
						10);
				GameState.font.drawText(
						menuItems[2],
						(centerX - (GameState.font.textWidth(menuItems[2], menuItems[2].length) >> 1))
								+ 83 + (MainCanvas.touchX - GameState.pointerX),
						((((screenHeight >> 2) + (1 * ((screenHeight >> 3) - (screenHeight >> 6))) + 4)
								+ (MainCanvas.touchY - GameState.pointerY))), menuItems[2].length);
			} else if (MainCanvas.touchState == 38) {
				GameState.graphics.setColor(255, 255, 255);
				GameState.graphics.drawRoundRect(
						(centerX - (GameState.font.textWidth(menuItems[3], menuItems[3].length) >> 1))
								+ 80 + (MainCanvas.touchX - GameState.pointerX),
						((screenHeight >> 2) + (2 * ((screenHeight >> 3) - (screenHeight >> 6)))) - 1
								+ (MainCanvas.touchY - GameState.pointerY),
						(GameState.font.textWidth(menuItems[3], menuItems[3].length) + 4), 22, 10,
						10);
				GameState.graphics.setColor(25303);
				GameState.graphics.fillRoundRect(
						(centerX - (GameState.font.textWidth(menuItems[3], menuItems[3].length) >> 1))
								+ 81 + (MainCanvas.touchX - GameState.pointerX),
						(((screenHeight >> 2) + (2 * ((screenHeight >> 3) - (screenHeight >> 6)))) + (MainCanvas.touchY - GameState.pointerY)),
						(GameState.font.textWidth(menuItems[3], menuItems[3].length) + 3), 21, 10,
						10);
				GameState.font.drawText(
						menuItems[3],
						(centerX - (GameState.font.textWidth(menuItems[3], menuItems[3].length) >> 1))
								+ 83 + (MainCanvas.touchX - GameState.pointerX),
						((((screenHeight >> 2) + (2 * ((screenHeight >> 3) - (screenHeight >> 6))) + 4)
								+ (MainCanvas.touchY - GameState.pointerY))), menuItems[3].length);
			} else if (MainCanvas.touchState == 39) {
				GameState.graphics.setColor(255, 255, 255);
				GameState.graphics.drawRoundRect(
						(centerX - (GameState.font.textWidth(menuItems[4], menuItems[4].length) >> 1))
								+ 80 + (MainCanvas.touchX - GameState.pointerX),
						((screenHeight >> 2) + (3 * ((screenHeight >> 3) - (screenHeight >> 6)))) - 1
								+ (MainCanvas.touchY - GameState.pointerY),
						(GameState.font.textWidth(menuItems[4], menuItems[4].length) + 4), 22, 10,
						10);
				GameState.graphics.setColor(25303);
				GameState.graphics.fillRoundRect(
						(centerX - (GameState.font.textWidth(menuItems[4], menuItems[4].length) >> 1))
								+ 81 + (MainCanvas.touchX - GameState.pointerX),
						(((screenHeight >> 2) + (3 * ((screenHeight >> 3) - (screenHeight >> 6)))) + (MainCanvas.touchY - GameState.pointerY)),
						(GameState.font.textWidth(menuItems[4], menuItems[4].length) + 3), 21, 10,
						10);
				GameState.font.drawText(
						menuItems[4],
						(centerX - (GameState.font.textWidth(menuItems[4], menuItems[4].length) >> 1))
								+ 83 + (MainCanvas.touchX - GameState.pointerX),
						((((screenHeight >> 2) + (3 * ((screenHeight >> 3) - (screenHeight >> 6))) + 4)
								+ (MainCanvas.touchY - GameState.pointerY))), menuItems[4].length);
			} else if (MainCanvas.touchState == 399) {
				GameState.graphics.setColor(255, 255, 255);
				GameState.graphics.drawRoundRect(
						(centerX - (GameState.font.textWidth(menuItems[5], menuItems[5].length) >> 1))
								+ 80 + (MainCanvas.touchX - GameState.pointerX),
						((screenHeight >> 2) + (4 * ((screenHeight >> 3) - (screenHeight >> 6)))) - 1
								+ (MainCanvas.touchY - GameState.pointerY),
						(GameState.font.textWidth(menuItems[5], menuItems[5].length) + 4), 22, 10,
						10);
				GameState.graphics.setColor(25303);
				GameState.graphics.fillRoundRect(
						(centerX - (GameState.font.textWidth(menuItems[5], menuItems[5].length) >> 1))
								+ 81 + (MainCanvas.touchX - GameState.pointerX),
						(((screenHeight >> 2) + (4 * ((screenHeight >> 3) - (screenHeight >> 6)))) + (MainCanvas.touchY - GameState.pointerY)),
						(GameState.font.textWidth(menuItems[5], menuItems[5].length) + 3), 21, 10,
						10);
				GameState.font.drawText(
						menuItems[5],
						(centerX - (GameState.font.textWidth(menuItems[5], menuItems[5].length) >> 1))
								+ 83 + (MainCanvas.touchX - GameState.pointerX),
						((((screenHeight >> 2) + (4 * ((screenHeight >> 3) - (screenHeight >> 6))) + 4)
								+ (MainCanvas.touchY - GameState.pointerY))), menuItems[5].length);
			}
			break;
		}

		// Steps 0 and 6 are the sound and vibration prompts. Each shows a speech bubble above the
		// character and yes/no buttons in the bottom corners.
		case 0:
		case 6:
		case 7:
			GameState.graphics.setColor(3564683);
			// The box is the line width plus 20, centred, and 41 px high from the head point, with
			// a tail below its right part. For line width 100 and screen width 240: box x = 60,
			// width 120, tail x = 145, 165 and 135, tail y = head+41, head+41 and head+61.
			if (state == 0) {
				GameState.graphics.fillRoundRect((screenWidth >> 1) - (GameState.font.lineWidth(66) >> 1) - 10,
						headPoint[1], GameState.font.lineWidth(66) + 20, 41, 15, 15);
				GameState.graphics.fillTriangle((screenWidth >> 1) - (GameState.font.lineWidth(66) >> 1) - 10
						+ GameState.font.lineWidth(66) + 20 - 35, headPoint[1] + 49 - 8,
						(screenWidth >> 1) - (GameState.font.lineWidth(66) >> 1) - 10 + GameState.font.lineWidth(66)
								+ 20 - 15, headPoint[1] + 49 - 8,
						(screenWidth >> 1) - (GameState.font.lineWidth(66) >> 1) - 10 + GameState.font.lineWidth(66)
								+ 20 - 45, headPoint[1] + 49 + 20 - 8);
				GameState.font.drawText(66, (screenWidth >> 1) - (GameState.font.lineWidth(66) >> 1), headPoint[1] + 8);
			}
			if (state == 6) {
				if (GameState.font.lineWidth(67) > GameState.font.lineWidth(68)) {
					GameState.graphics.fillRoundRect((screenWidth >> 1) - (GameState.font.lineWidth(67) >> 1) - 10,
							headPoint[1], GameState.font.lineWidth(67) + 20, 41, 15, 15);
					GameState.graphics.fillTriangle((screenWidth >> 1) - (GameState.font.lineWidth(67) >> 1) - 10
							+ GameState.font.lineWidth(67) + 20 - 35, headPoint[1] + 49 - 8,
							(screenWidth >> 1) - (GameState.font.lineWidth(67) >> 1) - 10 + GameState.font.lineWidth(67)
									+ 20 - 15, headPoint[1] + 49 - 8,
							(screenWidth >> 1) - (GameState.font.lineWidth(67) >> 1) - 10 + GameState.font.lineWidth(67)
									+ 20 - 45, headPoint[1] + 49 + 20 - 8);
				} else {
					GameState.graphics.fillRoundRect((screenWidth >> 1) - (GameState.font.lineWidth(68) >> 1) - 10,
							headPoint[1], GameState.font.lineWidth(68) + 20, 41, 15, 15);
					GameState.graphics.fillTriangle((screenWidth >> 1) - (GameState.font.lineWidth(68) >> 1) - 10
							+ GameState.font.lineWidth(68) + 20 - 35, headPoint[1] + 49 - 8,
							(screenWidth >> 1) - (GameState.font.lineWidth(68) >> 1) - 10 + GameState.font.lineWidth(68)
									+ 20 - 15, headPoint[1] + 49 - 8,
							(screenWidth >> 1) - (GameState.font.lineWidth(68) >> 1) - 10 + GameState.font.lineWidth(68)
									+ 20 - 45, headPoint[1] + 49 + 20 - 8);
				}
				GameState.font.drawText(67, (screenWidth >> 1) - (GameState.font.lineWidth(67) >> 1), headPoint[1] + 8);
				// Resetting on every frame of this prompt makes the 2000 ms count of step 1 start
				// close to the moment the answer is tapped.
				elapsedTime = 0;
			}

			// The no button sits in the bottom-left corner and the yes button in the bottom-right,
			// matching the 32 px hit squares in handleInput.
			GameState.graphics.drawImage(noImage, 0, screenHeight - noImage.getWidth(), 0);
			GameState.graphics.drawImage(yesImage, screenWidth - yesImage.getWidth(), screenHeight
					- yesImage.getWidth(), 0);
			// touchState 32 means the yes button is being dragged: a copy is drawn 50 px up and
			// left of its corner plus the drag offset, with the alpha overlay over the corner 5 px
			// past the screen edge.
			if (MainCanvas.touchState == 32) {
				GameState.graphics.drawImage(yesImage, ((GameState.screenWidth - yesImage.getWidth()) - 50)
						+ (MainCanvas.touchX - GameState.pointerX), (GameState.screenHeight - yesImage.getHeight() - 50)
						+ (MainCanvas.touchY - GameState.pointerY), 0);
				GameState.graphics.drawImage(alphaImage, ((GameState.screenWidth + 5) - alphaImage.getWidth()),
						((GameState.screenHeight + 5) - alphaImage.getHeight()), 0);
			}
			// touchState 33 is the same effect for the no button, mirrored to the left corner.
			if (MainCanvas.touchState == 33) {
				GameState.graphics.drawImage(noImage, 50 + (MainCanvas.touchX - GameState.pointerX), ((GameState.screenHeight - noImage
						.getWidth()) - 50)
						+ (MainCanvas.touchY - GameState.pointerY), 0);
				GameState.graphics.drawImage(alphaImage, -5, ((GameState.screenHeight + 5) - alphaImage.getHeight()),
						0);
			}
			break;
		// Steps 4 and 5 are the two introductory bubbles; a tap on the bottom strip moves from 4
		// to 5 and from 5 to prompt 0.
		case 4:
		case 5:
			// The title scene is no longer needed here; update only renders it while waiting for
			// the touch.
			titleScene = null;
			if (state == 4) {
				GameState.graphics.setColor(3564683);
				// the speech bubble grows from a small box before its text appears
				if (boxWidth < 100) {
					boxLeft -= 16;
					boxTop -= 8;
					boxWidth += 32;
					boxHeight += 16;
					GameState.graphics.fillRect(boxLeft, boxTop, boxWidth, boxHeight);
				} else {
					// In step 4 the tail hangs below the left part of the bubble; in step 5 it
					// hangs below the right part.
					GameState.graphics.fillTriangle((screenWidth >> 1) - (GameState.font.lineWidth(62) >> 1) + 10,
							headPoint[1] + 49 - 8, (screenWidth >> 1)
									- (GameState.font.lineWidth(62) >> 1) + 30, headPoint[1] + 49
									- 8, (screenWidth >> 1) - (GameState.font.lineWidth(62) >> 1)
									+ 40, headPoint[1] + 49 + 20 - 8);
					GameState.graphics.fillRoundRect((screenWidth >> 1) - (GameState.font.lineWidth(62) >> 1) - 10,
							headPoint[1], GameState.font.lineWidth(62) + 20, 41, 15, 15);
					GameState.font.drawText(62, (screenWidth >> 1) - (GameState.font.lineWidth(62) >> 1), headPoint[1]
							+ 8);
				}
			}
			if (state == 5) {
				GameState.graphics.setColor(3564683);
				if (boxWidth < 100) {
					boxLeft -= 16;
					boxTop -= 8;
					boxWidth += 32;
					boxHeight += 16;
					GameState.graphics.fillRect(boxLeft, boxTop, boxWidth, boxHeight);
				} else {
					GameState.graphics.fillRoundRect((screenWidth >> 1) - (GameState.font.lineWidth(64) >> 1) - 10,
							headPoint[1], GameState.font.lineWidth(64) + 20, 41, 15, 15);
					GameState.font.drawText(64, (screenWidth >> 1) - (GameState.font.lineWidth(64) >> 1), headPoint[1]
							+ 8);
					GameState.graphics.fillTriangle((screenWidth >> 1) + (GameState.font.lineWidth(64) >> 1) - 10,
							headPoint[1] + 49 - 8, (screenWidth >> 1)
									+ (GameState.font.lineWidth(64) >> 1) - 30, headPoint[1] + 49
									- 8, (screenWidth >> 1) + (GameState.font.lineWidth(64) >> 1)
									- 40, headPoint[1] + 49 + 20 - 8);
				}
			}
			GameState.graphics.setColor(3564683);
			GameState.graphics.fillRoundRect((GameState.screenWidth >> 1) - (GameState.font.lineWidth(74) >> 1) - 10, GameState.screenHeight - 20,
					(GameState.font.lineWidth(74) + 20), 20, 10, 10);
			GameState.font.drawWobbleLine(74, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(74) >> 1), GameState.screenHeight - 15);
			// touchState 34 draws a dragged copy of the bar 50 px higher, plus the drag offset.
			if (MainCanvas.touchState == 34) {
				GameState.graphics.fillRoundRect((GameState.screenWidth >> 1) - (GameState.font.lineWidth(74) >> 1) - 20
						+ (MainCanvas.touchX - GameState.pointerX), GameState.screenHeight - 70
						+ (MainCanvas.touchY - GameState.pointerY), (GameState.font.lineWidth(74) + 20), 22, 10, 10);
				GameState.font.drawWobbleLine(74, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(74) >> 1) - 10
						+ (MainCanvas.touchX - GameState.pointerX), GameState.screenHeight - 65
						+ (MainCanvas.touchY - GameState.pointerY));
			}
			break;

		// The first splash drops the background, character and sprite references and clears the 3D
		// background image. Drawing black over the whole screen hides whatever the 3D pass left.
		case 1:
			backgroundImage = null;
			character = null;
			backgroundSprite = null;
			GameState.graphics.setColor(0);
			GameState.graphics.fillRect(0, 0, screenWidth, screenHeight);
			GameState.background.setImage(null);
			GameState.graphics.drawImage(titleImage, (screenWidth >> 1) - (titleImage.getWidth() >> 1),
					(screenHeight >> 1) - (titleImage.getHeight() >> 1), 0);
			// elapsedTime was zeroed on each frame of prompt 6, so this waits about 2 seconds
			// after the vibration answer.
			if (elapsedTime > 2000) {
				state = 2;
				elapsedTime = 0;
			}
			break;

		case 2:
			GameState.graphics.drawImage(logoImage, (screenWidth >> 1) - (logoImage.getWidth() >> 1),
					(screenHeight >> 1) - (logoImage.getHeight() >> 1), 0);
			// After another 2 seconds, the pointer is cleared so that no tap carries over into
			// step 3 or the next screen.
			if (elapsedTime > 2000) {
				state = 3;
				GameState.pointerX = -1;
				GameState.pointerY = -1;
			}
			break;

		// All image and scene references are dropped before screen 1 is set.
		case 3:
			titleImage = null;
			logoImage = null;
			character = null;
			titleScene = null;
			backgroundImage = null;
			yesImage = null;
			noImage = null;
			backgroundSprite = null;
			MainCanvas.setScreen(1);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs before render each frame. It clears to the scrolling background and draws the character
	 * in steps 0 to 7 that use it, or the title scene while waiting; the menu and splash steps get
	 * only the clear.
	 */
	public final void update() {
		// The 3D target must be bound before clear and render and released afterwards, or the 2D
		// drawing in render cannot use the same graphics.
		GameState.graphics3D.bindTarget(GameState.graphics);
		GameState.graphics3D.clear(GameState.background);
		// The character loops from 3196 up to 4163 at 0.4 times real time. With a 50 ms frame it
		// gains 20 per frame, so one loop takes about 49 frames. The int cast truncates, so frame
		// times under 3 ms add nothing.
		if (state == 4
				|| state == 5) {
			character.animTime = (int) (character.animTime + GameState.frameTime * 0.4F);
			if (character.animTime >= 4163) {
				character.animTime = 3196;
			}
			character.animateAndRender(character.animTime);
		}
		// When prompt 0 starts, handleInput sets animTime to 5801. That is at least 4163, so it is
		// replaced by 3196 before the first render.
		if (state == 0 || state == 6
				|| state == 7) {
			character.animTime = (int) (character.animTime + GameState.frameTime * 0.4F);
			if (character.animTime >= 4163) {
				character.animTime = 3196;
			}
			character.animateAndRender(character.animTime);
		}
		// titleScene is set to null in steps 4 and 5, so it may only be rendered in this state.
		if (state == WAITING_FOR_TOUCH) {
			titleScene.render();
		}
		GameState.graphics3D.releaseTarget();
	}

	/**
	 * Runs each frame. It adds to the timer, scrolls the background, then checks four tap areas in
	 * turn. A tap is touchState 2 without dragging. Every accepted tap sets the pointer to -1,
	 * which fails all later range checks in this call and in later frames. Without it, one tap
	 * could answer prompt 0 and then prompt 6 at once.
	 */
	public final void handleInput() {
		elapsedTime += GameState.frameTime;
		if (GameState.background != null) {
			// The crop x grows without limit. REPEAT mode makes any offset tile the image.
			GameState.background.setCrop(cropOffset, 0, GameState.screenWidth, GameState.screenHeight);
			cropOffset++;
		}
		// bottom right corner: skip / yes
		if (MainCanvas.touchState == 2
				&& !MainCanvas.dragging
				&& ((GameState.pointerX >= screenWidth - 32) && (GameState.pointerX <= screenWidth))) {
			if (((GameState.pointerY >= screenHeight - 32) && (GameState.pointerY <= screenHeight))) {
				switch (state) {
				case WAITING_FOR_TOUCH:
					// A tap in the corner during the title jumps the animation to its final time.
					// The hold timer in render then starts the task.
					titleScene.animTime = 10808;
					GameState.pointerX = -1;
					GameState.pointerY = -1;
					break;
				// Yes to sound turns on music, effects and audio at full level, then moves to the
				// vibration prompt.
				case 0:
					GameState.soundOn = true;
					GameState.effectsOn = true;
					Sound.audioEnabled = true;
					MenuScreen.soundLevel = 100;
					MenuScreen.effectsLevel = 100;
					state = 6;
					GameState.pointerX = -1;
					GameState.pointerY = -1;
					break;
				case 6:
					// The answer to the second prompt sets vibration and vibrationLevel, drops the
					// background image and goes to state 1, where the title image is shown.
					MainMIDlet.vibrateDuration = 100;
					MenuScreen.vibrationLevel = 100;
					state = 1;
					GameState.background.setImage(null);
					GameState.pointerX = -1;
					GameState.pointerY = -1;
					break;
				default:
					break;
				}
			}
		}
		// bottom left corner: no
		if (MainCanvas.touchState == 2
				&& !MainCanvas.dragging
				&& ((GameState.pointerX >= 0) && (GameState.pointerX <= 32))) {
			if (((GameState.pointerY >= screenHeight - 32) && (GameState.pointerY <= screenHeight))) {
				switch (state) {
				case 0:
					GameState.soundOn = false;
					GameState.effectsOn = false;
					Sound.audioEnabled = false;
					MenuScreen.soundLevel = 0;
					MenuScreen.effectsLevel = 0;
					state = 6;
					GameState.pointerX = -1;
					GameState.pointerY = -1;
					break;
				case 6:
					MenuScreen.vibrationLevel = 0;
					MainMIDlet.vibrateDuration = 0;
					GameState.background.setImage(null);
					state = 1;
					GameState.pointerX = -1;
					GameState.pointerY = -1;
					break;
				default:
					break;
				}
			}
		}
		// Strip across the full width whose y is strictly between h-30 and h. In steps 4 and 5 the
		// corner checks above have no matching case, so only this check reacts.
		if (MainCanvas.touchState == 2
				&& !MainCanvas.dragging
				&& ((GameState.pointerY > screenHeight - 30) && (GameState.pointerY < screenHeight))) {
			switch (state) {
			case 4:
				// Restores the constructor's starting rectangle so the step 5 bubble grows again
				// from a 5x5 box below the head point.
				boxLeft = screenWidth >> 1;
				boxTop = headPoint[1] + 20;
				boxWidth = 5;
				boxHeight = 5;
				state = 5;
				GameState.pointerX = -1;
				GameState.pointerY = -1;
				break;
			case 5:
				state = 0;
				character.animTime = 5801;
				GameState.pointerX = -1;
				GameState.pointerY = -1;
				break;
			default:
				break;
			}
		}
		// Row i accepts y from y_i - 5 up to, but not including, y_i + 20, with +30 for the last
		// row. For h = 320, row 0 takes 75 to 99 and row 1 takes 110 to 134, so taps in the 10 px
		// gaps select nothing.
		if (MainCanvas.touchState == 2
				&& !MainCanvas.dragging
				&& state == READY) {
			if ((GameState.pointerY >= (screenHeight >> 2) + (0 * ((screenHeight >> 3) - (screenHeight >> 6))) - 5)
					&& (GameState.pointerY < (screenHeight >> 2) + (0 * ((screenHeight >> 3) - (screenHeight >> 6))) + 20)) {
				GameState.language = 0;
				state = 4;
				GameState.pointerX = -1;
				GameState.pointerY = -1;
				GameState.sound.stopMusic();
			} else if ((GameState.pointerY >= (screenHeight >> 2) + (1 * ((screenHeight >> 3) - (screenHeight >> 6))) - 5)
					&& (GameState.pointerY < (screenHeight >> 2) + (1 * ((screenHeight >> 3) - (screenHeight >> 6))) + 20)) {
				GameState.language = 1;
				state = 4;
				GameState.pointerX = -1;
				GameState.pointerY = -1;
				GameState.sound.stopMusic();
			} else if ((GameState.pointerY >= (screenHeight >> 2) + (2 * ((screenHeight >> 3) - (screenHeight >> 6))) - 5)
					&& (GameState.pointerY < (screenHeight >> 2) + (2 * ((screenHeight >> 3) - (screenHeight >> 6))) + 20)) {
				GameState.language = 2;
				state = 4;
				GameState.pointerX = -1;
				GameState.pointerY = -1;
				GameState.sound.stopMusic();
			} else if ((GameState.pointerY >= (screenHeight >> 2) + (3 * ((screenHeight >> 3) - (screenHeight >> 6))) - 5)
					&& (GameState.pointerY < (screenHeight >> 2) + (3 * ((screenHeight >> 3) - (screenHeight >> 6))) + 20)) {
				GameState.language = 3;
				state = 4;
				GameState.pointerX = -1;
				GameState.pointerY = -1;
				GameState.sound.stopMusic();
			} else if ((GameState.pointerY >= (screenHeight >> 2) + (4 * ((screenHeight >> 3) - (screenHeight >> 6))) - 5)
					&& (GameState.pointerY < (screenHeight >> 2) + (4 * ((screenHeight >> 3) - (screenHeight >> 6))) + 20)) {
				GameState.language = 4;
				state = 4;
				GameState.pointerX = -1;
				GameState.pointerY = -1;
				GameState.sound.stopMusic();
			} else if ((GameState.pointerY >= (screenHeight >> 2) + (5 * ((screenHeight >> 3) - (screenHeight >> 6))) - 5)
					&& (GameState.pointerY < (screenHeight >> 2) + (5 * ((screenHeight >> 3) - (screenHeight >> 6))) + 30)) {
				GameState.language = 5;
				state = 4;
				GameState.pointerX = -1;
				GameState.pointerY = -1;
				GameState.sound.stopMusic();
			}
			// The menu is entered with language 0, and the font is reset there. If row 0 is chosen
			// or no row is hit, language stays 0 and this reset is skipped.
			if (GameState.language != 0) {
				GameState.font.reset();
			}
		}
	}
}
