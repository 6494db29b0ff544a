package com.velsatro.vmobile.libs.calendar;

import android.content.Context;
import android.text.format.Time;

import com.velsatro.vmobile.api.to.coaching.planning.DiscItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.WeakHashMap;

/**
 * One controller per activity. It keeps the calendar's current time and view type and passes
 * events between the calendar screen and its day, week and month panes.
 */
public class CalendarController {

    /** Receives the events whose bits are in getSupportedEventTypes. */
    public interface EventHandler {
        long getSupportedEventTypes();

        void handleEvent(EventInfo event);

        /** Called when another handler sends EVENTS_CHANGED: the shown events must be reloaded. */
        void eventsChanged();
    }

    /** Bit flags, so a handler can OR together the types it supports. */
    public static class EventType {
        public static final long CREATE_EVENT = 1L;
        public static final long VIEW_EVENT = 1L << 1;
        public static final long GO_TO = 1L << 2;
        public static final long EVENTS_CHANGED = 1L << 3;
        public static final long UPDATE_TITLE = 1L << 4;
    }

    public static class ViewType {
        /** Keeps the view type the controller already has. */
        public static final int CURRENT = 0;
        public static final int DAY = 1;
        public static final int WEEK = 2;
        public static final int MONTH = 3;
        public static final int EDIT = 4;
    }

    public static class EventInfo {
        public long eventType;
        public int viewType;
        /** Id of the tapped event, or -1 when a whole day was picked. */
        public long id = -1;
        public Time startTime;
        public Time endTime;
        public Time selectedTime;
        /** The planning item behind the tapped event, set with VIEW_EVENT. */
        public DiscItems discItemsDto;
    }

    private static final WeakHashMap<Context, CalendarController> instances = new WeakHashMap<Context, CalendarController>();

    private final LinkedHashMap<Integer, EventHandler> mHandlers = new LinkedHashMap<Integer, EventHandler>();
    private EventHandler mFirstHandler;
    private final Time mTime = new Time();
    private int mViewType = ViewType.MONTH;

    private CalendarController() {
        mTime.setToNow();
    }

    public static CalendarController getInstance(Context context) {
        synchronized (instances) {
            CalendarController controller = instances.get(context);
            if (controller == null) {
                controller = new CalendarController();
                instances.put(context, controller);
            }
            return controller;
        }
    }

    public static void removeInstance(Context context) {
        synchronized (instances) {
            instances.remove(context);
        }
    }

    /** The handler registered here receives every event before the others. */
    public void registerFirstEventHandler(int key, EventHandler handler) {
        mFirstHandler = handler;
        mHandlers.put(key, handler);
    }

    /** Replaces any handler registered under the same key (e.g. the previous pane of a container). */
    public void registerEventHandler(int key, EventHandler handler) {
        mHandlers.put(key, handler);
    }

    public void deregisterAllEventHandlers() {
        mHandlers.clear();
        mFirstHandler = null;
    }

    /** Current time of the calendar in millis. */
    public long getTime() {
        return mTime.toMillis(true);
    }

    public int getViewType() {
        return mViewType;
    }

    /** A null start means the controller's current time. */
    public void sendEvent(Object sender, long eventType, Time start, Time end, long eventId, int viewType) {
        EventInfo info = new EventInfo();
        info.eventType = eventType;
        info.startTime = start;
        info.endTime = end;
        info.id = eventId;
        info.viewType = viewType;
        sendEvent(sender, info);
    }

    /**
     * GO_TO and UPDATE_TITLE move the controller's time to the event's start; GO_TO also sets the
     * view type. EVENTS_CHANGED calls eventsChanged on every handler but the sender.
     */
    public void sendEvent(Object sender, EventInfo event) {
        if (event.startTime == null) {
            event.startTime = new Time(mTime);
        } else if (event.eventType == EventType.GO_TO || event.eventType == EventType.UPDATE_TITLE) {
            mTime.set(event.startTime);
        }
        if (event.viewType == ViewType.CURRENT) {
            event.viewType = mViewType;
        } else if (event.eventType == EventType.GO_TO) {
            mViewType = event.viewType;
        }

        // Handlers may register new panes while handling, so dispatch over a copy.
        List<EventHandler> handlers = new ArrayList<EventHandler>();
        if (mFirstHandler != null) {
            handlers.add(mFirstHandler);
        }
        for (EventHandler handler : mHandlers.values()) {
            if (handler != mFirstHandler) {
                handlers.add(handler);
            }
        }
        for (EventHandler handler : handlers) {
            if (event.eventType == EventType.EVENTS_CHANGED) {
                if (handler != sender) {
                    handler.eventsChanged();
                }
            } else if ((handler.getSupportedEventTypes() & event.eventType) != 0) {
                handler.handleEvent(event);
            }
        }
    }
}
