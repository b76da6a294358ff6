/*
 * Wraps an Android Button as a two-state toggle: each click flips a selected flag, swaps the
 * background resource and text color for the new state, then passes the wrapper to an optional
 * listener. The constructor makes itself the button's click listener. setDrawable and
 * setButtonTextColor values are read only when the state changes. setSelected applies a state
 * without notifying the listener.
 */
package net.calrelio.claptofind.statebutton;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;

public class StateButton implements View.OnClickListener {

	
	Button btn;
	boolean isSelected;
	OnStateButtonClickListener onButtonClickListener;
	int selectedImageId;
	int unselecteImageId;
	String selectedColor;
	String unselectedColor;
	String selectedTextColor;
	String unSelectedTextColor;
	int selectedDrawable;
	int unselectedDrawable;
	int selectedDrawableForPress;
	int unselectedDrawableForUnPress;
	/**
	 * These color ints are applied on every state change; if never set they stay 0, which is a
	 * fully transparent ARGB value.
	 */
	private int pressedColor;
	private int raisedColor;
	
	public void setDrawableForTouch(int press, int raised) {
		
	}
	
	public void setDrawable(int select, int unselect) 
	{
		selectedDrawable = select;
		unselectedDrawable = unselect;
	}
	
	public void setButtonTextColor(int pressed, int raised) {
		pressedColor = pressed;
		raisedColor = raised;
	}
	public void setSelectedImage(int selectedImage) {
		selectedImageId = selectedImage;
	}
	
	public void setUnselectedImage(int unselectedImage) {
		unselecteImageId = unselectedImage;
	}
	
	public StateButton(Button btn) {
		this.btn = btn;
		// Drawable ids stay 0 here, which the state methods read as no drawable; the two image ids
		// are then reset to -1.
		selectedImageId = unselecteImageId = selectedDrawable = unselectedDrawable = selectedDrawableForPress = unselectedDrawableForUnPress = 0;
		
		isSelected = false;
		onButtonClickListener = null;
		// This replaces any click listener already on the button, so callers hook clicks through
		// setOnClickListener instead.
		btn.setOnClickListener(this);
		selectedImageId = -1;
		unselecteImageId = -1;
		selectedColor = null;
		unselectedColor = null;
		selectedTextColor = null;
		unSelectedTextColor = null;
	}
	
	public void setOnClickListener(OnStateButtonClickListener onClickListener) {
		onButtonClickListener = onClickListener;
	}
	public void setBackground(String selectedColor, String unselectedColor) {
		this.selectedColor = selectedColor;
		this.unselectedColor = unselectedColor;
	}
	private void unselected() {
		if (unselectedDrawable > 0 ) {
			btn.setBackgroundResource(selectedDrawable);
		}
		btn.setTextColor(raisedColor);
		isSelected = false;
	}
	
	private void selected() {
		if (selectedDrawable > 0 ) {
			btn.setBackgroundResource(unselectedDrawable);
		}
		if (selectedTextColor != null) {
			btn.setTextColor(Color.parseColor(selectedTextColor));
		}
		
		btn.setTextColor(pressedColor);
		isSelected = true;
		
	}
	
	@Override
	public void onClick(View v) {
		if (v == btn) {
			// The flag flips before the listener runs: a first click on a new button calls
			// selected(), and the callback already sees isSelected() as true.
			if (isSelected) {
				unselected();
			} else {
				selected();
			}
			if (onButtonClickListener != null) {
				onButtonClickListener.onClick(this);
			}
		}
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setSelected(boolean selected) {
		// Styling is reapplied even when the state is unchanged, and the listener is not called.
		if (selected == true) {
			selected();
		} else {
			unselected();
		}
	}
	public void setTypeface(Typeface tfBold) {
		btn.setTypeface(tfBold);
	}
	
	public void setHidden(boolean hidden) {
    	if (hidden == true) {
    		// INVISIBLE keeps the button's layout space, unlike GONE.
    		btn.setVisibility(View.INVISIBLE);
    	} else {
    		btn.setVisibility(View.VISIBLE);
    	}
    }
	public interface OnStateButtonClickListener {
		public void onClick(StateButton stateButton);
	}
}
