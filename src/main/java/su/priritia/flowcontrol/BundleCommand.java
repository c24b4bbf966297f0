package su.priritia.flowcontrol;

import android.os.Bundle;

/**
 * The command the Router keeps for one screen: forward runs when the screen is shown, with its
 * arguments, and rollback when the screen is left by going back. Both do nothing here.
 */
public class BundleCommand {

    public void forward(Bundle bundle) {
    }

    public void rollback() {
    }
}
