// Stand-in for JSR 184 (Mobile 3D Graphics) Graphics3D: the renderer is not rebuilt; draws nothing.
package javax.microedition.m3g;

public class Graphics3D {

    private static final Graphics3D instance = new Graphics3D();

    private Graphics3D() {
    }

    public static final Graphics3D getInstance() {
        return instance;
    }

    /**
     * This stub accepts any target, even null or a second bind without a release, where JSR 184
     * throws.
     */
    public void bindTarget(Object target) {
    }

    public void releaseTarget() {
    }

    public void clear(Background background) {
    }

    public void render(Node node, Transform transform) {
    }

    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    public void setViewport(int x, int y, int width, int height) {
    }
}
