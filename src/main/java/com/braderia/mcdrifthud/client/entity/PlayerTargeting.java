package com.braderia.mcdrifthud.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1431;
import net.minecraft.class_1657;
import net.minecraft.class_310;

/**
 * 관찰 대상 플레이어 선정 및 카트 탑승 감지를 담당합니다.
 */
@Environment(EnvType.CLIENT)
public class PlayerTargeting {

    /**
     * 엔티티의 커스텀 이름이 주어진 이름과 같은지 검사
     */
    public static boolean hasCertainName(class_1297 entity, String entityName) {
        // Entities without a custom name never match. The comparison is exact and case-sensitive
        // on the name's plain string.
        if (entity == null || entity.method_5797() == null)
            return false;
        return entity.method_5797().getString().equals(entityName);
    }

    /**
     * 관찰 대상 플레이어를 반환
     *  - 카메라 엔티티가 플레이어면 그 플레이어
     *  - 아니면 클라이언트 자신의 플레이어
     */
    public static class_1657 getTargetPlayer(class_310 client) {
        if (client == null) {
            return null;
        }

        class_1297 cameraEntity = client.method_1560();
        // When the camera is on another player, that player is the target rather than the local
        // one.
        if (cameraEntity instanceof class_1657 cameraPlayer) {
            return cameraPlayer;

        }

        // May be null when no local player exists.
        return client.field_1724;

    }

    /**
     * 탑승 판정 — 플레이어의 vehicle이 카트 saddle 엔티티인지 여부
     */
    public static boolean isRidingKart(class_1657 player) {
        if (player == null)
            return false;
        return isKartSaddleEntity(player.method_5854());
    }

    /**
     * 자신 또는 현재 카메라 대상이 카트에 타고 있는지 검사
     *  - 자신이 탑승 중이면 true
     *  - 카메라 대상이 없거나 자신이면 false
     */
    public static boolean isCameraRidingKart() {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null)
            return false;

        // The local player's own ride is checked first, so a camera target can never turn a true
        // result into false.
        if (isRidingKart(client.field_1724))
            return true;

        class_1297 cameraEntity = client.method_1560();
        // The camera is on the local player, who was already found not riding.
        if (cameraEntity == null || cameraEntity == client.field_1724)
            return false;

        if (cameraEntity instanceof class_1657 camPlayer) {
            return isRidingKart(camPlayer);
        }

        // 카메라가 플레이어가 아닌 엔티티면 그 vehicle이, vehicle이 없으면
        // 자기 자신이 saddle인지로 판정
        if (cameraEntity.method_5765()) {
            return isKartSaddleEntity(cameraEntity.method_5854());
        }
        return isKartSaddleEntity(cameraEntity);
    }

    /**
     * 카트 saddle 엔티티 식별 (엔티티 종류 + 커스텀 이름)
     */
    public static boolean isKartSaddleEntity(class_1297 entity) {
        // Both the entity type and the exact name must match.
        return entity instanceof class_1431
                && hasCertainName(entity, "mcrider-saddle-common");
    }

}
