/*
 * Checks OperateCenter.recharge from the Java side. It covers the pay parameters handed to
 * RechargeCenter, the excess setting passed down and the test recharge checked by the gateway. It
 * also covers the codes answered without a login or with an unknown game key. Each answer is
 * recorded in answers as success, code and message joined by spaces.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import cn.m4399.recharge.RechargeCenter;

import host.Gateway;
import host.Launcher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class RechargeJobTest extends GameSession {
    private final List<String> answers = new ArrayList<>();

    /**
     * Asks for an amount of 6 with mark gems and subject 60 gems.
     */
    private void recharge(Activity activity) {
        OperateCenter.getInstance().recharge(activity, 6, "gems", "60 gems",
                (success, code, message) -> answers.add(success + " " + code + " " + message));
        Launcher.settle();
    }

    /**
     * Looks the field up on the owner's own class only, not on its superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void rechargeAfterLoginReachesTheBillingCenterUnpaid() throws Exception {
        Activity game = startGame();
        loginOnPage("alice", "pw");
        OperateCenter center = OperateCenter.getInstance();
        center.setServer("s7");
        center.setSupportExcess(false);
        recharge(game);

        HashMap<String, String> params = RechargeCenter.getLastPayParams();
        assertEquals("6", params.get("je"));
        assertEquals("gems", params.get("mark"));
        assertEquals("60 gems", params.get("subject"));
        assertEquals(center.getCurrentAccount().getUid(), params.get("uid"));
        assertEquals("alice", params.get("uname"));
        assertEquals("s7", params.get("server"));
        assertFalse(params.get("token").isEmpty());
        // Reaches the RechargeCenter inside OperateCenter's rechargeManager to show that
        // setSupportExcess(false) got through.
        RechargeCenter billing = (RechargeCenter) field(field(center, "rechargeManager"), "rechargeCenter");
        assertFalse(billing.isSupportExcess());
        // GameSession sets RechargeCenter unpaid, so the recharge answers false 6001 unpaid.
        assertEquals(List.of("false 6001 unpaid"), answers);
    }

    @Test
    public void testRechargeIsCheckedByTheDebugApi() throws Exception {
        Activity game = startGame();
        loginOnPage("alice", "pw");
        // With the test recharge config, payment is checked at the gateway instead of going to
        // RechargeCenter, so no pay params are left behind.
        OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(game)
                .setGameKey("YOUR_GAME_KEY").setTestRecharge(true).build());
        recharge(game);
        Gateway.setPaid(true);
        recharge(game);
        // The first recharge answers unpaid; after Gateway.setPaid(true), the second answers paid.
        assertEquals(List.of("false 90 unpaid", "true 100 paid"), answers);
        assertEquals(null, RechargeCenter.getLastPayParams());
    }

    @Test
    public void rechargeFailsWithoutTokenOrConfig() throws Exception {
        Activity game = startGame();
        recharge(game);
        // Without a login, the answer is code 68 with the message from getResultMsg.
        assertEquals("false 68 " + OperateCenter.getResultMsg(68), answers.get(0));

        Activity other = startSdk("NO_SUCH_GAME");
        recharge(other);
        // A fresh SDK for an unknown game key answers code 66, and nothing else was answered.
        assertEquals("false 66 " + OperateCenter.getResultMsg(66), answers.get(1));
        assertEquals(2, answers.size());
    }
}
