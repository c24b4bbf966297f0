package su.priritia.linguacloud.helper

import android.os.Handler
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener

import java.util.HashMap
import java.util.Locale

import su.priritia.linguacloud.model.WordWithTranslate

class TtsPlayer(var tts: TextToSpeech) {
    var en = En()
    var ru = Ru()
    // The last word played with a listener of its own, and that listener.
    private var playing: Pair<WordWithTranslate, (WordWithTranslate) -> Unit>? = null

    inner abstract class Lang {
        abstract fun getLocale(): Locale

        fun playWithListener(wwt: WordWithTranslate, l: (WordWithTranslate) -> Unit) {

            val map = HashMap<String, String>()
            // Progress callbacks only fire when an utterance id is passed; every call shares the
            // same id, so callbacks cannot tell utterances apart.
            map[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = ""
            tts.setLanguage(getLocale())
            // The engine keeps one listener, so this replaces the one set by any earlier call on
            // this tts, and the flush below cuts off the earlier word: its mark is cleared here, as
            // its own listener will not hear of it again.
            playing?.let { (word, listener) -> if (word.played) { word.played = false; listener(word) } }
            playing = Pair(wwt, l)
            tts.setOnUtteranceProgressListener(object: UtteranceProgressListener() {
                override fun onDone(utteranceId: String) {
                    // The flag is set before posting, so l already sees the new state.
                    wwt.played = false
                    // The engine calls back off the main thread; posting runs l on the thread that
                    // built this TtsPlayer.
                    handler.post {
                        l(wwt)
                    }
                }

                override fun onError(utteranceId: String) {
                    wwt.played = false
                    handler.post {
                        l(wwt)
                    }
                }

                override fun onStart(utteranceId: String) {
                    wwt.played = true
                    handler.post {
                        l(wwt)
                    }
                }

            })
            // QUEUE_FLUSH drops anything still queued or speaking, so a new call cuts off the
            // previous word.
            tts.speak(wwt.word, TextToSpeech.QUEUE_FLUSH, map)
        }

        fun playWithListener(wwt: WordWithTranslate, l: UtteranceProgressListener) {
            val map = HashMap<String, String>()
            map[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = ""
            tts.setLanguage(getLocale())
            tts.setOnUtteranceProgressListener(l)
            tts.speak(wwt.word, TextToSpeech.QUEUE_FLUSH, map)
        }

        fun playWithListener(text: String, l: UtteranceProgressListener) {
            val map = HashMap<String, String>()
            map[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = ""
            tts.setLanguage(getLocale())
            tts.setOnUtteranceProgressListener(l)
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, map)
        }
    }

    var handler = Handler()

    inner class En : Lang() {
        override fun getLocale(): Locale {
            return Locale("en")
        }
    }

    inner class Ru : Lang() {
        override fun getLocale(): Locale {
            return Locale("ru")
        }
    }

}
