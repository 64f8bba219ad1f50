/*
 * Turns server JSON text into Track lists, with one parser for each of two response shapes. One
 * reads the "json_on" array plus the top-level "is_download" and "sub_url" values. The other reads
 * "collection" and builds thumb URLs from AppConfig.urlSearchPlay. Each parser wraps its whole
 * body in a catch of Exception, so malformed input, a missing array or a bad element ends parsing
 * and returns the tracks built so far, possibly none. Callers therefore never receive the declared
 * JSONException.
 */
package com.ixdedor.vanemmia.network;

import com.ixdedor.vanemmia.config.AppConfig;
import com.ixdedor.vanemmia.model.Track;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {
    public static List<Track> parseOnlineTracks(String sourceMessage) throws JSONException {
        List<Track> tracks = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(sourceMessage);
            // Read once from the top level and copied into every track's playbackCount.
            int playbackCount = json.optInt("is_download");
            String thumbUrl = json.optString("sub_url");
            // optJSONArray returns null when the key is absent. The length call below then throws,
            // and the catch returns an empty list.
            JSONArray list = json.optJSONArray("json_on");

            if (list.length() > 0) {

                for (int i = 0; i < list.length(); i++) {
                    Track item = new Track();
                    item.setTitle(list.getJSONObject(i).optString("title"));

                    String artistName = list.getJSONObject(i).optString("artist");
                    // optString gives "" for a missing key, so an absent artist and an empty
                    // artist both become "Various Artists".
                    if (artistName == null || artistName.equals("")) {
                        artistName = "Various Artists";
                    }
                    item.setArtist(artistName);
                    item.setFileUrl(list.getJSONObject(i).optString("thumb"));
                    item.setLikeCount(list.getJSONObject(i).optInt("view_count"));
                    item.setTrackNumber(list.getJSONObject(i).optInt("like_count"));
                    item.setFilePath(list.getJSONObject(i).optString("file"));
                    // A track's "file" value serves as both the stored path and the suffix of the
                    // thumb URL: a sub_url of "a/" with a file of "x" gives "a/x".
                    item.setThumbUrl(thumbUrl + list.getJSONObject(i).optString("file"));
                    item.setPlaybackCount(playbackCount);
                    item.setFavorite(true);
                    tracks.add(item);
                }
            }
        } catch (Exception e) {
            // The exception is only printed; any tracks added before the failure are still
            // returned.
            e.printStackTrace();
        }
        return tracks;
    }

    public static List<Track> parseCollectionTracks(String sourceMessage) throws JSONException {
        List<Track> tracks = new ArrayList<>();

        try {
            // Extract top-level object
            JSONObject json = new JSONObject(sourceMessage);
            // Extract tracks array
            JSONArray trackCollectionArray = json.optJSONArray("collection");

            // An absent "collection" key yields null here, so length throws and the catch returns
            // an empty list.
            if (trackCollectionArray.length() > 0) {

                for (int i = 0; i < trackCollectionArray.length(); i++) {
                    JSONObject trackData = trackCollectionArray.getJSONObject(i);

                    if (trackData != null) {
                        Track track = new Track();
                        track.setTitle(trackData.optString("title"));

                        String artistName = trackData.optString("artist");
                        if (artistName == null || artistName.equals("")) {
                            artistName = "Various Artists";
                        }
                        track.setArtist(artistName);

                        String thumbUrlTemplate = AppConfig.urlSearchPlay;
                        String trackId = trackData.optString("id");
                        // Needs both a template and a non-empty id. A template of "a/{TRACK_ID}/b"
                        // with id "42" gives "a/42/b"; otherwise the thumb URL is the empty
                        // string.
                        if (thumbUrlTemplate != null && !trackId.equals("")) {
                            track.setThumbUrl(thumbUrlTemplate.replace("{TRACK_ID}", trackId));
                        } else {
                            // remove thumb
                            track.setThumbUrl("");
                        }
                        // Every collection track gets the same AppConfig.defaultIcon.
                        track.setFileUrl(AppConfig.defaultIcon);

                        track.setLikeCount(trackData.optInt("playback_count"));
                        track.setTrackNumber(trackData.optInt("likes_count"));
                        track.setFilePath(trackData.optString("item_id"));
                        // Stores 1 when "downloadable" is true, and 0 when it is false or missing.
                        track.setPlaybackCount(trackData.optBoolean("downloadable") ? 1 : 0);
                        track.setFavorite(true);
                        tracks.add(track);
                    }
                }
            }
        } catch (Exception e) {
            // Printed only; tracks parsed before the failure are still returned.
            e.printStackTrace();
        }
        return tracks;
    }
}
