/*
 * Callback through which HelpDialogHandling reports its state changes.
 */
package net.calrelio.claptofind;

public interface HelpDailogHandlingListener
{
	public void HelpDailougHandlingStateChange (final HelpDialogHandling helpDialogHandling , int state);
}
