// Stand-in for JSR 184 (Mobile 3D Graphics) Mesh: holds one submesh's appearance; copies share
// the appearance, as in JSR 184, but not the array it is kept in.
package javax.microedition.m3g;

public class Mesh extends Node {

    private Appearance[] appearances;

    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        // Unlike JSR 184, this does not reject a null vertices or submesh.
        this.appearances = new Appearance[] { appearance };
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    public int getSubmeshCount() {
        return appearances.length;
    }

    Object3D copy() {
        Mesh mesh = (Mesh) super.copy();
        mesh.appearances = (Appearance[]) appearances.clone();
        return mesh;
    }
}
