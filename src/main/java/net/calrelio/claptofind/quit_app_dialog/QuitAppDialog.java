/*
 * Builds a custom, untitled dialog with a see-through window from a layout that holds a message, a
 * subtitle and yes/no buttons, and reports which button was clicked to a registered listener. The
 * constructor finds every view and applies fonts, so the setters, show and hide work right after
 * construction. Clicks never close the dialog; whoever handles the callback must call hide. With
 * no listener set, clicks do nothing.
 */
package net.calrelio.claptofind.quit_app_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.calrelio.claptofind.R;

public class QuitAppDialog implements View.OnClickListener {
    TextView textviewMessage;
    TextView textviewSubtitle;
    Button buttonYes;
    Button buttonNo;
    Activity mainActivity;
    private Dialog dialog;
    QuitAppDialogListener quitAppListener;
    public QuitAppDialog(Activity activity) {
        this.mainActivity = activity;
        if (dialog == null) {
            this.dialog= new Dialog(mainActivity, R.style.Theme_Transparent);
            // The no-title feature must be requested before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.quit_app_dialog_layout);
                textviewMessage = (TextView) dialog.findViewById(R.id.textviewMessage);
                textviewSubtitle = (TextView) dialog.findViewById(R.id.textview_quit_alert_subtitle);
                buttonYes = (Button) dialog.findViewById(R.id.buttonYes);
                buttonNo = (Button) dialog.findViewById(R.id.buttonNo);
                
                // One object listens to both buttons, and onClick tells them apart by reference.
                buttonYes.setOnClickListener(this);
                buttonNo.setOnClickListener(this);
                setFonts();
        }
    }
    
    public void setMessage(String message) {
        textviewMessage.setText(message);
    }

    
    public void setSubtitle(String message) {
    	textviewSubtitle.setText(message);
    }
    
    /**
     * Takes a string resource id, which the TextView resolves itself.
     */
    public void setMessage(int message) {
        textviewMessage.setText(message);
    }
    
    public void setResultListener(QuitAppDialogListener quitAppListener) {
        this.quitAppListener = quitAppListener;
    }
    
    public void show() {
        dialog.show();
    }
    

    public void setSubtitle(int message) {
    	textviewSubtitle.setText(message);
    }
    
    public void hide() {
        dialog.hide();
        // Calling dismiss after hide tears down the window rather than only hiding it.
        dialog.dismiss();
    }
    
    private void setFonts() {
        // The message and subtitle get the Light weight and the buttons get the Regular weight,
        // each loaded from the app's assets at construction.
        Typeface tfReg = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/open_sans/OpenSans-Light.ttf");
        textviewMessage.setTypeface(tfReg);
        textviewSubtitle.setTypeface(tfReg);
        
        Typeface tfBold = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/open_sans/OpenSans-Regular.ttf");
        buttonNo.setTypeface(tfBold);
        buttonYes.setTypeface(tfBold);
    }
    
    
	@Override
	public void onClick(View arg0) {
		// Yes maps to quitAppDialogSuccess and No maps to quitAppDialogFailure; any other view is
		// ignored.
		if (arg0 == buttonYes) {
			if (quitAppListener != null) {
				quitAppListener.quitAppDialogSuccess();
			}
		} else if (arg0 == buttonNo) {
			if (quitAppListener != null) {
				quitAppListener.quitAppDialogFailure();
			}
		}
	}

}
