public final class ValueHolder {
    String number;
    String name;
    String description;

    public final int getNumber() {
        if (this.number != null && !this.number.equals("")) {
            try {
                return Integer.parseInt(this.number);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }
}
