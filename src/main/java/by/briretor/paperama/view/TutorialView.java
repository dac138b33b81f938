package by.briretor.paperama.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the tutorial overlays that GameScreen shows on the first levels.
 */
public class TutorialView extends View {

	public TutorialView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
