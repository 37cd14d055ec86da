/*
 * Fixed screen: onCreate only inflates the help layout, and there is no state and no action.
 */
package nj.njiot;

import android.app.Activity;
import android.os.Bundle;

/**
 * 帮助界面：如何添加设备、如何配置设备WIFI
 */
public class help extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
