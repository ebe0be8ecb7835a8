// Stand-in for JSR 184 (Mobile 3D Graphics) Mesh: holds its vertex buffer, one submesh and its
// appearance; copies share these references, as in JSR 184.
package javax.microedition.m3g;

public class Mesh extends Node {

    private VertexBuffer vertices;
    private IndexBuffer[] submeshes;
    private Appearance[] appearances;

    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        this.vertices = vertices;
        this.submeshes = new IndexBuffer[] { submesh };
        this.appearances = new Appearance[] { appearance };
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    public int getSubmeshCount() {
        return submeshes.length;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }

    Object3D copy() {
        Mesh mesh = (Mesh) super.copy();
        mesh.appearances = (Appearance[]) appearances.clone();
        return mesh;
    }
}
