/*
 * Reads an XML reply from a stream into one SongResponse by walking the parser's events. Event 2
 * looks at the tag name and records a code for recognised elements, event 3 clears that code, and
 * event 4 copies the text into the field for the recorded code. The loop ends on event 1, after
 * which the stream is closed and the response returned.
 */
import java.io.IOException;
import java.io.InputStream;

public final class SongResponseParser {

    /**
     * A value of -1 means no recognised element is open; an unrecognised start tag leaves the
     * previous value as it was.
     */
    private int currentElement = -1;

    public final SongResponse parseResponse(InputStream in) {
        SongResponse response = new SongResponse();
        XmlPullParser parser = new XmlPullParser();
        try {
            // A failed setInput is only printed, and the loop starts from whatever eventType the
            // parser holds.
            parser.setInput(in, null);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 遍历 XML 标签并构建结果
        int type = parser.eventType;
        String name;
        while (type != 1) {
            switch (type) {
                default:
                    break;
                case 2:
                    name = parser.name;
                    if (name != null) {
                        if (name.equals("returnCode")) {
                            currentElement = 0;
                        } else if (name.equals("song")) {
                            currentElement = 1;
                        } else if (name.equals("singer")) {
                            currentElement = 2;
                        } else if (name.equals("price")) {
                            currentElement = 3;
                        } else if (name.equals("valid")) {
                            currentElement = 4;
                        } else if (name.equals("URL")) {
                            currentElement = 5;
                        } else if (name.equals("returnDesc")) {
                            currentElement = 6;
                        }
                    }
                    break;
                case 3:
                    // Clearing on each end tag keeps text between elements, such as whitespace
                    // after a closing tag, from overwriting a field.
                    currentElement = -1;
                    break;

                // If the same element appears twice, the later text replaces the earlier one;
                // elements that never appear leave SongResponse's own defaults.
                case 4: {
                    switch (currentElement) {
                        case 0:
                            response.returnCode = parser.getText();
                            break;
                        case 1:
                            response.song = parser.getText();
                            break;
                        case 2:
                            response.singer = parser.getText();
                            break;
                        case 3:
                            response.price = parser.getText();
                            break;
                        case 4:
                            response.valid = parser.getText();
                            break;
                        case 5:
                            response.url = parser.getText();
                            break;
                        case 6:
                            response.message = parser.getText();
                            break;
                        default:
                    }
                }
            }

            try {
                type = parser.next();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            parser.next();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The stream is closed here, so the caller does not need to close it after this
            // returns.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }
}
