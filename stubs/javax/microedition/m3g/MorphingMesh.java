// Stand-in for JSR 184 (Mobile 3D Graphics) MorphingMesh: a Mesh that keeps its morph targets
// (no morphing is computed).
package javax.microedition.m3g;

public class MorphingMesh extends Mesh {

    private VertexBuffer[] targets;

    public MorphingMesh(VertexBuffer base, VertexBuffer[] targets, IndexBuffer submesh, Appearance appearance) {
        super(base, submesh, appearance);
        this.targets = targets;
    }

    public VertexBuffer getMorphTarget(int index) {
        return targets[index];
    }
}
