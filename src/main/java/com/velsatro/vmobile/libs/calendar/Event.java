package com.velsatro.vmobile.libs.calendar;

import com.velsatro.vmobile.api.to.coaching.planning.DiscItems;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A coaching planning item placed on the calendar: its start and end dates and the item itself.
 */
public class Event {

    /** Position of the event in the loaded list; sent as the id of VIEW_EVENT. */
    public long id;
    public Date startDate;
    public Date endDate;
    public DiscItems eventDto;

    /** Events of the items sorted by start. Items whose start can't be read are left out. */
    public static ArrayList<Event> fromItems(List<DiscItems> items) {
        ArrayList<Event> events = new ArrayList<Event>();
        for (DiscItems item : items) {
            Date start = parse(item.getStart());
            if (start == null) {
                continue;
            }
            Date end = parse(item.getEnd());
            Event event = new Event();
            event.startDate = start;
            event.endDate = end == null || end.before(start) ? start : end;
            event.eventDto = item;
            events.add(event);
        }
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                return a.startDate.compareTo(b.startDate);
            }
        });
        for (int i = 0; i < events.size(); i++) {
            events.get(i).id = i;
        }
        return events;
    }

    /** Whether the event covers the local day starting at dayStartMillis. */
    public boolean occursOn(long dayStartMillis) {
        return dayStartMillis >= Utils.dayStart(startDate.getTime()) && dayStartMillis <= Utils.dayStart(endDate.getTime());
    }

    public String getTitle() {
        return eventDto.getTitle();
    }

    private static Date parse(String date) {
        if (date == null) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
