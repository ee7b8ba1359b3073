/*
 * Draws a rank board after the hooked render method when race mode is on and the viewed subject
 * rides a kart. Rows come from one of two sources. While spectating or racing they are the
 * timerdisplay scores built by RankSidebarState. Before a race they are a cached, name-sorted list
 * of kart riders near the subject. The header shows the subject's place as an ordinal over the
 * total count, with team scores when team colors exist, and each row gets a team background, an
 * icon color and an animation offset from RankViewState. Scale and rotation are pushed on the
 * matrix stack, the style picks one of two renderers, and the stack is popped in a finally block.
 */
package com.braderia.mcdrifthud.mixin.rankhud;

import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.config.OtherUiDesignStyle;
import com.braderia.mcdrifthud.client.entity.PlayerTargeting;
import com.braderia.mcdrifthud.client.gui.UiScaleConfigScreen;
import com.braderia.mcdrifthud.client.race.RaceStateManager;
import com.braderia.mcdrifthud.client.rankhud.RankBoardRenderer;
import com.braderia.mcdrifthud.client.rankhud.RankBoardRendererOriginal;
import com.braderia.mcdrifthud.client.rankhud.RankBoardVisibility;
import com.braderia.mcdrifthud.client.rankhud.state.RankSidebarState;
import com.braderia.mcdrifthud.client.rankhud.state.RankViewState;
import com.braderia.mcdrifthud.client.util.HudAnchor;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_640;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class RankHudOverlay {
    /**
     * Must equal the objective name the network mixin records, or hasSidebarData is always false
     * and only pre-race rows can show.
     */
    @Unique private static final String TARGET_OBJECTIVE = "timerdisplay";
    @Unique private static final int START_OFFSET = 0;
    /**
     * Window size for the sidebar lists: with 15 rows, maxStart is 3, start is min(0, 3) = 0 and
     * end is 12, so rows 1 to 12 are drawn.
     */
    @Unique private static final int MAX_ROWS = 12;
    @Unique private static String ordinal(int n) {
        // Last two digits 11 to 13 always take "th": 11 gives "11th", 112 gives "112th", while 22
        // gives "22nd" and 101 gives "101st".
        int lastTwo = n % 100;
        if (lastTwo >= 11 && lastTwo <= 13) {
            return n + "th";
        }
        return switch (n % 10) {
            case 1 -> n + "st";
            case 2 -> n + "nd";
            case 3 -> n + "rd";
            default -> n + "th";
        };
    }
    @Unique
    private static int findMyRankIndex(List<RankSidebarState.Row> rows, String name) {
        for (int i = 0; i < rows.size(); i++) {
            // First exact, case-sensitive match on owner wins; -1 means the name is not in the
            // list.
            if (rows.get(i).owner().equals(name)) return i;
        }
        return -1;
    }
    // 获取视角主角名字（观战时优先使用相机目标）
    @Unique
    private static String getSubjectName(class_310 mc) {
        if (mc.field_1724 == null) return null;

        // 自己的名字
        GameProfile profile = mc.field_1724.method_7334();
        String me = profile != null ? profile.getName() : null;

        // 如果是观战状态，优先用相机目标做“主角”名字
        if (mc.field_1724.method_7325()) {
            // The camera target's name is used only when it is a class_1657 with a non-empty
            // profile name; otherwise the own name is returned even when method_7325 is true.
            class_1297 cam = mc.method_1560();
            if (cam instanceof class_1657 p) {
                GameProfile camProfile = p.method_7334();
                String camName = camProfile != null ? camProfile.getName() : null;
                if (camName != null && !camName.isEmpty()) {
                    return camName;
                }
            }
        }

        // 正常玩家：用自己的
        return me;
    }
    @Unique
    private static boolean isRidingSubject() {
        return PlayerTargeting.isCameraRidingKart();
    }
    /**
     * 更新在线玩家列表（从 TAB 列表获取）
     */
    @Unique
    private void mcdriftlite$updateOnlinePlayerList(class_310 mc) {
        // 获取 TAB 列表
        if (mc.method_1562() == null) return;

        // Rebuilt from method_2880 on every frame that reaches this call, and holds only profile
        // names.
        Set<String> allOnlinePlayers = new HashSet<>();
        for (class_640 entry : mc.method_1562().method_2880()) {
            allOnlinePlayers.add(entry.method_2966().getName());
        }
        RankSidebarState.updateConfirmedOnlinePlayers(allOnlinePlayers);
    }

    /**
     * 构建比赛前的排名列表（只显示 20 格以内骑着卡丁车的玩家）
     * 使用缓存避免每帧都遍历 playerList 和调用 PlayerTargeting.isRidingKart
     */
    @Unique
    private List<RankSidebarState.Row> mcdriftlite$buildPreRaceRows(class_310 mc) {
        // 检查缓存是否有效
        List<RankSidebarState.Row> cached = RankViewState.getFreshPreRaceRows();
        // A fresh cached list is returned as-is, so nearby players are only re-scanned once
        // RankViewState drops the cache.
        if (cached != null) {
            return cached;
        }

        // 缓存不存在或已过期，重新构建
        List<RankSidebarState.Row> tempRows = new ArrayList<>();
        // This early empty result is not written to the cache.
        if (mc.field_1724 == null || mc.field_1687 == null) return tempRows;

        String myName = mc.field_1724.method_7334().getName();

        // 检查是否在旁观模式
        boolean isSpectating = mc.field_1724.method_7325() ||
                (mc.method_1560() != null && mc.method_1560() != mc.field_1724);

        // 获取被观察者的位置（如果在旁观模式）或自己的位置（如果不在旁观模式）
        class_243 myPos = PlayerTargeting.getTargetPlayer(mc).method_19538();

        // The own row is added only when not spectating; a spectated target is picked up by the
        // loop below, at distance 0 from myPos.
        if (!isSpectating) {
            tempRows.add(new RankSidebarState.Row(myName, 0));
        }

        // 添加其他在线玩家（排除自己）
        for (class_1657 p : mc.field_1687.method_18456()) {
            // Skips the own entity so the own name is never added twice.
            if (p == mc.field_1724) continue;

            // 检查距离（根据是否是旁观模式使用不同的参考点）
            double distance = p.method_19538().method_1022(myPos);
            // The negated test also drops a NaN distance, which the simpler "distance > 20" would
            // keep.
            if (!(distance <= 20.0)) continue; // 只算20格以内的

            if (!PlayerTargeting.isRidingKart(p)) continue;

            GameProfile profile = p.method_7334();
            // Falls back to method_5477 text when a player has no profile.
            String name = profile != null ? profile.getName() : p.method_5477().getString();

            // Pre-race rows carry score 0; their order comes only from the name sort.
            tempRows.add(new RankSidebarState.Row(name, 0));
        }

        // 排序构建
        tempRows.sort((a, b) -> a.owner().compareToIgnoreCase(b.owner()));
        // Truncation happens after the sort, so with 15 riders the first 12 names in
        // case-insensitive order are kept; the copy stops the cache from holding a subList view.
        if (tempRows.size() > MAX_ROWS) {
            tempRows = new ArrayList<>(tempRows.subList(0, MAX_ROWS));
        }

        // 写入缓存
        RankViewState.putPreRaceRows(tempRows);
        return tempRows;
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void mcdriftlite$render(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        // The board is skipped whenever field_1842 is set, before any state is read.
        if (mc == null || mc.field_1690.field_1842) return;
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        
        // 检查是否在预览模式
        if (UiScaleConfigScreen.isPreviewScreenOpen()) return;
        
        // 检查其他UI设计风格，如果是VANILLA风格则直接返回（不渲染）
        OtherUiDesignStyle design = HudConfigManager.getOtherUiDesignStyle();
        if (design == OtherUiDesignStyle.VANILLA) return;
        
        // 计时模式激活时不显示排名看板
        if (RankBoardVisibility.isTimerModeActive()) return;

        String objective = RankSidebarState.getCurrentSidebarObjective();
        class_1297 cameraEntity = mc.method_1560();
        // Spectating here means only that the camera entity is not the own player; method_7325 is
        // not checked, unlike in the pre-race builder.
        boolean isSpectating = cameraEntity != null && cameraEntity != mc.field_1724;

        if (isSpectating) {
            boolean targetRidingKart = false;
            if (cameraEntity instanceof class_1657 camPlayer) {
                 // A player target must be riding a kart; any other camera entity counts when
                 // method_5765 is true or it is a kart saddle entity.
                 targetRidingKart = PlayerTargeting.isRidingKart(camPlayer);
            } else if (cameraEntity.method_5765() || PlayerTargeting.isKartSaddleEntity(cameraEntity)) {
                 targetRidingKart = true;
            }
            if (!targetRidingKart) return;
        } else {
            if (!isRidingSubject()) return;
        }

        boolean raceActive = RaceStateManager.isRaceActive();
        // Sidebar rows are only used when the tracked objective is timerdisplay; otherwise
        // sidebarRows stays empty.
        boolean hasSidebarData = TARGET_OBJECTIVE.equals(objective);

        // 只有在比赛模式下才显示排名看板
        if (!RaceStateManager.isRaceMode()) return;

        // 更新在线玩家列表
        mcdriftlite$updateOnlinePlayerList(mc);

        // 优先使用实时侧边栏数据，而不是仅仅依赖比赛状态
        List<RankSidebarState.Row> sidebarRows = hasSidebarData ?
                RankSidebarState.buildRowsForCurrent() : Collections.emptyList();

        List<RankSidebarState.Row> fullRows;
        List<RankSidebarState.Row> view;

        // 如果是旁观者且有侧边栏数据，直接使用侧边栏数据（不受比赛状态限制）
        if (isSpectating && hasSidebarData && !sidebarRows.isEmpty()) {
            // Spectators with sidebar rows always see them, whether or not a race is active.
            fullRows = sidebarRows;
            int maxStart = Math.max(0, fullRows.size() - MAX_ROWS);
            int start = Math.min(START_OFFSET, maxStart);
            int end = Math.min(fullRows.size(), start + MAX_ROWS);
            view = fullRows.subList(start, end);
        } else if (!raceActive && sidebarRows.isEmpty()) {
            // 比赛前显示
            fullRows = mcdriftlite$buildPreRaceRows(mc);
            // Pre-race rows are used only when no race is active and there are no sidebar rows; an
            // empty list draws nothing.
            if (fullRows.isEmpty()) return;
            view = fullRows;
        } else {
            // 比赛中（或刚结束）显示
            if (!hasSidebarData) return;
            // This branch covers an active race, or no active race but non-empty sidebar rows; an
            // active race with no sidebar rows draws nothing.
            fullRows = sidebarRows;
            if (fullRows.isEmpty()) return;
            int maxStart = Math.max(0, fullRows.size() - MAX_ROWS);
            int start = Math.min(START_OFFSET, maxStart);
            int end = Math.min(fullRows.size(), start + MAX_ROWS);
            view = fullRows.subList(start, end);
        }

        // Get Subject Name
        String subjectName = getSubjectName(mc);

        // Get config values once
        float uiScale = (float) HudConfigManager.getRankBoardScale();
        
        // 使用统一的HUD元素缩放机制
        class_1041 window = mc.method_22683();
        // Calculated with base 1.0 and applied to x and y only; the board's own size comes from
        // uiScale, passed to the renderer.
        float renderScale = HudAnchor.calcRenderScale(1.0f); // 使用统一缩放1.0
        
        // 应用统一缩放
        context.method_51448().method_22903();
        try {
            context.method_51448().method_22905(renderScale, renderScale, 1.0f);

            // 使用统一的锚点计算方法
            int[] anchor = RankBoardRenderer.calcRankBoardAnchor(
                    window.method_4489(), window.method_4506(),
                    HudConfigManager.getRankBoardOffsetX(),
                    HudConfigManager.getRankBoardOffsetY());

            // Prepare Header Data
            int idxView = subjectName != null ? findMyRankIndex(view, subjectName) : -1;
            // Place is looked up in the drawn rows first, then in the full list, so a subject at
            // index 14 of 15 rows still gets "15th" though its row is not drawn.
            Integer myRank = (idxView >= 0) ? (idxView + 1) : null;

            if (myRank == null && subjectName != null) {
                int idxAll = findMyRankIndex(fullRows, subjectName);
                if (idxAll >= 0) myRank = idxAll + 1;
            }

            String leftText = myRank != null ? ordinal(myRank) : "--";
            // The header total counts every row, not just the 12 at most that are drawn.
            int activeCount = fullRows.size();
            
            // 拆分名次数字和后缀
            String leftNum = leftText;
            String leftSuf = "";
            // Splits at the first character that is neither a digit nor '-': "15th" gives "15" and
            // "th", while "--" stays whole with an empty suffix.
            for (int i = 0; i < leftText.length(); i++) {
                char c = leftText.charAt(i);
                if (!Character.isDigit(c) && c != '-') {
                    leftNum = leftText.substring(0, i);
                    leftSuf = leftText.substring(i);
                    break;
                }
            }

            // Team Scores
            boolean isTeamMode = RankSidebarState.hasTeamColors();
            if (isTeamMode && !view.isEmpty()) {
                // Team scores are computed from the drawn rows only, so rows past the 12th do not
                // count.
                RankSidebarState.calculateTeamScores(view);
            }
            int redScore = 0;
            int blueScore = 0;
            if (isTeamMode) {
                redScore = RankSidebarState.getRedTeamScore();
                blueScore = RankSidebarState.getBlueTeamScore();
            }

            // Update Animations & Render
            List<String> currentNames = new ArrayList<>();
            for (RankSidebarState.Row row : view) {
                currentNames.add(row.owner());
            }
            // Offsets are keyed by owner name, so they follow a player whose position changes
            // between frames.
            Map<String, Float> animOffsets = RankViewState.updateAnimations(currentNames);
            
            // 应用旋转变换
            HudAnchor.rotateAroundAnchor(context, anchor[0], anchor[1], HudConfigManager.getRankBoardRotation());
            
            if (design == OtherUiDesignStyle.ORIGINAL) {
                // 使用原始版本渲染器
                List<RankBoardRendererOriginal.RankRow> rankRows = new ArrayList<>();
                for (int i = 0; i < view.size(); i++) {
                    RankSidebarState.Row row = view.get(i);
                    // A null subjectName never matches, so no row is marked as the subject.
                    boolean isSubject = row.owner().equals(subjectName);
                    
                    // Determine Team Background
                    int teamBg = 0;
                    // A background of 0 is kept when team mode is off or the player's color is
                    // NONE; the subject gets a different value from the other players of its team.
                    if (isTeamMode) {
                        RankSidebarState.TeamColor tc = RankSidebarState.getPlayerTeamColor(row.owner());
                        if (tc == RankSidebarState.TeamColor.RED) {
                            teamBg = isSubject ? 0xFFEE5555 : 0xE6661111;
                        } else if (tc == RankSidebarState.TeamColor.BLUE) {
                            teamBg = isSubject ? 0xFF5588EE : 0xE6112266;
                        }
                    }
                    
                    // Determine Icon Color
                    String icon = row.icon();
                    int iconColor = 0xFFFFFF;
                    // Only these three exact icon strings change the color; any other icon, or
                    // null, keeps the default.
                    if ("⛨".equals(icon)) iconColor = 0xFFFF55;
                    else if ("🗡".equals(icon)) iconColor = 0xFF5555;
                    else if ("⚠".equals(icon)) iconColor = 0xFF5555;
                    
                    // Rank is the position in the drawn rows; with START_OFFSET 0 this equals the
                    // position in the full list.
                    rankRows.add(new RankBoardRendererOriginal.RankRow(
                        row.owner(), i + 1, isSubject, teamBg, icon, iconColor
                    ));
                }
                
                // Header gets the number, suffix and a total such as "/15"; ORIGINAL style uses
                // this renderer and every other non-VANILLA style uses the one below.
                RankBoardRendererOriginal.RankBoardDrawParams p = new RankBoardRendererOriginal.RankBoardDrawParams.Builder()
                        .anchor(anchor[0], anchor[1])
                        .scale(uiScale)
                        .header(leftNum, leftSuf, "/" + activeCount)
                        .rows(rankRows)
                        .teamScore(redScore, blueScore)
                        .animOffsets(animOffsets)
                        .build();

                RankBoardRendererOriginal.drawRankBoard(context, mc.field_1772, p);
            } else {
                // 使用标准版本渲染器
                List<RankBoardRenderer.RankRow> rankRows = new ArrayList<>();
                for (int i = 0; i < view.size(); i++) {
                    RankSidebarState.Row row = view.get(i);
                    // Same row building as the branch above, written into this renderer's own row
                    // and parameter types.
                    boolean isSubject = row.owner().equals(subjectName);
                    
                    // Determine Team Background
                    int teamBg = 0;
                    if (isTeamMode) {
                        RankSidebarState.TeamColor tc = RankSidebarState.getPlayerTeamColor(row.owner());
                        if (tc == RankSidebarState.TeamColor.RED) {
                            teamBg = isSubject ? 0xFFEE5555 : 0xE6661111;
                        } else if (tc == RankSidebarState.TeamColor.BLUE) {
                            teamBg = isSubject ? 0xFF5588EE : 0xE6112266;
                        }
                    }
                    
                    // Determine Icon Color
                    String icon = row.icon();
                    int iconColor = 0xFFFFFF;
                    if ("⛨".equals(icon)) iconColor = 0xFFFF55;
                    else if ("🗡".equals(icon)) iconColor = 0xFF5555;
                    else if ("⚠".equals(icon)) iconColor = 0xFF5555;
                    
                    rankRows.add(new RankBoardRenderer.RankRow(
                        row.owner(), i + 1, isSubject, teamBg, icon, iconColor
                    ));
                }
                
                RankBoardRenderer.RankBoardDrawParams p = new RankBoardRenderer.RankBoardDrawParams.Builder()
                        .anchor(anchor[0], anchor[1])
                        .scale(uiScale)
                        .header(leftNum, leftSuf, "/" + activeCount)
                        .rows(rankRows)
                        .teamScore(redScore, blueScore)
                        .animOffsets(animOffsets)
                        .build();

                RankBoardRenderer.drawRankBoard(context, mc.field_1772, p);
            }
        } finally {
            // Popping in finally keeps the matrix stack balanced even if a renderer throws.
            context.method_51448().method_22909();
        }
    }
}
