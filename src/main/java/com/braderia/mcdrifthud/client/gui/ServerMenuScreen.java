/*
 * An abstract client screen shows menu entries as colored buttons inside one centered panel and
 * sends an entry's command when its button is left-clicked. Subclasses supply the key binding, the
 * kinds to request, the sections, the panel title and the hint; on the first init the screen asks
 * TriggerMenuState for those kinds once. buildLayout runs again on each render and each click, so
 * the drawn buttons follow the current sections() and click hit-testing uses the same geometry
 * that was drawn. The subclass key, its mouse binding or a sent command closes the screen to the
 * game.
 */
package com.braderia.mcdrifthud.client.gui;

import com.braderia.mcdrifthud.client.util.TextFontUtil;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Base for the server menu screens.
 *
 * <p>On first init the screen asks {@link TriggerMenuState} for the kinds it shows. Until
 * a section has entries its body shows a status line (loading or not received).
 *
 * <p>The layout is one centered panel: each section's groups are packed onto rows of
 * balanced width, and every section shows its own title.
 *
 * <p>Item click → command; toggle key (keyboard or mouse) or Esc → back to the game.
 */
@Environment(EnvType.CLIENT)
public abstract class ServerMenuScreen extends class_437 {
    /**
     * Full button height; buildLayout shrinks it, but not below BUTTON_MIN_HEIGHT, when the
     * content is too tall for the screen.
     */
    private static final int BUTTON_HEIGHT = 24;
    private static final int BUTTON_MIN_HEIGHT = 10;
    /**
     * Gap between buttons inside one group.
     */
    private static final int BUTTON_SPACING = 4;
    private static final int BUTTON_MIN_W = 45;
    private static final int BUTTON_PAD_X = 12;
    /** Gap between adjacent groups in a row. */
    private static final int GROUP_GAP = 12;
    /** Vertical gap between button rows. */
    private static final int ROW_SPACING = 8;
    /**
     * Vertical gap between consecutive sections.
     */
    private static final int SECTION_GAP = 12;
    /**
     * Height reserved for each section's title line.
     */
    private static final int DIVIDER_H = 18;
    /**
     * Space above the first section, where the panel title is drawn.
     */
    private static final int TITLE_H = 30;
    /**
     * Horizontal padding on each side of the content, also added below the hint.
     */
    private static final int PADDING = 20;
    private static final int PANEL_MIN_W = 220;
    /**
     * Smallest distance kept between the panel and the screen's top.
     */
    private static final int SCREEN_MARGIN = 2;
    /**
     * Height reserved for the hint when computing the fixed part of the panel.
     */
    private static final int HINT_BLOCK_H = 18;
    /** Row pack target width; widened to the widest single group if needed. */
    private static final int MAX_ROW_W = 320;

    /** One section: the title line, its kind, and its groups (empty → status line). */
    protected record Section(String title, TriggerMenuState.Kind kind,
                             List<List<TriggerMenuState.Entry>> rows) {
    }

    /**
     * Screen position and width of one entry's button; its height comes from Layout.buttonH.
     */
    private record Button(TriggerMenuState.Entry entry, int x, int y, int w) {
    }

    /**
     * Top of a 1 px separator drawn between two groups in a row.
     */
    private record GroupDivider(int x, int y) {
    }

    private record Line(String text, int y) {
    }

    /**
     * Every y here is absolute, already shifted by top; buttonH is the possibly shrunk button
     * height.
     */
    private record Layout(List<Button> buttons, List<GroupDivider> groupDividers,
                          List<Line> sectionTitles, List<Line> statuses,
                          int left, int top, int width, int height, int hintY, int buttonH) {
    }

    /**
     * Keeps a re-init, such as after a resize, from sending the request again.
     */
    private boolean requested;

    protected ServerMenuScreen(String title) {
        super(class_2561.method_43470(title));
    }

    protected abstract class_304 keyBinding();

    /** Kinds to ask when the screen opens. */
    protected abstract TriggerMenuState.Kind[] requestKinds();

    /** Sections to show, in order, each with its groups (empty shows a status line). */
    protected abstract List<Section> sections();

    /** Small title shown at the top of the panel. */
    protected abstract String panelTitle();

    /** Instruction line shown at the bottom of the panel. */
    protected abstract String hint();

    @Override
    protected void method_25426() {
        super.method_25426();
        if (!requested) {
            requested = true;
            TriggerMenuState.request(field_22787, requestKinds());
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        class_304 key = keyBinding();
        // A press of the subclass's binding closes the screen and is reported handled; other keys,
        // Esc included, go to the default handling.
        if (key != null && key.method_1417(keyCode, scanCode)) {
            key.method_1436();
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /** Width of one button: label + horizontal padding, not narrower than the minimum. */
    private int buttonWidth(TriggerMenuState.Entry entry) {
        // A 30 px label gives max(45, 42) = 45; a 60 px label gives 72.
        return Math.max(BUTTON_MIN_W, TextFontUtil.getWidth(field_22793, entry.label()) + BUTTON_PAD_X);
    }

    /** Width of one group (its buttons side by side, spaced). */
    private int groupWidth(List<TriggerMenuState.Entry> group) {
        int w = 0;
        for (TriggerMenuState.Entry e : group) {
            w += buttonWidth(e) + BUTTON_SPACING;
        }
        // Drops the trailing spacing added after the last button; an empty group gives 0.
        return Math.max(0, w - BUTTON_SPACING);
    }

    /**
     * Groups packed onto rows: consecutive groups share a row while it stays within the
     * target width, otherwise a new row opens. Empty groups are skipped; order is kept.
     */
    private List<List<List<TriggerMenuState.Entry>>> packRows(
            List<List<TriggerMenuState.Entry>> groups) {
        // The target is widened to the widest single group, so a group that is wider than 320 px
        // still gets a row of its own instead of failing to fit.
        int maxW = MAX_ROW_W;
        for (List<TriggerMenuState.Entry> g : groups) {
            maxW = Math.max(maxW, groupWidth(g));
        }
        List<List<List<TriggerMenuState.Entry>>> rows = new ArrayList<>();
        List<List<TriggerMenuState.Entry>> row = new ArrayList<>();
        int rowW = 0;
        // Groups of 100, 150 and 80 px give 100, then 100 + 12 + 150 = 262 on the same row, then
        // 262 + 12 + 80 = 354 > 320, so the 80 px group starts a second row.
        for (List<TriggerMenuState.Entry> g : groups) {
            if (g.isEmpty()) {
                continue;
            }
            int gw = groupWidth(g);
            if (row.isEmpty()) {
                row.add(g);
                rowW = gw;
            } else if (rowW + GROUP_GAP + gw <= maxW) {
                row.add(g);
                rowW += GROUP_GAP + gw;
            } else {
                rows.add(row);
                row = new ArrayList<>();
                row.add(g);
                rowW = gw;
            }
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        return rows;
    }

    /**
     * Same sum packRows tracks as rowW: group widths plus GROUP_GAP between them.
     */
    private int packedRowWidth(List<List<TriggerMenuState.Entry>> row) {
        int w = 0;
        for (List<TriggerMenuState.Entry> g : row) {
            w += groupWidth(g) + GROUP_GAP;
        }
        return Math.max(0, w - GROUP_GAP);
    }

    /**
     * No kind means the section has nothing to ask for; otherwise the text depends on whether the
     * request for that kind is still pending.
     */
    private String statusText(Section section) {
        if (section.kind() == null) {
            return "§7항목이 없습니다";
        }
        return TriggerMenuState.isWaiting(section.kind()) ? "§7불러오는 중..." : "§c서버에서 메뉴를 받지 못했습니다";
    }

    private Layout buildLayout() {
        List<Section> sections = sections();
        int cx = field_22789 / 2;

        // Pack each section's groups once; count the rendered rows for shrink-to-fit.
        List<List<List<List<TriggerMenuState.Entry>>>> packed = new ArrayList<>();
        int totalRows = 0;
        int totalGaps = 0;
        for (Section s : sections) {
            List<List<List<TriggerMenuState.Entry>>> sp = s.rows().isEmpty()
                    ? List.of() : packRows(s.rows());
            packed.add(sp);
            // A section with no groups still takes one row for its status line, and adds no row
            // gaps.
            totalRows += sp.isEmpty() ? 1 : sp.size();
            totalGaps += Math.max(0, sp.size() - 1);
        }

        int btnH = BUTTON_HEIGHT;
        int rowSpacing = ROW_SPACING;
        // Height that does not scale: panel title, one title line per section, section gaps, the
        // hint block and the 10 px hint offset.
        int fixed = TITLE_H + sections.size() * DIVIDER_H + Math.max(0, sections.size() - 1) * SECTION_GAP
                + HINT_BLOCK_H + 10;
        int varH = totalRows * BUTTON_HEIGHT + totalGaps * ROW_SPACING;
        int availH = field_22790 - SCREEN_MARGIN * 2;
        // With availH 300, fixed 150 and varH 200, s = 0.75 gives btnH 18 and rowSpacing 6; when
        // fixed alone exceeds availH, s is 0, so btnH hits the 10 px floor and rows touch.
        if (varH > 0 && fixed + varH > availH) {
            float s = Math.max(0f, (float) (availH - fixed) / varH);
            btnH = Math.max(BUTTON_MIN_HEIGHT, Math.round(BUTTON_HEIGHT * s));
            rowSpacing = Math.max(0, Math.round(ROW_SPACING * s));
        }

        List<Button> slots = new ArrayList<>();
        List<GroupDivider> groupDividers = new ArrayList<>();
        List<Line> sectionTitles = new ArrayList<>();
        List<Line> placeholders = new ArrayList<>();
        // Content starts at PANEL_MIN_W less padding (180 px) and only widens.
        int contentWidth = PANEL_MIN_W - PADDING * 2;
        // Vertical offset that centers 8 px text in a button: 8 for a 24 px button.
        int textPad = Math.max(0, (btnH - 8) / 2);

        // y is relative to the panel top until the shift below; x is already absolute because rows
        // are centered on cx.
        int y = TITLE_H;
        for (int i = 0; i < sections.size(); i++) {
            Section s = sections.get(i);
            contentWidth = Math.max(contentWidth, TextFontUtil.getWidth(field_22793, s.title()) + PADDING * 2);
            sectionTitles.add(new Line(s.title(), y));
            y += DIVIDER_H;

            List<List<List<TriggerMenuState.Entry>>> rows = packed.get(i);
            if (rows.isEmpty()) {
                String line = statusText(s);
                contentWidth = Math.max(contentWidth, TextFontUtil.getWidth(field_22793, line));
                placeholders.add(new Line(line, y + textPad));
                y += btnH;
            } else {
                for (int rIdx = 0; rIdx < rows.size(); rIdx++) {
                    List<List<TriggerMenuState.Entry>> row = rows.get(rIdx);
                    int rowW = packedRowWidth(row);
                    contentWidth = Math.max(contentWidth, rowW);
                    int x = cx - rowW / 2;
                    for (int g = 0; g < row.size(); g++) {
                        if (g > 0) {
                            // After a group x sits GROUP_GAP past its last button's right edge, so
                            // x - 6 is the middle of the 12 px gap.
                            groupDividers.add(new GroupDivider(x - GROUP_GAP / 2, y));
                        }
                        for (TriggerMenuState.Entry e : row.get(g)) {
                            int bw = buttonWidth(e);
                            slots.add(new Button(e, x, y, bw));
                            x += bw + BUTTON_SPACING;
                        }
                        // Trailing button spacing plus this makes up the group gap.
                        x += GROUP_GAP - BUTTON_SPACING;
                    }
                    y += btnH;
                    if (rIdx < rows.size() - 1) {
                        y += rowSpacing;
                    }
                }
            }
            if (i < sections.size() - 1) {
                y += SECTION_GAP;
            }
        }

        // The hint sits 10 px below the last row or status line.
        int hintY = y + 10;
        int panelW = contentWidth + PADDING * 2;
        // Covers the 8 px hint text plus PADDING less 10 below it.
        int panelH = (hintY + 8) + PADDING - 10;
        int left = cx - panelW / 2;
        // Clamped so a panel taller than the screen starts at the top margin instead of above the
        // screen.
        int top = Math.max(SCREEN_MARGIN, field_22790 / 2 - panelH / 2);

        // Shift content into the centered panel.
        List<Button> shifted = new ArrayList<>(slots.size());
        for (Button b : slots) {
            shifted.add(new Button(b.entry(), b.x(), b.y() + top, b.w()));
        }
        List<GroupDivider> shiftedDividers = new ArrayList<>(groupDividers.size());
        for (GroupDivider d : groupDividers) {
            shiftedDividers.add(new GroupDivider(d.x(), d.y() + top));
        }
        return new Layout(shifted, shiftedDividers, shiftLines(sectionTitles, top),
                shiftLines(placeholders, top), left, top, panelW, panelH, hintY + top, btnH);
    }

    private static List<Line> shiftLines(List<Line> lines, int dy) {
        List<Line> out = new ArrayList<>(lines.size());
        for (Line l : lines) {
            out.add(new Line(l.text(), l.y() + dy));
        }
        return out;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Dims the whole screen behind the panel.
        context.method_25294(0, 0, field_22789, field_22790, 0x80000000);

        Layout layout = buildLayout();
        int cx = field_22789 / 2;

        context.method_25294(layout.left(), layout.top(),
                layout.left() + layout.width(), layout.top() + layout.height(), 0xE0202020);
        drawBorder(context, layout.left(), layout.top(), layout.width(), layout.height(), 0xFF555555);

        context.method_27534(field_22793, TextFontUtil.lit(panelTitle()),
                cx, layout.top() + 10, 0xFFFFFF);

        for (Line title : layout.sectionTitles()) {
            drawSectionDivider(context, cx, title.y(), layout.width() - PADDING * 2, title.text());
        }
        // Group separators within a row.
        for (GroupDivider d : layout.groupDividers()) {
            // Each separator is a 1 px vertical line as tall as a button.
            context.method_25294(d.x(), d.y(), d.x() + 1, d.y() + layout.buttonH(), 0xFF888888);
        }
        for (Button b : layout.buttons()) {
            renderButton(context, b, layout.buttonH(), isOver(mouseX, mouseY, b, layout.buttonH()));
        }
        for (Line p : layout.statuses()) {
            context.method_27534(field_22793, TextFontUtil.lit(p.text()), cx, p.y(), 0xAAAAAA);
        }

        context.method_27534(field_22793, TextFontUtil.lit(hint()), cx,
                layout.hintY(), 0x888888);
    }

    private void renderButton(class_332 context, Button slot, int btnH, boolean hovered) {
        // At rest the fill is the darkened entry color with an entry-colored border; hovering
        // shows the full color with a white border.
        int color = slot.entry().color();
        context.method_25294(slot.x(), slot.y(), slot.x() + slot.w(), slot.y() + btnH,
                hovered ? color : darkenColor(color));
        drawBorder(context, slot.x(), slot.y(), slot.w(), btnH, hovered ? 0xFFFFFFFF : color);
        context.method_27534(field_22793, TextFontUtil.lit(slot.entry().label()),
                slot.x() + slot.w() / 2, slot.y() + Math.max(0, (btnH - 8) / 2),
                hovered ? 0xFFFFFF : 0xDDDDDD);
    }

    private void drawSectionDivider(class_332 context, int cx, int y, int totalWidth, String title) {
        int textW = TextFontUtil.getWidth(field_22793, title);
        int ly = y + 4;
        // The lines on either side stop 10 px short of the centered title text.
        context.method_25294(cx - totalWidth / 2, ly, cx - textW / 2 - 10, ly + 1, 0xFF666666);
        context.method_27534(field_22793, TextFontUtil.lit("§7" + title), cx, y, 0xAAAAAA);
        context.method_25294(cx + textW / 2 + 10, ly, cx + totalWidth / 2, ly + 1, 0xFF666666);
    }

    private void drawBorder(class_332 context, int x, int y, int w, int h, int color) {
        context.method_25294(x, y, x + w, y + 1, color);
        context.method_25294(x, y + h - 1, x + w, y + h, color);
        context.method_25294(x, y, x + 1, y + h, color);
        context.method_25294(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Keeps alpha and scales each RGB channel by 0.4, truncating: 0xFF3366CC gives r 51 → 20, g
     * 102 → 40, b 204 → 81, i.e. 0xFF142851.
     */
    private int darkenColor(int color) {
        int a = (color >> 24) & 0xFF;
        int r = (int) (((color >> 16) & 0xFF) * 0.4f);
        int g = (int) (((color >> 8) & 0xFF) * 0.4f);
        int b = (int) ((color & 0xFF) * 0.4f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Bounds are half-open, so a point on a button's right or bottom edge is outside it.
     */
    private boolean isOver(double mouseX, double mouseY, Button slot, int btnH) {
        return mouseX >= slot.x() && mouseX < slot.x() + slot.w()
                && mouseY >= slot.y() && mouseY < slot.y() + btnH;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button triggers entries, using a freshly built layout that matches what
        // was last drawn.
        if (button == 0) {
            Layout layout = buildLayout();
            for (Button slot : layout.buttons()) {
                if (isOver(mouseX, mouseY, slot, layout.buttonH())) {
                    execute(slot.entry().command());
                    return true;
                }
            }
        }
        // Any mouse button, a left click that missed every entry included, closes the screen if it
        // matches the subclass's binding.
        class_304 key = keyBinding();
        if (key != null && key.method_1433(button)) {
            key.method_1436();
            method_25419();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private void execute(String command) {
        class_310 client = class_310.method_1551();
        // Needs a client, a player and a network connection; if any is missing nothing is sent and
        // the screen stays open.
        if (client != null && client.field_1724 != null && client.method_1562() != null) {
            // The command is sent after TriggerMenuState.stripSlash, then the screen closes.
            client.field_1724.field_3944.method_45730(TriggerMenuState.stripSlash(command));
            method_25419();
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return true;
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(null);
        }
    }
}
