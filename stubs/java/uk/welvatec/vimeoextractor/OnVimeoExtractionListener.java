/*
 * Small stand-in for the vimeoextractor library (uk.welvatec.vimeoextractor), written from this
 * app's calls. The video host is an outside service, so the stand-in asks the app's own stand-in
 * server (the production_host setting) for GET /video/<id>/config, whose JSON body is
 * {"streams": {"<quality>": "<stream URL>", ...}}, e.g. {"streams": {"360p": "http://...", "720p": "http://..."}}.
 */
package uk.welvatec.vimeoextractor;

/**
 * Hears the end of one extraction, on the main thread.
 */
public interface OnVimeoExtractionListener {

    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
