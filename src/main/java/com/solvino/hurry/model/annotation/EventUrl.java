package com.solvino.hurry.model.annotation;

import android.net.Uri;

import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.EventType;

import kotlin.jvm.internal.Intrinsics;

/**
 * A class to convert an {@link Event} to a deep link url and vice versa.
 */
public final class EventUrl {
    public static final EventUrl INSTANCE = new EventUrl();

    private EventUrl() {
    }

    public static String toUrl(Event event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Uri.Builder builder = new Uri.Builder();
        builder = builder.scheme("http").authority("events.example").path("add");
        builder.appendQueryParameter("name", event.getName())
                .appendQueryParameter("time", String.valueOf(event.getNextTime()));
        // Coordinates are written only when the event has a location, which means fromUrl has to
        // cope with them being absent.
        if (event.hasLocation()) {
            builder.appendQueryParameter("lat", String.valueOf(event.getLatitude()));
            builder.appendQueryParameter("lon", String.valueOf(event.getLongitude()));
        }
        // The enum constant's name is written so that EventType.valueOf in fromUrl can read it
        // back exactly.
        builder.appendQueryParameter("type", event.getType().name());
        String uri = builder.build().toString();
        Intrinsics.checkExpressionValueIsNotNull(uri, "builder.build().toString()");
        return uri;
    }

    public static Event fromUrl(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        // Shared text carries the link after a message, so parsing starts where the link does.
        Uri parsed = Uri.parse(url.substring(Math.max(0, url.indexOf("http"))));
        // When the text contains no "http", indexOf returns -1 and the max clamps the start to 0,
        // so the whole string gets parsed.
        String name = parsed.getQueryParameter("name");
        String parameter = parsed.getQueryParameter("time");
        // A missing time parameter fails here, before parseLong runs. A value that is present but
        // not a number makes parseLong throw NumberFormatException.
        Intrinsics.checkExpressionValueIsNotNull(parameter, "parsed.getQueryParameter(\"time\")");
        long time = Long.parseLong(parameter);
        parameter = parsed.getQueryParameter("type");
        Intrinsics.checkExpressionValueIsNotNull(parameter, "parsed.getQueryParameter(\"type\")");
        // valueOf throws IllegalArgumentException for any name that does not match an EventType
        // constant.
        EventType type = EventType.valueOf(parameter);
        Double longitude = null;
        parameter = parsed.getQueryParameter("lat");
        Double latitude;
        if (parameter != null) {
            latitude = Double.parseDouble(parameter);
        } else {
            latitude = null;
        }
        parameter = parsed.getQueryParameter("lon");
        if (parameter != null) {
            longitude = Double.parseDouble(parameter);
        }
        // Default-argument constructor: the mask leaves every field at its default.
        Event event = new Event();
        // A link without a name parameter throws here.
        Intrinsics.checkExpressionValueIsNotNull(name, "name");
        event.setName(name);
        event.setTime(time);
        event.setType(type);
        // A location is set only when both coordinates are present. A link carrying only lat or
        // only lon yields an event with no location.
        if (!(latitude == null || longitude == null)) {
            event.setLatitude(latitude);
            event.setLongitude(longitude);
        }
        return event;
    }
}
