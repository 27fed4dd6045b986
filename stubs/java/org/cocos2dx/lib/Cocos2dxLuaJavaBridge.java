// Stand-in for the cocos2d-x engine's Lua bridge: there is no Lua runtime here, so each call to a
// Lua global function is printed as one line instead.
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        System.out.println("Lua <- " + luaFunctionName + "(" + value + ")");
        return 0;
    }
}
