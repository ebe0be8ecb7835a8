// MainCanvas.renderFrame calls these once per frame in this order: logic, 3D pass, 2D pass.
public abstract class Screen {
    /**
     * Implementations are called once each frame, in the order declared here.
     */
    public abstract void handleInput();

    public abstract void update();

    public abstract void render();
}
