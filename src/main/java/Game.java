// GameScreen.java calls the shared state Game; every member is a static of GameState.
public class Game extends GameState {
}
