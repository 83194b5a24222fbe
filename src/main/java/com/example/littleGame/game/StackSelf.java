/*
 * Stack that holds each element once: pushing an element already present removes the old copy, so
 * it moves to the top.
 */
package com.example.littleGame.game;

import java.util.Stack;

class StackSelf<E> extends Stack<E> {
    void removeExisting(E o) {
        int index = this.indexOf(o);
        if (index > -1) {
            this.removeElementAt(index);
        }
    }

    @Override
    public E push(E o) {
        removeExisting(o);
        super.push(o);
        return o;
    }
}
