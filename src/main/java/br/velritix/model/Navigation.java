package br.velritix.model;

import android.util.SparseIntArray;

import java.util.List;

/**
 * The navigation list given as parallel lists: names, icons, header positions, counters by
 * position and hidden positions.
 */
public class Navigation {
    /**
     * Parallel lists: nameItem and iconItem must keep the same length and order, as the positions
     * in the other fields index both.
     */
    public List<String> nameItem;
    public List<Integer> iconItem;
    public List<Integer> headerItem;
    public SparseIntArray countItem;
    public List<Integer> hideItem;
    public int colorSelected;
    public boolean removeSelector;
}
