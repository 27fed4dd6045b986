package org.cocos2dx.lua;

import android.os.Bundle;

import cn.m4399.operate.OperateCenter;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity: it sets the SDK going for the Lua side.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Login.setContext(this, OperateCenter.getInstance());
    }
}
