/*
 * Client entry point that wires the drift HUD into the Fabric client. At startup it loads the
 * config, registers three hotkeys, draws a HUD layer after chat, adds a button to the pause
 * screen, and hooks the connection, chat and end-of-tick events. Joining or leaving a server
 * resets the race, rank, menu, tachometer, license, boss bar and mount state through initAllState,
 * so no state carries between servers. Each client tick runs a fixed sequence of pollers, where
 * later steps read what earlier ones stored. Actionbar and sidebar text come in from outside
 * through the two public forwarders at the end.
 */
package com.braderia.mcdrifthud.client;

import com.braderia.mcdrifthud.client.api.MCDriftHudAPI;
import com.braderia.mcdrifthud.client.bossbar.BossBarManager;
import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.data.HudData;
import com.braderia.mcdrifthud.client.data.HudDataStore;
import com.braderia.mcdrifthud.client.entity.MountMarginState;
import com.braderia.mcdrifthud.client.gui.EngineSelectOverlay;
import com.braderia.mcdrifthud.client.gui.KartSelectOverlay;
import com.braderia.mcdrifthud.client.gui.MCRiderConfigScreen;
import com.braderia.mcdrifthud.client.gui.TriggerMenuState;
import com.braderia.mcdrifthud.client.license.LicenseManager;
import com.braderia.mcdrifthud.client.license.MasterManager;
import com.braderia.mcdrifthud.client.race.LapTimerRenderer;
import com.braderia.mcdrifthud.client.race.RaceStateManager;
import com.braderia.mcdrifthud.client.race.RaceTimerState;
import com.braderia.mcdrifthud.client.rankhud.state.RankSidebarState;
import com.braderia.mcdrifthud.client.rankhud.state.RankViewState;
import com.braderia.mcdrifthud.client.tachometer.TachometerHub;
import com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererLite;
import com.braderia.mcdrifthud.client.tachometer.state.DraftState;
import com.braderia.mcdrifthud.client.tachometer.state.EngineKindTracker;
import com.braderia.mcdrifthud.client.telemetry.ActionbarHUDParser;
import com.braderia.mcdrifthud.client.telemetry.KartAttributeScanner;
import com.braderia.mcdrifthud.client.telemetry.KartAttributes;
import com.braderia.mcdrifthud.client.util.ClientTickClock;
import com.braderia.mcdrifthud.client.util.WindowResizeScheduler;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.IdentifiedLayer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_433;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class MCRiderHUDClient implements ClientModInitializer {
    /**
     * Also the namespace of the HUD layer identifier, so changing it changes that layer's id as
     * well as the logger name.
     */
    public static final String MOD_ID = "mcdrifthud";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @SuppressWarnings("removal")
    private static class_304 setEngineHotKey;
    @SuppressWarnings("removal")
    private static class_304 getKartHotKey;
    @SuppressWarnings("removal")
    private static class_304 textDisplayToggleKey;

    // 다른 클래스가 등록된 키를 읽을 때 사용하는 접근자.
    public static class_304 getSetEngineHotKey() {
        return setEngineHotKey;
    }

    public static class_304 getGetKartHotKey() {
        return getKartHotKey;
    }

    /** 이전 틱의 카트 탑승 여부 */
    private static boolean wasRidingKart = false;

    /** 초기 해상도 적용 여부 (첫 틱에서 한 번만) */
    private static boolean resolutionApplied = false;
    /** 변경 전 원래 해상도 */
    public static int originalWidth = 0;
    public static int originalHeight = 0;

    @Override
    @SuppressWarnings("removal")
    public void onInitializeClient() {
        // Loaded before any hook is registered, so the first tick and the first rendered frame
        // already see the saved settings, including the stored resolution and text display mode.
        HudConfigManager.load();

        // ─── 트리거 HotKey 등록 ─────────────────────────────────────
        setEngineHotKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.mcdrifthud.engine_select",
                        class_3675.class_307.field_1668,
                        GLFW.GLFW_KEY_F4,
                        "category.mcdrifthud"));

        getKartHotKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.mcdrifthud.kart_select",
                        class_3675.class_307.field_1668,
                        GLFW.GLFW_KEY_F6,
                        "category.mcdrifthud"));

        textDisplayToggleKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.mcdrifthud.text_display_toggle",
                        class_3675.class_307.field_1668,
                        GLFW.GLFW_KEY_GRAVE_ACCENT, // ` / ~ (Tilde)
                        "category.mcdrifthud"));

        // ─── HUD 렌더 레이어 등록 (CHAT 레이어 위) ───────────────
        HudLayerRegistrationCallback.EVENT.register(layeredDrawer -> {
            // Attached after the chat layer so the HUD is drawn over chat; within the layer, later
            // draws overlap earlier ones.
            layeredDrawer.attachLayerAfter(
                    IdentifiedLayer.CHAT,
                    class_2960.method_60655(MOD_ID, "hud"),
                    (ctx, tickCounter) -> {
                        class_310 mc = class_310.method_1551();

                        // 레이스 타이머 / 관전 타이머
                        LapTimerRenderer.renderRaceTimerCluster(ctx, mc);
                        LapTimerRenderer.renderSpectatorTimerFallback(ctx, mc);

                        // Read per frame from the store that updateHudDataAndGauge refreshes each
                        // tick, so rendering never polls the game state itself.
                        HudData hudData = HudDataStore.current();

                        // 타코미터 렌더
                        TachometerHub.render(ctx, mc, hudData);

                    });
        });

        // ─── 일시정지 메뉴 버튼 추가 ──────────────────────────────
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Checked at every screen init, so setMenuButtonHidden affects only screens opened
            // after the call; screens of other types never get the button.
            if (screen instanceof class_433 && !MCDriftHudAPI.isMenuButtonHidden()) {
                Screens.getButtons(screen).add(
                        class_4185.method_46430(class_2561.method_43470("MCDriftHUD-Lite"),
                                button -> {
                                    if (client != null) {
                                        // The pause screen is passed as parent so the config
                                        // screen has a screen to return to.
                                        client.method_1507(new MCRiderConfigScreen(screen));
                                    }
                                })
                                .method_46434(10, 60, 100, 20)
                                .method_46431());
            }
        });

        // ─── 서버 접속/종료 시 전체 상태 초기화 ───────────────────
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Join and disconnect share the same reset, so state is cleared on entering a new
            // server even if no disconnect event was seen.
            initAllState();
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            initAllState();
        });

        // ─── 채팅(액션바 포함) 수신 → 트리거 메시지 수집 + 랩타임 감지 ──
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // A null message is let through without being collected or parsed.
            if (message == null)
                return true;
            // 채팅창 메시지만 수집 (액션바 overlay 메시지는 제외)
            if (!overlay) {
                TriggerMenuState.collect(message);
            }
            // Lap time detection sees both chat and actionbar text, trimmed to plain text.
            String plain = message.getString().trim();
            RaceStateManager.onChatLapTime(plain);
            // Always true, so no message is ever suppressed from display.
            return true;
        });

        // ─── 틱마다 RPM / 데이터 갱신 ────────────────────────────
        ClientTickEvents.END_CLIENT_TICK.register(MCRiderHUDClient::onTickEnd);

    }

    private static void initAllState() {
        RaceTimerState.initLapTime();
        RankSidebarState.clearAll();
        RankViewState.clearAll(); // rankhud 모듈
        TriggerMenuState.clearAll();
        TachometerHub.onConnectionChange();
        HudDataStore.resetRidingTracking();
        // Resetting the tick clock here means tick-based timing starts again from the connection
        // boundary.
        ClientTickClock.reset(); // tick 카운터도 접속 경계에서 리셋
        // 라이선스 상태 종료
        LicenseManager.endLicense();
        // 마스터 상태 종료
        MasterManager.endMaster();
        RaceStateManager.resetLapState();
        BossBarManager.clearBars(); // 서버 교체 시 보스바 제거
        // 탑승 마진 상태 초기화
        MountMarginState.reset();
        // Cleared so a kart ride from the previous server cannot later be read as a dismount.
        wasRidingKart = false;
    }

    // ─────────────────────────────────────────────────────────────
    // 틱마다 실행
    // ─────────────────────────────────────────────────────────────
    private static void onTickEnd(class_310 client) {
        // The clock advances first so every later step in the same tick sees the new tick count.
        ClientTickClock.onTick();
        WindowResizeScheduler.poll();
        // Attributes are scanned before HUD data is polled, so engine kind, draft and lap data are
        // current when the gauge updates.
        pollAndUpdateAttribute();
        updateHudDataAndGauge(client);
        pollAuxiliaryHudState();
        // Placed on the tick path but guarded by resolutionApplied, so its body runs only on the
        // first tick.
        applyInitialResolution(client);
        processTriggerHotKey(client);
        checkRidingState(client);

    }

    private static void pollAndUpdateAttribute() {
        KartAttributes attrs = KartAttributeScanner.getKartAttributes();
        EngineKindTracker.injectEngineReal(attrs.engineReal());
        DraftState.setDraftState(attrs.draftState());
        RaceTimerState.injectLapData(attrs.riding(), attrs.currentLap(), attrs.maxLap());
        // 탑승 중이고 랩 정보가 있으면 레이스 구간으로 본다
        RaceStateManager.pollRaceMode(attrs.riding() && (attrs.currentLap() >= 1 || attrs.maxLap() > 0));
    }

    private static void updateHudDataAndGauge(class_310 client) {
        // 상태를 먼저 갱신한 뒤 렌더러 tick 실행
        if (HudDataStore.poll(client)) {
            // 상태 전환 시 타코미터 누적 상태 초기화
            TachometerHub.resetAllState();
        }
        TachometerRendererLite.tick();
    }

    private static void pollAuxiliaryHudState() {
        BossBarManager.pollTeamState();
        LicenseManager.poll();
        MasterManager.poll();
    }

    private static void applyInitialResolution(class_310 client) {
        if (resolutionApplied)
            return;
        // Set before the window is read, so the step is not retried even if the saved resolution
        // cannot be applied.
        resolutionApplied = true; // 한 번만 실행

        originalWidth = client.method_22683().method_4480();
        originalHeight = client.method_22683().method_4507();

        // 저장된 해상도 설정이 있으면 적용
        if (HudConfigManager.hasResolutionSet()) {
            MCDriftHudAPI.restoreThenResize(
                    HudConfigManager.calcResWidth(),
                    HudConfigManager.calcResHeight());
        }
    }

    // ─────────────────────────────────────────────────────────────
    // 트리거(엔진/카트) 입력 + 닉네임 표기 토글
    // ─────────────────────────────────────────────────────────────
    private static void processTriggerHotKey(class_310 client) {
        // The while loop drains every press queued this tick; presses made with no world loaded or
        // with a screen already open are consumed and dropped, not deferred.
        while (setEngineHotKey.method_1436()) {
            if (client.field_1687 != null && client.field_1755 == null) {
                client.method_1507(new EngineSelectOverlay());
            }
        }
        while (getKartHotKey.method_1436()) {
            if (client.field_1687 != null && client.field_1755 == null) {
                client.method_1507(new KartSelectOverlay());
            }
        }
        while (textDisplayToggleKey.method_1436()) {
            if (client.field_1687 != null && client.field_1755 == null) {
                // Each press moves to the next mode and stores it, then tells the local player the
                // new mode name in a colored message.
                HudConfigManager.TextDisplayMode next = HudConfigManager.getTextDisplayMode().next();
                HudConfigManager.setTextDisplayMode(next);
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                            class_2561.method_43473()
                                    .method_10852(class_2561.method_43470("닉네임 표기: ")
                                            .method_27694(s -> s.method_10977(class_124.field_1075)))
                                    .method_10852(class_2561.method_43470(next.getDisplayName())
                                            .method_27694(s -> s.method_10977(class_124.field_1076))),
                            false);
                }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────
    // 라이딩 종료 감지 — RaceStateManager에 위임
    // ─────────────────────────────────────────────────────────────
    private static void checkRidingState(class_310 client) {
        // With no player, the previous riding flag is kept unchanged for the next tick.
        if (client.field_1724 == null) {
            return;
        }
        // 마진을 둔 탑승 판정으로 일시적인 언마운트를 흡수
        boolean isRidingNow = MountMarginState.isRidingKartWithMargin();
        // Fires only on a true-to-false transition during an active race: riding on one tick and
        // not on the next calls onDismount once, and later ticks see wasRidingKart false and do
        // not repeat it.
        if (RaceStateManager.isRaceActive() && wasRidingKart && !isRidingNow) {
            RaceStateManager.onDismount();
        }
        wasRidingKart = isRidingNow;
    }

    /**
     * 액션바 텍스트를 HUD 파서와 타코미터에 전달.
     */
    public static void updateSpeedFromActionbar(class_2561 actionBarText) {
        if (actionBarText == null) {
            return;
        }
        // The same actionbar text goes to both the HUD parser and the tachometer, parser first.
        ActionbarHUDParser.parseActionBar(actionBarText);
        TachometerRendererLite.parseActionBar(actionBarText);
    }

    /**
     * 사이드바 텍스트를 RaceTimerState 에 전달.
     */
    public static void updateTimerFromSidebar(String raw) {
        // Passed through as is; this forwarder does no null or format check of its own.
        RaceTimerState.updateTimerFromSidebar(raw);
    }
}
