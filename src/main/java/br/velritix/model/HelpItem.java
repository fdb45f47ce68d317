/*
 * Holds one navigation entry's name, icon, header flag, counter and hide flag. The constructor
 * sets them once and getters read them back; there are no setters.
 */
package br.velritix.model;

/**
 * One navigation entry; hide true keeps the row out of sight.
 */
public class HelpItem {
    private String name;
    private int icon;
    private boolean header;
    private int counter;
    /**
     * Read through isHide; nothing here changes it after construction.
     */
    private boolean hide;

    public HelpItem(String name, int icon, boolean header, int counter, boolean hide) {
        this.name = name;
        this.icon = icon;
        this.header = header;
        this.counter = counter;
        this.hide = hide;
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

    public boolean isHide() {
        return hide;
    }
}
