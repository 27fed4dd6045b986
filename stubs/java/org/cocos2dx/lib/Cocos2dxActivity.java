// Stand-in for the cocos2d-x engine's Cocos2dxActivity: a plain Activity, with no engine, GL view
// or Lua runtime behind it.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
