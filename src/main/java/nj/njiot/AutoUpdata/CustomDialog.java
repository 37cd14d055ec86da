/*
 * Builds a dialog from a layout resource and theme. It then reshapes the dialog's window to span
 * the full width, wrap its content height, sit at the given gravity and use the given window
 * animation. The shorter constructors chain into the full one, supplying pop_anim_style and then
 * centre gravity.
 */
package nj.njiot.AutoUpdata;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import nj.njiot.R;

public class CustomDialog extends Dialog {

	// width and height are ignored: the window always fills the width and wraps its content
	public CustomDialog(Context context, int width, int height, int layout,
			int style, int Gravity, int animationStyle){
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width =  WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height =  WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity;
		// The edited attributes only take effect once they are written back to the window.
		window.setAttributes(layoutParams);
		window.setWindowAnimations(animationStyle); 
		}
	public CustomDialog(Context context, int width, int height, int layout,
			int style, int Gravity) {
		this(context, width, height, layout, style, Gravity,R.style.pop_anim_style);
	}
	public CustomDialog(Context context, int layout, int style) {
		this(context ,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT,layout,style,Gravity.CENTER);
	}


	
}
