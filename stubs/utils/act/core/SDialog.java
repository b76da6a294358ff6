// Stand-in written for this project: replaces the unpublished utils.act.core.SDialog;
// the app only constructs it, so it does nothing.
package utils.act.core;

import android.app.Activity;

public class SDialog {

	public SDialog(Activity activity) {
	}
}
