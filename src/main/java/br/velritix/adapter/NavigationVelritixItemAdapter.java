/*
 * Carries the seven values of one navigation row. The constructor sets every field and the class
 * has only getters, so a row cannot change once built; a different row needs a new instance.
 */
package br.velritix.adapter;

/**
 * One row of the navigation list, as NavigationVelritixList builds it.
 */
public class NavigationVelritixItemAdapter {
    private String name;
    private int icon;
    private boolean header;
    private int counter;
    private int colorSelected;
    private boolean removeSelector;
    private boolean visible;

    /**
     * Arguments go to the fields in declaration order with no checks, so a null name or a zero
     * icon is kept as given.
     */
    public NavigationVelritixItemAdapter(String name, int icon, boolean header, int counter, int colorSelected, boolean removeSelector, boolean visible) {
        this.name = name;
        this.icon = icon;
        this.header = header;
        this.counter = counter;
        this.colorSelected = colorSelected;
        this.removeSelector = removeSelector;
        this.visible = visible;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isHeader() {
        return header;
    }

    public int getCounter() {
        return counter;
    }

    public int getColorSelected() {
        return colorSelected;
    }

    public boolean isRemoveSelector() {
        return removeSelector;
    }

    public boolean isVisible() {
        return visible;
    }
}
