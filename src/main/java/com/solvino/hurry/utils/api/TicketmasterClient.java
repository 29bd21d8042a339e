/*
 * Fetches events near a coordinate pair from the Ticketmaster Discovery API and turns the JSON
 * reply into Discoverer.Event2 objects. fetchEvents wraps an EventsFetcher in a Maybe. On
 * subscription, the fetcher builds the request through the shared singleton, runs it on the shared
 * OkHttpClient and passes the body text to parseEvents. parseEvents keeps each event whose
 * required fields are present and parse, and drops the rest one by one. The singleton, HTTP client
 * and date format are static, so every caller shares them.
 */
package com.solvino.hurry.utils.api;

import io.reactivex.Maybe;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.solvino.hurry.model.annotation.Discoverer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A API client for TicketMaster API.
 */
public final class TicketmasterClient {

    /**
     * Sent as the apikey query parameter of every request.
     */
    private static final String apiKey = "YOUR_TICKETMASTER_API_KEY";
    /**
     * Sent as size. One reply is read per call and no further pages are requested, so at most this
     * many events come back.
     */
    private static final int pageSize = 100;
    /**
     * EventsFetcher reaches the client, the request builder and the parser through this object.
     */
    public static final TicketmasterClient instance = new TicketmasterClient();
    private static OkHttpClient client = new OkHttpClient();

    /**
     * Shared by parseEvents for every start time. The z pattern letter reads the numeric offset
     * that the override below produces.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz") {
        @Override
        public Date parse(String source) throws ParseException {
            // Rewrites the UTC designator to an explicit offset before parsing, e.g.
            // "2020-05-01T19:30:00Z" becomes "2020-05-01T19:30:00+0000". Every "Z" in the string
            // is replaced, not only a trailing one.
            return super.parse(source.replace("Z", "+0000"));
        }
    };

    /**
     * Private, so the static instance is the only object of this class.
     */
    private TicketmasterClient() {

    }

    public final OkHttpClient getClient() {
        return client;
    }

    public final SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * Build a request based on the given coordinates.
     */
    public final Request buildRequest(double lat, double lng) {
        return new Request.Builder()
                .url(System.getProperty("hurry.ticketmaster.url", "https://app.ticketmaster.com") + "/discovery/v2/events.json?apikey=" +
                        apiKey +
                        "&latlong=" + lat + "," + lng +
                        "&includeTBA=no&includeTBD=no" +
                        "&size=" + pageSize +
                        "&sort=distance,asc")
                .build();
    }

    /**
     * Returns a stream that loads the events near the given coordinates
     * from the TicketMaster API.
     */
    public static Maybe<List<Discoverer.Event2>> fetchEvents(double lat, double lng) {
        // Nothing runs until subscription, and each subscription makes a new network call.
        // Exceptions thrown by call() reach the subscriber as an error.
        return Maybe.fromCallable(new EventsFetcher(lat, lng));
    }

    private static final class EventsFetcher implements Callable<List<Discoverer.Event2>> {

        final double lat;
        final double lng;

        @Override
        public List<Discoverer.Event2> call() throws IOException, JSONException {
            return fetch();
        }

        public final List<Discoverer.Event2> fetch() throws IOException, JSONException {
            // execute() blocks the thread that subscribed until the reply arrives.
            Response response = instance.getClient().newCall(instance.buildRequest(lat, lng)).execute();
            // A response that fails this check is closed and becomes an IOException, and the
            // response's string form is its message. The body is not parsed.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            ResponseBody body = response.body();
            // string() reads the whole body into memory.
            String bodyString = body.string();
            // A reply without _embedded.events throws out of parseEvents, so the Maybe errors
            // instead of yielding an empty list.
            return instance.parseEvents(bodyString);
        }

        EventsFetcher(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    private static final class ImageWidthComparator implements Comparator<JSONObject> {
        @Override
        public final int compare(JSONObject a, JSONObject b) {
            try {
                // Orders images by ascending width. A missing or non-integer width aborts the
                // sort.
                return Integer.compare(a.getInt("width"), b.getInt("width"));
            } catch (JSONException e) {
                // the event with the malformed image gets skipped by parseEvents
                throw new IllegalStateException(e);
            }
        }
    }

    public final List<Discoverer.Event2> parseEvents(String json) throws JSONException {
        ArrayList<Discoverer.Event2> events = new ArrayList<>();
        // This lookup sits outside the per-event try, so a missing _embedded or events fails the
        // whole parse.
        JSONObject root = new JSONObject(json).getJSONObject("_embedded");
        JSONArray jsonEvents = root.getJSONArray("events");
        int eventCount = jsonEvents.length();

        for (int index = 0; index < eventCount; ++index) {
            try {
                JSONObject event = jsonEvents.getJSONObject(index);
                String name = event.getString("name");
                // The value is unused, but the event is dropped if it has no id.
                event.getString("id");
                String url = event.getString("url");

                String image = (String) null;
                if (event.has("images")) {
                    JSONArray images = event.getJSONArray("images");
                    if (images.length() > 0) {
                        List<JSONObject> imageSizes = new ArrayList<>(images.length());
                        for (int imageIndex = 0; imageIndex < images.length(); imageIndex++) {
                            imageSizes.add(images.getJSONObject(imageIndex));
                        }
                        Collections.sort(imageSizes, new ImageWidthComparator());

                        // smallest image wider than 500px, otherwise the first one
                        List<JSONObject> wideImages = new ArrayList<>();
                        // The list is sorted, so the first image kept is the narrowest one over
                        // 500. Widths 305, 640 and 1024 give 640.
                        for (JSONObject imageSize : imageSizes) {
                            if (imageSize.getInt("width") > 500) {
                                wideImages.add(imageSize);
                            }
                        }

                        if (!wideImages.isEmpty()) {
                            image = wideImages.get(0).getString("url");
                        } else {
                            // This "first" is the first in reply order, not the narrowest. Widths
                            // 300 then 100 pick the 300 one.
                            image = images.getJSONObject(0).getString("url");
                        }
                    }
                }

                String location = (String) null;
                // A missing venues array drops the event. An empty array keeps it with a null
                // location.
                JSONArray venues = event.getJSONObject("_embedded").getJSONArray("venues");
                if (venues.length() > 0) {
                    // Only the first venue supplies the city and the coordinate check.
                    JSONObject venue = venues.getJSONObject(0);
                    location = venue.getJSONObject("city").getString("name");
                    JSONObject coordinates = venue.getJSONObject("location");
                    // the venue must have coordinates
                    coordinates.getString("latitude");
                    coordinates.getString("longitude");
                }

                String time = event.getJSONObject("dates").getJSONObject("start").getString("dateTime");
                // A ParseException lands in the catch below and drops just this event.
                Date date = dateFormat.parse(time);
                long startTime = date.getTime();
                // Passes the values read above, a fixed red colour and the TICKETMASTER source.
                // The other arguments are null.
                events.add(new Discoverer.Event2(name, null, startTime, location, image, url, null, android.graphics.Color.RED,
                        Discoverer.Event2.DiscoverySource.TICKETMASTER, null));
            } catch (Exception e) {
                // events with missing or malformed fields are skipped
            }
        }
        // Events stay in reply order, which the request asks to be nearest first. The list may be
        // empty.
        return events;
    }

}
