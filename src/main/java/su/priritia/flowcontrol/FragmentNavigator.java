package su.priritia.flowcontrol;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen stack on top of the FragmentManager's back stack: the root screen has no entry and each
 * screen above it has one, so popping the back stack from outside (MainActivity.clearBackStack)
 * also drops those screens here. Every call runs the pending transactions first, so the stack
 * and the current screen are up to date when it returns.
 */
public abstract class FragmentNavigator<K, C extends BundleCommand> {

    private final Router<K, C> router;
    private final FragmentManager manager;
    private final int containerId;
    /** From the root to the current screen. */
    private final List<K> stack = new ArrayList<>();

    public FragmentNavigator(Router<K, C> router, FragmentManager manager, int containerId) {
        this.router = router;
        this.manager = manager;
        this.containerId = containerId;
    }

    protected abstract Fragment createFragment(K key, Bundle arg);

    public void replaceTo(K key) {
        replaceTo(key, null);
    }

    /**
     * Shows key in place of the current screen, so back then leads to the screen before it.
     */
    public void replaceTo(K key, Bundle arg) {
        sync();
        if (stack.size() > 1) manager.popBackStackImmediate();
        if (!stack.isEmpty()) stack.remove(stack.size() - 1);
        show(key, arg);
    }

    /**
     * Shows key on top of the current screen, which back returns to.
     */
    public void forwardTo(K key, Bundle arg) {
        sync();
        show(key, arg);
    }

    /**
     * Goes back until key is the current screen; only leaves the current screen if key is not in
     * the stack.
     */
    public void backTo(K key) {
        sync();
        if (!stack.contains(key)) {
            back();
            return;
        }
        while (!key.equals(getCurrentState())) back();
    }

    /**
     * Leaves the current screen, running its rollback. False when there is no screen to go back
     * to.
     */
    public boolean back() {
        sync();
        if (stack.size() < 2) return false;
        manager.popBackStackImmediate();
        router.rollback(stack.remove(stack.size() - 1));
        return true;
    }

    /**
     * The key of the screen shown, null before the first one.
     */
    public K getCurrentState() {
        sync();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private void show(K key, Bundle arg) {
        FragmentTransaction transaction = manager.beginTransaction().replace(containerId, createFragment(key, arg));
        if (!stack.isEmpty()) transaction.addToBackStack(null);
        transaction.commit();
        manager.executePendingTransactions();
        stack.add(key);
        router.forward(key, arg);
    }

    private void sync() {
        manager.executePendingTransactions();
        while (stack.size() > manager.getBackStackEntryCount() + 1) stack.remove(stack.size() - 1);
    }
}
