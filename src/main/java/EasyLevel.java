import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * The board of the first mode and the base of the other three. It is built on the map GameScreen
 * has just loaded into mapData, with numPegs pegs and numRollers rollers; extraSpeed sets the peg
 * speed.
 */
public class EasyLevel extends MazeBall {

	public EasyLevel(float[] matrix, SceneNode node, int numPegs, int numRollers, int extraSpeed) {
		ballMatrix = matrix;
		ball = node;
		// The same array, not a copy, so filling grid also changes mapData.
		GameState.grid = GameState.mapData;

		// Pegs start on random free cells and move diagonally at 2 + extraSpeed units per second on
		// each axis. Neither speed may be 0, see the roll in MazeBall.update.
		pegCount = numPegs;
		pegs = new Ball[numPegs];
		Node pegModel = AssetLoader.load("/hardBall.m3g");
		for (int i = 0; i < numPegs; ++i) {
			int col, row;
			// The map needs at least one free cell, or this loop never ends.
			do {
				col = GameState.random.nextInt(34);
				row = GameState.random.nextInt(34);
			} while (GameState.grid[row][col] != 0);

			pegs[i] = new Ball((Node) pegModel.duplicate());
			// Adding 0.5 centres the peg in its cell. With offset 17, column 0 gives x -16.5.
			pegs[i].setPosition(col - GameState.offsetX + 0.5f, 2.0f, row - GameState.offsetZ + 0.5f);
			// With extraSpeed 1 this is 3 or -3.
			pegs[i].speedX = (GameState.random.nextInt(2) == 0) ? 2 + extraSpeed : -2 - extraSpeed;
			pegs[i].speedZ = (GameState.random.nextInt(2) == 0) ? 2 + extraSpeed : -2 - extraSpeed;
		}

		// Each roller has a model of its own, because each plays its catch animation alone.
		// placeRollers positions them.
		rollerCount = numRollers;
		rollers = new Ball[numRollers];
		Node rollerModel = AssetLoader.load("/Enemy.m3g");
		for (int i = 0; i < numRollers; ++i) {
			rollers[i] = new Ball((Node) rollerModel.duplicate());
		}

		// Every cell gets the 8 box corners buildStrips indexes for the wall sides, and a floor
		// tile of 4 vertices whose colours setTileColor writes into colorBytes. The x, y, z of
		// corners 0 to 7 follow; y 1 is the floor and y 2 the top of a wall.
		short[] box = {0, 1, 1, 1, 1, 1, 0, 2, 1, 1, 2, 1, 0, 2, 0, 1, 2, 0, 0, 1, 0, 1, 1, 0};
		short[] corners = new short[34 * 34 * 8 * 3];
		short[] tiles = new short[34 * 34 * 4 * 3];
		colorBytes = new byte[34 * 34 * 4 * 3];

		for (int cell = 0; cell < 34 * 34; ++cell) {
			for (int i = 0; i < 24; i += 3) {
				// Corner x is the column plus the box x, and z is the row plus the box z. Cell 35
				// is column 1, row 1.
				corners[cell * 24 + i] = (short) (cell % 34 + box[i]);
				corners[cell * 24 + i + 1] = box[i + 1];
				corners[cell * 24 + i + 2] = (short) (cell / 34 + box[i + 2]);
			}

			// The floor tile is corners 6, 7, 0 and 1, the four at y 1, in strip order.
			System.arraycopy(corners, cell * 24 + 18, tiles, cell * 12, 6);
			System.arraycopy(corners, cell * 24, tiles, cell * 12 + 6, 6);

			// Only walls are coloured here. Every other tile keeps colour bytes 0.
			if (GameState.grid[cell / 34][cell % 34] == 1) {
				GameState.setTileColor(cell, 1);
			}
		}

		// Grid cell 0 starts at -offset in world units.
		float[] bias = {-GameState.offsetX, 0.0f, -GameState.offsetZ};

		// 9248 vertices of 3 components, 2 bytes each to hold the shorts.
		VertexArray positions = new VertexArray(34 * 34 * 8, 3, 2);
		positions.set(0, 34 * 34 * 8, corners);
		vertexBuffer = new VertexBuffer();
		vertexBuffer.setPositions(positions, 1.0f, bias);
		vertexBuffer.setDefaultColor(palette[GameState.subLevel]);

		VertexArray tilePositions = new VertexArray(34 * 34 * 4, 3, 2);
		tilePositions.set(0, 34 * 34 * 4, tiles);
		// Colours use 1-byte components, matching colorBytes.
		vertexArray = new VertexArray(34 * 34 * 4, 3, 1);
		vertexArray.set(0, 34 * 34 * 4, colorBytes);
		VertexBuffer tileBuffer = new VertexBuffer();
		tileBuffer.setPositions(tilePositions, 1.0f, bias);
		tileBuffer.setColors(vertexArray);

		PolygonMode polygonMode = new PolygonMode();
		polygonMode.setCulling(PolygonMode.CULL_NONE);
		appearance = new Appearance();
		appearance.setPolygonMode(polygonMode);

		// Each tile is a strip of its own, so tiles are separate quads and setTileColor can change
		// one cell without touching its neighbours.
		int[] tileStrips = new int[34 * 34];
		for (int i = 0; i < tileStrips.length; ++i) {
			tileStrips[i] = 4;
		}
		topMesh = new Mesh(tileBuffer, new TriangleStripArray(0, tileStrips), appearance);

		// buildStrips writes up to 4 sides of 4 indices per cell.
		indexBuffer = new int[34 * 34 * 16];
		buildStrips();

		shadowNode = new SceneNode(AssetLoader.load("/Shadow.m3g"));
		trailHitNode = new SceneNode(AssetLoader.load("/TrailHit.m3g"));
		trailNode = new SceneNode(AssetLoader.load("/Trail.m3g"));
		deathNode = new SceneNode(AssetLoader.load("/Death.m3g"));
		loseNode = new SceneNode(AssetLoader.load("/TimeUp.m3g"));
		dustNode = new SceneNode(AssetLoader.load("/Dust.m3g"));
		// A duplicate, so the marker and the dust are separate nodes and both can be shown at
		// once.
		markerNode = new SceneNode((Node) dustNode.node.duplicate());
		burstNode = new SceneNode(AssetLoader.load("/Burst.m3g"));

		// The pickup effects show the model of the bonus taken (0, 1, 3, 4 or 5) rising away.
		for (int i = 0; i < 5; ++i) {
			// i 0 and 1 take bonuses 0 and 1, and i 2 to 4 take bonuses 3 to 5. The bonus's own
			// node is used here, not a copy.
			pickupEffects[i] = new SceneNode(GameState.bonuses[i < 2 ? i : i + 1].node);
		}

		// Shrink and boost come back 15 s and 12 s after they are taken or lost.
		shrinkDropDelay = 15000;
		boostDropDelay = 12000;

		// Demo models for the tutorial panels GameScreen opens on the first and the fourth easy
		// level: a peg and the player's model, then a roller.
		if (GameState.levelIndex == 0 && GameState.subLevel == 0) {
			// A duplicate, so the demo ball is never one of the board's pegs.
			GameState.demoNode = new Ball((Node) pegModel.duplicate());
			GameState.demoCharacter = new SceneNode(node.node);
		}
		if (GameState.levelIndex == 0 && GameState.subLevel == 3) {
			GameState.demoNode = new Ball((Node) rollerModel.duplicate());
		}
	}

	protected void update() {
		super.update();

		// Bonuses are placed before they are collected in the same frame.
		spawnBonuses();
		collectBonuses();

		shadowNode.setPosition(ballMatrix[3], 1.1f, ballMatrix[11]);

		// The level is won once 80 per cent of the sea is walled in. GameScreen adds 1000 points
		// for every per cent above that.
		if (GameState.capturedPercent >= 80) {
			GameState.goalReached = true;
		}
	}
}
