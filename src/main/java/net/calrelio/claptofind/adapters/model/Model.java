package net.calrelio.claptofind.adapters.model;

/**
 * One row of the navigation drawer: an image resource id and its text.
 */
public class Model {
    /**
     * An image resource id, not the row's position in the drawer.
     */
    private int id;
    private String value;

    public Model(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
