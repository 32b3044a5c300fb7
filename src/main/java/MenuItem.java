/**
 * Describes one menu row. Type 1 rows carry an on/off flag set by createFlagged, and type 2 rows
 * carry an option list and a selected index set by createOptions. Any other type has only text and
 * type.
 */
final class MenuItem {
    String text;
    int type;
    boolean on;
    int index;
    String[] options;
    public static MenuItem shared;

    MenuItem() {
    }

    public MenuItem(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public static MenuItem createFlagged(String text, boolean on) {
        MenuItem item;
        (item = new MenuItem(text, 1)).on = on;
        return item;
    }

    public static MenuItem createOptions(String text, String[] options, int index) {
        MenuItem item;
        (item = new MenuItem(text, 2)).options = options;
        item.index = index;
        return item;
    }
}
