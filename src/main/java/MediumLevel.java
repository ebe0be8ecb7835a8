/**
 * Adds the crusher (goalTile): it sweeps the board from the far edge towards the player, and
 * coming within 2 units of it costs a life (checkGoalV).
 */
public class MediumLevel extends EasyLevel {

	public MediumLevel(float[] matrix, SceneNode node, int a, int b, int c) {
		super(matrix, node, a, b, c);

		goalTile = new SceneNode(AssetLoader.load("/Crusher.m3g"));
		goalTile.setPosition(0.0f, 3.0f, -18.0f);

		// The first level's tutorial panel shows it, and GameScreen then parks it back here.
		if (GameState.subLevel == 0) {
			GameState.menuNode = goalTile;
		}
	}

	protected void update() {
		super.update();

		// 2 units per second. Once across, it starts again over a random column.
		goalTile.translate(0.0f, 0.0f, 2.0f * GameState.deltaTime);
		if (goalTile.getZ() > 18.0f) {
			goalTile.setPosition(GameState.random.nextInt(32) - 15.5f, 3.0f, -18.0f);
		}

		if (!GameState.fallRequest && !GameState.goalReached) {
			checkGoalV();
		}
	}

	protected void render() {
		super.render();
		goalTile.render();
	}
}
