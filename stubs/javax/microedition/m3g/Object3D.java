// Stand-in for JSR 184 (Mobile 3D Graphics) Object3D: no keyframe animation is played;
// duplicate() returns a copy of the same concrete class.
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {

    public final int animate(int time) {
        return 0;
    }

    public final Object3D duplicate() {
        return copy();
    }

    // Shallow copy: references to other objects are shared, as JSR 184 does; Mesh overrides this
    // for its own array.
    Object3D copy() {
        try {
            return (Object3D) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
