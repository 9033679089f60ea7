/*
 * RadioButton for XML layouts whose typeface is chosen from the stored app language when the view
 * is inflated. The choice is made once, in the constructor, so the view keeps that font for its
 * whole life even if the language changes.
 */
package com.cyvalor.mdn.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.cyvalor.mdn.LocaleHelper;

public class MyanmarRadioButton extends RadioButton{

	Context context;

	public MyanmarRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}


	private void init() {
		// "my" maps to myanmar3.ttf, "en" to zawgyi.ttf, and the default branch covers every other
		// language code with AvenirMedium.ttf; a null code throws in the switch.
		switch(LocaleHelper.getLanguage(context)){

		case "my":
			Typeface unicodeFont = Typeface.createFromAsset(context.getAssets(), "myanmar3.ttf");
			setTypeface(unicodeFont);
			break;
			
		case "en":
			Typeface zawgyiFont = Typeface.createFromAsset(context.getAssets(), "zawgyi.ttf");
			setTypeface(zawgyiFont);
			break;
			
		default:
			Typeface font = Typeface.createFromAsset(context.getAssets(), "AvenirMedium.ttf");
			setTypeface(font);
			break;
		}
	}

}
