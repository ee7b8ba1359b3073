package com.braderia.mcdrifthud.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_243;

/**
 * 카트 엔티티 자체의 움직임으로 드리프트 여부를 판정합니다.
 *
 *  - 카트 saddle 엔티티의 수평 속도 방향이 차체(body yaw) 방향에서 임계각 이상 벗어나면 드리프트
 *  - 최소 속도 미만(정지/저속)은 드리프트가 아님
 *  - 상태 없음: 매 호출마다 현재 값만 본다
 */
@Environment(EnvType.CLIENT)
public final class DriftDetector {

    /** 차체 방향과 속도 방향 사이의 최소 각도 (도) */
    private static final double MIN_SLIP_DEGREES = 15.0;
    /** 최소 수평 속도 (블록/틱) */
    private static final double MIN_SPEED = 0.1;

    private DriftDetector() {}

    public static boolean detectDrift(class_1297 kart) {
        if (!PlayerTargeting.isKartSaddleEntity(kart)) return false;

        class_243 v = kart.method_18798();
        double speed = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        if (speed < MIN_SPEED) return false;

        // yaw 0 = +Z, yaw 90 = -X 방향
        double yawRad = Math.toRadians(kart.method_43078());
        double facingX = -Math.sin(yawRad);
        double facingZ = Math.cos(yawRad);
        // 후진(차체 뒤쪽을 향하는 속도)은 드리프트로 보지 않는다.
        if (v.field_1352 * facingX + v.field_1350 * facingZ < 0) return false;
        // 진행 방향에 수직인 성분의 비율 = sin(미끄러짐 각도)
        double lateral = Math.abs(v.field_1352 * facingZ - v.field_1350 * facingX) / speed;
        return lateral > Math.sin(Math.toRadians(MIN_SLIP_DEGREES));
    }
}
