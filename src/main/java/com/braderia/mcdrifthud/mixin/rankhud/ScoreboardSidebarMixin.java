package com.braderia.mcdrifthud.mixin.rankhud;

import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.config.OtherUiDesignStyle;
import com.braderia.mcdrifthud.client.rankhud.RankBoardVisibility;
import com.braderia.mcdrifthud.client.util.HudAnchor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_266;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 排位赛计分板侧栏 mixin.
 *
 * <p>两件事：</p>
 * <ol>
 *   <li>在 {@link RankBoardVisibility#isCustomRankBoardContext} 命中时取消 vanilla 侧栏渲染。</li>
 *   <li>在 {@link RankBoardVisibility#isPreRaceSidebarRepositionContext} 命中时，
 *       把侧栏通过 matrix 平移到屏幕右下角。</li>
 * </ol>
 * 官车样式（{@link OtherUiDesignStyle#VANILLA}）下两者都不生效。
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class ScoreboardSidebarMixin {

    /**
     * vanilla 侧栏右侧自带的 1px 内缩，X 平移时扣除。
     */
    @Unique
    private static final int VANILLA_RIGHT_INSET = 1;

    /**
     * Targets the tick-counter overload, the only one whose parameters fit this handler; it is the
     * one the HUD calls, so cancelling at HEAD skips the vanilla sidebar.
     */
    @Inject(
        method = "renderScoreboardSidebar(Lnet/minecraft/client/gui/DrawContext;Lnet/minecraft/client/render/RenderTickCounter;)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void mcdriftlite$hideSidebar(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        // 官车样式：完全保留 vanilla 计分板行为，无论什么阶段都不取消。
        OtherUiDesignStyle design = HudConfigManager.getOtherUiDesignStyle();
        if (design == OtherUiDesignStyle.VANILLA) return;
        // 自定义排位看板上下文中让 vanilla 侧栏退场。
        if (RankBoardVisibility.isCustomRankBoardContext()) {
            ci.cancel();
        }
    }

    /**
     * 把 vanilla 侧栏在 matrix stack 上平移到屏幕右下角。
     *
     * <p>边距为按 {@link HudAnchor#calcRenderScale(float)} 缩放后的 15px；
     * X 平移量为 {@code -(marginPx - 1)}，Y 平移量见
     * {@link #mcdriftlite$computeBottomShiftY}。与 {@link #mcdriftlite$popBottomAlign} 成对使用。</p>
     */
    @Inject(
        method = "renderScoreboardSidebar(Lnet/minecraft/client/gui/DrawContext;Lnet/minecraft/scoreboard/ScoreboardObjective;)V",
        at = @At("HEAD")
    )
    private void mcdriftlite$pushBottomAlign(class_332 context, class_266 objective, CallbackInfo ci) {
        if (!mcdriftlite$shouldRepositionToBottom()) return;

        // This push is undone by the pop at RETURN. Both sides check the same condition, which
        // must give the same answer within one call or the matrix stack is left unbalanced.
        context.method_51448().method_22903();

        float rawScale = HudAnchor.calcRenderScale(1.0F);
        int marginPx = Math.round(15.0F * rawScale);
        // Example: at scale 1.0, marginPx is 15 and shiftX is -14.
        int shiftX = -(marginPx - VANILLA_RIGHT_INSET);
        int shiftY = mcdriftlite$computeBottomShiftY(context, objective, marginPx);
        context.method_51448().method_46416(shiftX, shiftY, 0);
    }

    @Inject(
        method = "renderScoreboardSidebar(Lnet/minecraft/client/gui/DrawContext;Lnet/minecraft/scoreboard/ScoreboardObjective;)V",
        at = @At("RETURN")
    )
    private void mcdriftlite$popBottomAlign(class_332 context, class_266 objective, CallbackInfo ci) {
        if (!mcdriftlite$shouldRepositionToBottom()) return;
        context.method_51448().method_22909();
    }

    /**
     * 决定是否把 vanilla 侧栏平移到右下角：非官车样式且
     * {@link RankBoardVisibility#isPreRaceSidebarRepositionContext} 命中。
     */
    @Unique
    private static boolean mcdriftlite$shouldRepositionToBottom() {
        if (HudConfigManager.getOtherUiDesignStyle() == OtherUiDesignStyle.VANILLA) return false;
        return RankBoardVisibility.isPreRaceSidebarRepositionContext();
    }

    /**
     * Y 平移量 = {@code (H - marginPx) - natBottom}，
     * 其中 {@code natBottom = H/2 + entries * 3}。
     */
    @Unique
    private static int mcdriftlite$computeBottomShiftY(class_332 context, class_266 objective, int marginPx) {
        int H = context.method_51443();
        // 只统计非 hidden 的行数；上限 15。
        long entries = objective.method_1117().method_1184(objective).stream()
            .filter(entry -> !entry.method_55385()).count();
        // Capping at 15 stops a larger board from moving the estimated bottom any further down.
        entries = Math.min(entries, 15L);
        // Example: H 240 with 10 rows gives natBottom 150. With marginPx 15 the target bottom is
        // 225, so shiftY is 75.
        int natBottom = H / 2 + (int) entries * 3;
        int desiredBottom = H - marginPx;
        return desiredBottom - natBottom;
    }
}
