/*
 * Maps a fixed set of Turkish notices received from the network into the player's chosen language.
 * Each case pairs the exact Turkish sentence with its English wording and passes both to
 * PhoneSettingsStore.text, which chooses the output.
 */
package com.syvatro.newphone.client.settings;

final class PhoneNetworkTranslations {

    private PhoneNetworkTranslations() {
    }

    /**
     * The whole string must match exactly, so any change in spacing or punctuation falls through
     * to null and no translation is given here. raw must not be null, because a switch on a null
     * String throws NullPointerException.
     */
    static String translate(String raw) {
        return switch (raw) {
            case "Art\u0131k bu grubun \u00fcyesi de\u011filsin." ->
                    PhoneSettingsStore.text(raw, "You are no longer a member of this group.");
            case "En az bir ki\u015fi se\u00e7." ->
                    PhoneSettingsStore.text(raw, "Select at least one contact.");
            case "Yaln\u0131zca uygun ki\u015filerin gruba eklenebilir. Engellemeleri kontrol et." ->
                    PhoneSettingsStore.text(raw, "Only eligible contacts can join the group. Check blocked players.");
            case "Bu i\u015flemi yaln\u0131zca grup y\u00f6neticisi yapabilir." ->
                    PhoneSettingsStore.text(raw, "Only the group admin can do this.");
            case "Bu ki\u015fi eklenemiyor. Ki\u015filerini ve engellemeleri kontrol et." ->
                    PhoneSettingsStore.text(raw, "Cannot add this player. Check your contacts and blocked players.");
            case "Grup ad\u0131 1\u201340 karakter olmal\u0131." ->
                    PhoneSettingsStore.text(raw, "Group name must be 1\u201340 characters.");
            case "Grup i\u015flemi tamamlanamad\u0131." ->
                    PhoneSettingsStore.text(raw, "Could not complete the group action.");
            case "G\u00f6nderi g\u00fcncellendi." ->
                    PhoneSettingsStore.text(raw, "Post updated.");
            case "Lumi g\u00f6nderisi payla\u015f\u0131lamad\u0131." ->
                    PhoneSettingsStore.text(raw, "Could not share the Lumi post.");
            case "Foto\u011fraf verisi okunamad\u0131." ->
                    PhoneSettingsStore.text(raw, "Could not read the photo data.");
            case "Profilin dolu (50 g\u00f6nderi). Yeni payla\u015f\u0131m i\u00e7in bir g\u00f6nderiyi sil veya Ayarlar > G\u00f6nderilerim b\u00f6l\u00fcm\u00fcnden ar\u015fivle." ->
                    PhoneSettingsStore.text(raw, "Profile full (50 posts). Delete a post or archive it in Settings > My posts.");
            default -> null;
        };
    }
}
