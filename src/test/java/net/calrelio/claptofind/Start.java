/*
 * Runs the Start test through JUnitCore from main, so the app can be started as a program. It
 * prints the visible text of the screen after a first launch and after a configured launch,
 * walking the decor view depth first.
 */
package net.calrelio.claptofind;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric (the host here) and prints what its screen shows.
 * Run: mvn -B -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		// Only the first failure's trace is printed, and the exit code is 0 on success and 1
		// otherwise.
		if (!result.wasSuccessful()) {
			System.out.println(result.getFailures().get(0).getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		MainActivity activity = AppHost.launch();
		System.out.println("Started " + activity.getClass().getSimpleName() + "; the first launch shows:");
		print(activity.getWindow().getDecorView());
		activity = AppHost.launchConfigured();
		System.out.println("Once the tutorial has set the sensitivity, a start shows:");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// isShown() is false when the view or any ancestor is not visible, so hidden subtrees are
		// skipped whole. Blank texts are skipped as well.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
