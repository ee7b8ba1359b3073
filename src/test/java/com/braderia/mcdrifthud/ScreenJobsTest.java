/*
 * Drives the hotkeys, the server-driven engine and kart menus, the settings hub, the booster
 * colour, layout and window resolution screens, and the public API through scripted sessions.
 * Assertions read three things: frame lines, the whole printed output (chat, screen changes,
 * commands sent, window sizes, API results), and the saved config. inOrder is the main check: it
 * wants the expected lines in sequence anywhere in the output. Several tests run a second session
 * in the same directory to check what the first one saved.
 */
package com.braderia.mcdrifthud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 19-25: hotkeys, server menus, the settings screens, window resolution and the public API. */
class ScreenJobsTest {
    /**
     * Opens the pause menu, renders it, clicks the mod's button and renders the hub, which takes
     * frames 0 and 1; the newlines let it pass as one argument.
     */
    private static final String HUB = "pause\nrender\nclick MCDriftHUD-Lite\nrender";

    /**
     * Joins every argument with newlines and splits again, so multi-line constants such as HUB
     * become separate script lines.
     */
    private static Session.Result play(Path dir, String... lines) throws Exception {
        return Session.play(dir, String.join("\n", lines).split("\n"));
    }

    /**
     * Reads the config file as saved once the session has ended.
     */
    private static JsonObject config(Path dir) throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/mcdrifthud-lite-config.json"))).getAsJsonObject();
    }

    /** Each expected prefix is found in a line after the previous one's. */
    private static void inOrder(List<String> lines, String... prefixes) {
        // Each prefix is searched from the line after the previous match, so one line can satisfy
        // only one prefix; two identical prefixes need two lines.
        int at = 0;
        for (String p : prefixes) {
            while (at < lines.size() && !lines.get(at).startsWith(p)) at++;
            assertTrue(at < lines.size(), () -> "missing in order: " + p + "\n" + String.join("\n", lines));
            at++;
        }
    }

    /** The y of the text line with exactly this string. */
    private static int y(List<String> frame, String text) {
        String line = frame.stream().filter(l -> l.startsWith("text \"" + text + "\" ")).findFirst().orElseThrow();
        // A text line ends in "x,y #colour", so the second-to-last space-separated field is the
        // position even when the text has spaces; "text \"일반 엔진\" 120,40 #FFFFFFFF" gives 40.
        return Integer.parseInt(line.split(" ")[line.split(" ").length - 2].split(",")[1]);
    }

    /** The first red line of a frame: the layout screen's selection outline. */
    private static String outline(List<String> frame) {
        // "none" when no red line exists, so startsWith checks fail instead of throwing.
        return frame.stream().filter(l -> l.endsWith("#FFFF0000")).findFirst().orElse("none");
    }

    @Test
    void job19NicknameModeHotkeyCyclesSavesAndTells(@TempDir Path dir) throws Exception {
        // From the default HIDE_SELF, two presses give HIDE_ALL (remove all) then SHOW_ALL (show
        // all), each announced in chat; the second one is saved.
        Session.Result r = play(dir, "join", "tick", "key GRAVE", "tick", "key GRAVE", "tick");
        inOrder(r.out(), "chat: 닉네임 표기: 모두 제거", "chat: 닉네임 표기: 모두 표기");
        assertEquals("SHOW_ALL", config(dir).get("text_display_mode").getAsString());
    }

    @Test
    void job20EngineAndKartMenusListServerEntriesAndSendTheClickedOne(@TempDir Path dir) throws Exception {
        // F4 opens the engine overlay, which sends its trigger commands; the chat replies with
        // click_event entries fill it, clicking V1 sends that entry's command and closes it. A
        // second F4 with no reply shows the failure text after the wait, and F6 opens the kart
        // overlay.
        Session.Result r = play(dir, "join", "tick", "key F4", "tick", "render",
                "chat {\"text\":\"엔진: \",\"extra\":[{\"text\":\"[X]\",\"color\":\"green\",\"click_event\":{\"action\":\"run_command\",\"command\":\"/trigger setengine set 1\"}},"
                        + "{\"text\":\" \"},{\"text\":\"[V1]\",\"color\":\"aqua\",\"click_event\":{\"action\":\"run_command\",\"command\":\"/trigger setengine set 3\"}},"
                        + "{\"text\":\"\\n\"},{\"text\":\"[JIU]\",\"color\":\"gold\"},{\"text\":\" 선택\",\"click_event\":{\"action\":\"run_command\",\"command\":\"/trigger setengine set 7\"}}]}",
                "chat {\"text\":\"[더미 A]\",\"color\":\"red\",\"click_event\":{\"action\":\"run_command\",\"command\":\"/trigger setdummyengine set 2\"}}",
                "render", "click V1",
                "key F4", "tick", "wait 1100", "render", "key F4",
                "key F6", "tick", "key ESC");
        inOrder(r.out(), "screen: EngineSelectOverlay", "command: trigger setengine", "command: trigger setdummyengine",
                "text \"불러오는 중...\"", "text \"불러오는 중...\"",
                "command: trigger setengine set 3", "screen: none",
                "screen: EngineSelectOverlay", "text \"서버에서 메뉴를 받지 못했습니다\" ", "screen: none",
                "screen: KartSelectOverlay", "command: trigger getkart", "command: trigger settire", "screen: none");
        List<String> menu = r.frame(1);
        // A "\n" text part breaks rows, so X and V1 share a row and JIU sits on it too; the
        // section headers sit above their entries.
        assertTrue(y(menu, "일반 엔진") < y(menu, "X") && y(menu, "X") == y(menu, "V1") && y(menu, "V1") == y(menu, "JIU"));
        assertTrue(y(menu, "JIU") < y(menu, "더미 엔진") && y(menu, "더미 엔진") < y(menu, "더미 A"));
    }

    @Test
    void job21SettingsHubRowsCycleAndSaveAndLockWithTheStyle(@TempDir Path dir) throws Exception {
        // Each click cycles the row it names; the speedometer row is clicked twice, ending at
        // vanilla, then the list is scrolled.
        Session.Result r = play(dir, "join", "tick", HUB,
                "click 기타 UI 디자인: 마크라이더", "click 게이지 보간: 빠르게", "click 닉네임 표기: 나를 제외한 표기",
                "click 반투명 엔티티 숨김: 켜짐", "click 속도계 디자인: 마크라이더", "render", "click 속도계 디자인: 원작",
                "scroll -3", "render", "click 게이지 보간: 꺼짐", "key ESC", "render", "click MCDriftHUD-Lite", "render", "click 완료");
        // Frame 2: the gauge smoother cycled from 2 (fast) to off, and the row is white at y 111.
        inOrder(r.frame(2), "text \"속도계 디자인: 원작\"", "text \"기타 UI 디자인: 원작\"", "text \"게이지 보간: 꺼짐\" 106,111 #FFFFFFFF",
                "text \"닉네임 표기: 모두 제거\"", "text \"반투명 엔티티 숨김: 꺼짐\"");
        // Frame 3 is after the scroll of -3, which moves the rows up 60 px; with the vanilla
        // speedometer the smoother and booster colour rows turn gray.
        inOrder(r.frame(3), "text \"게이지 보간: 꺼짐\" 106,51 #FFA0A0A0", "text \"부스터 게이지 색상 설정\" 174,151 #FFA0A0A0");
        // ESC goes back to the pause screen and the hub button reopens the settings.
        inOrder(r.out(), "screen: MCRiderConfigScreen", "screen: class_433", "screen: MCRiderConfigScreen", "screen: class_433");
        JsonObject c = config(dir);
        // The second click on the gray smoother row left it at 0, and every cycled value was
        // saved.
        assertEquals("vanilla", c.get("design_style").getAsString());
        assertEquals("original", c.get("other_ui_design_style").getAsString());
        assertEquals(0, c.get("use_gauge_smoother").getAsInt());
        assertEquals("HIDE_ALL", c.get("text_display_mode").getAsString());
        assertFalse(c.get("hide_invisible_entities").getAsBoolean());
    }

    @Test
    void job22BoosterColourEditsLiveClampsSavesAndRevertsOnExit(@TempDir Path dir) throws Exception {
        // Opens the hub, scrolls, and opens the booster colour screen; frames 0 to 2.
        String open = HUB + "\nscroll -3\nrender\nclick 부스터 게이지 색상 설정";
        Session.Result r = play(dir, "join", "tick", open, "click 186 131", "render",
                "click 300 131", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type 300", "render",
                "click 300 157", "type abc", "click 300 105", "render", "click 저장", "render", "click 부스터 게이지 색상 설정", "render", "click 기본값", "render", "click 300 131", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type 9", "click 나가기");
        // Frame 3: the click at 186,131 set G to 128, and the swatch and RGB text follow live.
        inOrder(r.frame(3), "text \"G: 128\"", "fill 353,125 403,175 #FFFF8000", "text \"RGB(255,128,0)\"");
        // Typing 300 into the field shows 300 but the colour already uses 255.
        inOrder(r.frame(4), "text \"300\"", "text \"RGB(255,255,0)\"");
        // Once focus moves on, the field shows 255; the non-numeric B input gives 0.
        inOrder(r.frame(5), "text \"255\"", "text \"255\"", "text \"0\"", "text \"RGB(255,255,0)\"");
        // Frame 8 is after reopening and pressing the defaults button: 255,180,0.
        inOrder(r.frame(8), "text \"RGB(255,180,0)\"", "text \"#FFB400\"");
        JsonObject c = config(dir);
        // The last edit of G to 9 is dropped by the exit button, so the values saved before stay.
        assertEquals(List.of(255, 255, 0), List.of(c.get("custom_booster_color_r").getAsInt(),
                c.get("custom_booster_color_g").getAsInt(), c.get("custom_booster_color_b").getAsInt()));
    }

    @Test
    void job23LayoutDragsSizesRotatesResetsSavesAndHidesTheLiveHud(@TempDir Path dir) throws Exception {
        // Frame 0 is the race HUD, frames 1 and 2 the pause menu and hub, and frame 3 the layout
        // screen; every later drag or click is followed by a render.
        Session.Result r = play(dir, "join", "ride", "attr data-max-lap 3", "attr data-current-lap 1", "tick 2", "render",
                HUB, "click 인터페이스 배치 설정", "render",
                "drag 40 100 80 130", "render", "drag 80 130 120 160 shift", "render", "drag 120 160 100 190 ctrl", "render",
                "drag 380 30 360 50", "click 245 55", "click 261 80", "render", "click 크기와 회전 초기화", "render", "click 245 55",
                "drag 200 215 250 200", "render", "click 위치 초기화", "render", "click 117 55", "click 저장",
                "drag 95 100 60 60", "click 나가기", "render", "click 인터페이스 배치 설정", "render");
        assertTrue(Session.Result.has(r.frame(0), "text \"Steve\"") && Session.Result.has(r.frame(0), "text \"00:00.000\""));
        List<String> layout = r.frame(3);
        // The layout screen hides the live HUD and draws sample texts in its place.
        assertFalse(Session.Result.has(layout, "text \"Steve\"") || Session.Result.has(layout, "text \"00:00.000\""));
        assertTrue(Session.Result.has(layout, "text \"TestNameBox1\""));
        assertTrue(outline(layout).startsWith("fill 9,9 "));
        // Each drag moves the red outline of the selected element; the shift drag changes only x
        // and the ctrl drag only y.
        assertTrue(outline(r.frame(4)).startsWith("fill 48,38 "));
        assertTrue(outline(r.frame(5)).startsWith("fill 88,38 "));
        assertTrue(outline(r.frame(6)).startsWith("fill 88,68 "));
        inOrder(r.frame(7), "text \"사이즈: 150%\"", "text \"회전: 90°\"");
        inOrder(r.frame(8), "text \"사이즈: 100%\"", "text \"회전: 0°\"");
        // The position reset moves the outline.
        assertNotEquals(outline(r.frame(9)), outline(r.frame(10)));
        // The drag after saving is dropped by the exit button, so the reopened screen shows the
        // saved position.
        assertTrue(outline(r.last()).startsWith("fill 88,68 "));
        JsonObject c = config(dir);
        assertEquals(0.197, c.get("rank_board_offset_x").getAsDouble(), 1e-3);
        assertEquals(0.273, c.get("rank_board_offset_y").getAsDouble(), 1e-3);
        assertEquals(0.049, c.get("lap_timer_offset_x").getAsDouble(), 1e-3);
        assertEquals(0.091, c.get("lap_timer_offset_y").getAsDouble(), 1e-3);
        assertEquals(1.5, c.get("lap_timer_scale").getAsDouble());
        assertEquals(0.0, c.get("lap_timer_rotation").getAsDouble());
        assertEquals(0.5, c.get("booster_gauge_scale").getAsDouble());
        assertEquals(0.5, c.get("speedometer_offset_x").getAsDouble());
        assertEquals(0.0, c.get("speedometer_offset_y").getAsDouble());
    }

    @Test
    void job24WindowResolutionPreviewsAppliesResetsAndIsAppliedOnTheNextStart(@TempDir Path dir) throws Exception {
        Session.Result r = play(dir, "join", "tick", HUB, "scroll -3", "render", "click 창 모드 해상도 설정", "render",
                "click 230 50", "type 4", "click 230 78", "type 3", "render", "click 230 106", "type 2000", "render",
                "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type 600", "render",
                "click 적용", "tick", "window");
        // The frames check the preview line's text and colour as the ratio and height fields are
        // filled in.
        assertTrue(Session.Result.has(r.frame(3), "text \"- x -\" 198,128 #FF666666"));
        assertTrue(Session.Result.has(r.frame(4), "text \"최대 7680 x 4320 (8K)\" 156,128 #FFFF5555"));
        // At 4:3 a height of 2000 is cut to the monitor height, giving 1440 x 1080, since 1080 x 4
        // / 3 = 1440.
        assertTrue(Session.Result.has(r.frame(5), "text \"1440 x 1080 (모니터 높이에 맞춤)\" 141,128 #FFFFAA00"));
        // A height of 600 at 4:3 gives 800 x 600.
        assertTrue(Session.Result.has(r.frame(6), "text \"800 x 600\" 186,128 #FF55FFFF"));
        inOrder(r.out(), "screen: MCRiderConfigScreen", "window: 800x600 fullscreen=false");
        JsonObject c = config(dir);
        assertEquals(List.of(4f, 3f, 600f), List.of(c.get("res_ratio_x").getAsFloat(), c.get("res_ratio_y").getAsFloat(), c.get("res_h").getAsFloat()));

        // A new session in the same directory starts at 854x480 and then gets the saved 800x600;
        // the reset sets 854x480 back and saves height 0.
        r = play(dir, "tick", "window", "tick", "window", HUB, "click 창 모드 해상도 설정", "render", "click 초기화", "tick", "window");
        inOrder(r.out(), "window: 854x480", "window: 800x600", "text \"800 x 600\"", "window: 854x480 fullscreen=false");
        assertEquals(0, config(dir).get("res_h").getAsInt());
    }

    @Test
    void job25PublicApiReadsAndWritesTheConfigAndDrivesTheWindowAndMenus(@TempDir Path dir) throws Exception {
        // The API calls include out-of-range values: smoother 5 and an offset y of 2. F11 goes
        // fullscreen before setWindowedResolution, and the seven-argument call is followed by a
        // window line.
        Session.Result r = play(dir, "join", "tick",
                "api setDesignStyle original", "api getDesignStyleId", "api setOtherUiDesignStyle vanilla", "api getOtherUiDesignStyleId",
                "api setHideInvisibleEntities false", "api isHideInvisibleEntities", "api setTextDisplayMode HIDE_ALL",
                "api getTextDisplayModeName", "api setGaugeSmoother 5", "api getGaugeSmoother",
                "api setRankBoardOffset 0.25 2", "api getRankBoardOffsetX", "api getRankBoardOffsetY",
                "key F11", "tick", "api setWindowedResolution 16 9 720", "tick 2", "window",
                "api getResolutionRatioX", "api getResolutionRatioY", "api getResolutionHeight",
                "api setWindowedResolution 16 9 720 2000 4 3 600", "tick", "window", "api getResolutionHeight",
                "api setMenuButtonHidden true", "api isMenuButtonHidden", "pause", "render", "api openSettings", "key ESC");
        // Smoother 5 leaves 2 and the y offset becomes 1.0; 16:9 at height 720 gives 1280x720
        // windowed, and after the seven-argument call the height is 600.
        inOrder(r.out(), "api: getDesignStyleId = original", "api: getOtherUiDesignStyleId = vanilla",
                "api: isHideInvisibleEntities = false", "api: getTextDisplayModeName = HIDE_ALL", "api: getGaugeSmoother = 2",
                "api: getRankBoardOffsetX = 0.25", "api: getRankBoardOffsetY = 1.0",
                "window: 1280x720 fullscreen=false", "api: getResolutionRatioX = 16.0", "api: getResolutionRatioY = 9.0",
                "api: getResolutionHeight = 720", "window: 800x600 fullscreen=false", "api: getResolutionHeight = 600",
                "api: isMenuButtonHidden = true", "screen: class_433", "text \"Back to Game\"",
                "screen: MCRiderConfigScreen", "screen: class_433");
        // With the menu button hidden, the pause menu shows no mod button, yet openSettings still
        // opens the config screen.
        assertFalse(Session.Result.has(r.last(), "text \"MCDriftHUD-Lite\""));
        JsonObject c = config(dir);
        assertEquals("original", c.get("design_style").getAsString());
        assertEquals(2, c.get("use_gauge_smoother").getAsInt());
        assertEquals(1.0, c.get("rank_board_offset_y").getAsDouble());

        // A third session reads the saved original style, then resetToDefaults brings back mcrider
        // and height 0.
        r = play(dir, "api getDesignStyleId", "api resetToDefaults", "api getDesignStyleId");
        inOrder(r.out(), "api: getDesignStyleId = original", "api: getDesignStyleId = mcrider");
        c = config(dir);
        assertEquals("mcrider", c.get("design_style").getAsString());
        assertEquals(0, c.get("res_h").getAsInt());
    }
}
