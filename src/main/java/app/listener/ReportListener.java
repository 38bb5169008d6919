/*
 * Pairs one event id with a Receiver that takes a report or a change as a JSON string and a
 * number. Both are fixed at construction.
 */
package app.listener;

/**
 * A receiver of the reports for one event id.
 */
public class ReportListener {

    public interface Receiver {
        void onReport(String json, double value);

        void onChange(String json, double value);
    }

    private final String eventId;
    private final Receiver receiver;

    public ReportListener(String eventId, Receiver receiver) {
        this.eventId = eventId;
        this.receiver = receiver;
    }

    public String getEventId() {
        return eventId;
    }

    public Receiver getReceiver() {
        return receiver;
    }
}
