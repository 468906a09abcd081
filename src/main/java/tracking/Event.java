/*
 * Immutable event built by a chained Builder and serialized to JSON for EventReporter.
 */
package tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reported event. Builder's code and EventBuilder's id are the same number.
 */
public class Event {
    private final int id;
    private final String name;
    private final String message;

    private Event(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.message = builder.message;
    }

    JSONObject toJson() throws JSONException {
        // id is always written, and is 0 when never set; putOpt leaves out a null name or message.
        return new JSONObject().put("id", this.id).putOpt("name", this.name).putOpt("message", this.message);
    }

    public static class Builder {
        private int id;
        private String name;
        private String message;

        public Builder setCode(int code) {
            this.id = code;
            return this;
        }

        /**
         * Writes the same field as setCode, so whichever of the two is called last wins.
         */
        public Builder setId(int id) {
            return setCode(id);
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Event build() {
            return new Event(this);
        }
    }

    /**
     * Adds nothing; it offers the same setters under a second name.
     */
    public static class EventBuilder extends Builder {
    }
}
