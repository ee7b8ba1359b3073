package com.braderia.mcdrifthud.client.gui;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;

/**
 * 트리거 메뉴 상태.
 *
 * 클라이언트가 "trigger <종류>" 를 서버로 전송하면, 서버가 보낸 채팅 메시지에서
 * 이 종류의 클릭 명령을 가진 [항목] 들을 행 단위로 파싱해 종류별로 모아 둔다.
 */
@Environment(EnvType.CLIENT)
public final class TriggerMenuState {

    /**
     * Window after request() during which isWaiting() reports true, so the loading hint shows for
     * about one second.
     */
    private static final long LOADING_HINT_MS = 1000L;
    /**
     * Opaque gray used when a run has no color, and as the label color before any decorative
     * bracket is seen.
     */
    private static final int DEFAULT_COLOR = 0xFF888888;

    @Environment(EnvType.CLIENT)
    public enum Kind {
        /** 카트 런처. */
        KART("getkart"),
        /** 엔진 런처. */
        ENGINE("setengine"),
        /** 더미 엔진 런처. */
        DUMMY_ENGINE("setdummyengine"),
        /** 타이어 런처. */
        TIRE("settire");

        private final String trigger;

        Kind(String trigger) {
            this.trigger = trigger;
        }

        /** 이 종류의 내용을 묻기 위해 클라이언트가 보내는 명령. */
        String requestCommand() {
            return "trigger " + trigger;
        }

        /** 클릭 명령(슬래시 제거 후)이 이 종류의 항목으로 인식되려면 가져야 하는 접두사. */
        String clickPrefix() {
            // The trailing " set " means the bare request command never counts as an item. Each
            // kind's trigger word is followed by a space, so setengine items are not taken as
            // setdummyengine items.
            return "trigger " + trigger + " set ";
        }
    }

    /** 서버가 클릭 가능한 [항목] 으로 보낸 한 항목. */
    @Environment(EnvType.CLIENT)
    public record Entry(String label, String command, int color) { }

    /** [XXX] 또는 【XXX】 표시 형태 — 둘 다 인식. */
    private static final Pattern BRACKETED =
            Pattern.compile("\\[([^\\[\\]]+)]|\\u3010([^\\u3010\\u3011]+)\\u3011");

    /** 종류별 수집된 행. */
    private static final Map<Kind, List<List<Entry>>> ROWS = new EnumMap<>(Kind.class);

    /** 종류별 요청 시각 — 로딩 텍스트 표시용. */
    private static final Map<Kind, Long> REQUESTED_AT = new EnumMap<>(Kind.class);

    private TriggerMenuState() { }

    public static void clearAll() {
        ROWS.clear();
        REQUESTED_AT.clear();
    }

    /** 하나 이상의 종류 열기: 수집된 행 비우고 요청 시각 기록 후 명령 전송.
     *  플레이어와 네트워크 핸들러가 있을 때만 동작. */
    public static void request(class_310 mc, Kind... kinds) {
        // Nothing is cleared or timed unless the command can be sent, so isWaiting() stays false
        // when there is no player or handler.
        if (mc == null || mc.field_1724 == null || mc.method_1562() == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Kind kind : kinds) {
            // collect() only appends, so old rows must go before the reply arrives or they would
            // mix with the new ones.
            ROWS.remove(kind);
            REQUESTED_AT.put(kind, now);
            mc.field_1724.field_3944.method_45730(kind.requestCommand());
        }
    }

    /**
     * Returns the live list when rows exist and an immutable empty list when they do not, so
     * callers should only read it.
     */
    public static List<List<Entry>> rows(Kind kind) {
        return ROWS.getOrDefault(kind, List.of());
    }

    /** 이 종류의 로딩 안내를 표시 중인지 — 요청 후 LOADING_HINT_MS 이내. */
    public static boolean isWaiting(Kind kind) {
        Long at = REQUESTED_AT.get(kind);
        return at != null && System.currentTimeMillis() - at < LOADING_HINT_MS;
    }

    /** 메시지에서 각 종류의 항목 행을 파싱해 누적; 항목이 없는 종류는 그대로 둔다. */
    public static void collect(class_2561 message) {
        if (message == null) {
            return;
        }
        for (Kind kind : Kind.values()) {
            List<List<Entry>> parsed = parse(message, kind);
            if (!parsed.isEmpty()) {
                // Rows build up across messages, so a reply split over several chat lines stays in
                // order. One message can add rows to several kinds.
                ROWS.computeIfAbsent(kind, k -> new java.util.ArrayList<>()).addAll(parsed);
            }
        }
    }

    @Environment(EnvType.CLIENT)
    private record Run(class_2583 style, String text) { }

    /** 한 세그먼트, command 는 이 종류의 슬래시 제거된 클릭 명령이거나 null. */
    @Environment(EnvType.CLIENT)
    private record Segment(String text, int color, String command) { }

    private static List<List<Entry>> parse(class_2561 message, Kind kind) {
        List<List<Entry>> rows = new java.util.ArrayList<>();
        for (List<Segment> line : toLines(message, kind)) {
            List<Entry> row = toRow(line);
            if (!row.isEmpty()) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** 메시지를 '\n' 기준으로 줄로 나누고, 각 줄에서 같은 명령(또는 둘 다 null)을 가진
     *  연속 텍스트를 하나의 세그먼트로 합친다. */
    private static List<List<Segment>> toLines(class_2561 message, Kind kind) {
        List<Run> runs = new java.util.ArrayList<>();
        // Returning an empty Optional keeps the visit going, so every styled run is collected.
        message.method_27658((style, text) -> {
            runs.add(new Run(style, text));
            return Optional.empty();
        }, class_2583.field_24360);

        List<List<Segment>> lines = new java.util.ArrayList<>();
        List<Segment> line = new java.util.ArrayList<>();
        for (Run run : runs) {
            String command = commandOf(run.style(), kind);
            int color = colorOf(run.style());
            // The -1 limit keeps trailing empty parts. For example, "a\n\nb" gives ["a", "", "b"]
            // and "a\n" still ends the line.
            String[] parts = run.text().split("\n", -1);
            for (int i = 0; i < parts.length; i++) {
                // Every part after the first starts a new line, even an empty part, so blank lines
                // become empty lines that parse() drops.
                if (i > 0) {
                    lines.add(line);
                    line = new java.util.ArrayList<>();
                }
                if (parts[i].isEmpty()) {
                    continue;
                }
                Segment last = line.isEmpty() ? null : line.get(line.size() - 1);
                // Equal commands include both being null, so adjacent decorative runs also merge
                // into one segment.
                if (last != null && java.util.Objects.equals(last.command(), command)) {
                    // 같은 명령의 연속 텍스트는 첫 세그먼트의 색으로 합친다.
                    line.set(line.size() - 1, new Segment(last.text() + parts[i], last.color(), command));
                } else {
                    line.add(new Segment(parts[i], color, command));
                }
            }
        }
        // The last line is always added, even if it is empty.
        lines.add(line);
        return lines;
    }

    /** 줄 안의 명령 세그먼트를 항목으로 변환. 레이블은 세그먼트 자체의 괄호 텍스트,
     *  없으면 직전 장식 세그먼트의 마지막 괄호 텍스트(그 색 포함), 그다음 세그먼트 안의
     *  마지막 괄호 텍스트, 끝으로 세그먼트 텍스트 전체. */
    private static List<Entry> toRow(List<Segment> line) {
        List<Entry> row = new java.util.ArrayList<>();
        String pendingLabel = null;
        int pendingColor = DEFAULT_COLOR;
        for (Segment segment : line) {
            String text = segment.text().trim();
            if (segment.command() == null) {
                // 장식 텍스트 — 괄호 레이블이 있으면 다음 명령 항목의 후보로 기억.
                String bracketed = lastBracketed(text);
                if (bracketed != null) {
                    pendingLabel = bracketed;
                    pendingColor = segment.color();
                }
                continue;
            }
            // Label order is: own brackets, then the pending decorative label, then the last
            // bracket inside the segment, then the whole text.
            String label = unwrap(text);
            int color = segment.color();
            if (label == null && pendingLabel != null) {
                // 괄호로 감싸지지 않은 클릭 항목 — 직전 장식의 레이블과 색을 사용.
                label = pendingLabel;
                color = pendingColor;
            }
            if (label == null) {
                label = lastBracketed(text);
            }
            if (label == null) {
                label = text;
            }
            // "[ ]" unwraps to an empty label and is dropped rather than falling back to other
            // labels.
            if (!label.isEmpty()) {
                row.add(new Entry(label, segment.command(), color));
            }
            // A pending label serves at most one command segment, even when that segment used its
            // own brackets.
            pendingLabel = null;
        }
        return row;
    }

    /** 스타일의 클릭 명령(실행 또는 제안) 중 이 종류의 접두사로 시작하는 것, 없으면 null. */
    private static String commandOf(class_2583 style, Kind kind) {
        // Only run and suggest click actions give a command. Other actions, or no click event,
        // give null.
        String command = switch (style.method_10970()) {
            case class_2558.class_10609 run -> run.comp_3506();
            case class_2558.class_10610 suggest -> suggest.comp_3507();
            case null, default -> null;
        };
        if (command == null) {
            return null;
        }
        command = stripSlash(command);
        // Commands of other kinds become null here, so for this kind they merge with decorative
        // text.
        return command.startsWith(kind.clickPrefix()) ? command : null;
    }

    /**
     * 명령 리터럴의 선행 / 제거 — 클릭/접두사 비교용 정규화.
     */
    public static String stripSlash(String command) {
        // Only one leading slash is removed.
        return command.startsWith("/") ? command.substring(1) : command;
    }

    /**
     * Forces full alpha on the style's RGB color. For example, 0x55FF55 becomes 0xFF55FF55.
     */
    private static int colorOf(class_2583 style) {
        // 색이 있으면 불투명 ARGB 로, 없으면 기본 회색.
        return style.method_10973() != null ? (0xFF000000 | style.method_10973().method_27716()) : DEFAULT_COLOR;
    }

    private static String unwrap(String s) {
        // The text needs at least both bracket characters. "[]" gives an empty string, not null.
        if (s.length() < 2) {
            return null;
        }
        boolean wrapped = (s.startsWith("[") && s.endsWith("]"))
                || (s.startsWith("【") && s.endsWith("】"));
        return wrapped ? s.substring(1, s.length() - 1).trim() : null;
    }

    /**
     * The last match wins. For example, "[A] x [B]" gives "B". Nested brackets are not matched.
     */
    private static String lastBracketed(String s) {
        Matcher matcher = BRACKETED.matcher(s);
        String found = null;
        while (matcher.find()) {
            // Group 1 holds [ ] content and group 2 holds 【 】 content. Only one is set per match.
            found = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
        }
        return found != null ? found.trim() : null;
    }
}
