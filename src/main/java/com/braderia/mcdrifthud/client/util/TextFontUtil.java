package com.braderia.mcdrifthud.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_327;

/**
 * HUD 텍스트 생성 헬퍼.
 *
 * ASCII(컬러 코드 `§` 포함)만으로 된 텍스트에는 DEFAULT_FONT 스타일을 적용하고,
 * 그 외 글자가 섞인 텍스트는 스타일 없이 그대로 만든다.
 */
@Environment(EnvType.CLIENT)
public final class TextFontUtil {

    public static final class_2960 DEFAULT_FONT = class_2960.method_60655("minecraft", "include/default");
    private static final class_2583 DEFAULT_FONT_STYLE = class_2583.field_24360.method_27704(DEFAULT_FONT);

    private TextFontUtil() {}

    private static boolean isAsciiOnly(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // '§' is above 0x7F and is allowed on purpose. Any other non-ASCII char fails the
            // check. An empty string counts as ASCII.
            if (c == '§' || c <= 0x7F) continue;
            return false;
        }
        return true;
    }

    /** 글자 구성과 관계없이 항상 DEFAULT_FONT 스타일을 적용한 Text. */
    public static class_2561 forceDefaultFont(String s) {
        return class_2561.method_43470(s).method_10862(DEFAULT_FONT_STYLE);
    }

    public static class_2561 lit(String s) {
        // Mixed text gets no font style and takes whatever font the surrounding style supplies.
        if (!isAsciiOnly(s))
            return class_2561.method_43470(s);

        return class_2561.method_43470(s).method_10862(DEFAULT_FONT_STYLE);
    }

    public static class_2583 withDefaultFont(class_2583 base) {
        return base.method_27704(DEFAULT_FONT);
    }

    /** lit()과 같은 스타일을 적용해 문자열 폭을 측정. */
    public static int getWidth(class_327 tr, String s) {
        // Measures the same Text that lit() builds, so the width matches what is drawn.
        return tr.method_27525(lit(s));
    }

    /** 이미 만들어진 Text의 폭 측정. */
    public static int getWidth(class_327 tr, class_2561 text) {
        return tr.method_27525(text);
    }
}
