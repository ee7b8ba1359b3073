/*
 * Detects the team booster item and reads the remaining team booster count. The held-item check
 * looks at the main hand of the observed player (camera player, else the client's own player) and
 * compares its item ID string to a fixed ID; the count is read straight from ActionbarState.
 */
package com.braderia.mcdrifthud.client.entity;

import com.braderia.mcdrifthud.client.telemetry.ActionbarState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * 팀 부스터 아이템 감지 모듈
 */
@Environment(EnvType.CLIENT)
public class TeamBoosterItem {

    private static final String TEAM_ITEM_ID = "minecraft:soul_campfire";

    /**
     * 플레이어가 팀 아이템을 손에 들고 있는지 확인
     */
    public static boolean isHoldingTeamItem(class_310 client) {
        // Null only when the client is null or has no own player while the camera is not a player.
        class_1657 target = PlayerTargeting.getTargetPlayer(client);
        if (target == null)
            return false;

        class_1799 mainHand = target.method_6047();
        // An empty main hand returns false before any ID lookup.
        if (mainHand.method_7960())
            return false;

        // 아이템 ID 비교
        String itemId = class_7923.field_41178.method_10221(mainHand.method_7909()).toString();
        return TEAM_ITEM_ID.equals(itemId);
    }

    /**
     * 팀 부스터 남은 횟수 반환
     */
    public static int getTeamBoosterCount() {
        return ActionbarState.getTeamBoostCount();
    }
}
