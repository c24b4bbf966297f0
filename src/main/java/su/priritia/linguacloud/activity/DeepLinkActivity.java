/*
 * Takes the incoming intent, forwards its data URI and all of its extras to MainActivity as a view
 * intent, and then finishes itself so that this screen closes right after the hand-off.
 */
package su.priritia.linguacloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class DeepLinkActivity extends AppCompatActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		toMain(getIntent());
	}

	private void toMain(Intent data) {

		// The explicit component sends the link to MainActivity while keeping the view action and
		// the URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, data.getData(), this, MainActivity.class);
		intent.putExtras(data);
		startActivity(intent);
		finish();
	}
}
