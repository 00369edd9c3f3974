/*
 * Stand-in for com.ivsign's IDCReader library (the ID card decoder the fentavel SDK's IDCard
 * uses), which no package registry serves. It reads the reader's answer in the common layout of
 * second-generation ID card readers: 7 bytes of header (AA AA AA 96 69 and a 2-byte length),
 * 3 status bytes, the text length and the photo length (2 bytes each, high byte first), the text
 * (UTF-16LE: name 30 bytes, sex 2, nation 4, birthday 16, address 70, id number 36, issuer 30,
 * valid from 16, valid to 16) and the photo. The photo is written as it comes (its compressed
 * form is not unpacked here).
 */
package com.ivsign.android.IDCReader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class IDUtil {
    private static final int HEADER = 14;
    private static final String[] SEXES = {"Unknown", "Male", "Female"};

    /**
     * The card's fields from data (the reader's answer), or null when data is too short or holds
     * no text. photoPath: where to write the photo block, or null.
     */
    public static UserIDCardInfo getUserInfo(byte[] data, String photoPath) {
        if (data == null || data.length < HEADER + 256) {
            return null;
        }
        int textLen = ((data[10] & 0xFF) << 8) | (data[11] & 0xFF);
        int photoLen = ((data[12] & 0xFF) << 8) | (data[13] & 0xFF);
        if (textLen < 236 || HEADER + textLen > data.length) {
            return null;
        }
        UserIDCardInfo info = new UserIDCardInfo();
        int p = HEADER;
        info.setName(field(data, p, 30)); p += 30;
        String sex = field(data, p, 2); p += 2;
        int sexCode = sex.length() == 1 ? sex.charAt(0) - '0' : -1;
        info.setSex(sexCode == 1 || sexCode == 2 ? SEXES[sexCode] : SEXES[0]);
        info.setNation(field(data, p, 4)); p += 4;
        info.setBirthday(field(data, p, 16)); p += 16;
        info.setAddress(field(data, p, 70)); p += 70;
        info.setIdNumber(field(data, p, 36)); p += 36;
        info.setIssuer(field(data, p, 30)); p += 30;
        info.setValidFrom(field(data, p, 16)); p += 16;
        info.setValidTo(field(data, p, 16));
        if (photoPath != null && photoLen > 0 && HEADER + textLen + photoLen <= data.length) {
            try (FileOutputStream out = new FileOutputStream(photoPath)) {
                out.write(data, HEADER + textLen, photoLen);
                info.setPhotoPath(photoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    private static String field(byte[] data, int pos, int len) {
        return new String(data, pos, len, StandardCharsets.UTF_16LE).trim();
    }
}
