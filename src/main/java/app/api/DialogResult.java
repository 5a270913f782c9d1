/*
 * Mutable holder for one dialogue reply. AdTriggerManager parses data as a JSON object and reads
 * its "commands" array, so data must stay the raw object's text.
 */
package app.api;

import java.util.List;

/**
 * A dialogue reply: its lines and the reply's raw "data" object as JSON text (pageStatus,
 * plotImgUrl and the story's commands).
 */
public class DialogResult {

    private List<DialogLine> lines;
    private String data;

    public List<DialogLine> getLines() {
        return lines;
    }

    public void setLines(List<DialogLine> lines) {
        this.lines = lines;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
