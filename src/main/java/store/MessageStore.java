/*
 * Adapter over one thread's messages. Each edit to the held list is queued with submit and
 * followed by refresh, which applies the filter again and updates the shown rows. appendMessages
 * and prependMessages merge incoming lists at either end through addAscending. setThread supplies
 * the thread and cache file that the filter and bindView read when they ask the agent for each
 * message's filter type.
 */
package store;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import agent.TuboroidAgent;

import app.adapter.SortedListAdapter;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.MessageInfo;

import java.io.File;
import java.util.List;

import jp.emprise.android.x2chGear.R;

/**
 * The messages of one thread, kept unique and ascending by number. Every change runs on the
 * adapter worker; messages filtered as transparent (type 2) are not shown, and those filtered as
 * あぼーん (type 1) show a placeholder body.
 */
public class MessageStore extends SortedListAdapter<MessageInfo> {
    private final MessageInfo.ViewStyle style;
    private final TuboroidAgent agent;
    /**
     * Volatile so a value set by setThread is seen by the filter and bindView, whatever thread
     * they run on.
     */
    private volatile ThreadInfo thread;
    private volatile File cacheFile;

    public MessageStore(Activity activity, MessageInfo.ViewStyle style, TuboroidAgent agent) {
        super(activity);
        this.style = style;
        this.agent = agent;
        // Until setThread is called there is nothing to match the filters against.
        applyFilter(new ItemFilter<MessageInfo>() {
            @Override
            public boolean test(MessageInfo item) {
                // Read once into a local, so a concurrent setThread cannot change it between the
                // null check and the call.
                ThreadInfo current = thread;
                return current == null || MessageStore.this.agent.getFilterType(current, item) != 2;
            }
        }, null);
    }

    /**
     * The shown list is not filtered again until refresh or the next append or prepend runs.
     */
    public void setThread(ThreadInfo thread, File cacheFile) {
        this.thread = thread;
        this.cacheFile = cacheFile;
    }

    /**
     * A list starting at number 1 replaces every message; otherwise only the messages above the
     * last number held are appended. done runs after the shown list is updated.
     */
    public void appendMessages(final List<MessageInfo> messages, final Runnable done) {
        submit(new Runnable() {
            @Override
            public void run() {
                if (!messages.isEmpty() && messages.get(0).number == 1) {
                    allItems.clear();
                }
                // Only numbers above the last one held are taken; e.g. holding 1 to 50, a batch of
                // 48 to 60 adds 51 to 60 at the end.
                int last = allItems.isEmpty() ? 0 : allItems.get(allItems.size() - 1).number;
                int index = allItems.size();
                addAscending(messages, index, last, Integer.MAX_VALUE);
                refresh(done);
            }
        });
    }

    /**
     * Inserts at the top only the messages below the first number held.
     */
    public void prependMessages(final List<MessageInfo> messages, final Runnable done) {
        submit(new Runnable() {
            @Override
            public void run() {
                int first = allItems.isEmpty() ? Integer.MAX_VALUE : allItems.get(0).number;
                // A lower bound of 0 admits every positive number; e.g. holding 51 to 60, a batch
                // of 1 to 55 inserts 1 to 50 from index 0.
                addAscending(messages, 0, 0, first);
                refresh(done);
            }
        });
    }

    /**
     * Inserts at index, in order, the messages numbered between above and below (both
     * exclusive), skipping any number not greater than the one before it.
     */
    private void addAscending(List<MessageInfo> messages, int index, int above, int below) {
        int previous = above;
        for (MessageInfo message : messages) {
            // Example: with above 2 and below 10, the batch 3, 5, 4, 12, 6 inserts 3, 5 and 6.
            if (message.number > previous && message.number < below) {
                // index moves forward so kept messages stay in batch order at the insertion point.
                allItems.add(index++, message);
                previous = message.number;
            }
        }
    }

    /**
     * Applies the filters again.
     */
    public void refresh() {
        refresh(null);
    }

    @Override
    protected View createView(MessageInfo item) {
        return activity.getLayoutInflater().inflate(R.layout.list_item_message_info, null);
    }

    @Override
    protected View bindView(View view, MessageInfo item, ViewGroup parent) {
        ThreadInfo current = thread;
        // The item binds the whole row first; a type 1 match then replaces only the body text.
        item.bindView(view, style, current, cacheFile);
        if (current != null && agent.getFilterType(current, item) == 1) {
            ((TextView) view.findViewById(R.id.message_body)).setText(R.string.text_aborn);
        }
        return view;
    }
}
