/*
 * Runs a phone-style screen that either creates a new group or shows and edits an existing one,
 * all backed by the group data held in PhoneGroupClient. Drawing, clicks, scrolling and typing all
 * re-read the group on every call and switch between three list modes: contact picking while
 * creating, the member list, and the add-member list. Owner-only actions (rename, photo, add,
 * remove) and leave are sent through PhoneGroupClient.action. After a create request is sent, each
 * tick checks whether the group has arrived and, if so, swaps this screen for the group's thread
 * screen.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneGroupClient;
import com.syvatro.newphone.client.gui.PhonePlayerHeadRenderer;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.network.PhoneStateData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** ZPhone create and details flows share this compact group manager. */
public final class PhoneGroupDetailsScreen extends AbstractZPhoneScreen {
    /**
     * Group key used for every lookup and action; in create mode a fresh random UUID string, so
     * the server-side group and the later tick check share one id.
     */
    private final String id;
    private final boolean create;
    private final StringBuilder name = new StringBuilder();
    /**
     * Text editor bound to the name buffer, capped at 40 characters; typing edits name in place,
     * so save() reads the builder directly.
     */
    private final PhoneChatComposer editor = new PhoneChatComposer(name, 40);
    /**
     * UUIDs of contacts ticked while creating; insertion order is kept and is what GROUP_CREATE
     * receives.
     */
    private final LinkedHashSet<String> selected = new LinkedHashSet<>();
    private boolean focused;
    private boolean adding;
    /**
     * Blank when no confirmation dialog is open; otherwise "LEAVE" or the UUID of the member
     * pending removal.
     */
    private String confirm = "";
    private String error = "";
    private int offset;
    /**
     * Time in milliseconds of the last create request, 0 before any; drives the "Creating…"
     * notice, the resubmit throttle and the tick hand-off.
     */
    private long submittedAt;

    public PhoneGroupDetailsScreen() { this("", true); }
    public PhoneGroupDetailsScreen(String id) { this(id, false); }

    private PhoneGroupDetailsScreen(String id, boolean create) {
        super(Component.m_237113_(PhoneSettingsStore.text("Grup bilgisi", "Group info")));
        this.create = create;
        this.id = create ? UUID.randomUUID().toString() : id;
        PhoneStateData.GroupEntry group = PhoneGroupClient.group(id);
        if (group != null) name.append(group.name);
    }

    /**
     * Ownership is true for the whole create flow; otherwise the group's owner must equal the
     * local player's UUID, and a missing group yields false.
     */
    private boolean owner() {
        PhoneStateData.GroupEntry g = PhoneGroupClient.group(id);
        return create || g != null && g.owner.equals(PhoneClientData.selfUuid());
    }

    /**
     * Only the plain member view shows members; create and add modes list sorted contacts minus
     * anyone already in the group, so an existing member cannot be added twice.
     */
    private List<PhoneStateData.PlayerEntry> rows() {
        PhoneStateData.GroupEntry group = PhoneGroupClient.group(id);
        if (!create && !adding) return group == null ? List.of() : group.members;
        ArrayList<PhoneStateData.PlayerEntry> list = new ArrayList<>(PhoneClientData.sortedContacts());
        if (group != null) list.removeIf(p -> group.members.stream().anyMatch(m -> m.uuid.equals(p.uuid)));
        return list;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The group showing up in client data after a submit means the create succeeded, so the
        // screen is replaced rather than stacked.
        if (create && submittedAt > 0L && PhoneGroupClient.group(id) != null) {
            PhoneNavigationState.replaceCurrent(f_96541_, new PhoneGroupThreadScreen(id));
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        drawRoundedRect(g, x(3), y(40), x(297), y(606), size(22), 0xFF09090B);
        drawStatusBar(g);
        PhoneStateData.GroupEntry group = PhoneGroupClient.group(id); boolean manager = owner();
        PhoneGroupVisuals.text(this, g, "‹", 18, 58, 23, 24, 0xFF0A84FF);
        PhoneGroupVisuals.center(this, g, create ? PhoneSettingsStore.text("Yeni grup", "New group") : PhoneSettingsStore.text("Grup bilgisi", "Group info"), 66, 12, 0xFFF5F5F7);
        if (manager && !adding) PhoneGroupVisuals.text(this, g, create ? PhoneSettingsStore.text("Oluştur", "Create") : PhoneSettingsStore.text("Kaydet", "Save"), 239, 69, 8, 48, 0xFF0A84FF);
        // A non-create screen whose group has vanished shows only the "no longer a member" text;
        // the rest of the layout needs group to be non-null.
        if (!create && group == null) { PhoneGroupVisuals.center(this, g, PhoneSettingsStore.text("Artık bu grupta değilsin", "You are no longer a member"), 268, 10, 0xFF98989F); drawHomeIndicator(g); drawFrame(g); return; }

        PhoneGroupVisuals.avatar(this, g, group, 150, 148, 76);
        PhoneGroupVisuals.center(this, g, create ? PhoneSettingsStore.text("Bir isim, birlikte bir sohbet.", "A name. A shared conversation.") :
            manager ? PhoneSettingsStore.text("Fotoğrafı değiştir", "Change photo") : group.members.size() + PhoneSettingsStore.text(" kişi", " members"), 195, 8, manager && !create ? 0xFF0A84FF : 0xFF98989F);
        editor.layout(this, 22, 268, 256, size(11)); if (manager) editor.render(g, focused, PhoneSettingsStore.text("Grup adı", "Group name"), 0xFF1C1C20); else PhoneGroupVisuals.center(this, g, group.name, 237, 14, 0xFFF5F5F7);
        String title = create ? PhoneSettingsStore.text("KİŞİLER", "CONTACTS") : adding ? PhoneSettingsStore.text("KİŞİ EKLE", "ADD MEMBER") : PhoneSettingsStore.text("ÜYELER", "MEMBERS");
        PhoneGroupVisuals.text(this, g, title, 25, 291, 7, 160, 0xFF98989F);
        if (create) PhoneGroupVisuals.text(this, g, selected.size() + PhoneSettingsStore.text(" seçildi", " selected"), 211, 291, 7, 65, 0xFF0A84FF);
        else if (manager) PhoneGroupVisuals.text(this, g, adding ? PhoneSettingsStore.text("Bitti", "Done") : PhoneSettingsStore.text("+ Ekle", "+ Add"), 232, 289, 9, 48, 0xFF0A84FF);

        // Clamp the scroll offset so the last page stays full, e.g. 6 rows allow offsets 0..2 and
        // 3 rows force 0; this also repairs the offset after the list shrinks.
        List<PhoneStateData.PlayerEntry> list = rows(); offset = Math.max(0, Math.min(offset, Math.max(0, list.size() - 4)));
        drawRoundedRect(g, x(18), y(313), x(282), y(517), size(17), 0xFF1C1C20);
        if (list.isEmpty()) PhoneGroupVisuals.center(this, g, PhoneSettingsStore.text("Eklenecek kişi yok", "No contacts to add"), 380, 10, 0xFF98989F);
        if (list.isEmpty()) PhoneGroupVisuals.center(this, g, PhoneSettingsStore.text("Kişilerini Mesajlar > İstekler'den ekle.", "Add contacts in Messages > Requests."), 403, 7, 0xFF98989F);
        // Draws at most four rows, 50 units apart from 317; with 6 rows and offset 2 it shows rows
        // 2 to 5.
        for (int i = 0; i < Math.min(4, list.size() - offset); i++) {
            PhoneStateData.PlayerEntry person = list.get(offset + i); int t = 317 + i * 50;
            PhonePlayerHeadRenderer.draw(g, person.uuid, x(29), y(t + 10), size(29));
            PhoneGroupVisuals.text(this, g, person.name, 70, t + 12, 10, 160, 0xFFF5F5F7);
            String subtitle = person.uuid.equals(PhoneClientData.selfUuid()) ? PhoneSettingsStore.text("Sen", "You") : group != null && person.uuid.equals(group.owner) ? PhoneSettingsStore.text("Yönetici", "Admin") : "";
            // When the row is both the local player and the owner, the single-role label picked
            // above is replaced by the combined one.
            if (person.uuid.equals(group == null ? "" : group.owner) && person.uuid.equals(PhoneClientData.selfUuid())) subtitle = PhoneSettingsStore.text("Sen · Yönetici", "You · Admin");
            PhoneGroupVisuals.text(this, g, subtitle, 70, t + 29, 7, 154, 0xFF98989F);
            // The trailing control depends on mode: a selection circle while creating, "+" while
            // adding, and "−" only for the owner on rows other than themself.
            if (create) { fillCircle(g, x(260), y(t + 25), size(10), selected.contains(person.uuid) ? 0xFF0A84FF : 0xFF3A3A42); if (selected.contains(person.uuid)) PhoneGroupVisuals.text(this, g, "✓", 254, t + 20, 9, 15, 0xFFF5F5F7); }
            else if (adding) PhoneGroupVisuals.text(this, g, "+", 253, t + 15, 17, 23, 0xFF0A84FF);
            else if (manager && !person.uuid.equals(PhoneClientData.selfUuid())) PhoneGroupVisuals.text(this, g, "−", 253, t + 15, 17, 23, 0xFFFF6961);
            if (i < 3) g.m_280509_(x(70), y(t + 49), x(270), y(t + 50), 0xFF303037);
        }
        if (create) PhoneGroupVisuals.center(this, g, PhoneSettingsStore.text("Sadece seçtiğin kişiler eklenir.", "Only selected contacts will be added."), 538, 8, 0xFF98989F);
        else PhoneGroupVisuals.center(this, g, PhoneSettingsStore.text("Gruptan ayrıl", "Leave group"), 545, 11, 0xFFFF6961);
        String notice = error.isBlank() ? PhoneClientData.notice() : error;
        // For 1.5 seconds after a submit the notice slot shows "Creating…" instead of any error or
        // client notice.
        if (submittedAt > 0L && System.currentTimeMillis() - submittedAt < 1500L) notice = PhoneSettingsStore.text("Oluşturuluyor…", "Creating…");
        PhoneGroupVisuals.center(this, g, notice, 575, 7, 0xFFFFA39D);
        if (!confirm.isBlank()) { beginOverlayLayer(g); drawRoundedRect(g, x(18), y(355), x(282), y(566), size(23), 0xFF2C2C33); finishOverlayBackground(g); PhoneGroupVisuals.center(this, g, confirm.equals("LEAVE") ? PhoneSettingsStore.text("Gruptan ayrılsın mı?", "Leave this group?") : PhoneSettingsStore.text("Üye çıkarılsın mı?", "Remove this member?"), 380, 13, 0xFFF5F5F7); PhoneGroupVisuals.center(this, g, PhoneSettingsStore.text("Grup geçmişine erişim sona erer.", "Access to group history will end."), 410, 8, 0xFF98989F); if (confirm.equals("LEAVE") && manager) PhoneGroupVisuals.center(this, g, PhoneSettingsStore.text("Yönetim sıradaki üyeye geçer.", "The next member becomes admin."), 431, 8, 0xFF98989F); PhoneGroupVisuals.center(this, g, PhoneSettingsStore.text("Evet, devam et", "Yes, continue"), 471, 12, 0xFFFF6961); PhoneGroupVisuals.center(this, g, PhoneSettingsStore.text("Vazgeç", "Cancel"), 529, 12, 0xFF0A84FF); }
        drawHomeIndicator(g); drawFrame(g);
    }

    private void save() {
        // A name is rejected if blank or if it holds any ISO control character; the accepted name
        // is trimmed before sending.
        error = ""; if (name.toString().isBlank() || name.chars().anyMatch(Character::isISOControl)) { error = PhoneSettingsStore.text("Geçerli bir grup adı yaz.", "Enter a valid group name."); return; }
        // Resubmits within 1500 ms of the last create are silently dropped; the first press passes
        // because submittedAt starts at 0.
        if (create) { if (selected.isEmpty()) { error = PhoneSettingsStore.text("En az bir kişi seç.", "Select at least one contact."); return; } if (System.currentTimeMillis() - submittedAt < 1500L) return; PhoneGroupClient.action("GROUP_CREATE", id, name.toString().trim(), "", selected); submittedAt = System.currentTimeMillis(); }
        else PhoneGroupClient.action("GROUP_RENAME", id, name.toString().trim(), "", List.of()); focused = false;
    }

    @Override public boolean m_6375_(double mx, double my, int button) {
        // While a confirmation is open every left click is consumed: only the 454–504 band
        // confirms, and any click clears confirm. Leaving also navigates to the messages screen,
        // while removal passes the stored UUID as the target.
        if (button != 0) return super.m_6375_(mx, my, button); if (!confirm.isBlank()) { if (inside(mx, my, 18, 454, 282, 504)) { if (confirm.equals("LEAVE")) { PhoneGroupClient.action("GROUP_LEAVE", id, "", "", List.of()); PhoneNavigationState.replaceCurrent(f_96541_, new ZPhoneMessagesScreen()); } else PhoneGroupClient.action("GROUP_REMOVE", id, "", confirm, List.of()); } confirm = ""; return true; }
        // The back arrow first exits add mode and resets scrolling, and only navigates away when
        // not adding.
        if (inside(mx, my, 8, 48, 45, 102)) { if (adding) { adding = false; offset = 0; } else PhoneNavigationState.backOrHome(f_96541_); return true; }
        // Once the group is gone, nothing but the back arrow reacts.
        if (!create && PhoneGroupClient.group(id) == null) return super.m_6375_(mx, my, button);
        if (owner() && !adding && inside(mx, my, 233, 51, 292, 97)) { save(); return true; }
        if (owner() && !create && inside(mx, my, 108, 107, 192, 211)) { PhoneNavigationState.open(f_96541_, this, new PhonePhotoPickerScreen(id, "AVATAR")); return true; }
        // Any click that misses the editor drops text focus before the remaining hit tests.
        if (owner() && editor.contains(mx, my)) { focused = true; editor.click(mx, my, m_96638_()); return true; } focused = false;
        if (!create && owner() && inside(mx, my, 222, 279, 283, 310)) { adding = !adding; offset = 0; return true; }
        List<PhoneStateData.PlayerEntry> list = rows();
        // Row hits use the same 50-unit pitch as drawing. In create mode remove() returning false
        // means the contact was not ticked, so it is added, making each click a toggle. Removal
        // opens a confirmation only from the right part of the row, where the "−" sign is drawn.
        for (int i = 0; i < Math.min(4, list.size() - offset); i++) if (inside(mx, my, 18, 317 + i * 50, 282, 367 + i * 50)) { PhoneStateData.PlayerEntry person = list.get(offset + i); if (create) { if (!selected.remove(person.uuid)) selected.add(person.uuid); } else if (adding) PhoneGroupClient.action("GROUP_ADD", id, "", person.uuid, List.of()); else if (owner() && !person.uuid.equals(PhoneClientData.selfUuid()) && mx >= x(238)) confirm = person.uuid; return true; }
        // The leave button exists only for an existing group; in create mode this area falls
        // through to the superclass.
        if (!create && inside(mx, my, 18, 527, 282, 563)) { confirm = "LEAVE"; return true; } return super.m_6375_(mx, my, button);
    }

    /**
     * An open dialog swallows scrolling, the editor gets first claim, and the list moves one row
     * per event, upward for positive delta, clamped like in rendering.
     */
    @Override public boolean m_6050_(double mx, double my, double delta) { if (!confirm.isBlank()) return true; if (editor.scroll(mx, my, delta)) return true; if (inside(mx, my, 18, 313, 282, 517)) { offset = Math.max(0, Math.min(Math.max(0, rows().size() - 4), offset + (delta > 0 ? -1 : 1))); return true; } return super.m_6050_(mx, my, delta); }
    /**
     * Characters below 32 are ignored, so control input never reaches the name; typing needs
     * focus, ownership and no open dialog.
     */
    @Override public boolean m_5534_(char c, int mods) { if (focused && owner() && confirm.isBlank() && c >= 32) { editor.type(c); return true; } return super.m_5534_(c, mods); }
    /**
     * Key 256 unwinds one layer at a time: close the dialog, then leave add mode, then navigate
     * back. Key 257 saves only while the owner's editor has focus; other keys go to the editor
     * before the superclass.
     */
    @Override public boolean m_7933_(int key, int scan, int mods) { if (key == 256) { if (!confirm.isBlank()) confirm = ""; else if (adding) { adding = false; offset = 0; } else PhoneNavigationState.backOrHome(f_96541_); return true; } if (focused && owner() && confirm.isBlank()) { if (key == 257) { save(); return true; } if (editor.key(key, mods)) return true; } return super.m_7933_(key, scan, mods); }
}
