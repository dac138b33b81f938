package by.briretor.paperama.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Base of the tutorial overlays that GameScreen shows on the first levels: an arrow image.
 */
public class TutorialView extends ImageView {

	public TutorialView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
