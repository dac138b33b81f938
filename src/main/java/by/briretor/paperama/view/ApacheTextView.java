/*
 * A TextView in the app typeface that, once a click listener is set, plays the button click sound
 * and then passes the click to that listener.
 */
package by.briretor.paperama.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import by.briretor.paperama.font.FontManager;
import by.briretor.paperama.sound.SoundManager;

import com.fdgentertainment.paperama.R;

public class ApacheTextView extends TextView implements View.OnClickListener {

	private OnClickListener clickListener;

	public ApacheTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sharedCtr();
	}

	public ApacheTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		sharedCtr();
	}

	private void sharedCtr() {
		applyFont();
		setSoundEffectsEnabled(false);
	}

	private void applyFont() {
		if (!isInEditMode()) {
			setTypeface(FontManager.getTypeface(getContext()));
		} else {
			setTextSize(getTextSize() / 2);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The view registers itself with the framework so that onClick can play the sound before
		// calling l; until this is called, no listener is installed and no sound plays.
		super.setOnClickListener(this);
		clickListener = l;
	}

	@Override
	public void onClick(View v) {
		SoundManager.getInstance(getContext()).play(R.raw.sound_button_click);
		if (clickListener != null) {
			clickListener.onClick(v);
		}
	}
}
