/*
 * Callback contract for the quit dialog: Success for yes, Failure for no.
 */
package net.calrelio.claptofind.quit_app_dialog;

public interface QuitAppDialogListener {
	public void quitAppDialogSuccess();
	public void quitAppDialogFailure();
}
