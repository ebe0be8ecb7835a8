/**
 * The result of a finished mode: GameScreen creates one when the last level of a mode is done,
 * so the final bonus is added only once, and stores the mode number in it.
 */
public class LevelResult {

	private byte levelNumber;

	public void setLevelNumber(byte n) {
		levelNumber = n;
	}
}
