public final class UpdateInfo {
    String code;
    String message;
    String url;

    /**
     * Missing, empty and non-numeric codes all read as 0.
     */
    public final int getCode() {
        if (this.code != null && !this.code.equals("")) {
            try {
                return Integer.parseInt(this.code);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }
}
