/*
 * Small stand-in for the vimeoextractor library (uk.welvatec.vimeoextractor), written from this
 * app's calls. The video host is an outside service, so the stand-in asks the app's own stand-in
 * server (the production_host setting) for GET /video/<id>/config, whose JSON body is
 * {"streams": {"<quality>": "<stream URL>", ...}}, e.g. {"streams": {"360p": "http://...", "720p": "http://..."}}.
 */
package uk.welvatec.vimeoextractor;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.velsatro.vmobile.VMApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VimeoExtractor {

    private static final VimeoExtractor instance = new VimeoExtractor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private VimeoExtractor() {
    }

    public static VimeoExtractor getInstance() {
        return instance;
    }

    /**
     * Fetches, on a background thread, the streams of the video whose id ends videoURL (as in
     * https://vimeo.com/76979871) and reports to the listener on the main thread. The referrer
     * goes out as the Referer header when given.
     */
    public void fetchVideoWithURL(final String videoURL, final String referrer, final OnVimeoExtractionListener listener) {
        final String configUrl = VMApplication.getAppContext().getString(com.velsatro.vmobile.R.string.production_host)
                + "/video/" + Uri.parse(videoURL).getLastPathSegment() + "/config";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final VimeoVideo video = new VimeoVideo(readStreams(configUrl, referrer));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(video);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        }, "VimeoExtractor").start();
    }

    private static Map<String, String> readStreams(String configUrl, String referrer) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(configUrl).openConnection();
        try {
            if (referrer != null) {
                conn.setRequestProperty("Referer", referrer);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Video config answered HTTP " + conn.getResponseCode() + ": " + configUrl);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();

            JSONObject json = new JSONObject(body.toString("UTF-8")).getJSONObject("streams");
            Map<String, String> streams = new HashMap<String, String>();
            Iterator<String> qualities = json.keys();
            while (qualities.hasNext()) {
                String quality = qualities.next();
                streams.put(quality, json.getString(quality));
            }
            return streams;
        } finally {
            conn.disconnect();
        }
    }
}
