// Stand-in for the Google Maps web services (Places autocomplete, Geocoding, Directions), which can't be reached
// here: a small HTTP server on this machine over the place list places.tsv beside it (description, place_id, lat, lng).
// Autocomplete gives the places whose description contains the input; geocoding by address gives that place, by
// latlng the nearest place; directions give great-circle distances along origin, waypoints and destination, a leg each.
package com.google.maps;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the Places autocomplete, Geocoding and Directions JSON paths from places.tsv on a
 * loopback port chosen at start; getUrl gives the base URL, valid until stop. Unlike the Google
 * services, it ignores the key and every other extra parameter, and answers only OK or
 * ZERO_RESULTS. Autocomplete matches a case-insensitive substring of the description. An address
 * geocodes only on an exact case-insensitive description, with the last matching row winning, and
 * latlng gives only the nearest row. Directions always return one route whose legs carry only a
 * straight great-circle distance in metres, not a road distance or a duration.
 */
public class MapsWebServer {
    private final List<String[]> places = new ArrayList<String[]>();
    private final HttpServer server;

    public MapsWebServer() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                MapsWebServer.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                places.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/place/autocomplete/json", handler("predictions"));
        server.createContext("/geocode/json", handler("results"));
        server.createContext("/directions/json", handler("routes"));
        server.start();
    }

    // The base URL to set as maps_api_url
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private HttpHandler handler(final String resultsName) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = new HashMap<String, String>();
                String rawQuery = exchange.getRequestURI().getRawQuery();
                for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
                }
                JsonArray results = resultsName.equals("predictions") ? autocomplete(query.get("input"))
                        : resultsName.equals("routes") ? directions(query) : geocode(query);
                JsonObject answer = new JsonObject();
                answer.add(resultsName, results);
                answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
                byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        };
    }

    private JsonArray autocomplete(String input) {
        JsonArray predictions = new JsonArray();
        for (String[] place : places) {
            if (input != null && place[0].toLowerCase().contains(input.toLowerCase())) {
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", place[0]);
                prediction.addProperty("place_id", place[1]);
                predictions.add(prediction);
            }
        }
        return predictions;
    }

    private JsonArray geocode(Map<String, String> query) {
        JsonArray results = new JsonArray();
        String[] found = null;
        if (query.containsKey("latlng")) {
            double[] point = point(query.get("latlng"));
            for (String[] place : places) {
                if (found == null || metres(point, point(place)) < metres(point, point(found))) {
                    found = place;
                }
            }
        } else {
            for (String[] place : places) {
                if (place[0].equalsIgnoreCase(query.get("address"))) {
                    found = place;
                }
            }
        }
        if (found != null) {
            JsonObject location = new JsonObject();
            location.addProperty("lat", Double.parseDouble(found[2]));
            location.addProperty("lng", Double.parseDouble(found[3]));
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", found[0]);
            result.addProperty("place_id", found[1]);
            result.add("geometry", geometry);
            results.add(result);
        }
        return results;
    }

    private JsonArray directions(Map<String, String> query) {
        List<double[]> stops = new ArrayList<double[]>();
        stops.add(point(query.get("origin")));
        String waypoints = query.get("waypoints");
        for (String waypoint : waypoints == null || waypoints.isEmpty() ? new String[0] : waypoints.split("\\|")) {
            stops.add(point(waypoint));
        }
        stops.add(point(query.get("destination")));
        JsonArray legs = new JsonArray();
        for (int i = 1; i < stops.size(); i++) {
            JsonObject distance = new JsonObject();
            distance.addProperty("value", Math.round(metres(stops.get(i - 1), stops.get(i))));
            JsonObject leg = new JsonObject();
            leg.add("distance", distance);
            legs.add(leg);
        }
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        JsonArray routes = new JsonArray();
        routes.add(route);
        return routes;
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static double[] point(String[] place) {
        return new double[]{Double.parseDouble(place[2]), Double.parseDouble(place[3])};
    }

    private static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }
}
