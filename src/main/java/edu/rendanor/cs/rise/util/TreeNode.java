/*
 * Builds a generic tree in which each node holds a mutable value and an ordered list of child
 * nodes added by appending. Equality and hashing compare the value and the whole child list, which
 * recurses through every descendant.
 */
package edu.rendanor.cs.rise.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * A one-for-all tree data structure built on LinkedList and TreeNode
 */
public class TreeNode<T> implements Iterable<TreeNode<T>> {

    private T value;
    protected final List<TreeNode<T>> children = new LinkedList<TreeNode<T>>();

    public TreeNode() {
       this(null);
    }

    public TreeNode (T value) {
        this.value = value;
    }

    public final int getNumberChildren() { return children.size(); }

    public final T getValue() { return value; }
    public final void setValue(T val) { value = val; }
    public final List<TreeNode<T>> getChildren() {
        // The view shows later appends but rejects changes; appendChild is the only way to add
        // children.
        return Collections.unmodifiableList(children);
    }

    @Override
    public Iterator<TreeNode<T>> iterator() {
        // Iterates the backing list directly rather than the read-only view.
        return children.iterator();
    }

    public void appendChild(TreeNode<T> child) { children.add(child); }

    @Override
    public boolean equals(Object obj) {
        // Self check
        if (obj == this) return true;
        // Null check
        if (obj == null) return false;
        // Type check and cast
        if (obj.getClass() != this.getClass()) return false;
        // Because the classes must match exactly, a subclass node never equals a plain TreeNode.
        TreeNode<?> other = (TreeNode<?>) obj;
        if (Objects.equals(this.value, other.getValue()) &&
                this.children.equals(other.children)) return true;
        else return  false;

    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal trees get equal hashes.
        return Hasher.hashAll(this.value, this.children);
    }

}
