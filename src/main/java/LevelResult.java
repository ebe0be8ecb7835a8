/**
 * The result of a finished mode: GameScreen creates one when the last level of a mode is done,
 * so the final bonus is added only once, and passes it the mode number, which nothing reads.
 */
public class LevelResult {

	/**
	 * n is discarded.
	 */
	public void setLevelNumber(byte n) {
	}
}
