// Stand-in for JSR 184 (Mobile 3D Graphics) Group: a plain list of child nodes; duplicate()
// duplicates the children too.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    private Vector children = new Vector();

    public void addChild(Node child) {
        children.addElement(child);
    }

    public void removeChild(Node child) {
        children.removeElement(child);
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    public int getChildCount() {
        return children.size();
    }

    Object3D copy() {
        Group group = (Group) super.copy();
        group.children = new Vector();
        for (int i = 0; i < children.size(); i++) {
            group.children.addElement(((Node) children.elementAt(i)).duplicate());
        }
        return group;
    }
}
