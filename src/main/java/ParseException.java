/**
 * Builds its message from an optional message, the parser's position description and the cause's
 * text, leaving out each part that is null. The cause is kept so printStackTrace prints this
 * message and then the nested trace, holding System.err's lock so other writers that lock it
 * cannot interleave.
 */
public final class ParseException extends Exception {
    private Throwable cause;

    public ParseException(String message, XmlPullParser parser, Throwable e) {
        super(new StringBuffer().append(message == null ? "" : new StringBuffer().append(message).append(" ").toString()).append(parser == null ? "" : new StringBuffer().append("(position:")
            .append(parser.getPositionDescription()).
            append(") ")
        .toString()).append(e == null ? "" : new StringBuffer().append("caused by: ").append(e).toString()).toString());
        cause = e;
    }
    public final void printStackTrace() {
        if (cause == null) {
            super.printStackTrace();
        } else {
            synchronized (System.err) {
                System.err.println(new StringBuffer().append(super.getMessage()).append("; nested exception is:").toString());
                cause.printStackTrace();
            }
        }
    }
}
