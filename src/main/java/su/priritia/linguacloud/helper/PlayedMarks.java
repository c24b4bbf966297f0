package su.priritia.linguacloud.helper;

import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.widget.RecyclerView;

import java.util.HashMap;

import su.priritia.linguacloud.model.WordWithTranslate;

/**
 * The played marks of a screen's words. Each speak call gets its own utterance id from add, so a
 * word stays marked from the start of its first utterance to the end of its last, whatever other
 * word is tapped meanwhile. Used on the main thread.
 */
public class PlayedMarks {
    private final HashMap<String, WordWithTranslate> playing = new HashMap<>();
    private int utteranceCount;

    /** The utterance id for the next speak call of the word. */
    public String add(WordWithTranslate word) {
        String id = String.valueOf(utteranceCount++);
        playing.put(id, word);
        return id;
    }

    /**
     * The engine's progress listener for this screen. Its callbacks arrive off the main thread, so
     * each change of a mark is posted to handler, and the adapter is refreshed there.
     */
    public UtteranceProgressListener listener(final Handler handler, final RecyclerView.Adapter adapter) {
        return new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                update(utteranceId, false);
            }

            @Override
            public void onDone(String utteranceId) {
                update(utteranceId, true);
            }

            @Override
            public void onError(String utteranceId) {
                update(utteranceId, true);
            }

            private void update(final String id, final boolean finished) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WordWithTranslate w = finished ? playing.remove(id) : playing.get(id);
                        if (w != null) {
                            w.played = !finished || playing.containsValue(w);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };
    }
}
