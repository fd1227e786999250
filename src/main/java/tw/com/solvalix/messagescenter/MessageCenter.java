package tw.com.solvalix.messagescenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The receiving end of the in-process message bus: once registered under a name, its callback gets
 * every Result sent under that name (MessageCenter2), on the main thread.
 */
public class MessageCenter {
    private static final Map<String, List<MessageCenter>> receivers = new HashMap<>();

    private final ResultCallback callback;
    private String name;

    public MessageCenter(Context context, ResultCallback callback) {
        this.callback = callback;
    }

    public void register(String name) {
        unregister();
        this.name = name;
        synchronized (receivers) {
            List<MessageCenter> list = receivers.get(name);
            if (list == null) {
                list = new ArrayList<>();
                receivers.put(name, list);
            }
            list.add(this);
        }
    }

    public void unregister() {
        synchronized (receivers) {
            List<MessageCenter> list = receivers.get(name);
            if (list != null) {
                list.remove(this);
            }
        }
        name = null;
    }

    /** Hands the result to every receiver registered under the name; returns how many there are. */
    static int deliver(String name, final Result result) {
        List<MessageCenter> targets;
        synchronized (receivers) {
            List<MessageCenter> list = receivers.get(name);
            targets = list == null ? new ArrayList<MessageCenter>() : new ArrayList<>(list);
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (final MessageCenter target : targets) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (target.callback != null) {
                        target.callback.onResult(result);
                    }
                }
            });
        }
        return targets.size();
    }
}
