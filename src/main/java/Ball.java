import javax.microedition.m3g.Node;

/**
 * A peg or a roller: a SceneNode that moves at speedX and speedZ units per second and bounces.
 */
public class Ball extends SceneNode {

	float speedX, speedZ;

	// the cell hitsTrail last looked at: column and row
	int gridX, gridZ;

	public Ball(Node n) {
		super(n);
	}

	/**
	 * Moves the ball by its speed times deltaTime, x first and then z. A step that would leave the
	 * square from min to max, or cross between wall and non-wall cells, is not taken, and the
	 * speed on that axis is reversed instead. So a peg on the sea bounces off the walls, and a
	 * roller on the walls bounces off the sea.
	 */
	public final void keepInBounds(float minX, float maxX, float minZ, float maxZ) {
		// Taken from the position before either axis moves, so both tests compare against the
		// ball's starting cell.
		boolean onWall = isWall(matrix[3], matrix[11]);

		float x = matrix[3] + speedX * GameState.deltaTime;
		if (x <= minX || x >= maxX || isWall(x, matrix[11]) != onWall) {
			speedX = -speedX;
		} else {
			matrix[3] = x;
		}

		float z = matrix[11] + speedZ * GameState.deltaTime;
		// This uses the x already moved above, so a blocked x step leaves the z test at the old x.
		if (z <= minZ || z >= maxZ || isWall(matrix[3], z) != onWall) {
			speedZ = -speedZ;
		} else {
			matrix[11] = z;
		}
	}

	// Cells are found as in MazeBall. A roller just short of 17 can round up to cell 34, which is
	// taken as 33.
	private static boolean isWall(float x, float z) {
		return GameState.grid[Math.min((int) (z + GameState.offsetZ), 33)][Math.min((int) (x + GameState.offsetX), 33)] == 1;
	}

	/**
	 * Bounces off every other ball of the group less than one unit away, by swapping the speeds
	 * on each axis along which the two are closing in. After the swap they move apart, so a second
	 * call in the same frame changes nothing.
	 */
	public final void collide(Ball[] group) {
		for (int i = 0; i < group.length; ++i) {
			Ball b = group[i];
			float dx = b.matrix[3] - matrix[3];
			float dz = b.matrix[11] - matrix[11];

			if (b != this && dx * dx + dz * dz < 1.0f) {
				float s;
				// This is true when the two are closing in on x. Example: b is 0.5 ahead (dx 0.5),
				// b.speedX -2 and speedX 2 give 0.5 * -4 < 0, so the speeds swap.
				if (dx * (b.speedX - speedX) < 0) {
					s = speedX;
					speedX = b.speedX;
					b.speedX = s;
				}
				if (dz * (b.speedZ - speedZ) < 0) {
					s = speedZ;
					speedZ = b.speedZ;
					b.speedZ = s;
				}
			}
		}
	}

	/**
	 * True when the cell under the ball is trail (2). gridX and gridZ are set to that cell.
	 */
	public final boolean hitsTrail() {
		// The cast truncates, so with offset 17 a world x from -17 up to 17 gives columns 0 to 33.
		gridX = (int) (matrix[3] + GameState.offsetX);
		gridZ = (int) (matrix[11] + GameState.offsetZ);
		return GameState.grid[gridZ][gridX] == 2;
	}

	/**
	 * Called when a tutorial panel showing this ball closes. The demo ball is an instance of its
	 * own that is never on the board, so there is nothing to undo.
	 */
	public final void detach() {
	}
}
