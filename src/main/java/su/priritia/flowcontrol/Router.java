package su.priritia.flowcontrol;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * One command per screen key. The navigator runs the key's command when that screen is shown and
 * when it is left by going back; a key without a command runs nothing.
 */
public class Router<K, C extends BundleCommand> {

    private final Map<K, C> commands = new HashMap<>();

    public void add(K key, C command) {
        commands.put(key, command);
    }

    void forward(K key, Bundle bundle) {
        C command = commands.get(key);
        if (command != null) command.forward(bundle);
    }

    void rollback(K key) {
        C command = commands.get(key);
        if (command != null) command.rollback();
    }
}
