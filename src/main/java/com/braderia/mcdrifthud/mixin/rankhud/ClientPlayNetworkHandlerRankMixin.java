/*
 * Mirrors the client's "timerdisplay" scoreboard objective and team colors into RankSidebarState
 * by hooking the end of five packet handlers, and only does work when method_18854 reports true.
 * Display, objective and score packets first decide which objective RankSidebarState tracks. They
 * then re-read that objective's full score list from the world scoreboard instead of applying the
 * packet's change. Each re-read clears the stored scores, writes them again, records icons for
 * real-player rows and updates the active holder set. It then rebuilds the whole
 * player-to-team-color map, which is also the only thing team packets refresh.
 */
package com.braderia.mcdrifthud.mixin.rankhud;

import com.braderia.mcdrifthud.client.rankhud.state.RankSidebarState;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_2736;
import net.minecraft.class_2751;
import net.minecraft.class_2757;
import net.minecraft.class_310;
import net.minecraft.class_5900;
import net.minecraft.class_634;
import net.minecraft.class_8646;
import net.minecraft.class_9006;
import net.minecraft.class_9011;
import net.minecraft.class_9021;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 客户端网络处理器 Mixin
 * 拦截记分板更新包，解析队伍颜色
 */
@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerRankMixin {
    /**
     * Only objective this mixin tracks; every comparison uses equals on this constant, so the
     * match is case-sensitive and a null name never matches.
     */
    @Unique
    private static final String TARGET_OBJECTIVE = "timerdisplay";

    /**
     * 监听记分板显示包
     * 当 timerdisplay 对应的 objective 被设置为侧边栏显示时，记录当前目标
     */
    @Inject(method = "onScoreboardDisplay", at = @At("TAIL"))
    private void mcdriftlite$onScoreboardDisplay(
            class_2736 packet,
            CallbackInfo ci
    ) {
        class_310 mc = class_310.method_1551();
        // When method_18854 is false the hook returns with no state change, so RankSidebarState is
        // only written from calls where it is true.
        if (!mc.method_18854()) {
            return;
        }

        // 只处理侧边栏显示
        if (packet.method_11806() == class_8646.field_45157) {
            // Any other name, including null, clears the tracked objective, so score packets are
            // ignored until a timerdisplay display packet or objective update arrives.
            String name = packet.method_11804();
            // Refreshing after clearing does nothing, because the refresh returns at once on a
            // null objective.
            if (TARGET_OBJECTIVE.equals(name)) {
                // 当前侧边栏是 timerdisplay，记录它
                RankSidebarState.setCurrentSidebarObjective(name);
            } else {
                // 侧边栏不是 timerdisplay，清空缓存
                RankSidebarState.setCurrentSidebarObjective(null);
            }
            // 无论如何都刷新一次（可能之前就是这个 objective）
            mcdriftlite$refreshCurrentObjectiveFromClientScoreboard();
        }
    }

    @Inject(method = "onScoreboardObjectiveUpdate", at = @At("TAIL"))
    private void mcdriftlite$onObjectiveUpdate(
            class_2751 packet,
            CallbackInfo ci
    ) {
        class_310 mc = class_310.method_1551();
        if (!mc.method_18854()) {
            return; // 只在主线程跑
        }

        String name = packet.method_11835();
        // Only mode 1 is handled specially; every other mode falls through to the refresh below.
        int mode = packet.method_11837();

        // mode == 1：objective 被删除
        if (mode == 1) {
            // Scores are dropped for whichever objective was removed, not only timerdisplay.
            RankSidebarState.removeObjectiveScores(name);
            // 如果删的是当前侧边栏，清空 currentSidebarObjective
            if (name.equals(RankSidebarState.getCurrentSidebarObjective())) {
                RankSidebarState.setCurrentSidebarObjective(null);
            }
            // Returns before refreshing, so a removed tracked objective is not re-read.
            return;
        }

        // 不管是创建还是更新，只要是 timerdisplay，就直接刷一遍 client 端状态
        if (TARGET_OBJECTIVE.equals(name)) {
            // 无论是否当前侧边栏，都记录 timerdisplay
            RankSidebarState.setCurrentSidebarObjective(name);
        }

        // 不管对哪个 objective 的 UPDATE，都调用一次刷新
        mcdriftlite$refreshCurrentObjectiveFromClientScoreboard();
    }

    @Inject(method = "onScoreboardScoreUpdate", at = @At("TAIL"))
    private void mcdriftlite$onScoreUpdate(
            class_2757 packet,
            CallbackInfo ci
    ) {
        class_310 mc = class_310.method_1551();
        if (!mc.method_18854()) {
            return;
        }

        // 只关心 timerdisplay
        String current = RankSidebarState.getCurrentSidebarObjective();
        // A score change on any objective triggers a full re-read of timerdisplay, but only while
        // timerdisplay is the tracked objective.
        if (!TARGET_OBJECTIVE.equals(current)) {
            return;
        }

        // 有变动，就整体重拉一遍 timerdisplay 的数据
        mcdriftlite$refreshCurrentObjectiveFromClientScoreboard();
    }

    @Inject(method = "onScoreboardScoreReset", at = @At("TAIL"))
    private void mcdriftlite$onScoreReset(
            class_9006 packet,
            CallbackInfo ci
    ) {
        class_310 mc = class_310.method_1551();
        if (!mc.method_18854()) {
            return;
        }

        String objectiveName = packet.comp_2121();
        String current = RankSidebarState.getCurrentSidebarObjective();
        // objectiveName == null 表示“所有 objective 的成绩被清空”，也要刷一次
        if (objectiveName == null || objectiveName.equals(current)) {
            // The refresh always re-reads the tracked objective, whatever objective the reset
            // packet named.
            mcdriftlite$refreshCurrentObjectiveFromClientScoreboard();
        }
    }

    /**
     * 监听队伍更新包
     */
    @Inject(method = "onTeam", at = @At("TAIL"))
    private void mcdriftlite$onTeam(
            class_5900 packet,
            CallbackInfo ci
    ) {
        class_310 mc = class_310.method_1551();
        if (!mc.method_18854()) {
            return;
        }

        // Team packets rebuild only the color map; stored scores and icons stay as they are.
        mcdriftlite$refreshPlayerTeamColors();
    }

    /**
     * 从客户端 Scoreboard 快照收集当前侧边栏那个 timerdisplay 的成绩，写入 RankSidebarState。
     */
    @Unique
    private void mcdriftlite$refreshCurrentObjectiveFromClientScoreboard() {
        class_310 mc = class_310.method_1551();
        // Without a world there is no scoreboard to read, so the state keeps its previous
        // contents.
        if (mc == null || mc.field_1687 == null) {
            return;
        }

        // 问 state: 现在应该看哪个 objective？
        String objName = RankSidebarState.getCurrentSidebarObjective();

        // 尚未确定侧边栏 objective 时不处理
        if (objName == null) {
            return;
        }

        class_269 sb = mc.field_1687.method_8428();
        // If the objective is not yet in the client scoreboard, the old scores are kept because
        // the clearing step below is not reached.
        class_266 obj = sb.method_1170(objName);
        if (obj == null) {
            return;
        }

        Collection<class_9011> list = sb.method_1184(obj);
        Set<String> realPlayers = new HashSet<>();

        // 先清空该 objective 的旧成绩
        RankSidebarState.removeObjectiveScores(objName);

        // Old scores are already cleared at this point, so a null list leaves the objective with
        // no scores.
        if (list == null) {
            return;
        }

        for (class_9011 e : list) {
            if (e == null) continue;
            if (e.method_55385()) continue; // 跳过被隐藏的成绩

            String scoreHolder = e.comp_2127();
            int value = e.comp_2128();

            // 写“全量成绩”到 RankSidebarState —— 后续刷新用
            if (scoreHolder == null || scoreHolder.isEmpty()) {
                // Blank holders are skipped before storing, so they never appear among the scores
                // or the players.
                continue;
            }
            // Fake rows are still stored among the full scores; the filter below only keeps them
            // out of the icon map and the real-player set.
            RankSidebarState.putScore(objName, scoreHolder, value);

            // 过滤掉假行（timertext 前缀或 § 开头）—— 这些不是真实玩家
            if (scoreHolder.startsWith("timertext") || scoreHolder.startsWith("§")) {
                continue;
            }

            // 提取玩家图标（前缀装饰）
            if (e.comp_2130() instanceof class_9021 fixed) {
                // Icon is the trimmed text before the first space. For "A B", index 1 gives "A";
                // with no space, or a space at index 0, the icon is null and the stored icon is
                // cleared.
                String fullText = fixed.method_55457(e.comp_2128()).getString();
                // 提取第一个空格前的部分作为图标（如 "⚡ ExamplePlayer" → "⚡"）
                int spaceIdx = fullText.indexOf(' ');
                String icon = spaceIdx > 0 ? fullText.substring(0, spaceIdx).trim() : null;
                RankSidebarState.putPlayerIcon(scoreHolder, icon);
            } else {
                // Rows with another kind of number format also get a null icon, replacing any
                // earlier one.
                RankSidebarState.putPlayerIcon(scoreHolder, null);
            }

            realPlayers.add(scoreHolder);
        }

        // With no real players, updateActiveScoreHolders is skipped, so the earlier active set
        // stays in RankSidebarState.
        if (realPlayers.isEmpty()) {
            // 记分板为空时也要刷新队伍颜色
            mcdriftlite$refreshPlayerTeamColors();
            return;
        }

        // 用真实玩家集合更新活跃的成绩持有者
        RankSidebarState.updateActiveScoreHolders(realPlayers);

        // 记录玩家队伍颜色供渲染器使用
        mcdriftlite$refreshPlayerTeamColors();
    }

    /**
     * 刷新玩家队伍颜色映射
     * 根据队伍颜色判断队伍（RED/BLUE）
     */
    @Unique
    private void mcdriftlite$refreshPlayerTeamColors() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null) {
            return;
        }

        class_269 sb = mc.field_1687.method_8428();

        // 构建新的映射，然后整体替换
        Map<String, RankSidebarState.TeamColor> newColors = new HashMap<>();

        // Every team on the client scoreboard is visited; if a name is in more than one team, the
        // last team visited sets its color.
        for (class_268 team : sb.method_1159()) {
            // 读取队伍颜色
            class_124 teamColor = team.method_1202();
            RankSidebarState.TeamColor color = mcdriftlite$formattingToTeamColor(teamColor);

            // 关联队伍内的所有玩家
            for (String playerName : team.method_1204()) {
                newColors.put(playerName, color);
            }
        }

        // 整体替换
        RankSidebarState.replaceAllPlayerTeamColors(newColors);
    }

    /**
     * 将 Formatting 颜色映射为红蓝队
     */
    @Unique
    private RankSidebarState.TeamColor mcdriftlite$formattingToTeamColor(class_124 formatting) {
        // Teams whose color is null map to NONE, so their players get no team background.
        if (formatting == null) {
            return RankSidebarState.TeamColor.NONE;
        }

        // Two constants map to RED and four to BLUE; every other value gives NONE, and a board
        // where no player gets RED or BLUE presumably makes hasTeamColors false.
        return switch (formatting) {
            case field_1061, field_1079 -> RankSidebarState.TeamColor.RED;   // 红色/深红

            case field_1078, field_1058, field_1075, field_1062 -> RankSidebarState.TeamColor.BLUE;

            default -> RankSidebarState.TeamColor.NONE;
        };
    }
}
