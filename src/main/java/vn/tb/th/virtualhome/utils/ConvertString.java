package vn.tb.th.virtualhome.utils;

import java.text.Normalizer;

/**
 * Makes app labels searchable without Vietnamese diacritics.
 */
public class ConvertString {

    /**
     * Drops the diacritics (đ becomes d) and lower-cases, e.g. "Điện Thoại" gives "dien thoai".
     */
    public String ConvertStringImp(String text) {
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replace('đ', 'd').replace('Đ', 'D').toLowerCase();
    }
}
