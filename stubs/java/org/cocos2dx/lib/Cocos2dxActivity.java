/* Stand-in for the Cocos2d-x engine's game activity (org.cocos2dx.lib): the engine is not rebuilt, so it is a plain Activity with no game view. */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
