/*
 * Generic last-in, first-out stack kept in a LinkedList whose head is the top.
 */
package com.eldenix.sdk.model;

import java.util.LinkedList;

/**
 * 栈数据结构
 * */
public class SDKStack<T> {

    private LinkedList<T> storage = new LinkedList<T>();

    /**
     * 清空
     * */
    public void clear() {
        storage.clear();
    }

    /**
     * 是否已空
     * */
    public boolean empty() {
        return storage.isEmpty();
    }

    /**
     * 获取栈顶对象
     * */
    public T getFirst() {
        // Returns null on an empty stack, the same as for a stored null. By contrast, pop on an
        // empty stack throws NoSuchElementException.
        if (size() > 0) {
            return storage.getFirst();
        }
        return null;
    }

    /**
     * 获取栈底的值
     * */
    public T getLast() {
        if (size() > 0) {
            return storage.getLast();
        }
        return null;
    }

    /**
     * 入栈
     * */
    public void push(T value) {
        // Adding at the head makes the newest value the one that pop and getFirst return.
        storage.addFirst(value);
    }
    /**
     * 出栈
     * */
    public T pop() {
        return storage.removeFirst();
    }

    /**
     * 栈大小
     * */
    public int size() {
        return storage.size();
    }

    /**
     * 打印栈
     * */
    @Override
    public String toString() {
        return storage.toString();
    }
}
