/*
 * Small stand-in for the vimeoextractor library (uk.welvatec.vimeoextractor), written from this
 * app's calls. The video host is an outside service, so the stand-in asks the app's own stand-in
 * server (the production_host setting) for GET /video/<id>/config, whose JSON body is
 * {"streams": {"<quality>": "<stream URL>", ...}}, e.g. {"streams": {"360p": "http://...", "720p": "http://..."}}.
 */
package uk.welvatec.vimeoextractor;

import java.util.Map;

/**
 * A video's playable streams, by quality ("360p", "720p", ...).
 */
public class VimeoVideo {

    private final Map<String, String> streams;

    VimeoVideo(Map<String, String> streams) {
        this.streams = streams;
    }

    /**
     * Quality to stream URL.
     */
    public Map<String, String> getStreams() {
        return streams;
    }
}
