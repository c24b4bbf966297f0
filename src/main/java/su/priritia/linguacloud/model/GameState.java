/*
 * Game modes, each pairing a string key with the string resource id of its label.
 */
package su.priritia.linguacloud.model;

import android.support.annotation.StringRes;

import su.priritia.linguacloud.R;

public enum GameState {
    ALL_WORDS("ALL_WORDS", R.string.game_mode_all_words),
    PARTS("PARTS", R.string.game_mode_parts),
    REPEAT("REPEAT", R.string.game_mode_repeat);

    private String type;
    @StringRes
    private int name;

    GameState(String type, int name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the resource id rather than text; a Context is needed to resolve it.
     */
    public int getName() {
        return name;
    }
}
