/*
 * An Activity with no overridden methods; it only declares a context field pointing at itself and
 * a button field.
 */
package com.cyvalor.mdn.membership;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

public class RegisterationTest extends Activity{

	Context context = this;
	Button btnFacebook;

}
