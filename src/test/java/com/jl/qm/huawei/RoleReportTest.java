/*
 * Sends event 1001 role reports and checks what the channel User receives. Nothing is forwarded
 * before login, dataType 0 counts as a role creation and 1 or 2 as updates. A malformed report
 * leaves the last role in place.
 */
package com.jl.qm.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jwuc.User;
import com.jwuc.entity.GameRoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoleReportTest {

    @Test
    public void reportDataTellsTheChannelOfNewAndUpdatedRoles() throws Exception {
        Page.start("6,8");
        User channel = User.getInstance();
        Page.call(1001, Page.role(0, 1));
        // Before login the report is not forwarded.
        assertNull(channel.getLastGameRoleInfo());

        Page.login();
        Page.call(1001, Page.role(0, 1));
        GameRoleInfo role = channel.getLastGameRoleInfo();
        assertTrue(channel.isLastRoleCreate());
        assertEquals("3", role.getServerID());
        assertEquals("三区", role.getServerName());
        assertEquals("r9", role.getGameRoleID());
        assertEquals("勇者", role.getGameRoleName());
        assertEquals("1", role.getGameUserLevel());
        // Numeric JSON fields such as role_vip:2 reach the channel as strings.
        assertEquals("2", role.getVipLevel());
        assertEquals("100", role.getGameBalance());
        assertEquals("999", role.getGameRolePower());
        assertEquals("1700000000", role.getRoleCreateTime());

        for (int update = 1; update <= 2; update++) {
            // Update 1 sets level 5 and update 2 sets level 6, and both are flagged as not a
            // creation.
            Page.call(1001, Page.role(update, 4 + update));
            assertFalse(channel.isLastRoleCreate());
            assertEquals(4 + update + "", channel.getLastGameRoleInfo().getGameUserLevel());
        }

        // Cut-off JSON: the parse error is logged, and the values from the level-6 update stay.
        Page.call(1001, "{dataType:0,");
        assertTrue(Page.logged("解析上报数据报错1"));
        assertFalse(channel.isLastRoleCreate());
        assertEquals("6", channel.getLastGameRoleInfo().getGameUserLevel());
    }
}
