/*
 * Stand-in for the lcw ImagePicker library (com.lcw.library:imagepicker), which the registry doesn't
 * serve: the picker's selection, kept from one picking to the next until removeAll.
 */
package com.lcw.library.imagepicker.manager;

import java.util.ArrayList;
import java.util.List;

public class SelectionManager {
    private static final SelectionManager INSTANCE = new SelectionManager();
    private final ArrayList<String> selectPaths = new ArrayList<>();

    public static SelectionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void removeAll() {
        selectPaths.clear();
    }

    public synchronized void setSelectPaths(List<String> paths) {
        selectPaths.clear();
        selectPaths.addAll(paths);
    }

    public synchronized ArrayList<String> getSelectPaths() {
        return new ArrayList<>(selectPaths);
    }
}
