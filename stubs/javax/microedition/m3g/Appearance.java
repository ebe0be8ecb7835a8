// Stand-in for JSR 184 (Mobile 3D Graphics) Appearance: keeps its textures and polygon mode
// (the renderer is not rebuilt).
package javax.microedition.m3g;

public class Appearance extends Object3D {

    private Texture2D[] textures = new Texture2D[4];
    private PolygonMode polygonMode;

    public Appearance() {
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    Object3D copy() {
        Appearance appearance = (Appearance) super.copy();
        appearance.textures = (Texture2D[]) textures.clone();
        return appearance;
    }
}
