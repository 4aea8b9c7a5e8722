package objects;

/**
 * An app row: its name (also the name of its icon drawable) and whether it is ticked.
 */
public class AppObject {
    private String name;
    private boolean checked;

    public AppObject(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }
}
